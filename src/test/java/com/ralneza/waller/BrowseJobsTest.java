/*
 * Robolectric tests that drive the app's browsing, comment, like, report, wallpaper and
 * lock-screen screens against the in-process server supplied by the TestBackend rule. Helper
 * methods register and log in accounts over HttpClient, upload works through ShareUploader from
 * temporary folders, and lay out RecyclerViews so their cards can be clicked. Each test builds an
 * activity, clicks real views, then polls with TestBackend.settle until asynchronous work has
 * landed. It then checks either the server's JSON tables or the views. Login state in
 * AppPreferences and the static LockScreenState flags are shared with the app, so tests set them
 * before building the screens that read them.
 */
package com.ralneza.waller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralneza.waller.activity.HomeActivity;
import com.ralneza.waller.activity.OnlineUserWorksActivity;
import com.ralneza.waller.activity.OnlineWpDetailActivity;
import com.ralneza.waller.activity.ReportChooseActivity;
import com.ralneza.waller.database.LocalWallpaperDao;
import com.ralneza.waller.i.comment.CommentListLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralneza.waller.database.OnlineWallpaperDao;
import com.ralneza.waller.activity.OnlineWallpaperSearchActivity;
import com.ralneza.waller.activity.LockerStyleActivity;
import com.ralneza.waller.locker.LockScreenActivity;
import com.ralneza.waller.locker.PreviewLockActivity;
import com.ralneza.waller.locker.LockWallpaperRenderer;
import com.ralneza.waller.locker.MagicLockScreenService;
import com.ralneza.waller.locker.keyguard.LockPreferences;
import com.ralneza.waller.locker.keyguard.LockScreenState;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Browse the works wall, open, comment, like, report, set as wallpaper / lock screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own backend,
     * holding the app context, the base URL and the server tables its assertions read.
     */
    @Rule
    public TestBackend backend = new TestBackend();
    /**
     * Holds the source folders built by upload; the rule deletes them after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Registers an account on the server; returns {token, uid}. */
    private String[] account(String name) throws Exception {
        // The registration reply is discarded; only the login reply is parsed, and it must carry
        // string fields token and uid or getString throws.
        HttpClient.post(backend.base + "userserver/registersimple",
                "{\"username\":\"" + name + "\",\"password\":\"pw\"}");
        JSONObject r = new JSONObject(HttpClient.post(backend.base + "userserver/loginsimple",
                "{\"username\":\"" + name + "\",\"password\":\"pw\"}"));
        // Index 0 is the token and index 1 the uid; follow, upload and the assertions all index
        // the pair this way.
        return new String[]{r.getString("token"), r.getString("uid")};
    }

    /** Logs the app in as this account, storing what the login screen stores. */
    private String[] login(String name) throws Exception {
        String[] a = account(name);
        // These three writes put the token, user id and logged-in flag where the app reads them,
        // so activities built afterwards act as this account.
        AppPreferences.setUserToken(backend.app, a[0]);
        AppPreferences.setUserId(backend.app, a[1]);
        AppPreferences.setLoginState(backend.app, true);
        return a;
    }

    /** Uploads a work through the app's uploader, as the share screen does; returns its shareid. */
    private String upload(String[] author, String name, int isPublic) throws Exception {
        // A fresh folder per call keeps two uploads in one test from overwriting each other's
        // files.
        File dir = tmp.newFolder();
        File shared = new File(dir, "shared");
        shared.mkdirs();
        // The same small byte array is written as both the background image and the thumbnail.
        byte[] jpg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(new File(shared, "bg.jpg").toPath(), jpg);
        // The image list names bg.jpg, so it must match the file written just above.
        Files.write(new File(shared, "imageConfig.js").toPath(), "var images=[\"bg.jpg\"];".getBytes());
        Files.write(new File(dir, "thumbnil").toPath(), jpg);
        // The entry list points at scene.xml, whose Asset id e1 version 1 is what the download
        // test later finds as the folder effect/e1_1.
        Files.write(new File(dir, "assets.json").toPath(), "{\"entry\":[\"scene.xml\"]}".getBytes());
        Files.write(new File(dir, "scene.xml").toPath(), "<scene><Asset id=\"e1\" version=\"1\"/></scene>".getBytes());
        // The wallpaper name set here is the text the search test matches with its keyword.
        Files.write(new File(dir, "app.xml").toPath(),
                ("<app><wallpaperName>" + name + "</wallpaperName></app>").getBytes());
        // The author's token (index 0) signs the upload, the remark is derived from the name, and
        // the returned shareId is what tests use to look up the works table.
        return new ShareUploader(backend.app).upload(author[0], dir.getPath(), isPublic, "remark " + name, null).shareId;
    }

    /**
     * Posts with the follower's token and the followed user's uid; the reply is ignored, so a
     * failed follow only shows later as an empty feed.
     */
    private void follow(String[] from, String[] to) {
        HttpClient.post(backend.base + "magic/addfollower", "{\"token\":\"" + from[0] + "\",\"uid\":\"" + to[1] + "\"}");
    }

    /**
     * Returns null rather than failing when no holder is bound at that position, which is the case
     * until the list has been laid out.
     */
    private static String cardText(RecyclerView list, int position) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        return h == null ? null : ((TextView) h.itemView.findViewById(R.id.online_wp_username)).getText().toString();
    }

    /**
     * Measuring and laying out at an exact 1080 by 4000 makes the RecyclerView bind holders for
     * its visible rows; without it findViewHolderForAdapterPosition returns null. The list is
     * found by id again, so callers may discard or reuse the result.
     */
    private static RecyclerView laidOut(android.app.Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Null-safe: a missing list or adapter counts as 0, so settle conditions can poll before the
     * screen has attached its adapter.
     */
    private static int count(RecyclerView list) {
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void feedsTabShowsWorksOfFollowedUsers() throws Exception {
        String[] ann = account("ann");
        for (int i = 0; i < 2; i++) upload(ann, "Sunset" + i, 2);
        follow(login("bob"), ann);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.home_feeds_wallpaper_list);
        TestBackend.settle(() -> count(list) >= 3); // banner header + 2 works; too few for the ad row
        laidOut(home, R.id.home_feeds_wallpaper_list);
        // Both work cards carry the followed author's name, showing the feeds tab lists that
        // user's works.
        assertEquals("ann", cardText(list, 1));
        assertEquals("ann", cardText(list, 2));
    }

    /**
     * One work is uploaded with public value 2 and one with 1; the popular list is expected to
     * hold exactly one card.
     */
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
        // a pull-to-refresh replaces the first page rather than adding it again
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // SwipeRefreshLayout keeps its listener in a private field, so reflection fetches it and
        // calls onRefresh as a finished pull would; this depends on the support library's field
        // name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // After the refresh ends the count must still be 1, so the reloaded page replaced the old
        // one instead of being appended to it.
        TestBackend.settle(() -> !swipe.isRefreshing());
        assertEquals(1, count(list));
        // The card's filter button opens a confirm dialog; pressing its sure button asks the
        // server to hide this card's author.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.online_wp_user_filter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveAc_sure).performClick();
        // Waits for both the server write (a hidden array on bob's user row) and the list losing
        // the filtered card.
        TestBackend.settle(() -> backend.server.table("users").getAsJsonObject(bob[1]).has("hidden") && count(list) == 0);
        assertEquals(ann[1], backend.server.table("users").getAsJsonObject(bob[1]).getAsJsonArray("hidden").get(0).getAsString());
    }

    /** Logs bob in, opens the popular tab and returns its list with ann's public work on it. */
    private RecyclerView popular(HomeActivity home) throws Exception {
        // Every caller logs in before building the home screen; this helper only switches to the
        // popular tab, waits for one card and lays the list out so the card's holder exists.
        home.findViewById(R.id.home_layout_popular).performClick();
        TestBackend.settle(() -> count(home.findViewById(R.id.wallpaper_list)) >= 1);
        return laidOut(home, R.id.wallpaper_list);
    }

    /** Opens the detail screen of the first popular work the way its card does. */
    private OnlineWpDetailActivity openDetail() throws Exception {
        // Each call builds a fresh home screen, so a second call also loads a fresh detail screen
        // with the current server data.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        popular(home).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.online_wp_thumnial).performClick();
        // getNextStartedActivity removes the intent the card fired; it is then used unchanged to
        // build the detail screen with the same extras.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(OnlineWpDetailActivity.class.getName(), open.getComponent().getClassName());
        OnlineWpDetailActivity detail = Robolectric.buildActivity(OnlineWpDetailActivity.class, open).setup().get();
        // like, favourite, share and comment all act on the work's info (magic/wallpaperinfo): its comment count shows it has arrived
        TestBackend.settle(() -> ((TextView) detail.findViewById(R.id.comment_wp_message)).getText().toString().matches("\\d+"));
        return detail;
    }

    /** Downloads the opened work with its button and lets the scene report ready (the GL frame can't run here). */
    private void download(OnlineWpDetailActivity detail, String shareId) throws Exception {
        detail.findViewById(R.id.comment_wp_start_download).performClick();
        // Both the online record for this share id and a local wallpaper entry must exist before
        // the scene is told it is ready.
        TestBackend.settle(() -> OnlineWallpaperDao.getInstance(detail).findByShareId(shareId) != null
                && !LocalWallpaperDao.getInstance(detail).getLocalWallpapers().isEmpty());
        detail.onSceneReady();
        // Idling three seconds runs main-looper work posted with a delay after the ready callback.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void cardLikesAWorkAndOpensItsAuthor() throws Exception {
        String shareId = upload(account("ann"), "Sunset", 2);
        String[] bob = login("bob");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View card = popular(home).findViewHolderForAdapterPosition(0).itemView;
        card.findViewById(R.id.online_wp_like_flag).performClick();
        // The works row's praise array gains exactly one uid, which the next line checks is bob's.
        TestBackend.settle(() -> backend.server.table("works").getAsJsonObject(shareId).getAsJsonArray("praise").size() == 1);
        assertEquals(bob[1], backend.server.table("works").getAsJsonObject(shareId).getAsJsonArray("praise").get(0).getAsString());
        // Tapping the avatar starts the author's works screen, passing the author's nickname as
        // the nick extra.
        card.findViewById(R.id.online_wp_userimage).performClick();
        Intent author = shadowOf(home).getNextStartedActivity();
        assertEquals(OnlineUserWorksActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("ann", author.getStringExtra("nick"));
    }

    @Test
    public void detailDownloadsTheWorkAndSetsItAsLiveWallpaper() throws Exception {
        String shareId = upload(account("ann"), "Sunset", 2);
        login("bob");
        OnlineWpDetailActivity detail = openDetail();
        download(detail, shareId);
        String local = OnlineWallpaperDao.getInstance(detail).findByShareId(shareId).getLocal_path();
        // Waits until the local copy's shared folder holds exactly one file ending in .gpj.
        TestBackend.settle(() -> new File(local, "shared").list((d, n) -> n.endsWith(".gpj")).length == 1);
        // The folder name joins the scene's Asset id and version with an underscore: e1 and 1 give
        // e1_1.
        assertTrue(new File(local, "effect/e1_1").isDirectory());
        // The server counts the download once.
        TestBackend.settle(() -> backend.server.table("works").getAsJsonObject(shareId).get("downloadcnt").getAsInt() == 1);

        // The set-wallpaper option starts the system live wallpaper chooser, naming the app's live
        // wallpaper service as the component to preview.
        detail.findViewById(R.id.comment_set_wallpaper_option).performClick();
        Intent picker = shadowOf(detail).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(MagicLiveWallpaperService.class.getName(), ((ComponentName)
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
        // Setting the wallpaper also records exactly one entry in the server's events table.
        TestBackend.settle(() -> backend.server.table("events").size() == 1);
    }

    @Test
    public void commentAndReplyReachTheServerAndTheList() throws Exception {
        String shareId = upload(account("ann"), "Sunset", 2);
        String[] bob = login("bob");
        OnlineWpDetailActivity detail = openDetail();
        detail.findViewById(R.id.comment_wp_message).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        EditText content = reply.findViewById(R.id.dialog_reply_content);
        // typing past the 140-character cap keeps 140
        content.setText(new String(new char[140]).replace('\0', 'a'));
        // Appending one more character after 140 is also blocked, so the cap holds for appended
        // text as well as setText.
        content.append("b");
        assertEquals(140, content.length());
        content.setText("lovely");
        reply.findViewById(R.id.dialog_reply_send).performClick();
        ListView comments = detail.findViewById(R.id.comment_users_comment_list);
        TestBackend.settle(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        // getView with a null convertView inflates and binds a fresh row, so its text can be read
        // without laying out the ListView.
        View row = comments.getAdapter().getView(0, null, comments);
        assertEquals("lovely", ((TextView) row.findViewById(R.id.item_comments_reply_content)).getText().toString());

        // The reply image on a comment row opens a new reply dialog aimed at that comment.
        row.findViewById(R.id.item_comments_reply_image).performClick();
        reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.dialog_reply_content)).setText("thanks");
        reply.findViewById(R.id.dialog_reply_send).performClick();
        TestBackend.settle(() -> comments.getAdapter().getCount() == 2);
        // Scans every comment row for the one whose data is thanks; if none matches, answer stays
        // null and the next assertion throws.
        JsonObject answer = null;
        for (String k : backend.server.table("comments").keySet()) {
            JsonObject c = backend.server.table("comments").getAsJsonObject(k);
            if (c.get("data").getAsString().equals("thanks")) answer = c;
        }
        // The reply's receiver is bob because he wrote the comment being replied to, and its
        // target is still the work.
        assertEquals(bob[1], answer.get("recv").getAsString());
        assertEquals(shareId, answer.get("target").getAsString());
        // The comment counter now reads 2: the comment plus the reply.
        assertEquals("2", ((TextView) detail.findViewById(R.id.comment_wp_message)).getText().toString());

        // with 13 comments, pulling for more after a moments comment loader was made adds the last 3
        for (int i = 0; i < 11; i++) {
            // Posting 11 more comments straight to the server brings the total to 13 (2 + 11).
            HttpClient.post(backend.base + "magic/postcomment", new JSONObject().put("token", bob[0])
                    .put("shareid", shareId).put("data", "more " + i).toString());
        }
        OnlineWpDetailActivity again = openDetail();
        ListView all = again.findViewById(R.id.comment_users_comment_list);
        // A freshly opened detail screen shows the first page of 10 comments.
        TestBackend.settle(() -> all.getAdapter() != null && all.getAdapter().getCount() == 10);
        new CommentListLoader(again, CommentListLoader.TYPE_MOMENTS);
        PullToRefreshBase<?> pull = again.findViewById(R.id.comment_scrollview_layout);
        ((PullToRefreshBase.OnRefreshListener) ReflectionHelpers.getField(pull, "listener")).onRefresh(pull);
        TestBackend.settle(() -> all.getAdapter().getCount() >= 13);
        // Exactly 13 after a wait for at least 13 means the 3 remaining comments were added once,
        // with no duplicates of the first page.
        assertEquals(13, all.getAdapter().getCount());
    }

    @Test
    public void likeFavouriteAndWhoLiked() throws Exception {
        String[] ann = account("ann");
        String shareId = upload(ann, "Sunset", 2);
        // Ann likes her own work directly on the server first, so the likers grid starts with one
        // face and bob's like takes the count to 2.
        HttpClient.post(backend.base + "magic/praise", "{\"token\":\"" + ann[0] + "\",\"id\":\"" + shareId + "\",\"type\":0}");
        String[] bob = login("bob");
        OnlineWpDetailActivity detail = openDetail();
        GridView likers = detail.findViewById(R.id.comment_wp_userimage_list);
        TestBackend.settle(() -> likers.getAdapter() != null && likers.getAdapter().getCount() == 1);

        detail.findViewById(R.id.comment_wp_like).performClick();
        TextView likes = detail.findViewById(R.id.comment_wp_like);
        TestBackend.settle(() -> "2".equals(likes.getText().toString()));
        detail.findViewById(R.id.comment_wp_favorite).performClick();
        TextView favs = detail.findViewById(R.id.comment_wp_favorite);
        TestBackend.settle(() -> "1".equals(favs.getText().toString()));
        JsonObject work = backend.server.table("works").getAsJsonObject(shareId);
        // Bob's uid sits at index 1 of praise because ann's like was stored first at index 0; his
        // favourite is the first entry of fav.
        assertEquals(bob[1], work.getAsJsonArray("praise").get(1).getAsString());
        assertEquals(bob[1], work.getAsJsonArray("fav").get(0).getAsString());
    }

    @Test
    public void reportSendsTheChosenReason() throws Exception {
        String shareId = upload(account("ann"), "Sunset", 2);
        login("bob");
        OnlineWpDetailActivity detail = openDetail();
        detail.findViewById(R.id.comment_wp_report).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        ReportChooseActivity report = Robolectric.buildActivity(ReportChooseActivity.class, open).setup().get();
        // Submitting with no reason checked only shows the choose-a-reason toast.
        report.findViewById(R.id.report_submit).performClick();
        assertEquals(report.getString(R.string.report_choose_reason), ShadowToast.getTextOfLatestToast());
        ListView reasons = report.findViewById(R.id.report_reason_list);
        // The assertions tie the checked list position 1 to reportid 2 on the server.
        reasons.setItemChecked(1, true);
        ((EditText) report.findViewById(R.id.report_text)).setText("copied");
        report.findViewById(R.id.report_submit).performClick();
        // The screen finishes once the server has accepted the report.
        TestBackend.settle(report::isFinishing);
        // Only one report exists, so the first entry of the reports table is the one just sent.
        JsonObject r = backend.server.table("reports").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals(shareId, r.get("shareid").getAsString());
        assertEquals(2, r.get("reportid").getAsInt());
        assertEquals("copied", r.get("text").getAsString());

        // an empty reply is reported on the screen, which stays open
        AppPreferences.setUrlHost(backend.app, backend.base + "nowhere/");
        ReportChooseActivity again = Robolectric.buildActivity(ReportChooseActivity.class, open).setup().get();
        ((ListView) again.findViewById(R.id.report_reason_list)).setItemChecked(0, true);
        // Counting toasts before the submit lets the wait detect a new toast even though earlier
        // ones were shown.
        int toasts = ShadowToast.shownToastCount();
        again.findViewById(R.id.report_submit).performClick();
        TestBackend.settle(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(again.isFinishing());
    }

    @Test
    public void setAsLockScreenStartsTheLockService() throws Exception {
        String shareId = upload(account("ann"), "Sunset", 2);
        login("bob");
        OnlineWpDetailActivity detail = openDetail();
        download(detail, shareId);
        // Makes the overlay permission read as granted, so the set-lock action can go ahead and
        // start the lock service.
        ShadowSettings.setCanDrawOverlays(true);
        detail.findViewById(R.id.comment_set_lock_option).performClick();
        Intent service = shadowOf(detail).getNextStartedService();
        assertEquals(MagicLockScreenService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("openlocker", false));
        // The work's files were copied into a non-empty lock folder under the app's files
        // directory.
        assertTrue(new File(detail.getFilesDir(), "lock").list().length > 0);
    }

    @Test
    public void searchFindsWorksByKeyword() throws Exception {
        String[] ann = account("ann");
        upload(ann, "Sunset", 2);
        upload(ann, "Moon", 2);
        login("bob");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for the popular list to load before the toolbar's search button is pressed.
        popular(home);
        home.findViewById(R.id.toolbar_search).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        OnlineWallpaperSearchActivity search = Robolectric.buildActivity(OnlineWallpaperSearchActivity.class, open).setup().get();
        ((EditText) search.findViewById(R.id.online_wp_search_input)).setText("Sun");
        search.findViewById(R.id.online_wp_search_btn).performClick();
        TestBackend.settle(() -> count(search.findViewById(R.id.search_wp_list_view)) >= 1);
        RecyclerView list = laidOut(search, R.id.search_wp_list_view);
        // Only Sunset contains Sun, so exactly one of the two works matches.
        assertEquals(1, count(list));
        assertEquals("ann", cardText(list, 0));
    }

    @Test
    public void systemPickerFindsTheLiveWallpaperService() {
        // Asks the package manager, as the system picker would, for services handling the
        // wallpaper interface, with their meta-data included.
        List<ResolveInfo> found = backend.app.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        ServiceInfo service = found.get(0).serviceInfo;
        assertEquals(MagicLiveWallpaperService.class.getName(), service.name);
        assertEquals(android.Manifest.permission.BIND_WALLPAPER, service.permission);
        // A zero value would mean the wallpaper meta-data resource is absent.
        assertTrue(service.metaData.getInt(WallpaperService.SERVICE_META_DATA) != 0);
        assertNotNull(Robolectric.buildService(MagicLiveWallpaperService.class).create().get().onCreateEngine());
    }

    /** Starts the lock service as the set-lock action does; returns the lock activity it opens. */
    private LockScreenActivity startLock(Intent start) {
        // The flags are static and can outlive a test, so they are cleared first; the check that
        // isLockActive turned true then reflects this start alone.
        LockScreenState.isLockActive = false;
        LockScreenState.isUnlocked = false;
        // The service is created and then given one start command (flags 0, start id 1) with the
        // supplied intent.
        Robolectric.buildService(MagicLockScreenService.class, start).create().startCommand(0, 1);
        // The lock screen is started from the application context, so it is read from the
        // application's shadow.
        Intent shown = shadowOf(backend.app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(LockScreenState.isLockActive);
        return Robolectric.buildActivity(LockScreenActivity.class, shown).setup().get();
    }

    @Test
    public void lockScreenShowsAndTheSceneUnlocksIt() {
        LockScreenActivity lock = startLock(new Intent().putExtra("openlocker", true));
        assertTrue(LockPreferences.isLockEnabled(backend.app));
        new LockWallpaperRenderer(backend.app, new Handler(Looper.getMainLooper()), true, false).a(575, "unlock");
        // Idling the main looper lets any work posted to the main handler run before the lock
        // screen and flag are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(lock.isFinishing());
        assertFalse(LockScreenState.isLockActive);
    }

    @Test
    public void bootRestartsTheLockAndAnAlarmClosesAndReopensIt() {
        // The lock must be enabled in preferences for the boot broadcast to start the lock
        // service.
        LockPreferences.setLockEnabled(backend.app, true);
        backend.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(backend.app).getNextStartedService();
        assertEquals(MagicLockScreenService.class.getName(), start.getComponent().getClassName());
        LockScreenActivity lock = startLock(start);
        // An alarm alert finishes the lock screen and clears the active flag.
        backend.app.sendBroadcast(new Intent("com.android.deskclock.ALARM_ALERT"));
        ShadowLooper.idleMainLooper();
        assertTrue(lock.isFinishing());
        assertFalse(LockScreenState.isLockActive);
        // When the alarm is done the lock becomes active again.
        backend.app.sendBroadcast(new Intent("com.android.deskclock.ALARM_DONE"));
        ShadowLooper.idleMainLooper();
        assertTrue(LockScreenState.isLockActive);
    }

    @Test
    public void shareMoreSendsTheWorkLinkToTheSystemChooser() throws Exception {
        String shareId = upload(account("ann"), "Sunset", 2);
        login("bob");
        OnlineWpDetailActivity detail = openDetail();
        Toolbar bar = detail.findViewById(R.id.toolbar);
        // The toolbar menu's action view opens the share dialog; idling lets its fragment
        // transaction commit before it is looked up by tag.
        bar.getMenu().findItem(R.id.right_top_menu).getActionView().performClick();
        ShadowLooper.idleMainLooper();
        android.app.DialogFragment share = (android.app.DialogFragment)
                detail.getFragmentManager().findFragmentByTag("sharedialogfragment");
        share.getDialog().findViewById(R.id.tv_share_more).performClick();
        // The chooser is started from the application context, so the application's shadow holds
        // it; the send intent travels inside as EXTRA_INTENT.
        Intent chooser = shadowOf(detail.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text includes the work's public link, built from the server base, share/ and
        // the share id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(backend.base + "share/" + shareId));
    }

    @Test
    public void lockStyleIsDownloadedPreviewedAndChosen() throws Exception {
        LockerStyleActivity styles = Robolectric.buildActivity(LockerStyleActivity.class).setup().get();
        // The style list must show at least two styles so position 1 exists.
        TestBackend.settle(() -> count(styles.findViewById(R.id.locker_style_list)) >= 2);
        RecyclerView list = laidOut(styles, R.id.locker_style_list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.locker_style).performClick();
        // Choosing a style downloads it first, so the preview screen starts only after a wait.
        TestBackend.settle(() -> shadowOf(styles).peekNextStartedActivity() != null);
        Intent open = shadowOf(styles).getNextStartedActivity();
        String path = open.getStringExtra("locker");
        assertTrue(new File(path).exists());
        PreviewLockActivity preview = Robolectric.buildActivity(PreviewLockActivity.class, open).setup().get();
        ((Toolbar) preview.findViewById(R.id.toolbar)).getMenu().findItem(R.id.right_top_menu).getActionView().performClick();
        assertEquals(path, AppPreferences.getLockerStyle(preview));
    }
}
