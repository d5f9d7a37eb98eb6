/*
 * Runs the app through AppRun against its local server and drives the engine's preparation. It
 * then checks what the parsed config leaves behind: the server list in ResultsDatabase, client
 * settings in SettingsStore, the engine's IP location and suite config, and a one-time prompt. The
 * fields are built per test instance, so each test gets its own run, which tearDown stops.
 * prepare() waits until the controller reaches the start-button state before any check reads the
 * results.
 */
package com.dranenor.speedtestengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranenor.speedtest.AppRun;
import com.dranenor.speedtest.softfacade.SpeedTestController;
import com.dranenor.speedtest.softfacade.fragments.TestState;
import com.dranenor.speedtest.userprompt.OneTimePrompt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.List;

import replacement.SpeedTestServer;

/**
 * What the engine takes from the config document, what it does when the document can't be read,
 * and how a test reaches a server whose native (TCP) suite fails.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineConfigTest {
    private final AppRun run = new AppRun();
    private final SpeedTestHandler engine = run.app.getEngine();
    private final SpeedTestController controller = run.app.getSpeedTestController();

    @After
    public void tearDown() {
        run.stop();
    }

    private void prepare() {
        engine.prepareEngine();
        AppRun.waitFor("the start button", 20000, () -> controller.getState() == TestState.BeginTestButton);
    }

    @Test
    public void theConfigFillsTheServerListTheClientSettingsAndTheSuite() {
        // Set on the server before prepare so the served config carries them. A pingClosestCount
        // of 1 means only the first server is pinged.
        run.server.useMiles = true;
        run.server.setConfig("pingClosestCount", "1");
        run.server.msg = "news";
        run.server.msgDate = "2030-01-02";
        prepare();

        List<Server> servers = ResultsDatabase.getServers();
        assertEquals(run.server.testServers.size(), servers.size());
        SpeedTestServer.TestServer first = run.server.testServers.get(0);
        assertEquals(first.id, servers.get(0).getId());
        assertEquals(first.getUrl(), servers.get(0).getUrl());
        assertEquals(first.name, servers.get(0).getName());
        assertEquals(first.sponsor, servers.get(0).getSponsor());
        assertNull(servers.get(0).getHost());

        assertTrue(SettingsStore.getBooleanPref(run.app, "UseMiles", false));
        // The client IP the config reports is the loopback address the local server sees, and it
        // is stored as MyIp.
        assertEquals("127.0.0.1", SettingsStore.getStringPref(run.app, "MyIp", null));
        assertEquals(run.server.clientLat, SpeedTestEngine.getInstance().getIpLocation().getLatitude(), 1e-6);
        assertEquals(1, SpeedTestEngine.getInstance().getConfig().getRounds());
        assertEquals(2, SpeedTestEngine.getInstance().getConfig().getSuiteConfig().getDownloadMaxDurationSeconds());
        // the message reaches the prompts through the app's local broadcast
        assertTrue(run.app.getUserPrompt().currentPrompt() instanceof OneTimePrompt);
    }

    @Test
    public void anUnreadableConfigGivesTheErrorState() {
        // A config URL at missing.php gives no readable document, so preparation ends in Error
        // rather than at the start button.
        SpeedTestEngine.getInstance().setConfigUrl(run.server.getBaseUrl() + "/missing.php");
        engine.prepareEngine();
        AppRun.waitFor("the error state", 20000, () -> controller.getState() == TestState.Error);
    }

    @Test
    public void aServerWhoseNativeSuiteFailsIsTestedOverHttp() {
        for (SpeedTestServer.TestServer server : run.server.testServers) {
            // Nothing listens on port 1 of loopback, so every server's native suite fails to
            // connect.
            server.host = "127.0.0.1:1";
        }
        run.server.setConfig("pingClosestCount", "1");
        prepare();
        // the pinged server fell back to HTTP and lost its host; the other keeps it
        assertNull(ResultsDatabase.getServers().get(0).getHost());
        Server unpinged = ResultsDatabase.getServers().get(1);
        assertEquals("127.0.0.1:1", unpinged.getHost());

        // The unpinged server still has its failing host, yet the run goes over HTTP. The posted
        // result names http and that server's id, and one error post is sent as well.
        engine.selectServerById(unpinged.getId());
        engine.startTest();
        AppRun.waitFor("the result", 60000, () -> controller.getState() == TestState.Result);
        AppRun.waitFor("the result post", 10000, () -> run.server.getResultPosts().size() == 1);
        assertEquals("http", run.server.getResultPosts().get(0).get("testmethod"));
        assertEquals(Long.toString(unpinged.getId()), run.server.getResultPosts().get(0).get("serverid"));
        assertEquals(1, run.server.getErrorPosts().size());
    }

    @Test
    public void aClientWithoutTheMilesSettingStillGivesItsIpAndTheServers() throws Exception {
        // Parsed directly from a document with no miles attribute. Reading UseMiles with a default
        // of true and getting false shows it was stored false. The ip and the server id still come
        // through.
        XmlConfigHandler handler = new XmlConfigHandler(run.app, null);
        handler.parseSource(new InputSource(new StringReader("<settings><client ip=\"192.0.2.7\"/>"
                + "<servers><server url=\"http://192.0.2.1/upload.php\" lat=\"1\" lon=\"2\" name=\"City\""
                + " sponsor=\"Sponsor\" id=\"5\"/></servers></settings>")));
        assertFalse(SettingsStore.getBooleanPref(run.app, "UseMiles", true));
        assertEquals("192.0.2.7", SettingsStore.getStringPref(run.app, "MyIp", null));
        assertEquals(5, handler.takeServerList().get(0).getId());
    }
}
