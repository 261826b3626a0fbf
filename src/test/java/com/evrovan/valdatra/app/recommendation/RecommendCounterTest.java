package com.evrovan.valdatra.app.recommendation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 40: a number whose recommendation was declined is not offered again; no number, no offer. */
@RunWith(RobolectricTestRunner.class)
public class RecommendCounterTest {

    @Test
    public void aDeclinedNumberIsNotOfferedAgain() {
        assertTrue(RecommendCounter.shouldShowRecommend("10086"));
        RecommendCounter.increaseCount("10086");
        assertFalse(RecommendCounter.shouldShowRecommend("10086"));
        assertTrue(RecommendCounter.shouldShowRecommend("10010"));
        assertFalse(RecommendCounter.shouldShowRecommend(""));
    }
}
