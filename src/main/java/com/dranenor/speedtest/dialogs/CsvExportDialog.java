/*
 * Shows a two-item options dialog for stored results: export them as CSV for sharing, or delete
 * them all. Choosing export tries to create a fresh export file on external storage and starts a
 * CsvExportThread. That thread posts its result to an ExportResultHandler bound to this dialog,
 * which calls sendCsvEmail to open a share chooser. The optional callback is told of each choice,
 * and deletion itself is left entirely to that callback.
 */
package com.dranenor.speedtest.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.export.CsvExportThread;
import com.yuelong.wangsuceshi.R;

import java.io.File;

public class CsvExportDialog extends DialogFragment implements DialogInterface.OnClickListener {
	private Context context;
	private ExportDialogCallback callback;
	CsvExportThread exportThread;
	final Handler handler = new ExportResultHandler(this);
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The activity is kept as the context for the item labels and for starting the share
		// chooser in sendCsvEmail.
		context = activity;
	}

    @Override
    public Dialog onCreateDialog(Bundle instanceState) {
	    AlertDialog.Builder exportOptionsBuilder = new AlertDialog.Builder(getActivity());
	    exportOptionsBuilder.setItems(new CharSequence[]{context.getString(R.string.export_to_csv_and_email), context.getString(R.string.delete_all_results)}, this);
		AlertDialog exportOptionsDialog = exportOptionsBuilder.create();
		return exportOptionsDialog;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which){
			// Item indexes follow the label order set in onCreateDialog: 0 is export, 1 is delete
			// all.
			case 0:
				startExport();
				if(callback != null)
					callback.onExport();
				break;
			case 1:
				if(callback!= null)
					callback.onDeleteAll();
				break;
		}
	}

	protected void startExport() {
		// The thread is created before any file work, so it is still started at the end when the
		// storage steps fail or throw; with no file path set it writes CSV text to memory.
		exportThread = new CsvExportThread(handler, getActivity());
		try {
			String storage_state = Environment.getExternalStorageState();
			if (storage_state.equals(Environment.MEDIA_MOUNTED)) {
				final File speedtest_dir = new File(Environment.getExternalStorageDirectory(), "speedtest");

				if (!speedtest_dir.exists())
					speedtest_dir.mkdirs(); // create dir

				if (speedtest_dir.exists()) { // make sure dir worked
					final File export_filepath = new File(speedtest_dir.getAbsolutePath(), "export.csv");

					// An earlier export is deleted first, because createNewFile returns false when
					// the file already exists.
					if (export_filepath.exists())
						export_filepath.delete();

					boolean createCsvFileOk = export_filepath.createNewFile();
					// If creation fails no path is set, and the thread falls back to text output.
					if (createCsvFileOk) {
						exportThread.setFilePath(export_filepath.getAbsolutePath());
					}
				}else{
					SpeedTestApplication.instance.getLogger().error("SpeedTestDebug", "Could not create file path:"+speedtest_dir);
				}
			}
		} catch (Exception e) {
			SpeedTestApplication.instance.getLogger().errorWithCause("SpeedTestDebug", "Error creating export file", e);
		}
		exportThread.start();
	}
	
	protected void sendCsvEmail(String csvText, String csvFilePath) {	
		SpeedTestApplication.getAnalytics().trackEvent("Android_Speedtest", "make_csv_export", null, -1);

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		
		shareIntent.putExtra(Intent.EXTRA_TEXT, 
			String.format("%s\n\n\n%s", 
				context.getString(R.string.email_body_with_csv), 
				(csvText == null ? "" : csvText)));
				
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.speedtest_dot_net_results_csv_export));
		shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
		
		if(csvFilePath!=null && csvFilePath.length()>0){
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+csvFilePath));
		}
		
		shareIntent.setType("text/plain");
		context.startActivity(Intent.createChooser(shareIntent, "Email"));
	}

	public void setCallback(ExportDialogCallback callback) {
		this.callback = callback;
	}
}
