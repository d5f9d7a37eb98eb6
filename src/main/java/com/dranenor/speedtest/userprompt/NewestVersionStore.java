/*
 * Stores a newest known version and tells whether a given version is not newer than it.
 */
package com.dranenor.speedtest.userprompt;

import com.dranenor.speedtest.app.VersionNumber;

public interface NewestVersionStore {
    boolean isOlderThanNewest(VersionNumber version);

    void setNewestVersion(VersionNumber version);
}
