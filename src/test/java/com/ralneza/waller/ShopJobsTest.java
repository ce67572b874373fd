/*
 * Drives the resource shop and payment screens against the TestBackend rule and its in-memory
 * server. shopList and firstButton lay out the shop's RecyclerView so its first row's download
 * button can be clicked and read, and downloadFreePack chains them into a full free download that
 * two tests start from; MiscJobsTest reuses shopList as well. The tests cover using a downloaded
 * pack, failed downloads offline or from a missing or truncated zip, removing a pack in the local
 * manager, and a paid item granted only once the server marks its trade paid. The app's folders
 * and DAO persist across tests in one process, so the failure test resets them before it starts.
 */
package com.ralneza.waller;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralneza.waller.activity.LocalResShopCenterActivity;
import com.ralneza.waller.activity.ResShopCenterActivity;
import com.ralneza.waller.database.EffectResDao3;
import com.google.gson.JsonObject;
import com.ralneza.waller.database.ShopResDao;
import com.ralneza.waller.network.LoginSimpleRequest;
import com.ralneza.waller.network.SimpleRegisterRequest;
import com.ralneza.waller.pay.PayOrderActivity;
import com.ralneza.waller.pay.bean.OrderInfo;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.ralneza.waller.utils.FileHelper;
import com.ralneza.waller.utils.MagicFingerResources;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Resource shop & payment jobs (37–41) driven through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    @Rule
    public TestBackend backend = new TestBackend();

    /** The first page's shop list once its rows are laid out. */
    static RecyclerView shopList(ResShopCenterActivity shop) throws Exception {
        RecyclerView list = shop.findViewById(R.id.sticker_shopres_list);
        // Each poll re-measures at 1080 by 1920 because rows only become children after a layout;
        // settle returns once the first row exists.
        TestBackend.settle(() -> {
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > 0;
        });
        return list;
    }

    private static TextView firstButton(RecyclerView list) {
        // Lays out again before reading, because a click or download can rebind rows and
        // getChildAt(0) needs the current first row.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0).findViewById(R.id.tv_item_shop_res_download);
    }

    /** Downloads the free sticker pack from the shop's first page. */
    private static ResShopCenterActivity downloadFreePack() throws Exception {
        // Uses the same come_from extra as the other shop tests to open the online list.
        ResShopCenterActivity shop = Robolectric.buildActivity(ResShopCenterActivity.class,
                new Intent().putExtra("come_from", 3)).setup().get();
        RecyclerView list = shopList(shop);
        firstButton(list).performClick();
        String use = shop.getString(R.string.shop_res_use);
        // The button text turning into the use string marks the download as finished.
        TestBackend.settle(() -> use.equals(firstButton(list).getText().toString()));
        return shop;
    }

    @Test
    public void browseShopDownloadFreePackAndUseIt() throws Exception {
        ResShopCenterActivity shop = downloadFreePack();
        File unzipped = new File(MagicFingerResources.ONLINE_SHOP_RES_DIR + "sticker/sticker_demo");
        // A finished download counts 1 in the DAO and leaves an unpacked folder under
        // ONLINE_SHOP_RES_DIR.
        assertEquals(1, ShopResDao.getInstance(shop).getDownloaded("sticker_demo"));
        assertTrue(unzipped.isDirectory());
        // A second tap on the same button now means use: the shop finishes and hands its choice
        // back through the result code and intent.
        firstButton(shopList(shop)).performClick();
        TestBackend.settle(shop::isFinishing);
        assertEquals(1005, shadowOf(shop).getResultCode());
        assertEquals(1, shadowOf(shop).getResultIntent().getIntExtra("category", 0));
    }

    /**
     * In a regional Chinese locale the shop shows its Chinese names; a tap while offline, a pack
     * the server can't give and one that can't be unpacked each leave the next download free.
     */
    @Test
    @Config(qualifiers = "zh-rTW")
    public void failedDownloadsLeaveTheShopFreeForTheNext() throws Exception {
        // the app's folders and tables outlive a test in this process: start with no pack downloaded
        FileHelper.deleteRecursively(new File(MagicFingerResources.ONLINE_SHOP_RES_DIR));
        // Resetting downloaded and isnew to 0 makes the first row offer a download again, not use.
        ShopResDao.getInstance(backend.app).updateDownloadedAndIsnew("sticker_demo", 0, 0);
        ResShopCenterActivity shop = Robolectric.buildActivity(ResShopCenterActivity.class,
                new Intent().putExtra("come_from", 3)).setup().get();
        RecyclerView list = shopList(shop);
        // Under the zh-rTW qualifier the row shows the item's Chinese name.
        assertEquals("星星", ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_shop_res_name)).getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) shop.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original infos are kept so the same objects can be put back after the offline tap.
        NetworkInfo[] online = connectivity.getAllNetworkInfo();
        for (NetworkInfo network : online) {
            // Each network type is replaced by a disconnected info of the same type, so the app
            // sees no connection at all.
            shadowOf(connectivity).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        firstButton(list).performClick();
        // Offline the tap is refused at once and the button stays visible, with no download
        // started.
        assertEquals(View.VISIBLE, firstButton(list).getVisibility());
        // Restoring the saved infos brings the network back for the server-side failures below.
        for (NetworkInfo network : online) {
            shadowOf(connectivity).setNetworkInfo(network.getType(), network);
        }

        // The zip is read whole from the backend's data folder and then deleted, so the first
        // attempt finds nothing to serve.
        File zip = new File(backend.data, "files/shop/sticker_demo.zip");
        byte[] whole = Files.readAllBytes(zip.toPath());
        zip.delete();
        // Three rounds: null leaves the file missing, the first 60 bytes give a zip that cannot be
        // unpacked, and the whole file succeeds. Every click hides the button while downloading,
        // and each round waits for it to come back, which shows a failure does not leave the shop
        // stuck.
        for (byte[] served : new byte[][]{null, Arrays.copyOf(whole, 60), whole}) {
            if (served != null) Files.write(zip.toPath(), served);
                firstButton(list).performClick();
            assertEquals(View.INVISIBLE, firstButton(list).getVisibility());
            TestBackend.settle(() -> firstButton(list).getVisibility() == View.VISIBLE);
        }
        // Only the last, whole round turns the button into use.
        assertEquals(shop.getString(R.string.shop_res_use), firstButton(list).getText().toString());
    }

    @Test
    public void manageDownloadedResourcesRemovesAZipPackByItsButton() throws Exception {
        ResShopCenterActivity shop = downloadFreePack();
        Toolbar bar = shop.findViewById(R.id.toolbar);
        // The toolbar's right menu item has an action view; clicking it starts the local manager
        // with effect_type 1.
        bar.getMenu().findItem(R.id.right_top_menu).getActionView().performClick();
        Intent manage = shadowOf(shop).getNextStartedActivity();
        assertEquals(1, manage.getIntExtra("effect_type", 0));
        // visible() attaches the window so getLocationInWindow below gives real positions.
        LocalResShopCenterActivity local = Robolectric.buildActivity(LocalResShopCenterActivity.class, manage)
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        ListView list = local.findViewById(R.id.local_shop_res_list);
        assertEquals(1, list.getCount());
        // a tap on the row's remove button (not its drag handle) must reach the button
        View remove = list.getChildAt(0).findViewById(R.id.effect_store_remove);
        // The remove button's centre is taken relative to the list, because events dispatched to
        // the list use the list's own coordinates.
        int[] at = new int[2];
        int[] origin = new int[2];
        remove.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Example: a button at window x 400 and 80 wide, in a list at window x 0, gives x = 400 -
        // 0 + 40 = 440.
        float x = at[0] - origin[0] + remove.getWidth() / 2f, y = at[1] - origin[1] + remove.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A real down and up pair goes through the list's own touch handling, unlike performClick,
        // so it checks the row lets the tap reach the button.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Removal clears the DAO's downloaded count, drops the package's effect rows and the
        // unpacked folder, and the emptied list shows its empty hint.
        TestBackend.settle(() -> ShopResDao.getInstance(local).getDownloaded("sticker_demo") == 0);
        assertTrue(EffectResDao3.getInstance(local).getByPackageName("sticker_demo").isEmpty());
        assertFalse(new File(MagicFingerResources.ONLINE_SHOP_RES_DIR + "sticker/sticker_demo").exists());
        assertEquals(local.getString(R.string.hint_shop_reslist_empty),
                ((TextView) local.findViewById(R.id.local_shop_loading_pb_tv)).getText().toString());
    }

    /** Registers and logs in through the app's own account requests (login is not the job here). */
    private String login() {
        // The test never reads this handler's messages; it returns the user id the login stores in
        // preferences.
        Handler quiet = new Handler(Looper.getMainLooper());
        // Registration comes first so that the password login finds the account.
        new SimpleRegisterRequest(backend.app, quiet, 1).registerSimple(backend.app, "buyer", "secret");
        new LoginSimpleRequest(backend.app, quiet, 2).loginWithPassword(backend.app, "buyer", "secret");
        return AppPreferences.getUserId(backend.app);
    }

    @Test
    public void paidResourceGivesNoDownloadUntilTheTradeIsPaid() throws Exception {
        String uid = login();
        OrderInfo order = new OrderInfo();
        // Id 102 reappears in the buys key uid>102 checked at the end.
        order.id = 102;
        order.name = "Ripple";
        PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, new Intent()
                .putExtra("orderinfo", order).putExtra("price", "1.00")).setup().get();
        // The chosen route ends in the pay_failed toast, yet by then the server has recorded one
        // trade and no buy.
        pay.findViewById(R.id.pay_ali_way_layout).performClick();
        pay.findViewById(R.id.pay_done).performClick();
        TestBackend.settle(() -> pay.getString(R.string.pay_failed).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject trades = backend.server.table("trades");
        assertEquals(1, trades.size());
        assertEquals(0, backend.server.table("buys").size());
        // The update-shopres flag stays false while the trade is unpaid.
        assertFalse(AppPreferences.getUpdateShopres(backend.app));

        // test-only: the payment provider marks the trade paid on the server
        trades.entrySet().iterator().next().getValue().getAsJsonObject().addProperty("paid", true);
        // With the trade marked paid on the server, the result screen's onResp path ends on the
        // success text.
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        result.onResp(new PayResp());
        TextView info = result.findViewById(R.id.pay_result_info);
        TestBackend.settle(() -> result.getString(R.string.pay_sucess).equals(info.getText().toString()));
        // The asserts run straight after the done tap, with no wait, so the buy, the refresh flag
        // and the paid pack's URL are already in place by then.
        result.findViewById(R.id.pay_result_done).performClick();
        assertTrue(backend.server.table("buys").has(uid + ">102"));
        assertTrue(AppPreferences.getUpdateShopres(backend.app));
        assertEquals(backend.base + "files/shop/touch_paid.zip", AppPreferences.getPayApkurl(backend.app));
    }
}
