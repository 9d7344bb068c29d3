package com.calvitia.ui.search;

/**
 * The types of search result rows; a type is also the row's view type in SearchResultAdapter.
 */
public final class SearchResultItemType {
    public static final int HEADER = 0;
    public static final int SAMPLE_HEADER = 10;
    public static final int PROPERTY = 21;
    public static final int BUILDING = 31;
    public static final int CATEGORY = 41;
    /** An EntityGroup across properties. */
    public static final int OUTDOOR_STORE = 50;
    /** A SearchEntity of one property. */
    public static final int STORE_IN_PROPERTY = 55;
    public static final int FEED = 60;
    public static final int TAG = 70;
    public static final int MAP_OVERLAY = 75;
    public static final int ALERT = 80;

    private SearchResultItemType() {
    }

    /**
     * A distinct name per type, used in stored keys; "UNKNOWN_n" for any other value n.
     */
    public static String asString(int type) {
        switch (type) {
            case HEADER: return "HEADER";
            case SAMPLE_HEADER: return "SAMPLE_HEADER";
            case PROPERTY: return "PROPERTY";
            case BUILDING: return "BUILDING";
            case CATEGORY: return "CATEGORY";
            case OUTDOOR_STORE: return "OUTDOOR_STORE";
            case STORE_IN_PROPERTY: return "STORE_IN_PROPERTY";
            case FEED: return "FEED";
            case TAG: return "TAG";
            case MAP_OVERLAY: return "MAP_OVERLAY";
            case ALERT: return "ALERT";
            default: return "UNKNOWN_" + type;
        }
    }
}
