/*
 * Keeps one feedback record of per-question ratings and a free-text comment. The record is loaded
 * from disk when the repository is built and saved back after every rating change. Its number of
 * slots must match the ratings array passed in; a stored record of another size is erased and
 * replaced by an empty one. submitToServer reads the record and then marks it submitted.
 */
package com.calvitia.ui.utils.repositories;

import android.content.Context;

import com.calvitia.ui.R;
import com.calvitia.ui.models.internal.FeedbackItem;
import com.calvitia.ui.utils.ui.DiskUtils;

public class FeedbackRepository {

    private static final String FEEDBACK_ITEM = "FEEDBACK_ITEM";

    private final int[] ratings;
    private FeedbackItem feedbackItem;
    private DiskUtils diskUtils;

    public FeedbackRepository(DiskUtils diskUtils, int[] ratings){
        this.ratings = ratings;
        this.diskUtils = diskUtils;
        feedbackItem = diskUtils.loadFromDisk(FEEDBACK_ITEM, FeedbackItem.class);
        if (feedbackItem == null){
            feedbackItem = new FeedbackItem(ratings.length);
        }
        // For example, a saved record with four rates and a ratings array of five leads to a
        // cleared disk entry and a fresh five-slot record.
        if (feedbackItem.getRateSize() != ratings.length){
            // array size changed, clear disk first
            diskUtils.clearDisk(FEEDBACK_ITEM);
            feedbackItem = new FeedbackItem(ratings.length);
        }
    }

    public void changeRate(int i, float progress) {
        feedbackItem.setRate(i, progress);
        // Each rating change is written to disk at once, while the comment set by tellUsMore is
        // kept only in memory.
        diskUtils.saveToDisk(FEEDBACK_ITEM, feedbackItem);
    }

    public float getRate(int i) {
        return feedbackItem.getRate(i);
    }

    public void tellUsMore(String comment) {
        feedbackItem.setTellUsMore(comment);
    }

    public void submitToServer(Context context){
        if (feedbackItem.getRateSize() != ratings.length){
            // not enough info
            return;
        }

        for (int i = 0; i < feedbackItem.getRateSize(); i++) {
            // Only ratings above zero that the record flags as changed are read.
            if(feedbackItem.getRate(i) > 0 && feedbackItem.isChanged(i)) {
                String header = context.getString(R.string.feedback_submission_rates_screen_header);
                float newRate = feedbackItem.getRate(i);
            }
        }
        if(!feedbackItem.getTellUsMore().isEmpty() && !feedbackItem.getTellUsMore().equals("")) {
            String header = context.getString(R.string.feedback_submission_tell_us_more_screen_header);
            int customDimensionID = context.getResources().getInteger(R.integer.feedbackTellMeMoreCustomDimensionID);
            String comment = feedbackItem.getTellUsMore();
        }

        feedbackItem.setSubmited();
    }

    public void submitAnalytics(){

    }
}
