package com.dranenor.speedtestengine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.dranenor.framework.Listener;
import com.dranenor.utils.StreamUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * ResultsDatabase provides functions to the user of this class, including:
 * 
 * 1. Inserting a result into the database
 * 2. Holding the server list in memory.
 * 3. Providing a single point of access to the results.
 */
public class ResultsDatabase {
  /**
   * Passing this as maxRecords leaves out the LIMIT clause.
   */
  public static final int NO_LIMIT = 0;
  
  protected final static String LOG_TAG = "SpeedTestDB";
  
  /**
   * Every static method works on this single instance's helper and server list.
   */
  private final static ResultsDatabase instance = new ResultsDatabase();

  /**
   * Both formats are built on first request and then shared.
   */
  private static DecimalFormat decimalFormat = null;
  private static NumberFormat integerFormat = null;
  /**
   * Held weakly so registering a listener does not keep it alive; it starts out empty.
   */
  private static WeakReference<Listener<ResultsDatabase>> listenerRef =
      new WeakReference<Listener<ResultsDatabase>>(null);
  
  private ResultsDatabaseHelper dbHelper;
  private ServerList servers = new ServerList();
  
  private ResultsDatabase() {
  }
  
  /**
   * Sets the listener that will be notified when a db change occurs
   * @param listener Listener to set
   */
  public static void setListener(Listener<ResultsDatabase> listener) {
    listenerRef = new WeakReference<Listener<ResultsDatabase>>(listener);
  }
  
  public static DecimalFormat getDecimalFormat() {
    if (decimalFormat == null) {
      // Five fixed decimals with US symbols, so 3.14159265 becomes "3.14159" whatever the device
      // locale.
      decimalFormat = new DecimalFormat("0.00000");
      DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
      dfs.setDecimalSeparator('.');
      dfs.setGroupingSeparator(',');
      decimalFormat.setDecimalFormatSymbols(dfs);
    }
    return decimalFormat;
  }

  public static NumberFormat getIntegerFormat() {
    if (integerFormat == null) {
      // Uses the default locale, unlike getDecimalFormat.
      integerFormat = NumberFormat.getIntegerInstance();
    }
    return integerFormat;
  }
  
  /**
   * Creates and opens a read-write database for use.
   * @param ctx The context to be used, including the db
   */
  public static void open(Context ctx) {
    // Exceptions are only logged; once the helper is built, isOpen reports true even if the column
    // upgrade failed.
    try {
      instance.dbHelper = new ResultsDatabaseHelper(instance, ctx);

      // A results table without the data column gains it here, separately from the helper's
      // version upgrade.
      if (!hasColumn("data")) {
        // Add the data column when the existing results table lacks it
        instance.dbHelper.getWritableDatabase().execSQL("alter table results add column data text;");
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, e.getMessage());
    }
  }
  
  /**
   * Returns whether the results table is present in the database
   * @param name Not used; the results table is always checked
   * @return Returns true if the table exists
   */
  public static boolean resultsTableExists(String name) {
    boolean exists = false;

    try {
      SQLiteDatabase db = instance.dbHelper.getReadableDatabase();
      Cursor cursor = db.query("sqlite_master", new String[] {"name"},
          "type='table' and name='results'", null, null, null, null);
      if (cursor != null) {
        // Exactly one matching sqlite_master row means the table exists; any error leaves the
        // result false.
        exists = cursor.getCount() == 1;
        cursor.close();
      } else {
        exists = false;
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "Error checking if table exists", e);
    }

    return exists;
  }
  
  /**
   * Closes the database connection that is currently open.
   */
  public static void close() {
    // Throws if open has never built a helper, since dbHelper is then null.
    instance.dbHelper.close();
  }
  
  /**
   * Gets the current version of the database
   * @return The current version of the database
   */
  public static int getVersion() {
    // Getting the database may create or upgrade it first; -1 is returned only when no database
    // object comes back.
    SQLiteDatabase db = instance.dbHelper.getReadableDatabase();
    int version = -1;
    if (db != null) {
      version = db.getVersion();
    }
    return version;
  }
  
  /**
   * Checks whether the database is open.
   * @return Returns true if open
   */
  public static boolean isOpen() {
    // Reports only that a helper exists, not that the database file could be opened.
    return instance.dbHelper != null;
  }

  /**
   * Sets the server list holder for the results database
   * @param list List of servers to set
   */
  public static void setServerList(ServerList list) {
    // A null list is replaced by an empty one so iteration never meets null.
    if (list == null) {
      list = new ServerList();
    }
    instance.servers = list;
  }
  
  /**
   * Retrieves a server object from the server list by id
   * @param id Id of the server to retrieve
   * @return Returns a server object with the id specified, or null if not found.
   */
  public static Server getServerById(long id) {
    // Linear scan; with duplicate ids the first match wins.
    for (Server server : instance.servers) {
      if (server.getId() == id) {
        return server;
      }
    }
    return null;
  }

  /**
   * Returns an unmodifiable list of servers for managing actions against the server list
   * @return Returns a list of servers that cannot be modified
   */
  public static List<Server> getServers() {
    // This is a read-only view, so later changes to the list still show through it.
    return Collections.unmodifiableList(instance.servers);
  }
  
  /**
   * Updates the servers' distances using the location provided
   * @param location Location to use to calculate the servers' distances
   * @return The server list with updated locations
   */
  public static List<Server> updateServersLocation(GeoFix location) {
    // Changes the shared Server objects in place.
    for (Server server : instance.servers) {
      server.updateDistanceFrom(location);
    }

    return getServers();
  }
  
  /**
   * Inserts the specified row into the results table by converting the result provided into the necessary fields
   * @param result Result to insert into the database
   * @return Returns true if successful
   */
  public static boolean insertResult(SpeedTestResult result) {
    return insertResultRow(result.getResultId(), result.getConnectionType(),
        result.getLatitude(), result.getLongitude(), result.getDownload(), result.getUpload(),
        result.getLatency(), result.getServerId(), result.getServerName(), result.getDate(),
        result.getInternalIp(), result.getExternalIp(), result.getDataJson());
  }

  /**
   * Inserts the specified row into the results table, signifying which fields refer to which values
   * @param resultId Id of the test
   * @param connectionType Connection type during the test
   * @param latitude Latitude of the test
   * @param longitude Longitude of the test
   * @param download Download speed
   * @param upload Upload speed
   * @param latency Latency
   * @param serverId Id of the server used in the test
   * @param serverName Name of the server used in the test
   * @param date The date the test was conducted
   * @param internalIp The internal IP address used in the test
   * @param externalIp The external IP address
   * @param data Additional result data
   * @return Returns true if successful
   */
  public static boolean insertResultRow(long resultId, NetworkType connectionType,
                                        double latitude, double longitude, long download, long upload,
                                        int latency, long serverId, String serverName, Date date,
                                        String internalIp, String externalIp, String data) {
    try {
      // The row is still inserted when all three measurements are -1; only a warning is logged.
      if (download == -1 && upload == -1 && latency == -1) {
        Log.w(LOG_TAG, "Download, upload and latency values do not exist.");
      }

      ContentValues initialValues = new ContentValues();
      initialValues.put("resultid", resultId);
      initialValues.put("conntype", connectionType.getId());
      initialValues.put("latitude", latitude);
      initialValues.put("longitude", longitude);
      initialValues.put("download", download);
      initialValues.put("upload", upload);
      initialValues.put("latency", latency);
      initialValues.put("serverid", serverId);
      initialValues.put("servername", serverName);
      // Stored as epoch milliseconds, which deleteResultsByDate must match exactly.
      initialValues.put("date", date.getTime());
      initialValues.put("internalip", internalIp);
      initialValues.put("externalip", externalIp);
      initialValues.put("data", data);

      // insert returns -1 on failure, so only a positive row id counts as success.
      return instance.dbHelper.getWritableDatabase().insert("results", null, initialValues) > 0;
    } finally {
      // Listeners are notified even when the insert fails or throws.
      notifyListener();
    }
  }

  /**
   * Returns a cursor for the result set based on the sort column and direction provided.
   * It exposes an _id column based on the column resultid.
   * @param sortBy The column to sort by
   * @param desc Whether to sort the results descending. If false, the results are sorted ascending.
   * @param maxRecords Maximum number of rows to return; 0 or less for no limit
   * @return Returns a cursor that traverses the result set or null if the database could not be opened
   */
  public static Cursor queryResultsCursor(SortColumn sortBy, boolean desc, int maxRecords) {
    Cursor cursor = null;

    // SortColumn.toString yields the column name, so Download with desc gives "download DESC".
    String orderBy = String.format("%s %s", sortBy.toString(), (desc ? "DESC" : "ASC"));

    SQLiteDatabase db = null;

    try {
      db = instance.dbHelper.getReadableDatabase();
    } catch (Exception e) {
      Log.e(LOG_TAG, "Could not open db with name " + "speedtest", e);
    }
    
    if (db != null) {
      String[] resultcolumns = new String[] {
          "resultid",
          "conntype",
          "latitude",
          "longitude",
          "download",
          "upload",
          "latency",
          "serverid",
          "servername",
          "date",
          "internalip",
          "externalip",
          "data"
      };
      // Aliasing resultid as _id gives CursorAdapter the _id column it requires, and resultid
      // still has its own column.
      String selectStatement = "SELECT resultid AS _id, " + TextUtils.join(",", resultcolumns) + " FROM results ORDER BY " + orderBy;
      // A maxRecords of 0 or less returns every row.
      if (maxRecords > 0) {
        selectStatement += " LIMIT " + maxRecords;
      }
      cursor = db.rawQuery(selectStatement, null);
    }
    return cursor;
  }
  
  public static ResultCursor queryResults(SortColumn sortBy, boolean desc) {
    ResultCursor resultCursor = null;
    
    // Returns null when the database could not be opened.
    Cursor cursor = queryResultsCursor(sortBy, desc, NO_LIMIT);
    if (cursor != null) {
      resultCursor = new ResultCursor(cursor);
    }
      
    return resultCursor;
  }

  /**
   * Deletes all results from the results table and returns whether successful
   * @return Returns true if successful
   */
  public static boolean deleteAllResults() {
    try {
      // Any non-negative count is success, so clearing an empty table returns true.
      return instance.dbHelper.getWritableDatabase().delete("results", null, null) >= 0;
    } finally {
      notifyListener();
    }
  }
  
  /**
   * Deletes the results from the results table with the resultid specified
   * @param resultId Id of the result to remove
   * @return Returns true if successful
   */
  public static boolean deleteResultById(long resultId) {
    try {
      String where = "resultid=" + resultId;
      // Returns false when no row had that id.
      return instance.dbHelper.getWritableDatabase().delete("results", where, null) > 0;
    } finally {
      notifyListener();
    }
  }

  /**
   * Deletes the results from the results table with the date specified
   * @param date Date and time of the result to remove
   * @return Returns true if successful
   */
  public static boolean deleteResultsByDate(long date) {
    try {
      // Every result stored at exactly that millisecond is removed.
      String where = "date=" + date;
      return instance.dbHelper.getWritableDatabase().delete("results", where, null) > 0;
    } finally {
      notifyListener();
    }
  }

  /**
   * Checks whether the results table has the specified column
   * @param col Column name to check for
   * @return Returns true if the column is present
   */
  private static boolean hasColumn(String col) {
    // Any exception, whether from compiling or running the query, is reported as a missing column.
    SQLiteStatement statement = null;
    try {
      SQLiteDatabase db = instance.dbHelper.getReadableDatabase();
      String sql = String.format("select %s from %s", col, "results");
      statement = db.compileStatement(sql);
      statement.simpleQueryForLong();
    } catch (Exception e) {
      return false;
    } finally {
      StreamUtils.closeQuietly(statement);
    }
    return true;
  }
  
  private static void notifyListener() {
    // A listener that has been collected is skipped.
    Listener<ResultsDatabase> listener = listenerRef.get();
    if (listener != null) {
      listener.onEvent(instance);
    }
  }
}
