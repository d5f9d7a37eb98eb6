/*
 * Creates and upgrades the "speedtest" SQLite file that ResultsDatabase reads and writes through
 * this helper. onCreate builds the results table and a descending date index. onUpgrade drops any
 * old servers table, and onOpen logs the stored schema version.
 */
package com.dranenor.speedtestengine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * A helper class used to create and upgrade the database.
 */
class ResultsDatabaseHelper extends SQLiteOpenHelper {
  final ResultsDatabase owner;

  public ResultsDatabaseHelper(ResultsDatabase owner, Context ctx) {
    // SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is
    // below 10.
    super(ctx, "speedtest", null, 10);
    this.owner = owner;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("create table results (" +
        "resultid integer, " +
        "conntype integer not null, " +
        "latitude real not null, " +
        "longitude real not null, " +
        "download integer not null, " +
        "upload integer not null, " +
        "latency integer not null, " +
        "serverid integer not null, " +
        "servername text not null, " +
        "date integer not null, " +
        "internalip text not null, " +
        "externalip text not null, " +
        "data text" +
        ");");
    // Serves the date-ordered results queries and deletes by exact date.
    db.execSQL("create index if not exists results_idx_date_desc on results (date desc);");
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("drop table if exists servers");

    // ResultsDatabase.open also adds the data column whenever selecting it fails.
    if (newVersion < 9) {
      db.execSQL("alter table results add column data text;");
    }
  }
  
  @Override
  public void onOpen(SQLiteDatabase db) {
    super.onOpen(db);
    Log.v(ResultsDatabase.LOG_TAG, String.format("Current db version: %d", db.getVersion()));
  }
}
