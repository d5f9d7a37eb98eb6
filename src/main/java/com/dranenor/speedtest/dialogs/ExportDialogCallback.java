/*
 * Receives the user's choice from CsvExportDialog, once for export and once for delete all.
 */
package com.dranenor.speedtest.dialogs;

public interface ExportDialogCallback {
	public void onExport();
	public void onDeleteAll();
}
