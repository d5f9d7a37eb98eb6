package com.dranenor.speedtest.softfacade.fragments;

import android.database.DataSetObservable;

import com.dranenor.speedtestengine.ResultCursor;
import com.dranenor.speedtestengine.ResultsDatabase;
import com.dranenor.speedtestengine.SortColumn;

public class TestStateModel
        extends DataSetObservable {

    /**
     * Must never be null, because createTestRun dereferences it. Callers of setState must not pass
     * null.
     */
    private ResultSortOrder state = ResultSortOrder.defaultOrder();

    /**
     * Retrieves the current sort order.
     */
    public ResultSortOrder getState() {
        return state;
    }

    /**
     * Updates the sort order. Observers are notified only when it changes.
     */
    public void setState(ResultSortOrder updatedState) {
        // Reference comparison: setting the same order again sends no change notification.
        if ( this.state != updatedState ) {
            this.state = updatedState;

            this.notifyChanged();
        }
    }

    public ResultCursor createTestRun() {
        return ResultsDatabase.queryResults(
                findTestMode(getState()), this.state.isDescending());
    }

    public void invalidate() {
        notifyInvalidated();
    }

    /**
     * Matches by the SortColumn name's text. An order whose column names no constant falls back to
     * Date.
     */
    private SortColumn findTestMode(ResultSortOrder order) {
        final SortColumn[] testRuns = SortColumn.values();
        for ( SortColumn testRun : testRuns ) {
            if (testRun.name().equals(order.getColumn().name()) ) {
                // return the matching enum
                return testRun;
            }
        }
        // return the default enum value
        return SortColumn.Date;
    }
}
