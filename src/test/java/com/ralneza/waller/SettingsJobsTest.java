/*
 * Covers two settings-side flows by driving real activities under Robolectric with the TestBackend
 * rule in place. One test taps the official-account entry on the home screen, checks a
 * FollowWeixinDialog shows, then that its ok button closes it and leaves the tip as the latest
 * toast. The other clicks the about and feedback rows in settings and checks that each started
 * intent names the right activity and that the activity, built from that intent, does not finish.
 */
package com.ralneza.waller;

import android.app.Dialog;
import android.content.Intent;

import com.ralneza.waller.activity.AboutUsActivity;
import com.ralneza.waller.activity.HomeActivity;
import com.ralneza.waller.activity.SettingsActivity;
import com.ralneza.waller.activity.UMFeedbackActivity;
import com.ralneza.waller.view.FollowWeixinDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings & misc jobs (56–63) driven through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    @Rule
    public TestBackend backend = new TestBackend();

    @Test
    public void officialAccountDialogTellsHowToFollowWithoutWeChat() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_layout_official).performClick();
        // The click shows the dialog at once, so the latest dialog is the one it opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FollowWeixinDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        // Idling the main looper runs the dismissal and the toast posted by the ok click before
        // they are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(home.getString(R.string.dialog_official_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsOpensAboutUsAndFeedback() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.setting_aboutus_layout).performClick();
        // getNextStartedActivity consumes the intent, so the later call sees only the feedback
        // intent.
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        // isFinishing false means the screen accepts the intent and does not close itself during
        // setup.
        assertFalse(Robolectric.buildActivity(AboutUsActivity.class, about).setup().get().isFinishing());
        settings.findViewById(R.id.setting_help_feedback_layout).performClick();
        Intent feedback = shadowOf(settings).getNextStartedActivity();
        assertEquals(UMFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(UMFeedbackActivity.class, feedback).setup().get().isFinishing());
    }
}
