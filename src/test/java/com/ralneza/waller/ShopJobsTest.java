package com.ralneza.waller;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralneza.waller.activity.ResShopCenterActivity;
import com.ralneza.waller.database.ShopResDao;
import com.ralneza.waller.utils.MagicFingerResources;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Resource shop & payment jobs (37–41) driven through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    @Rule
    public TestBackend backend = new TestBackend();

    /** The first page's shop list once its rows are laid out. */
    private static RecyclerView shopList(ResShopCenterActivity shop) throws Exception {
        RecyclerView list = shop.findViewById(R.id.sticker_shopres_list);
        TestBackend.settle(() -> {
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > 0;
        });
        return list;
    }

    private static TextView firstButton(RecyclerView list) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0).findViewById(R.id.tv_item_shop_res_download);
    }

    @Test
    public void browseShopDownloadFreePackAndUseIt() throws Exception {
        ResShopCenterActivity shop = Robolectric.buildActivity(ResShopCenterActivity.class,
                new Intent().putExtra("come_from", 3)).setup().get();
        RecyclerView list = shopList(shop);
        TextView button = firstButton(list);
        button.performClick();
        File unzipped = new File(MagicFingerResources.ONLINE_SHOP_RES_DIR + "sticker/sticker_demo");
        String use = shop.getString(R.string.shop_res_use);
        // the row is bound again once the shop hears ZIP_RESOURCE_ADDED
        TextView pressed = button;
        TestBackend.settle(() -> firstButton(list) != pressed && use.equals(firstButton(list).getText().toString()));
        assertEquals(1, ShopResDao.getInstance(shop).getDownloaded("sticker_demo"));
        assertTrue(unzipped.isDirectory());
        button = firstButton(list);
        button.performClick();
        TestBackend.settle(shop::isFinishing);
        assertEquals(1005, shadowOf(shop).getResultCode());
        assertEquals(1, shadowOf(shop).getResultIntent().getIntExtra("category", 0));
    }
}
