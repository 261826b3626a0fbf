package com.sg.quaririo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Waiting for the assistant's requests (network threads answer through the main looper). */
public final class AssistantTestSupport {
    public interface Condition {
        boolean holds();
    }

    private AssistantTestSupport() {
    }

    public static void await(Condition condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.holds()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The activity that the given one started next, built and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /**
     * Lets the app's pingback service send what the assistant's screens counted (it sends a
     * minute after the first count), so no count waits past the test in the shared service.
     */
    public static void sendPingbacks() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
    }
}
