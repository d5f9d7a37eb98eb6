/*
 * Keeps the last stored one-time timestamp only in this object, so it is lost along with it; -1
 * means nothing has been stored yet.
 */
package com.dranenor.speedtest.userprompt;

class InMemoryOneTimeDatastore implements OneTimeDatastore {
    final OneTimePromptManagerImpl owner;
    private long timestamp = -1;

    InMemoryOneTimeDatastore(OneTimePromptManagerImpl owner) {
        this.owner = owner;
    }

    @Override
    public long getLastTimestamp() {
        return timestamp;
    }

    @Override
    public void setLastTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
