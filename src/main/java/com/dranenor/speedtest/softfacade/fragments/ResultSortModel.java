/*
 * Holds the results list's sort order and tells DataSetObservable observers when it changes.
 * queryResults turns the order into a SortColumn and a direction for ResultsDatabase.
 */
package com.dranenor.speedtest.softfacade.fragments;

import android.database.DataSetObservable;

import com.dranenor.speedtestengine.ResultCursor;
import com.dranenor.speedtestengine.ResultsDatabase;
import com.dranenor.speedtestengine.SortColumn;

public class ResultSortModel
        extends DataSetObservable {

    /**
     * Must never be null, because queryResults dereferences it. Callers of setSortOrder must not pass
     * null.
     */
    private ResultSortOrder sortOrder = ResultSortOrder.defaultOrder();

    /**
     * Retrieves the current sort order.
     */
    public ResultSortOrder getSortOrder() {
        return sortOrder;
    }

    /**
     * Updates the sort order. Observers are notified only when it changes.
     */
    public void setSortOrder(ResultSortOrder updatedState) {
        // Reference comparison: setting the same order again sends no change notification.
        if ( this.sortOrder != updatedState ) {
            this.sortOrder = updatedState;

            // Observers hear onChanged only after the new order is stored, so a requery from them
            // sees it.
            this.notifyChanged();
        }
    }

    public ResultCursor queryResults() {
        // The column comes from findSortColumn and the direction straight from the order.
        return ResultsDatabase.queryResults(
                findSortColumn(getSortOrder()), this.sortOrder.isDescending());
    }

    public void invalidate() {
        // Sends onInvalidated to observers; the order itself is kept.
        notifyInvalidated();
    }

    /**
     * Matches by the SortColumn name's text. An order whose column names no constant falls back to
     * Date.
     */
    private SortColumn findSortColumn(ResultSortOrder order) {
        final SortColumn[] columns = SortColumn.values();
        for ( SortColumn column : columns ) {
            // Matching is by exact, case-sensitive name: a column named Download matches only a
            // SortColumn constant spelled Download.
            if (column.name().equals(order.getColumn().name()) ) {
                // return the matching enum
                return column;
            }
        }
        // return the default enum value
        return SortColumn.Date;
    }
}
