/*
 * Writes every stored result as CSV on a background thread, newest first, either to the file given
 * by setFilePath or to an in-memory string. When run ends it sets status to DONE and sends one
 * message to the handler. The message bundle holds an error flag plus either the path or the text.
 * setFilePath must be called before start for file output to apply.
 */
package com.dranenor.speedtest.export;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.ui.SpeedFormatter;
import com.dranenor.speedtest.utils.StringOutputStream;
import com.dranenor.speedtestengine.BandwidthUnit;
import com.dranenor.speedtestengine.ResultCursor;
import com.dranenor.speedtestengine.ResultsDatabase;
import com.dranenor.speedtestengine.SortColumn;
import com.dranenor.utils.StreamUtils;
import com.yuelong.wangsuceshi.R;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

public class CsvExportThread extends Thread {
	public static final int DONE = 0;
	static final int RUNNING = 1;

	private Handler handler;
	private Context context;
	/**
	 * Starts at 0, which equals DONE, until run sets RUNNING; it is written on this thread and
	 * read by the handler.
	 */
	private int status;
	private boolean useFileOutput = false;
	private String filePath = null;
	
	public CsvExportThread(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	/**
	 * Wraps the value in double quotes and doubles any quote inside it, so commas and quotes stay
	 * within one field; for example a"b becomes "a""b".
	 */
	private String escapeCsvField(String data){
		StringBuffer stringBuffer = new StringBuffer(data.replace("\"", "\"\""));
		stringBuffer.insert(0, "\"");  //Add " to the beginning of the escaped result.
		stringBuffer.append("\"");     //Add " to the end of the escaped result.
		return stringBuffer.toString();
	}
	
	/**
	 * Only a non-null, non-empty path turns on file output; anything else selects the in-memory
	 * string.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
		if(this.filePath!=null && this.filePath.length()>0){
			useFileOutput = true;
		}else{
			useFileOutput = false;
		}
	}
	
	@Override
	public void run() {
		// The message is obtained before the try, so one is sent whichever catch path runs.
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		try {
			status = RUNNING;
			
			OutputStream outputStream;
			if(useFileOutput){
				outputStream = new FileOutputStream(filePath);
			}else{
				outputStream = new StringOutputStream();
			}
			
			String errorMessage="";
			boolean errorDetected=false;
			String outputText = null;
			
			try{
				writeCsv(outputStream);
				if(!useFileOutput){
					outputText = ((StringOutputStream)outputStream).toString();
				}
				outputStream.close();
			}catch (Exception e) {
				StreamUtils.closeQuietly(outputStream);
				errorDetected=true;
				errorMessage = context.getString(R.string.there_are_no_results_to_export_dot);
				
				SpeedTestApplication.instance.getLogger().verbose("CSVCREATE", "Thread Interrupted Exception");
				SpeedTestApplication.instance.getLogger().verbose("CSVCREATE", e.getMessage());
				SpeedTestApplication.instance.getLogger().verbose("CSVCREATE", e.toString());
			}

			b.putBoolean("complete", true);
			b.putBoolean("error", errorDetected);
			if(errorDetected)
				b.putString("errorMessage", errorMessage);
			if(useFileOutput){
				b.putString("CsvFilePath", filePath);
			}else{
				b.putString("CsvText", outputText);				
			}
			msg.setData(b);
		} catch (Exception e) {
			SpeedTestApplication.instance.getLogger().errorWithCause("SpeedTestDebug", "Error making csv file", e);
			
			b.putBoolean("error", true);
			b.putString("errorMessage", e.getLocalizedMessage());
			msg.setData(b);
		}

		// DONE is set before sending, so the handler's status check passes for this message.
		status = DONE;
		handler.sendMessage(msg);
	}
	
	private void writeCsv(OutputStream outputStream) throws UnsupportedEncodingException {
		ResultCursor cursor = null;
		
		final SortColumn sort = SortColumn.Date;
		final boolean descending = true;
		
		// Newest results come first, and the finally block closes the cursor even if writing
		// throws.
		cursor = ResultsDatabase.queryResults(sort, descending);
		try {
			writeRows(cursor, outputStream);
		} finally {
			if (cursor != null)
				cursor.getCursor().close();
		}	
	}

	private void writeRows(ResultCursor cursor, OutputStream outputStream) throws UnsupportedEncodingException {
		SpeedFormatter speedFormat = new SpeedFormatter(context.getResources());
		// Text is encoded as UTF-8 into the given stream, and dates are formatted to the minute in
		// the default time zone.
		PrintStream ps = new PrintStream(outputStream, false, "UTF-8");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		// Ten header columns, in the same order as the fields printed for each row below.
		String fileXlsHeaderLabels = String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s\n",
				context.getString(R.string.date),
				context.getString(R.string.export_col_connection_type_abbreviation), 
				context.getString(R.string.export_col_latitude_abbreviation), 
				context.getString(R.string.export_col_longitude_abbreviation), 
				context.getString(R.string.export_col_download),
				context.getString(R.string.export_col_upload),
				context.getString(R.string.export_col_latency),
				context.getString(R.string.export_col_servername),
				context.getString(R.string.export_col_internalip),
				context.getString(R.string.export_col_externalip));
		ps.print(fileXlsHeaderLabels);
		
		// Speed unit currently used by the engine
		BandwidthUnit speedUnit = SpeedTestApplication.instance.getEngine().getSpeedUnit();
		Log.d("SpeedTestDebug", "MakeCsvThread:writeDataToStream:speedUnit="+speedFormat.getUnitLabel(speedUnit));
		
		// A null cursor still yields a CSV that holds only the header.
		if(cursor == null){
			return;
		}

		cursor.getCursor().moveToFirst();
		// An empty cursor reports isAfterLast right away, so no rows are written.
		while (!cursor.getCursor().isAfterLast()) {
			String dateStr = sdf.format(cursor.getDate());			
			ps.print(String.format("%s", escapeCsvField(dateStr)));
			ps.print(String.format(",%s", escapeCsvField(cursor.getConnectionType().toString())));
			ps.print(String.format(",%s", escapeCsvField(ResultsDatabase.getDecimalFormat().format(cursor.getLatitude()))));
			ps.print(String.format(",%s", escapeCsvField(ResultsDatabase.getDecimalFormat().format(cursor.getLongitude()))));
			// Speeds here and latency below are printed without quotes, unlike the other fields.
			ps.print(String.format(",%s", speedFormat.formatSpeed(cursor.getDownload(), speedUnit)));
			ps.print(String.format(",%s", speedFormat.formatSpeed(cursor.getUpload(), speedUnit)));			
			ps.print(String.format(",%d", cursor.getLatency()));
			ps.print(String.format(",%s", escapeCsvField(cursor.getServerName())));
			ps.print(String.format(",%s", escapeCsvField(cursor.getInternalIp())));
			ps.print(String.format(",%s", escapeCsvField(cursor.getExternalIp())));
			ps.print(String.format("\n"));
			
			cursor.getCursor().moveToNext();
		}
	}

	public int getStatus() {
		return status;
	}
}
