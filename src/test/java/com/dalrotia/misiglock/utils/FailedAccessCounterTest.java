package com.dalrotia.misiglock.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FailedAccessCounterTest {

    @Test
    public void fifthFailureBlocksUntilClearedAndSurvivesRestart() {
        Context context = RuntimeEnvironment.getApplication();
        FailedAccessCounter counter = new FailedAccessCounter(context, "pin", 60000);
        for (int i = 1; i < FailedAccessCounter.MAX_LIMIT; i++) {
            counter.registerFailed();
            assertTrue(counter.isOpen());
        }
        counter.registerFailed();
        assertFalse(counter.isOpen());
        assertFalse(new FailedAccessCounter(context, "pin", 60000).isOpen());

        FailedAccessCounter.clear(context, "pin");
        assertTrue(new FailedAccessCounter(context, "pin", 60000).isOpen());
    }
}
