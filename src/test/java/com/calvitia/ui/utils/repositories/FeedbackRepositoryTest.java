/*
 * Checks that a rating stored by FeedbackRepository through DiskUtils is read back by a new
 * instance built with an int array of the same length, and what a length change does to it.
 */
package com.calvitia.ui.utils.repositories;

import static org.junit.Assert.assertEquals;

import com.calvitia.ui.utils.ui.DiskUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackRepositoryTest {

    @Test
    public void ratingsAreKeptUntilTheirNumberChanges() {
        new FeedbackRepository(new DiskUtils(RuntimeEnvironment.getApplication()), new int[3]).changeRate(1, 4f);

        // Only index 1 was rated, so index 2 reads 0.
        FeedbackRepository reopened = new FeedbackRepository(new DiskUtils(RuntimeEnvironment.getApplication()), new int[3]);
        assertEquals(4f, reopened.getRate(1), 0f);
        assertEquals(0f, reopened.getRate(2), 0f);

        // A different number of ratings discards the stored ones.
        assertEquals(0f, new FeedbackRepository(new DiskUtils(RuntimeEnvironment.getApplication()), new int[2]).getRate(1), 0f);
        // A three-length instance after the two-length one reads 0, so the rating was removed from
        // storage, not just hidden.
        assertEquals(0f, new FeedbackRepository(new DiskUtils(RuntimeEnvironment.getApplication()), new int[3]).getRate(1), 0f);
    }
}
