package com.ralneza.waller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralneza.waller.activity.HomeActivity;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.net.ShareUploader;
import com.ralneza.waller.utils.AppPreferences;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Jobs 12–25: browse the works wall, open, comment, like, report, set as wallpaper / lock screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
    @Rule
    public TestBackend backend = new TestBackend();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Registers an account on the server; returns {token, uid}. */
    private String[] account(String name) throws Exception {
        HttpClient.post(backend.base + "userserver/registersimple",
                "{\"username\":\"" + name + "\",\"password\":\"pw\"}");
        JSONObject r = new JSONObject(HttpClient.post(backend.base + "userserver/loginsimple",
                "{\"username\":\"" + name + "\",\"password\":\"pw\"}"));
        return new String[]{r.getString("token"), r.getString("uid")};
    }

    /** Logs the app in as this account, storing what the login screen stores. */
    private String[] login(String name) throws Exception {
        String[] a = account(name);
        AppPreferences.setUserToken(backend.app, a[0]);
        AppPreferences.setUserId(backend.app, a[1]);
        AppPreferences.setLoginState(backend.app, true);
        return a;
    }

    /** Uploads a work through the app's uploader, as the share screen does; returns its shareid. */
    private String upload(String[] author, String name, int isPublic) throws Exception {
        File dir = tmp.newFolder();
        File shared = new File(dir, "shared");
        shared.mkdirs();
        byte[] jpg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(new File(shared, "bg.jpg").toPath(), jpg);
        Files.write(new File(shared, "imageConfig.js").toPath(), "var images=[\"bg.jpg\"];".getBytes());
        Files.write(new File(dir, "thumbnil").toPath(), jpg);
        Files.write(new File(dir, "assets.json").toPath(), "{\"entry\":[]}".getBytes());
        Files.write(new File(dir, "app.xml").toPath(),
                ("<app><wallpaperName>" + name + "</wallpaperName></app>").getBytes());
        return new ShareUploader(backend.app).upload(author[0], dir.getPath(), isPublic, "remark " + name, null).shareId;
    }

    private void follow(String[] from, String[] to) {
        HttpClient.post(backend.base + "magic/addfollower", "{\"token\":\"" + from[0] + "\",\"uid\":\"" + to[1] + "\"}");
    }

    private static String cardText(RecyclerView list, int position) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        return h == null ? null : ((TextView) h.itemView.findViewById(R.id.online_wp_username)).getText().toString();
    }

    private static RecyclerView laidOut(android.app.Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static int count(RecyclerView list) {
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void feedsTabShowsWorksOfFollowedUsers() throws Exception {
        String[] ann = account("ann");
        for (int i = 0; i < 6; i++) upload(ann, "Sunset" + i, 2);
        follow(login("bob"), ann);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.home_feeds_wallpaper_list);
        TestBackend.settle(() -> count(list) >= 8); // banner header + 6 works + ad row
        assertEquals("ann", cardText(laidOut(home, R.id.home_feeds_wallpaper_list), 1));
    }

    @Test
    public void popularTabHidesAFilteredUser() throws Exception {
        String[] ann = account("ann");
        upload(ann, "Sunset", 2);
        upload(ann, "Friends only", 1);
        String[] bob = login("bob");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_layout_popular).performClick();
        TestBackend.settle(() -> count(home.findViewById(R.id.wallpaper_list)) == 1);
        RecyclerView list = laidOut(home, R.id.wallpaper_list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.online_wp_user_filter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveAc_sure).performClick();
        TestBackend.settle(() -> backend.server.table("users").getAsJsonObject(bob[1]).has("hidden") && count(list) == 0);
        assertEquals(ann[1], backend.server.table("users").getAsJsonObject(bob[1]).getAsJsonArray("hidden").get(0).getAsString());
    }
}
