/*
 * Pairs a TestSettings with a SuiteConfigV3 plus a round count and server id, and createDefault
 * fills both settings objects from the constants below. The copy constructor gives the new config
 * its own TestSettings and SuiteConfigV3 instances instead of sharing the source's. Equality and
 * hashing cover all four fields.
 */
package com.dranenor.speedtestengine.config;

import com.dranenor.speedtest.suite.TestSettings;
import com.dranenor.speedtest.v3suite.SuiteConfigV3;

public class TestSuiteConfig {

    // Default SpeedTest settings.
    private static final int DEFAULT_LATENCY_SAMPLES = 5;
    private static final int DEFAULT_DOWNLOAD_THREADS = 1;
    private static final int DEFAULT_UPLOAD_THREADS = 1;
    /**
     * Used for the older settings' latency sample count, while the V3 settings take
     * DEFAULT_LATENCY_SAMPLES; both are 5.
     */
    private static final int DEFAULT_UPLOAD_LATENCY_SAMPLES = 5;
    private static final int DEFAULT_SELECT_SERVER_SAMPLES = 3;
    private static final boolean DEFAULT_APPEND_RANDOM_URL = true;

    /**
     * The older settings get 15-second download and upload limits, and the V3 settings get 10
     * seconds each.
     */
    private static final int DEFAULT_DOWNLOAD_DURATION_SECONDS = 15;
    private static final int DEFAULT_UPLOAD_DURATION_SECONDS = 15;
    private static final int DEFAULT_V3_DOWNLOAD_DURATION_SECONDS = 10;
    private static final int DEFAULT_V3_UPLOAD_DURATION_SECONDS = 10;
    private static final int DEFAULT_LATENCY_ALGORITHM = SuiteConfigV3.LATENCY_ALGO_MIN;

    private TestSettings suiteConfig;
    private SuiteConfigV3 suiteConfigV3;
    /**
     * Stays 0 after the two-argument constructor until setRounds is called; createDefault sets it
     * to 5.
     */
    private int rounds;
    /**
     * Null unless set; equals and hashCode accept null here.
     */
    private String serverId;

    /**
     * Both settings references are stored as given, so later changes to those objects show through
     * this config and its equality.
     */
    public TestSuiteConfig(TestSettings suiteConfig, SuiteConfigV3 suiteConfigV3) {
        this.suiteConfig = suiteConfig;
        this.suiteConfigV3 = suiteConfigV3;
    }

    /**
     * Copies rounds and serverId directly and builds new settings instances through their own copy
     * constructors.
     */
    public TestSuiteConfig(TestSuiteConfig copy) {
        rounds = copy.rounds;
        serverId = copy.getServerId();
        suiteConfig = new TestSettings(copy.suiteConfig);
        suiteConfigV3 = new SuiteConfigV3(copy.suiteConfigV3);
    }

    /**
     * Returns the live reference, so setters called on it change this config.
     */
    public TestSettings getSuiteConfig() {
        return suiteConfig;
    }

    public SuiteConfigV3 getSuiteConfigV3() {
        return suiteConfigV3;
    }

    public int getRounds() {
        return rounds;
    }

    public void setRounds(int rounds) {
        this.rounds = rounds;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        TestSuiteConfig that = (TestSuiteConfig)o;

        // True only when rounds match and each of the three references is equal or both are null.
        return rounds == that.rounds
                && !(suiteConfig != null
                     ? !suiteConfig.equals(that.suiteConfig)
                     : that.suiteConfig != null)
                && !(suiteConfigV3 != null
                     ? !suiteConfigV3.equals(that.suiteConfigV3)
                     : that.suiteConfigV3 != null)
                && !(serverId != null
                     ? !serverId.equals(that.serverId)
                     : that.serverId != null);

    }

    @Override
    public int hashCode() {
        // Starts from serverId, unlike equals, which checks it last; order does not affect
        // correctness as long as the same fields are used.
        int result = serverId != null ? serverId.hashCode() : 0;
        result = 31 * result + rounds;
        result = 31 * result + (suiteConfig != null ? suiteConfig.hashCode(): 0);
        result = 31 * result + (suiteConfigV3 != null ? suiteConfigV3.hashCode(): 0);
        return result;
    }

    /**
     * Both settings get one download and one upload thread and three server-selection samples.
     * Only the older settings set appendRandomUrl to true, and only the V3 settings set the
     * latency algorithm, to LATENCY_ALGO_MIN.
     */
    public static TestSuiteConfig createDefault() {
        TestSettings settings = new TestSettings();
        settings.setDownloadMaxDurationSeconds(DEFAULT_DOWNLOAD_DURATION_SECONDS);
        settings.setDownloadThreadCount(DEFAULT_DOWNLOAD_THREADS);
        settings.setUploadMaxDurationSeconds(DEFAULT_UPLOAD_DURATION_SECONDS);
        settings.setUploadThreadCount(DEFAULT_UPLOAD_THREADS);
        settings.setLatencySampleCount(DEFAULT_UPLOAD_LATENCY_SAMPLES);
        settings.setSelectServerLatencySampleCount(DEFAULT_SELECT_SERVER_SAMPLES);
        settings.setAppendRandomUrl(DEFAULT_APPEND_RANDOM_URL);

        SuiteConfigV3 v3settings = new SuiteConfigV3();
        v3settings.setDownloadMaxDurationSeconds(DEFAULT_V3_DOWNLOAD_DURATION_SECONDS);
        v3settings.setDownloadThreadCount(DEFAULT_DOWNLOAD_THREADS);
        v3settings.setUploadMaxDurationSeconds(DEFAULT_V3_UPLOAD_DURATION_SECONDS);
        v3settings.setUploadThreadCount(DEFAULT_UPLOAD_THREADS);
        v3settings.setLatencySampleCount(DEFAULT_LATENCY_SAMPLES);
        v3settings.setSelectServerLatencySampleCount(DEFAULT_SELECT_SERVER_SAMPLES);
        v3settings.setLatencyAlgorithm(DEFAULT_LATENCY_ALGORITHM);


        TestSuiteConfig config = new TestSuiteConfig(settings, v3settings);
        // The round count reuses DEFAULT_LATENCY_SAMPLES, so the default config runs 5 rounds.
        config.setRounds(DEFAULT_LATENCY_SAMPLES);
        return config;
    }
}
