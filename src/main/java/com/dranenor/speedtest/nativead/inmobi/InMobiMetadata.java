/*
 * A plain holder for an InMobi ad's icon and image addresses, title, subtitle, call-to-action text
 * and landing address, filled through setters and read through getters.
 */
package com.dranenor.speedtest.nativead.inmobi;

/**
 * The texts and addresses of an InMobi native ad, read from its JSON content.
 */
public class InMobiMetadata {
    /**
     * Every field is null until its setter is called, and nothing here checks the values.
     */
    private String iconUrl;
    private String imageUrl;
    private String title;
    private String subtitle;
    private String ctaText;
    /**
     * Stored as given: this class neither parses nor validates it.
     */
    private String landingUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCtaText() {
        return ctaText;
    }

    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }
}
