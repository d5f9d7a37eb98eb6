package com.dranenor.speedtest.nativead;

/**
 * Forwards clicks and dismissals of one ad to the host's AdManager, but only while it is still the
 * host's listener. AdHost replaces this listener on show and clears it on hide.
 */
class AdVisibilityListener implements AdDisplayListener {

    private final NativeAd ad;
    final AdHost host;

    public AdVisibilityListener(AdHost host, NativeAd ad) {
        this.host = host;
        this.ad = ad;
    }

    @Override
    public void onAdClicked() {
        // Ignore this event if our listener has been cleared or replaced
        if (this == host.adListener) {
            host.adProvider.onAdClicked(ad);
        }
    }

    @Override
    public void onAdDismissed() {
        // Ignore this event if our listener has been cleared or replaced
        if (this == host.adListener) {
            host.adProvider.onAdDisposed(ad);
        }
    }
}
