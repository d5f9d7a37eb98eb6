/*
 * Dialog click handler that deletes the result selected in a ResultsFragment. It then clears the
 * selection, refreshes the empty state, leaves the detail view through onBackClicked and logs a
 * delete event. It does nothing when no result is selected.
 */
package com.dranenor.speedtest.softfacade.fragments;

import android.content.DialogInterface;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtestengine.ResultsDatabase;

class DeleteResultClickListener implements android.content.DialogInterface.OnClickListener {
    final ResultsFragment fragment;

    DeleteResultClickListener(ResultsFragment resultsFragment) {
        super();
        fragment = resultsFragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (fragment.selectedResult != null) {
            // A positive id deletes that one row; otherwise results are deleted by the result's
            // date in epoch milliseconds.
            if (fragment.selectedResult.getResultId() > 0L) {
                ResultsDatabase.deleteResultById(fragment.selectedResult.getResultId());
            } else {
                ResultsDatabase.deleteResultsByDate(fragment.selectedResult.getDate().getTime());
            }
            fragment.selectedResult = null;
            fragment.updateEmptyState(false);
            fragment.onBackClicked();
            SpeedTestApplication.getAnalytics().trackEvent("Android_Speedtest", "delete_result", null, -1);
        }
    }
}
