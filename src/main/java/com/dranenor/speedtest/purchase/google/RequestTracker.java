package com.dranenor.speedtest.purchase.google;

/** A simple way to track how many request have been made */
class RequestTracker {
    private int count;
    private boolean flag;
    
    public RequestTracker(boolean flag) {
        this.flag = flag;
    }
    
    public boolean isFlagSet() {
        return this.flag;
    }

    public int beginRequest(boolean flag) {
        // Counts every call, so callers compare returned counts to detect an intervening request.
        count++;
        this.flag = flag;
        return count;
    }
    
    public int getCount() {
        return count;
    }
}
