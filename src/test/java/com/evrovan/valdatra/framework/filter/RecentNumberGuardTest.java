package com.evrovan.valdatra.framework.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentNumberGuardTest {

    @Test
    public void aNumberStaysRecentForTenSecondsInItsOwnSlot() {
        long now = System.currentTimeMillis();
        RecentNumberGuard.rememberFirst("10086", now);
        RecentNumberGuard.rememberSecond("95555", now - 10001);

        assertTrue(RecentNumberGuard.isFirstRecent("10086"));
        assertFalse(RecentNumberGuard.isFirstRecent("95555"));
        assertFalse(RecentNumberGuard.isSecondRecent("95555"));
        assertFalse(RecentNumberGuard.isFirstRecent(""));
    }
}
