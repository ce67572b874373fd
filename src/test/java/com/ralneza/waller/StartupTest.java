/*
 * Drives the app's start-up inside Robolectric against the TestBackend rule. It checks that the
 * manifest has one launcher entry and that the running Application is the one MagicApplication
 * reports. It then launches twice in order: the first launch leads to the guide, whose start
 * button opens home, and the second leads straight to home, where all four tabs are clicked.
 * Nothing is reset between the launches, so the second outcome depends on state the first run left
 * behind.
 */
package com.ralneza.waller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.ralneza.waller.activity.GuideViewActivity;
import com.ralneza.waller.activity.HomeActivity;
import com.ralneza.waller.activity.WelcomeActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.fragment.HomeDiscoveryFragment;
import com.ralneza.waller.fragment.HomeFeedsFragment;
import com.ralneza.waller.fragment.HomeMeFragment;
import com.ralneza.waller.fragment.HomePopularFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start-up path: launcher, then the guide on a first run and home on the next. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * JUnit runs this rule's before step ahead of each test and its after step once the test ends.
     * The test reads the Application from the rule's app field.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * setup() takes the activity through create, start and resume. The welcome step must already
     * be finishing by then, and the next intent it started is returned so the caller can check it
     * and replay it.
     */
    private Intent launch() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsGuideThenLaterRunsGoHomeWithFourTabs() {
        // the manifest names the launcher and the Application the start runs with
        List<ResolveInfo> launcher = backend.app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(backend.app.getPackageName()), 0);
        assertEquals(1, launcher.size());
        assertEquals(WelcomeActivity.class.getName(), launcher.get(0).activityInfo.name);
        assertSame(backend.app, MagicApplication.getInstance());

        Intent first = launch();
        assertEquals(GuideViewActivity.class.getName(), first.getComponent().getClassName());

        // Building the guide with the intent it was started by replays the launch. Clicking its
        // start button must in turn start HomeActivity.
        GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class, first).setup().get();
        guide.findViewById(R.id.btn_start).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        Intent second = launch();
        assertEquals(HomeActivity.class.getName(), second.getComponent().getClassName());
        AppCompatActivity home = Robolectric.buildActivity(HomeActivity.class, second).setup().get();
        int[] tabs = {R.id.home_layout_feeds, R.id.home_layout_popular, R.id.home_layout_discovery,
                R.id.home_layout_me};
        // Idling the main looper after each click lets work the click posted, such as fragment
        // transactions, run before the next tab is clicked.
        for (int tab : tabs) {
            home.findViewById(tab).performClick();
            ShadowLooper.idleMainLooper();
        }
        // Only membership is checked, so the order of fragments and any extra fragments do not
        // matter. Each of the four tab fragments must be held by the manager at this point.
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            shown.add(fragment.getClass());
        }
        assertTrue(shown.contains(HomeFeedsFragment.class));
        assertTrue(shown.contains(HomePopularFragment.class));
        assertTrue(shown.contains(HomeDiscoveryFragment.class));
        assertTrue(shown.contains(HomeMeFragment.class));
    }
}
