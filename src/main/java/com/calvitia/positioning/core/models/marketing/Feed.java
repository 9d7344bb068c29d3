/*
 * A plain record that Gson fills from a package feed. Since the class has a no-argument
 * constructor, absent keys keep these defaults: empty strings and lists, and null dates.
 */
package com.calvitia.positioning.core.models.marketing;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A marketing campaign record of a property.
 */
public class Feed {
    public String campaignId = "";
    public List<FeedLabels> label = new ArrayList<>();
    public List<FeedFeatures> feature = new ArrayList<>();
    public Date startDate;
    public Date endDate;
    public String startTime = "";
    public String endingTime = "";
    public String eventButtonName = "";
    public String headline = "";
    public String title = "";
    public List<String> imageUrls = new ArrayList<>();
    public String description = "";
}
