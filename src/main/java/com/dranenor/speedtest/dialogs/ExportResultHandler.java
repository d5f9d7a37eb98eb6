/*
 * Runs on the looper of the thread that created it and handles the export thread's result message.
 * When the thread reports DONE and no error, it passes the CSV text or the file path to the dialog
 * for sharing.
 */
package com.dranenor.speedtest.dialogs;

import android.os.Handler;
import android.os.Message;

import com.dranenor.speedtest.export.CsvExportThread;

class ExportResultHandler extends Handler {
	final CsvExportDialog dialog;
	
	ExportResultHandler(CsvExportDialog owner) {
		super();
		dialog = owner;
	}
	@Override
	public void handleMessage(Message msg) {
						
		if (dialog.exportThread.getStatus() == CsvExportThread.DONE) {
			if (!msg.getData().getBoolean("error")) {
				String outputText = msg.getData().getString("CsvText");
				String outputFile = msg.getData().getString("CsvFilePath");
				dialog.sendCsvEmail(outputText, outputFile);
			}
		}
	}
}
