package com.calvitia.positioning.core.models.marketing;

/**
 * A label shown on a campaign feed.
 */
public class FeedLabels {
    private String text;

    public String getText() {
        return text;
    }
}
