/*
 * Reports a test session to the opt-out tracker: reset sends a start event, and submit sends the
 * results as a flat parameter map marked as the end event.
 */
package com.dranenor.speedtest.app;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class TrackerSessionReporter implements ResultSubmitter {

    private final com.weldelio.zdbbmobiletracker.OptOutTracker tracker;

    public TrackerSessionReporter(com.weldelio.zdbbmobiletracker.OptOutTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void reset() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "start");
        tracker.trackWithParams(params);
    }

    @Override
    public void submit(List<NameValuePair> results) {
        Map<String, String> params = new HashMap<String, String>();
        for (NameValuePair result : results) {
            // A repeated name keeps its last value, and a result named action is overwritten by
            // end, so the pairs a=1, a=2, action=x give a=2, action=end.
            params.put(result.getName(), result.getValue());
        }
        params.put("action", "end");
        tracker.trackWithParams(params);
    }
}
