/*
 * Checks the stored history of speed test results through the static calls of ResultsDatabase.
 * Each test starts from the same three stored rows, set up after the engine's init has opened the
 * database. Reads go through a ResultCursor that a helper walks and then closes. The last test
 * builds a SpeedTestResult in memory only, to check how new data JSON replaces values already set.
 */
package com.dranenor.speedtestengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultsHistoryTest {

    @Before
    public void setUp() {
        // init has to come before any ResultsDatabase call, since the first test expects it to
        // leave the database open. The table is then emptied so that the ids and orders asserted
        // below rest only on the three rows stored next.
        SpeedTestEngine.getInstance().init(RuntimeEnvironment.getApplication());
        ResultsDatabase.deleteAllResults();
        // The rows are chosen so that every sort order differs. By date, ids run 1, 2, 3. By
        // download (100, 300, 200), descending gives 2, 3, 1. By upload (300, 200, 100),
        // descending gives 1, 2, 3.
        store(1, 1000, 100, 300);
        store(2, 2000, 300, 200);
        store(3, 3000, 200, 100);
    }

    private static void store(long id, long date, long download, long upload) {
        SpeedTestResult result = new SpeedTestResult();
        result.setResultId(id);
        result.setDate(new Date(date));
        result.setDownload(download);
        result.setUpload(upload);
        result.setLatency(20);
        result.setServerName("City");
        result.setInternalIp("10.0.0.2");
        result.setExternalIp("192.0.2.1");
        // Every row has to be stored, or the orders asserted later would be missing ids.
        assertTrue(ResultsDatabase.insertResult(result));
    }

    private static List<Integer> ids(SortColumn column, boolean desc) {
        // Collects the result ids in the order the query returns them, so one list shows both
        // which rows exist and how they are sorted.
        ResultCursor rows = ResultsDatabase.queryResults(column, desc);
        List<Integer> ids = new ArrayList<Integer>();
        while (rows.getCursor().moveToNext()) {
            ids.add(rows.getResultId());
        }
        // Each call opens its own cursor, so it is closed here once the walk ends.
        rows.getCursor().close();
        return ids;
    }

    @Test
    public void initOpensTheDatabaseAndResultsComeBackSortedBothWays() {
        assertTrue(ResultsDatabase.isOpen());
        assertEquals(List.of(3, 2, 1), ids(SortColumn.Date, true));
        assertEquals(List.of(1, 2, 3), ids(SortColumn.Date, false));
        assertEquals(List.of(2, 3, 1), ids(SortColumn.Download, true));
        assertEquals(List.of(1, 3, 2), ids(SortColumn.Download, false));
        assertEquals(List.of(1, 2, 3), ids(SortColumn.Upload, true));
        assertEquals(List.of(3, 2, 1), ids(SortColumn.Upload, false));
    }

    @Test
    public void deleteOneAndDeleteAllRemoveTheRightRows() {
        // Deleting id 2 from the middle must leave 3 and 1, still in date order.
        assertTrue(ResultsDatabase.deleteResultById(2));
        assertEquals(List.of(3, 1), ids(SortColumn.Date, true));

        assertTrue(ResultsDatabase.deleteAllResults());
        // With the table empty, the query still gives a cursor, and it yields an empty list.
        assertEquals(List.of(), ids(SortColumn.Date, true));
    }

    @Test
    public void newDataTextReplacesDataAlreadyParsed() throws Exception {
        SpeedTestResult result = new SpeedTestResult();
        // The value "old" stored under "Note" must be gone after setDataJson: both the parsed
        // lookup and the raw text come from the new JSON alone.
        result.putString("old", "Note");
        result.setDataJson("{\"Note\":\"new\"}");
        assertEquals("new", result.getJsonString("Note"));
        assertEquals("{\"Note\":\"new\"}", result.getDataJson());
    }
}
