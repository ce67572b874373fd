/*
 * Exercises several unrelated features through real activities against the TestBackend rule, whose
 * in-memory server tables the tests both seed and inspect. Each test opens a screen with
 * Robolectric, drives it by clicks, and waits with TestBackend.settle until the app's asynchronous
 * work shows in the UI, a toast, a dialog or a server table. Covered are a shop item's buyer list
 * and a parcelled page of it, a resource plug-in counting as downloaded, the update check and
 * install offer, the particle overlay switch, the report of official-account taps, and the xf ad
 * in the popular grid. The login helper and ShopJobsTest.shopList are shared steps, and the
 * plug-in test puts the shop's DAO back in a finally block because that DAO outlives the test.
 */
package com.ralneza.waller;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.myshare.finger.view.ParticleView;
import com.ralneza.waller.activity.AboutUsActivity;
import com.ralneza.waller.activity.BuyUsersActivity;
import com.ralneza.waller.bean.BuyUsersResult;
import com.ralneza.waller.i.social.BuyUsersLoader;
import com.ralneza.waller.activity.HomeActivity;
import com.ralneza.waller.activity.ResShopCenterActivity;
import com.ralneza.waller.activity.SettingsActivity;
import com.ralneza.waller.database.ShopResDao;
import com.ralneza.waller.network.LoginSimpleRequest;
import com.ralneza.waller.network.SimpleRegisterRequest;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.view.LoadMoreRecyclerView;
import com.ralneza.waller.view.SlideSwitch;
import com.myshare.finger.view.FingerEffectHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Misc jobs (39, 41, 57, 61, 62, 63) driven through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {
    /**
     * The rule supplies app, server and the static settle helper used throughout; as a JUnit rule
     * it wraps each test.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    /** Registers and logs in through the app's own account requests; returns the uid. */
    private String login(String name) {
        // The test never reads this handler's messages; it checks the user id that the login
        // leaves in preferences.
        Handler quiet = new Handler(Looper.getMainLooper());
        // Registration has to come first so that the password login finds the account.
        new SimpleRegisterRequest(backend.app, quiet, 1).registerSimple(backend.app, name, "secret");
        new LoginSimpleRequest(backend.app, quiet, 2).loginWithPassword(backend.app, name, "secret");
        return AppPreferences.getUserId(backend.app);
    }

    private static ResShopCenterActivity openShop() {
        // Uses the same come_from extra as ShopJobsTest to open the shop list.
        return Robolectric.buildActivity(ResShopCenterActivity.class, new Intent().putExtra("come_from", 3)).setup().get();
    }

    @Test
    public void buyersOfAShopItemAreListed() throws Exception {
        String uid = login("buyer");
        // the server has recorded this user's purchase of the sticker pack (shop id 101)
        backend.server.table("buys").add(uid + ">101", new JsonObject());
        backend.server.table("buys").getAsJsonObject(uid + ">101").addProperty("uid", uid);
        backend.server.table("buys").getAsJsonObject(uid + ">101").addProperty("shopid", "101");
        // opened as a buyer avatar of the shop item opens it (UserImageAdapter)
        Intent open = new Intent(backend.app, BuyUsersActivity.class).putExtra("shopid", 101);
        BuyUsersActivity list = Robolectric.buildActivity(BuyUsersActivity.class, open).setup().get();
        RecyclerView users = list.findViewById(R.id.shop_buyusers_list);
        // The buyer list arrives asynchronously, so settle polls until the adapter exists and
        // holds at least one row.
        TestBackend.settle(() -> users.getAdapter() != null && users.getAdapter().getItemCount() >= 1);
        // Measuring and laying out gives the RecyclerView child views, so getChildAt(0) below
        // returns the first buyer row.
        users.measure(1080, 1920);
        users.layout(0, 0, 1080, 1920);
        // The expected nick is read back from the server's users table, whatever value
        // registration stored there.
        String nick = backend.server.table("users").getAsJsonObject(uid).get("nick").getAsString();
        assertEquals(nick, ((TextView) users.getChildAt(0).findViewById(R.id.item_user_username)).getText().toString());
        // A GONE loading hint shows the list finished loading instead of still showing its
        // placeholder.
        assertEquals(View.GONE, list.findViewById(R.id.loading_hint_layout).getVisibility());

        // a page of buyers can be handed on in a parcel
        BuyUsersResult page = new BuyUsersLoader(list).fetch(101, 0);
        // The loader's page is written and read back, which checks that CREATOR reads fields in
        // the order writeToParcel wrote them.
        Parcel parcel = Parcel.obtain();
        page.writeToParcel(parcel, 0);
        // Rewinding to 0 is required; without it createFromParcel would start reading after the
        // written data.
        parcel.setDataPosition(0);
        assertEquals(nick, BuyUsersResult.CREATOR.createFromParcel(parcel).buyuser.get(0).nick);
    }

    @Test
    public void installedResourcePluginCountsItsShopItemAsDownloaded() throws Exception {
        // a plug-in APK answering the resource action, named as the shop item's apkname
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "sticker_demo";
        shadowOf(backend.app.getPackageManager()).installPackage(plugin);
        ComponentName component = new ComponentName("sticker_demo", "sticker_demo.Resource");
        // An activity plus an intent filter for com.magic.finger.RESOURCE makes the installed
        // package answer a query for the resource action.
        shadowOf(backend.app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(backend.app.getPackageManager()).addIntentFilterForActivity(component,
                new IntentFilter("com.magic.finger.RESOURCE"));

        ResShopCenterActivity shop = openShop();
        try {
            // The first row's button reading use shows the shop treats the item as owned without
            // any download.
            TextView button = ShopJobsTest.shopList(shop).getChildAt(0).findViewById(R.id.tv_item_shop_res_download);
            assertEquals(shop.getString(R.string.shop_res_use), button.getText().toString());
            assertEquals(1, ShopResDao.getInstance(shop).getDownloaded("sticker_demo"));
            // No unzipped folder exists, so the downloaded count of 1 comes from the installed
            // package, not from an unpacked zip.
            assertFalse(new File(MagicFingerResources.ONLINE_SHOP_RES_DIR + "sticker/sticker_demo").exists());
        } finally {
            // the shop's DAO outlives this test in the process: leave the pack a plain, uninstalled zip
            ShopResDao.getInstance(shop).updateDownloadedAndIsnew("sticker_demo", 0, 1);
            ShopResDao.getInstance(shop).updateTypeByPackage("sticker_demo", 1);
        }
    }

    @Test
    public void settingsCheckSaysUpToDateAndHomeStartOffersAnOlderInstallTheUpdate() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The click runs the settings update check against the server; at the installed version it
        // ends with the latest-version toast.
        settings.findViewById(R.id.setting_update_check_layout).performClick();
        String latest = settings.getString(R.string.update_latest_version);
        TestBackend.settle(() -> latest.equals(ShadowToast.getTextOfLatestToast()));

        // the app's folders were fixed by the first test of this process; installs are shared from there
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(MagicFingerResources.EXTERNAL_STORAGE_DIR));
        // an older build is installed: the start's silent check offers the server's release
        shadowOf(backend.app.getPackageManager()).getInternalMutablePackageInfo(backend.app.getPackageName()).versionCode = 0;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The wait asks for a showing dialog that holds saveAc_sure, so an unrelated dialog shown
        // first does not end it.
        TestBackend.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.saveAc_sure) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        // Confirming starts the download into DOWNLOAD_DIR under the package name, after which the
        // app starts an ACTION_VIEW install intent.
        offer.findViewById(R.id.saveAc_sure).performClick();
        File apk = new File(MagicFingerResources.DOWNLOAD_DIR + home.getPackageName() + ".apk");
        // peekNextStartedActivity looks without consuming, so the poll can run many times and the
        // intent is still there for getNextStartedActivity below.
        TestBackend.settle(() -> {
            Intent next = shadowOf(home).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved APK must be exactly 187 bytes long, the expected size of the downloaded
        // release.
        assertEquals(187, apk.length());
    }

    @Test
    public void settingsSwitchHidesAndShowsTheTouchParticles() throws Exception {
        FingerEffectHelper.saveEffectPath(backend.app, "/effects/stars"); // an effect has been picked
        FingerEffectHelper.setFingerEnabled(backend.app, true); // and the particles are on
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SlideSwitch finger = settings.findViewById(R.id.setting_finger_option);
        // An overlay exists on this screen because an effect path is saved and the finger effect
        // is enabled.
        ParticleView overlay = overlay(settings);
        assertNotNull(overlay);
        // Switching off hides the existing overlay once the looper runs the posted change, and a
        // screen built afterwards gets no overlay at all.
        finger.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertNull(overlay(Robolectric.buildActivity(AboutUsActivity.class).setup().get()));

        // Switching on again shows the same overlay instance and gives newly built screens one
        // again.
        finger.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertNotNull(overlay(Robolectric.buildActivity(AboutUsActivity.class).setup().get()));
    }

    /**
     * Searches only the direct children of the content view's first child; a ParticleView nested
     * deeper is missed and null is returned, and a first child that is not a ViewGroup throws.
     */
    private static ParticleView overlay(android.app.Activity screen) {
        android.view.ViewGroup content = screen.findViewById(android.R.id.content);
        android.view.ViewGroup container = (android.view.ViewGroup) content.getChildAt(0);
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof ParticleView) return (ParticleView) container.getChildAt(i);
        return null;
    }

    @Test
    public void officialAccountTapsAreReportedToTheLogServer() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_layout_official).performClick();
        // Waits for the first entry in the server's log table, which the tap's report writes.
        TestBackend.settle(() -> backend.server.table("log").size() > 0);
        JsonElement hit = backend.server.table("log").entrySet().iterator().next().getValue();
        // The report carries type 16 as a string and the token the app holds in preferences.
        assertEquals("16", hit.getAsJsonObject().get("type").getAsString());
        assertEquals(AppPreferences.getUserToken(home), hit.getAsJsonObject().get("token").getAsString());
    }

    @Test
    public void popularTabShowsTheServersXfAdAndReportsItsExposure() throws Exception {
        for (int i = 0; i < 7; i++) // the grid needs seven cells for its ad at position 6
            backend.server.table("works").add("w" + i, JsonParser.parseString("{\"shareid\":\"w" + i + "\",\"public\":2,\"downloadfile\":[]}"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // the start's config check turns the xf ads on (the server's config says xdad 1)
        TestBackend.settle(() -> AppPreferences.getXdAd(home) == 1);
        // The tab is opened only after xdad reads 1, so the grid is built with ads on.
        home.findViewById(R.id.home_layout_popular).performClick();
        // Each poll re-measures and lays the list out at 1080 by 4000 so position 6 gets a bound
        // view holder; before the list exists the poll returns false.
        TestBackend.settle(() -> {
            RecyclerView list = home.findViewById(R.id.wallpaper_list);
            if (list == null) return false;
            list.measure(1080, 4000);
            list.layout(0, 0, 1080, 4000);
            RecyclerView.ViewHolder ad = list.findViewHolderForAdapterPosition(6);
            return ad != null && ad.getItemViewType() == LoadMoreRecyclerView.TYPE_XF_AD;
        });
        View ad = ((RecyclerView) home.findViewById(R.id.wallpaper_list)).findViewHolderForAdapterPosition(6).itemView;
        assertEquals("SampleAd", ((TextView) ad.findViewById(R.id.text_name)).getText().toString());
        // Binding the ad reports its exposure: the adlog entry records the request path and
        // params, whose first posinfo id is 1.
        TestBackend.settle(() -> backend.server.table("adlog").size() > 0);
        JsonObject hit = backend.server.table("adlog").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("outapi-service/v/1.0/openAdXp.cgi", hit.get("path").getAsString());
        assertEquals("1", hit.getAsJsonObject("params").getAsJsonArray("posinfo").get(0).getAsJsonObject().get("id").getAsString());
    }
}
