/*
 * Forwards the data source's notifications to ResultsCursorAdapter: onChanged re-queries rows
 * through refreshRows, and onInvalidated drops the cursor through invalidateRows.
 */
package com.dranenor.speedtest.softfacade.adapters;

import android.database.DataSetObserver;

class ResultsDataObserver extends DataSetObserver {

    final ResultsCursorAdapter adapter;

    ResultsDataObserver(ResultsCursorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        adapter.refreshRows();
    }

    @Override
    public void onInvalidated() {
        adapter.invalidateRows();
    }
}
