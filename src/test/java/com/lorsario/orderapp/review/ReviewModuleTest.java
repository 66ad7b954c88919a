/*
 * Runs ReviewModule under Robolectric with a real Activity or the Application as its context,
 * collects each map the module hands to its callback in answers in arrival order, and checks the
 * code and message of each answer.
 */
package com.lorsario.orderapp.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReviewModuleTest {
    final List<Map<?, ?>> answers = new ArrayList<>();
    final Activity page = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Takes Object so the Application can be passed as well as the Activity; either becomes the
     * context of the module's UniSDKInstance.
     */
    ReviewModule module(Object context) {
        ReviewModule module = new ReviewModule();
        module.mUniSDKInstance = new UniSDKInstance((android.content.Context) context);
        return module;
    }

    @Test
    public void showReviewFailsWithoutPlayStoreAndRefusesASecondCall() {
        ReviewModule module = module(page);
        module.showReview(a -> answers.add((Map<?, ?>) a));
        module.showReview(a -> answers.add((Map<?, ?>) a));
        // Runs the main looper's pending tasks so the first call's outcome arrives; the second
        // call's refusal, with code 0, is already first in the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Map.of("code", 0, "message", "Review already in progress"), answers.get(0));
        assertEquals(-1, answers.get(1).get("code"));
        assertTrue(answers.get(1).get("message").toString().contains("Play Store"));
        assertEquals(2, answers.size());
    }

    @Test
    public void showReviewNeedsAnActivity() {
        // The Application is not an Activity, so the module answers -1 at once, without any looper
        // run.
        module(RuntimeEnvironment.getApplication()).showReview(a -> answers.add((Map<?, ?>) a));
        assertEquals(Map.of("code", -1, "message", "Context must be an Activity"), answers.get(0));
    }

    @Test
    public void openStoreReviewStartsMarketPage() {
        module(page).openStoreReview(a -> answers.add((Map<?, ?>) a));
        // Robolectric records the intents an activity starts; this is the one that openStoreReview
        // started.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + page.getPackageName(), intent.getDataString());
        assertEquals(0, answers.get(0).get("code"));
    }

    @Test
    public void testAnswers() {
        module(page).test(a -> answers.add((Map<?, ?>) a));
        assertEquals(Map.of("code", 0, "message", "Test successful"), answers.get(0));
    }
}
