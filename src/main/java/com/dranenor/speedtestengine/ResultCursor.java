/*
 * Turns a database cursor over stored test results into typed reads of the row it currently points
 * at, and into SpeedTestResult objects. The constructor looks up each column's index by name once.
 * Each getter then reads that column from whatever row the cursor is on, so callers move the
 * cursor themselves and call the getters or toResult once per row. toResult copies every column
 * through its getter into a new result.
 */
package com.dranenor.speedtestengine;

import android.database.Cursor;

import java.util.Date;

public class ResultCursor {

    /**
     * The wrapped cursor is kept as the same instance, and getCursor returns it so the caller can
     * move or close it.
     */
    private final Cursor cursor;
    private final int resultIdColumn;
    private final int connTypeColumn;
    private final int latitudeColumn;
    private final int longitudeColumn;
    private final int downloadColumn;
    private final int uploadColumn;
    private final int latencyColumn;
    private final int serverIdColumn;
    private final int serverNameColumn;
    private final int dateColumn;
    private final int internalIpColumn;
    private final int externalIpColumn;
    private final int dataColumn;


    public ResultCursor(Cursor cursor) {
        this.cursor = cursor;

        // Indexes are resolved here once by column name, and getColumnIndex gives -1 for a name
        // the cursor lacks. A schema change must keep these names.
        resultIdColumn = cursor.getColumnIndex("resultid");
        connTypeColumn = cursor.getColumnIndex("conntype");
        latitudeColumn = cursor.getColumnIndex("latitude");
        longitudeColumn = cursor.getColumnIndex("longitude");
        downloadColumn = cursor.getColumnIndex("download");
        uploadColumn = cursor.getColumnIndex("upload");
        latencyColumn = cursor.getColumnIndex("latency");
        serverIdColumn = cursor.getColumnIndex("serverid");
        serverNameColumn = cursor.getColumnIndex("servername");
        dateColumn = cursor.getColumnIndex("date");
        internalIpColumn = cursor.getColumnIndex("internalip");
        externalIpColumn = cursor.getColumnIndex("externalip");
        dataColumn = cursor.getColumnIndex("data");


    }

    public Cursor getCursor() {
        return cursor;
    }

    public int getResultId() {
        return cursor.getInt(resultIdColumn);
    }

    public NetworkType getConnectionType() {
        // The stored int is mapped back to an enum value through NetworkType.fromId.
        return NetworkType.fromId(cursor.getInt(connTypeColumn));
    }

    public double getLatitude() {
        return cursor.getDouble(latitudeColumn);
    }

    public double getLongitude() {
        return cursor.getDouble(longitudeColumn);
    }

    public int getDownload() {
        return cursor.getInt(downloadColumn);
    }

    public int getUpload() {
        return cursor.getInt(uploadColumn);
    }

    public int getLatency() {
        return cursor.getInt(latencyColumn);
    }

    public long getServerId() {
        return cursor.getLong(serverIdColumn);
    }

    public String getServerName() {
        return cursor.getString(serverNameColumn);
    }

    public Date getDate() {
        // The column holds milliseconds since the epoch as a long, so a stored 0 becomes the epoch
        // itself.
        return new Date(cursor.getLong(dateColumn));
    }

    public String getInternalIp() {
        return cursor.getString(internalIpColumn);
    }

    public String getExternalIp() {
        return cursor.getString(externalIpColumn);
    }

    public String getData() {
        return cursor.getString(dataColumn);
    }

    /**
     * Fields without a column, such as location accuracy, active network type and the internal IP
     * after the test, keep the values reset gives them. Download and upload are read as int and
     * widened to long.
     */
    public SpeedTestResult toResult() {
        SpeedTestResult result = new SpeedTestResult();

        // get fields
        result.setResultId(getResultId());
        result.setConnectionType(getConnectionType());
        result.setLatitude(getLatitude());
        result.setLongitude(getLongitude());
        result.setDownload(getDownload());
        result.setUpload(getUpload());
        result.setLatency(getLatency());
        result.setServerId(getServerId());
        result.setServerName(getServerName());
        result.setDate(getDate());
        result.setInternalIp(getInternalIp());
        result.setExternalIp(getExternalIp());
        // A new result has no parsed JSON object after reset, so setDataJson only stores the
        // string here. Parsing waits until the JSON is first read.
        result.setDataJson(getData());

        return result;
    }

}
