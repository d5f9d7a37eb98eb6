/*
 * Runs one complete speed test against AppRun's local server and checks that the posted result and
 * the stored result agree. The engine is prepared, and the test waits on the controller's state,
 * first for the start button and then for the result. It then polls the database until the row
 * appears. Each wait counts real time while the main looper runs. The server's recorded post and
 * the result id it handed out are then compared with the newest database row.
 */
package com.dranenor.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranenor.speedtest.softfacade.SpeedTestController;
import com.dranenor.speedtest.softfacade.fragments.TestState;
import com.dranenor.speedtestengine.ResultCursor;
import com.dranenor.speedtestengine.ResultsDatabase;
import com.dranenor.speedtestengine.SortColumn;
import com.dranenor.speedtestengine.SpeedTestHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestRunTest {
    private final AppRun run = new AppRun();

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void aWholeTestRunsAgainstTheServerAndIsStored() {
        SpeedTestHandler engine = run.app.getEngine();
        SpeedTestController controller = run.app.getSpeedTestController();

        engine.prepareEngine();
        AppRun.waitFor("the start button", 20000, () -> controller.getState() == TestState.BeginTestButton);
        // Reaching the start state must also leave a selected server, since its id and name are
        // checked against the post and the stored row.
        assertTrue(engine.getSelectedServer() != null);

        engine.startTest();
        AppRun.waitFor("the result", 60000, () -> controller.getState() == TestState.Result);
        // The row is awaited separately because it may be written after the controller reaches the
        // Result state.
        AppRun.waitFor("the stored row", 10000, () -> AppRun.storedResults() == 1);

        assertEquals(1, run.server.getResultPosts().size());
        Map<String, String> post = run.server.getResultPosts().get(0);
        assertEquals(Long.toString(engine.getSelectedServer().getId()), post.get("serverid"));
        assertTrue(Integer.parseInt(post.get("download")) > 0);
        assertTrue(Integer.parseInt(post.get("upload")) > 0);

        ResultCursor row = ResultsDatabase.queryResults(SortColumn.Date, true);
        row.getCursor().moveToFirst();
        // The stored result id must be the one the server returned for the post, not one made up
        // by the app.
        assertEquals((long) run.server.getResultIds().get(0), row.getResultId());
        assertTrue(row.getDownload() > 0);
        assertTrue(row.getUpload() > 0);
        assertEquals(engine.getSelectedServer().getName(), row.getServerName());
        // The cursor from queryResults is closed by hand here, once the checks are done.
        row.getCursor().close();
    }
}
