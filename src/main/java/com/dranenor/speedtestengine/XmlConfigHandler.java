/*
 * Fetches a speed-test configuration XML from a URL and SAX-parses it, reading every value from
 * attributes. A state machine over ParseState decides which elements count: client, servers,
 * config and ad are handled while at Root, and server only inside servers. Client and ad data are
 * pushed out at once to SettingsStore, SpeedTestEngine, the server messenger and the
 * ConfigProvider, while servers and suite settings are collected in fields. Callers run
 * parse(url), check hasError, then take each result once with takeSuiteConfig and takeServerList.
 */
package com.dranenor.speedtestengine;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import com.dranenor.speedtest.v3suite.SuiteConfigV3;
import com.dranenor.speedtestengine.config.ConfigProvider;
import com.dranenor.speedtestengine.config.ConfigValues;
import com.dranenor.speedtestengine.config.TestSuiteConfig;
import com.dranenor.utils.ConnectionUtils;
import com.dranenor.utils.StreamUtils;

public class XmlConfigHandler extends DefaultHandler {

    private final ConfigProvider configProvider;
    private Context context = null;
    /**
     * Recent GPS fix loaded by parse; it stays null when none is stored or the stored one is older
     * than ten minutes.
     */
    private GeoFix gpsFix = null;
    /**
     * When false, the client element's coordinates are still parsed but are neither stored in
     * settings nor handed to the engine.
     */
    private boolean saveIpLocation = true;
    /**
     * Set by parse failures and the SAX error callbacks and never cleared, so it reports any error
     * over the handler's lifetime.
     */
    private boolean hasError = false;
    /**
     * Starts empty so servers can be added as they arrive; takeServerList hands it out and clears
     * it.
     */
    private ServerList serverList = new ServerList();
    /**
     * Stays null until a config element is seen.
     */
    private TestSuiteConfig suiteConfig;
    /**
     * Current nesting level: startElement moves it down and endElement moves it back up.
     */
    private ParseState state = ParseState.Root;
    private ServerMessenger serverMessenger;

    public XmlConfigHandler(
            Context context, ConfigProvider configProvider) {
        this.context = context;
        serverMessenger = new ServerMessenger(LocalBroadcastManager.getInstance(context));
        this.configProvider = configProvider;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        switch (state) {
            case Root:
                // Matched at any depth while in Root, so a document element with another name just
                // leaves the state at Root.
                if (localName.equals("client")) {
                    state = ParseState.Client;
                    if (attributes.getValue("lat") != null &&
                            attributes.getValue("lon") != null) {
                        // Fields are assigned directly because GeoFix exposes them as protected
                        // within the package.
                        GeoFix fix = new GeoFix();
                        fix.latitude = Double.parseDouble(attributes.getValue("lat"));
                        fix.longitude = Double.parseDouble(attributes.getValue("lon"));
                        fix.source = LocationSource.IP;
                        // The fix is built even when saving is off, and is then discarded.
                        if (saveIpLocation) {
                            SettingsStore.setLocationPref(context, "myCurrentIpLocation",
                                    fix);
                            // The engine gets a separate Android Location built from the same two
                            // attributes.
                            Location ipLoc = new Location("dranenor");
                            ipLoc.setLatitude(Double.parseDouble(attributes.getValue("lat")));
                            ipLoc.setLongitude(Double.parseDouble(attributes.getValue("lon")));
                            SpeedTestEngine.getInstance().setIpLocation(ipLoc);
                        }
                    }
                    // Any value other than "1", including a missing attribute, switches miles off,
                    // so each client element overwrites the preference.
                    if ("1".equals(attributes.getValue("usemiles"))) {
                        SettingsStore.setBooleanPref(context, "UseMiles", true);
                    } else {
                        SettingsStore.setBooleanPref(context, "UseMiles", false);
                    }
                    // Stored as given, which is null when the attribute is absent.
                    SettingsStore.setStringPref(context, "MyIp", attributes.getValue("ip"));
                    String update = attributes.getValue("latestver");
                    if (update != null && update.length() > 0) {
                        serverMessenger.sendServerMessage(update);
                    }
                    handleMessage(attributes);

                    // Defaults to 0 when pp is missing or not an integer; a parse failure is only
                    // logged.
                    int privacyPolicyVersion = 0;
                    try {
                        String pp = attributes.getValue("pp");
                        if (pp != null) {
                            privacyPolicyVersion = Integer.parseInt(pp);
                        }
                    } catch (Exception e1) {
                            Log.e("XmlConfigHandler", "Failed to get privacy policy version number.", e1);
                    }

                    // Only an explicit "0" turns error reporting off; other values leave the
                    // engine's current setting unchanged.
                    if ("0".equals(attributes.getValue("senderrors"))) {
                        SpeedTestEngine.getInstance().setErrorReporting(false);
                    }
                    SpeedTestEngine.getInstance().setPrivacyPolicyVersion(privacyPolicyVersion);
                } else if (localName.equals("servers")) {
                    state = ParseState.Servers;
                } else if (localName.equals("config")) {
                    state = ParseState.Config;

                    // Starts from defaults, so any attribute that is left out or skipped by
                    // applySuiteConfig keeps its default value.
                    suiteConfig = TestSuiteConfig.createDefault();
                    applySuiteConfig(suiteConfig, attributes);
                } else if (localName.equals("ad")) {
                    state = ParseState.Ad;
                    // Ad settings go straight to the provider instead of being held for a take
                    // method.
                    ConfigValues adConfig = parseAdConfig(attributes);
                    configProvider.setConfig(adConfig);
                }
                break;
            case Servers:
                if (localName.equals("server")) {
                    state = ParseState.Server;
                    Server server = new Server();
                    try {
                        // A missing or non-integer sponsor_adj throws NumberFormatException, since
                        // Integer.parseInt treats null the same way. setUsable(true) and setRank
                        // are then skipped, but the server is still added.
                        int sponsorAdj = Integer.parseInt(attributes.getValue("sponsor_adj"));
                        server.setUsable(true);
                        server.setRank(sponsorAdj);
                    } catch (NumberFormatException e) {
                    }
                    // id, lat and lon have no such guard: a missing or malformed value throws and
                    // aborts the parse before addServer runs.
                    server.setId(Long.parseLong(attributes.getValue("id")));
                    server.setUrl(attributes.getValue("url"));
                    server.setHost(attributes.getValue("host"));
                    server.setLatitude(Double.parseDouble(attributes.getValue("lat")));
                    server.setLongitude(Double.parseDouble(attributes.getValue("lon")));
                    server.setName(attributes.getValue("name"));
                    server.setSponsor(attributes.getValue("sponsor"));

                    serverList.addServer(server);
                }
                break;
        }
    }

    /**
     * Each numeric attribute overrides a default only when it parses to a value above 0, since
     * getIntAttribute gives -1 for absent, empty or negative text and 0 is skipped too. A
     * non-numeric value throws, and the single catch drops every attribute after it: with
     * downloadThreadCount="4" and uploadThreadCount="x", downloads become 4 and all later settings
     * keep their defaults.
     */
    private void applySuiteConfig(TestSuiteConfig output, Attributes attrs) {
        try {
            int downloadThreadCount = getIntAttribute(attrs, "downloadThreadCount");
            if (downloadThreadCount > 0) {
                output.getSuiteConfig().setDownloadThreadCount(downloadThreadCount);
                // The log line fires only in debug mode and only for more than one thread.
                if (downloadThreadCount > 1 && SpeedTestEngine.getInstance().isDebug()) {
                    Log.v("XmlConfigHandler", String.format("%d download threads configured", downloadThreadCount));
                }
            }

            int uploadThreadCount = getIntAttribute(attrs, "uploadThreadCount");
            if (uploadThreadCount > 0) {
                output.getSuiteConfig().setUploadThreadCount(uploadThreadCount);
                if (uploadThreadCount > 1 && SpeedTestEngine.getInstance().isDebug()) {
                    Log.v("XmlConfigHandler", String.format("%d upload threads configured", uploadThreadCount));
                }
            }

            int downloadDuration = getIntAttribute(attrs, "downloadDuration");
            if (downloadDuration > 0) {
                output.getSuiteConfig().setDownloadMaxDurationSeconds(downloadDuration);
            }

            int uploadDuration = getIntAttribute(attrs, "uploadDuration");
            if (uploadDuration > 0) {
                output.getSuiteConfig().setUploadMaxDurationSeconds(uploadDuration);
            }

            int latencySampleCount = getIntAttribute(attrs, "pingClosestSampleCount");
            if (latencySampleCount > 0) {
                output.getSuiteConfig().setSelectServerLatencySampleCount(latencySampleCount);
            }

            // V3 Suite
            downloadThreadCount = getIntAttribute(attrs, "downloadThreadCountV3");
            // The V3 attributes reuse the same local variables and write to getSuiteConfigV3 under
            // the same above-zero rule.
            if (downloadThreadCount > 0) {
                output.getSuiteConfigV3().setDownloadThreadCount(downloadThreadCount);
            }

            uploadThreadCount = getIntAttribute(attrs, "uploadThreadCountV3");
            if (uploadThreadCount > 0) {
                output.getSuiteConfigV3().setUploadThreadCount(uploadThreadCount);
            }

            downloadDuration = getIntAttribute(attrs, "downloadDurationV3");
            if (downloadDuration > 0) {
                output.getSuiteConfigV3().setDownloadMaxDurationSeconds(downloadDuration);
            }

            uploadDuration = getIntAttribute(attrs, "uploadDurationV3");
            if (uploadDuration > 0) {
                output.getSuiteConfigV3().setUploadMaxDurationSeconds(uploadDuration);
            }

            // This one sets rounds on the suite config itself rather than on either sub-config.
            int pingClosestCount = getIntAttribute(attrs, "pingClosestCount");
            if (pingClosestCount > 0) {
                output.setRounds(pingClosestCount);
            }

            latencySampleCount = getIntAttribute(attrs, "pingClosestSampleCountV3");
            if (latencySampleCount > 0) {
                output.getSuiteConfigV3().setSelectServerLatencySampleCount(latencySampleCount);
            }

            String latencyAlgo = attrs.getValue("pingAlgoV3");
            // Matching is case-sensitive; any other value, or none, keeps the current algorithm.
            if ("min".equals(latencyAlgo)) {
                output.getSuiteConfigV3().setLatencyAlgorithm(SuiteConfigV3.LATENCY_ALGO_MIN);
            } else if ("mean".equals(latencyAlgo)) {
                output.getSuiteConfigV3().setLatencyAlgorithm(SuiteConfigV3.LATENCY_ALGO_MEAN);
            }

            String tag = attrs.getValue("tag");
            // TextUtils.isEmpty treats null and "" alike, so only a non-empty tag replaces the
            // server id.
            if (!TextUtils.isEmpty(tag)) {
                output.setServerId(tag);
            }

            // Accepts true or false in any letter case; any other text maps to null.
            Boolean appendRandomUrl = parseBooleanAttr(attrs.getValue("useRandomURL"));
            if (appendRandomUrl != null) { // null means unspecified
                output.getSuiteConfig().setAppendRandomUrl(appendRandomUrl.booleanValue());
            }

        } catch (Exception e) {
            // The failure is only logged, so a partly applied config is still kept and returned.
            Log.e("XmlConfigHandler", "Failed parsing config data", e);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        switch (state) {
            case Client:
            case Config:
            case Servers:
            case Ad:
                state = ParseState.Root;
                break;
            case Server:
                state = ParseState.Servers;
                break;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
    }

    @Override
    public void error(SAXParseException e) {
        hasError = true;
        Log.e("XmlConfigHandler", "error", e);
    }

    public boolean hasError() {
        return hasError;
    }

    @Override
    public void fatalError(SAXParseException e) {
        hasError = true;
        Log.e("XmlConfigHandler", "fatalError", e);
    }

    /**
     * Takes effect only if called before parse, because the client element is read during parsing.
     */
    public void setSaveIpLocation(boolean val) {
        saveIpLocation = val;
    }

    /**
     * Loads a recent GPS fix once per handler, opens the results database if needed, then opens
     * and parses the URL. Every exception is caught here, logged and turned into hasError, so
     * callers must check hasError rather than wait for the declared exceptions.
     */
    public void parse(URL url) throws ParserConfigurationException, SAXException, IOException {
        InputSource source = null;
        try {
            if (gpsFix == null) {
                gpsFix = SettingsStore.getLocationPref(context,
                        "myCurrentGpsLocation", null);
                if (gpsFix != null) {
                    GregorianCalendar now = new GregorianCalendar();
                    // The cutoff is ten minutes before now: a fix fifteen minutes old falls before
                    // it and is dropped, while one five minutes old is kept.
                    now.add(Calendar.MINUTE, -10);
                    if (gpsFix.time.before(now.getTime())) {
                        // Discard old fixes.
                        gpsFix = null;
                    }
                }
            }
            if (!ResultsDatabase.isOpen()) {
                ResultsDatabase.open(context);
            }
            source = openSource(url);
            parseSource(source);
        } catch (Exception e) {
            hasError = true;
            Log.e("XmlConfigHandler", "XmlConfigHandler failed", e);
        } finally {
            // source stays null if opening failed, leaving nothing to close.
            if (source != null) {
                // The close runs inside its own try, so a failure while closing is logged and
                // never thrown from the finally block.
                try {
                    StreamUtils.closeQuietly(source.getByteStream());
                } catch (Exception e) {
                    Log.w("XmlConfigHandler", "Error getting stream to close", e);
                }
            }
        }
    }

    /**
     * Connection setup has to happen before getInputStream, because that call opens the connection
     * and sends the request.
     */
    protected InputSource openSource(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        ConnectionUtils.prepareConnection(context, connection);
        return new InputSource(connection.getInputStream());
    }

    protected void parseSource(InputSource source)
        throws ParserConfigurationException, SAXException, IOException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Elements are matched on their local name, which only a namespace-aware parser fills in.
        factory.setNamespaceAware(true);
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        // External entity loading is switched off when the parser supports it; a parser that
        // rejects these feature names is still used as it is.
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // the parser does not support switching off external entities
        }
        reader.setContentHandler(this);
        reader.parse(source);
    }

    /**
     * Each attribute is applied only when non-empty, so absent ones leave the new ConfigValues at
     * its defaults.
     */
    private ConfigValues parseAdConfig(Attributes node) {
        ConfigValues config = new ConfigValues();

        String nativeAds = node.getValue("native");
        if (!TextUtils.isEmpty(nativeAds)) {
            // native="true" in any letter case enables ads; any other non-empty text, such as
            // "yes", disables them.
            config.setAdsDisabled(!Boolean.parseBoolean(nativeAds));
        }

        final String networks = node.getValue("networks");
        if (!TextUtils.isEmpty(networks)) {
            // Entries are trimmed and lower-cased, so "Foo, BAR " becomes foo and bar.
            String[] split = TextUtils.split(networks, ",");
            ArrayList<String> list = new ArrayList<>(split.length);
            for (String key : split) {
                list.add(key.trim().toLowerCase());
            }
            config.setAdNetworks(list);
        }

        final String perSession = node.getValue("perSession");
        if (!TextUtils.isEmpty(perSession)) {
            // A non-integer count is ignored and the default is kept.
            try {
                final int impr = Integer.parseInt(perSession);
                config.setAdsPerSession(impr);
            } catch (NumberFormatException ignore) {
                // unexpected input
            }
        }

        final String dfpBannerId = node.getValue("dfpBannerId");
        if (!TextUtils.isEmpty(dfpBannerId)) {
            config.setBannerAdUnitId(dfpBannerId);
        }

        final String dfpNativeId = node.getValue("dfpNativeId");
        if (!TextUtils.isEmpty(dfpNativeId)) {
            config.setNativeAdUnitId(dfpNativeId);
        }

        return config;
    }

    /**
     * Returns -1 for an absent, empty or negative value and throws NumberFormatException for
     * non-numeric text, which applySuiteConfig catches. For example "8" gives 8, while "-3" and ""
     * both give -1.
     */
    private int getIntAttribute(Attributes attrs, String name) {
        int val = -1;
        String valStr = attrs.getValue(name);
        if (!TextUtils.isEmpty(valStr)) {
            int parsedVal = Integer.parseInt(valStr);
            if (parsedVal >= 0) {
                val = parsedVal;
            }
        }
        return val;
    }

    /**
     * Three-way result, so callers can tell an absent or unrecognized value (null) from an
     * explicit false.
     */
    private Boolean parseBooleanAttr(String val) {
        if ("true".equalsIgnoreCase(val)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(val)) {
            return Boolean.FALSE;
        }
        return null;
    }

    /**
     * Hands over the config and clears the field, so a second call returns null. It is also null
     * when no config element was parsed.
     */
    public TestSuiteConfig takeSuiteConfig() {
        TestSuiteConfig out = suiteConfig;
        suiteConfig = null;
        return out;
    }

    /**
     * Same hand-over as takeSuiteConfig: the list goes to the caller and the field becomes null.
     */
    public ServerList takeServerList() {
        ServerList tmp = serverList;
        serverList = null;
        return tmp;
    }

    /**
     * Both msgdate and msg must be non-empty before an error message is sent.
     */
    private void handleMessage(Attributes attributes) {
        String date = attributes.getValue("msgdate");
        String msg = attributes.getValue("msg");
        if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(msg)) {
            serverMessenger.sendErrorMessage(date, msg);
        }
    }
}
