/*
 * Checks that DelayedRunner repeats its action on the main looper until cancelled, using simulated
 * looper time rather than real waiting.
 */
package com.mivorio.dev341420.app466740;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DelayedRunnerTest {

    @Test
    public void actionRepeatsEveryDelayUntilCancelled() {
        // A one-element array so the anonymous Runnable can change the count.
        final int[] runs = new int[1];
        DelayedRunner runner = new DelayedRunner(new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        });

        runner.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(3, runs[0]);

        // After cancel, a further 1500 ms must add no runs.
        runner.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(3, runs[0]);
    }
}
