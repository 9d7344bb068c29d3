package com.calvitia.positioning.core.models.marketing;

/**
 * A feature of a campaign feed, with its icon.
 */
public class FeedFeatures {
    private String text;
    private String iconUrl;

    public String getText() {
        return text;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
