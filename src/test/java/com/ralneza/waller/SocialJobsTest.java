package com.ralneza.waller;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralneza.waller.activity.HomeActivity;
import com.ralneza.waller.activity.MomentCommentDetailActivity;
import com.ralneza.waller.activity.NotificationInfoActivity;
import com.ralneza.waller.activity.WhoSettingFavoriteActivity;
import com.ralneza.waller.activity.OtherUserMomentsActivity;
import com.ralneza.waller.activity.OnlineUserListActivity;
import com.ralneza.waller.activity.OnlineUserSearchActivity;
import com.ralneza.waller.activity.OnlineUserWorksActivity;
import com.ralneza.waller.activity.DaziActivity;
import com.ralneza.waller.activity.OtherUserProfileActivity;
import com.ralneza.waller.activity.PublishActivity;
import com.ralneza.waller.activity.UserFavoriteActivity;
import com.ralneza.waller.activity.UserCommunicationActivity;
import com.ralneza.waller.activity.ZoneBgActivity;
import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Social jobs (42–55): zones, follows, user lists, moments, notifications and the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    @Rule
    public TestBackend backend = new TestBackend();

    // ------------------------------------------------------------ other users, as their app would

    /** Registers a user through the server and returns {token, uid}. */
    private String[] user(String name) throws Exception {
        HttpClient.post(backend.base + "userserver/registersimple",
                new JSONObject().put("username", name).put("password", "pw").toString());
        JSONObject r = new JSONObject(HttpClient.post(backend.base + "userserver/loginsimple",
                new JSONObject().put("username", name).put("password", "pw").toString()));
        return new String[]{r.getString("token"), r.getString("uid")};
    }

    /** Registers a user and stores what the login screen stores, so the app runs as that user. */
    private String[] login(String name) throws Exception {
        String[] u = user(name);
        AppPreferences.setUserToken(backend.app, u[0]);
        AppPreferences.setUserId(backend.app, u[1]);
        AppPreferences.setLoginState(backend.app, true);
        AppPreferences.setUserNick(backend.app, name);
        return u;
    }

    private JSONObject call(String path, JSONObject body) throws Exception {
        return new JSONObject(HttpClient.post(backend.base + path, body.toString()));
    }

    /** Publishes a public work for the user; returns its share id. */
    private String work(String[] u, String name) throws Exception {
        String pic = Base64.getEncoder().encodeToString(name.getBytes("UTF-8"));
        JSONObject up = new JSONObject(HttpClient.post(backend.base + "magicfinger/upfile.php",
                "token=" + u[0] + "&ext=png&pt=" + java.net.URLEncoder.encode(pic, "UTF-8")));
        String hash = up.getJSONObject("data").getJSONObject("file").getString("body_hash");
        return call("magic/uploadshare", new JSONObject().put("token", u[0]).put("name", name)
                .put("thumbnail", hash).put("public", 2).put("type", 0)).getString("id");
    }

    private String moment(String[] u, String text) throws Exception {
        return call("magic/sendmoments", new JSONObject().put("token", u[0]).put("content", text)
                .put("type", 0).put("urls", new JSONArray())).getString("shareid");
    }

    private boolean follows(String[] from, String[] to) {
        return backend.server.table("follows").has(from[1] + ">" + to[1]);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent zone(String[] u, String nick) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OnlineUserWorksActivity.class)
                .putExtra("uid", u[1]).putExtra("nick", nick).putExtra("avatar", "").putExtra("sign", "");
    }

    /** Lays the list out and returns the row view at the position. */
    private static View row(android.support.v7.widget.RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private HomeActivity homeOnTab(int tab) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    // ------------------------------------------------------------ 42, 43, 44 zones and follows

    @Test
    public void visitZoneShowsCountsAndWorksAndFollowToggles() throws Exception {
        String[] me = login("me");
        String[] ann = user("ann");
        work(ann, "sea");
        work(ann, "sky");
        OnlineUserWorksActivity a = Robolectric.buildActivity(OnlineUserWorksActivity.class, zone(ann, "ann")).setup().get();
        TestBackend.settle(() -> "2".equals(text(a, R.id.others_work_count)));
        android.support.v7.widget.RecyclerView list = a.findViewById(R.id.others_works_list);
        TestBackend.settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);

        a.findViewById(R.id.others_follow_add).performClick();
        TestBackend.settle(() -> follows(me, ann));
        assertEquals(a.getString(R.string.comment_user_followed), text(a, R.id.others_follow_add));
        a.findViewById(R.id.others_follow_add).performClick();
        TestBackend.settle(() -> !follows(me, ann));
        assertEquals(a.getString(R.string.comment_follow_add), text(a, R.id.others_follow_add));

        a.findViewById(R.id.others_userimage).performClick();
        Intent card = shadowOf(a).getNextStartedActivity();
        assertEquals(ann[1], card.getStringExtra("other_uid"));
        OtherUserProfileActivity p = Robolectric.buildActivity(OtherUserProfileActivity.class, card).setup().get();
        TestBackend.settle(() -> "ann".equals(text(p, R.id.otheruser_username_display)));
    }

    @Test
    public void ownZoneBackgroundIsChosenAndSaved() throws Exception {
        String[] me = login("me");
        OnlineUserWorksActivity a = Robolectric.buildActivity(OnlineUserWorksActivity.class, zone(me, "me")).setup().get();
        TestBackend.settle(() -> "0".equals(text(a, R.id.others_work_count)));
        a.findViewById(R.id.others_user_zonebg).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        ZoneBgActivity bg = Robolectric.buildActivity(ZoneBgActivity.class, pick).setup().get();
        ListView list = bg.findViewById(R.id.zone_bg_list);
        TestBackend.settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.layout(0, 0, 480, 800);
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        bg.onBackPressed();
        TestBackend.settle(bg::isFinishing);
        String url = (String) list.getAdapter().getItem(1);
        assertEquals(url, shadowOf(bg).getResultIntent().getStringExtra("zonebg_url"));
        assertEquals(url, backend.server.table("users").getAsJsonObject(me[1]).get("magic_spaceimage").getAsString());
        assertEquals(url, AppPreferences.getZonebgImage(backend.app));
    }

    // ------------------------------------------------------------ 45, 46, 47 discovery, lists, search

    @Test
    public void discoveryTabCountsOpenFansListAndFollowBack() throws Exception {
        String[] me = login("me");
        String[] ann = user("ann"), bob = user("bob");
        call("magic/addfollower", new JSONObject().put("token", me[0]).put("uid", ann[1]));
        call("magic/addfollower", new JSONObject().put("token", ann[0]).put("uid", me[1]));
        call("magic/addfollower", new JSONObject().put("token", bob[0]).put("uid", me[1]));
        HomeActivity home = homeOnTab(R.id.home_layout_discovery);
        TestBackend.settle(() -> "2".equals(text(home, R.id.discovery_head_fans_count)));
        assertEquals("1", text(home, R.id.discovery_head_friend_count));
        assertEquals("1", text(home, R.id.discovery_head_follow_count));

        home.findViewById(R.id.discovery_head_fans_layout).performClick();
        Intent fans = shadowOf(home).getNextStartedActivity();
        assertEquals(2, fans.getIntExtra("friend_type", -1));
        OnlineUserListActivity list = Robolectric.buildActivity(OnlineUserListActivity.class, fans).setup().get();
        ListView users = list.findViewById(R.id.list_my_friend);
        TestBackend.settle(() -> users.getAdapter() != null && users.getAdapter().getCount() == 2);
        TextView followAnn = row(users, 0).findViewById(R.id.item_user_followstate);
        TextView followBob = row(users, 1).findViewById(R.id.item_user_followstate);
        assertEquals(list.getString(R.string.comment_user_followed), followAnn.getText().toString());
        assertEquals(list.getString(R.string.comment_follow_add), followBob.getText().toString());
        followBob.performClick();
        TestBackend.settle(() -> follows(me, bob));
    }

    @Test
    public void findUsersFromDiscoverySearchAndFollow() throws Exception {
        String[] me = login("me");
        String[] ann = user("annie");
        HomeActivity home = homeOnTab(R.id.home_layout_discovery);
        home.findViewById(R.id.toolbar_search).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        OnlineUserSearchActivity a = Robolectric.buildActivity(OnlineUserSearchActivity.class, search).setup().get();
        ((TextView) a.findViewById(R.id.act_online_user_search_input_ET)).setText("nni");
        a.findViewById(R.id.act_online_user_search_tv).performClick();
        android.support.v7.widget.RecyclerView results = a.findViewById(R.id.search_user_list_view);
        TestBackend.settle(() -> results.getAdapter() != null && results.getAdapter().getItemCount() >= 1);
        View first = row(results, 0);
        assertEquals("annie", ((TextView) first.findViewById(R.id.item_user_username)).getText().toString());
        first.findViewById(R.id.item_user_followstate).performClick();
        TestBackend.settle(() -> follows(me, ann));
        first.findViewById(R.id.item_user_layout).performClick();
        assertEquals(ann[1], shadowOf(a).getNextStartedActivity().getStringExtra("uid"));
    }

    // ------------------------------------------------------------ 48 moments feed

    /** Opens the reply menu of a feed row and clicks item (0 praise, 1 comment). */
    private void menuItem(View row, int item) {
        row.findViewById(R.id.communication_info_reply).performClick();
        android.view.ViewGroup menu = (android.view.ViewGroup) shadowOf(backend.app).getLatestPopupWindow().getContentView();
        menu.getChildAt(item).performClick();
    }

    @Test
    public void momentsFeedShowsFollowedPostsAndLikesAndComments() throws Exception {
        String[] me = login("me");
        String[] ann = user("ann");
        call("magic/addfollower", new JSONObject().put("token", me[0]).put("uid", ann[1]));
        String id = moment(ann, "hello from ann");
        HomeActivity home = homeOnTab(R.id.home_layout_discovery);
        home.findViewById(R.id.discovery_communication_layout).performClick();
        UserCommunicationActivity a = Robolectric.buildActivity(UserCommunicationActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        android.support.v7.widget.RecyclerView feed = a.findViewById(R.id.communication_info_list);
        TestBackend.settle(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() >= 2);
        View row = row(feed, 1);
        assertEquals("hello from ann", ((TextView) row.findViewById(R.id.communication_info_desc)).getText().toString());

        menuItem(row, 0);
        JsonObject m = backend.server.table("moments").getAsJsonObject(id);
        TestBackend.settle(() -> m.getAsJsonArray("praise").size() == 1);
        assertEquals(me[1], m.getAsJsonArray("praise").get(0).getAsString());

        menuItem(row(feed, 1), 1);
        android.app.Dialog reply = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) reply.findViewById(R.id.dialog_reply_content)).setText("nice");
        reply.findViewById(R.id.dialog_reply_send).performClick();
        TestBackend.settle(() -> backend.server.table("comments").size() == 1);
        JsonObject c = backend.server.table("comments").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals(id, c.get("target").getAsString());
        assertEquals("nice", c.get("data").getAsString());
    }

    // ------------------------------------------------------------ 49, 50 publish a moment, Dazi

    private static void toolbarOption(android.app.Activity a) {
        ((View) a.findViewById(R.id.toolbar_option).getParent()).performClick();
    }

    /** Types the text on the publish screen, sends, and returns the moment the server stored. */
    private JsonObject send(Intent publish, String text) throws Exception {
        PublishActivity p = Robolectric.buildActivity(PublishActivity.class, publish).setup().get();
        ((TextView) p.findViewById(R.id.publish_content)).setText(text);
        toolbarOption(p);
        TestBackend.settle(p::isFinishing);
        assertEquals(UserCommunicationActivity.class.getName(),
                shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        return backend.server.table("moments").entrySet().iterator().next().getValue().getAsJsonObject();
    }

    @Test
    public void publishOwnWorkAsMomentFromFeed() throws Exception {
        String[] me = login("me");
        String sea = work(me, "sea");
        UserCommunicationActivity feed = Robolectric.buildActivity(UserCommunicationActivity.class).setup().get();
        toolbarOption(feed);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DialogFragment options = (android.app.DialogFragment) feed.getFragmentManager()
                .findFragmentByTag("communicationDialog");
        options.getDialog().findViewById(R.id.communication_work_space).performClick();
        Intent works = shadowOf(feed).getNextStartedActivity();
        assertTrue(works.getBooleanExtra("for_publish", false));
        OnlineUserWorksActivity a = Robolectric.buildActivity(OnlineUserWorksActivity.class, works).setup().get();
        android.support.v7.widget.RecyclerView list = a.findViewById(R.id.others_works_list);
        TestBackend.settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 1);
        row(list, 0).findViewById(R.id.select_mark).performClick();
        toolbarOption(a);
        Intent publish = shadowOf(a).getNextStartedActivity();
        assertEquals(1, publish.getIntExtra("publish_type", -1));

        JsonObject m = send(publish, "my sea");
        assertEquals("my sea", m.get("content").getAsString());
        assertEquals(sea, m.getAsJsonArray("urls").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void daziTextPictureIsPublishedAsImageMoment() throws Exception {
        login("me");
        DaziActivity d = Robolectric.buildActivity(DaziActivity.class).setup().get();
        android.support.v7.widget.RecyclerView styles = d.findViewById(R.id.dazi_style);
        TestBackend.settle(() -> styles.getAdapter() != null && styles.getAdapter().getItemCount() == 1);
        row(styles, 0).findViewById(R.id.dazi_style_preview).performClick();
        ((TextView) d.findViewById(R.id.dazi_input_data)).setText("你好世界");
        d.findViewById(R.id.dazi_confirm).performClick();
        TestBackend.settle(() -> d.findViewById(R.id.dazi_wait).getVisibility() == View.GONE);
        toolbarOption(d);
        Intent publish = shadowOf(d).getNextStartedActivity();
        String path = publish.getStringArrayListExtra("select_result").get(0);
        assertTrue(new java.io.File(path).length() > 0);

        JsonObject m = send(publish, "");
        String url = m.getAsJsonArray("urls").get(0).getAsJsonObject().get("image").getAsString();
        assertTrue(url, url.startsWith(backend.base + "uploads/"));
    }

    // ------------------------------------------------------------ 51 a user's moments and detail

    @Test
    public void ownMomentsOpenDetailWithCommentsAndDeleteOne() throws Exception {
        String[] me = login("me");
        String[] ann = user("ann");
        moment(me, "first");
        String second = moment(me, "second");
        call("magic/postmomentscomment", new JSONObject().put("token", ann[0]).put("shareid", second).put("data", "great"));
        HomeActivity home = homeOnTab(R.id.home_layout_discovery);
        home.findViewById(R.id.discovery_publish_layout).performClick();
        Intent mine = shadowOf(home).getNextStartedActivity();
        assertEquals(me[1], mine.getStringExtra("uid"));
        OtherUserMomentsActivity list = Robolectric.buildActivity(OtherUserMomentsActivity.class, mine).setup().get();
        android.support.v7.widget.RecyclerView moments = list.findViewById(R.id.others_moments_list);
        TestBackend.settle(() -> moments.getAdapter() != null && moments.getAdapter().getItemCount() >= 2);
        int before = moments.getAdapter().getItemCount();
        row(moments, 0).findViewById(R.id.moment_info_body).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(second, open.getStringExtra("momentid"));

        MomentCommentDetailActivity detail = Robolectric.buildActivity(MomentCommentDetailActivity.class, open).setup().get();
        TestBackend.settle(() -> "second".equals(text(detail, R.id.communication_info_desc)));
        android.widget.ListView comments = detail.findViewById(R.id.communication_info_comments);
        TestBackend.settle(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        detail.findViewById(R.id.communication_info_delete).performClick();
        TestBackend.settle(detail::isFinishing);
        assertFalse(backend.server.table("moments").has(second));

        shadowOf(list).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(before - 1, moments.getAdapter().getItemCount());
    }

    // ------------------------------------------------------------ 52, 53 notifications, who set / favourited

    @Test
    public void pushedNotificationBadgesDiscoveryAndOpensInbox() throws Exception {
        login("me");
        HomeActivity home = homeOnTab(R.id.home_layout_discovery);
        home.sendBroadcast(new Intent("NOTIFICATION_BROADCAST_ACTION"));
        TextView badge = home.findViewById(R.id.discovery_newnotification_flag);
        TestBackend.settle(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        assertEquals(1, AppPreferences.getNotificationMaxid(backend.app));

        home.findViewById(R.id.discovery_notification_detail_layout).performClick();
        assertEquals(View.GONE, badge.getVisibility());
        NotificationInfoActivity inbox = Robolectric.buildActivity(NotificationInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        View first = row((ListView) inbox.findViewById(R.id.notification_info_list), 0);
        assertEquals("Welcome! Try the sample wallpaper.",
                ((TextView) first.findViewById(R.id.notification_info_msg)).getText().toString());
    }

    @Test
    public void whoSetMyWorkIsBadgedAndListedWithTheirZone() throws Exception {
        String[] me = login("me");
        String[] ann = user("ann");
        String sea = work(me, "sea");
        call("magic/setwallpaper", new JSONObject().put("token", ann[0]).put("shareid", sea));
        HomeActivity home = homeOnTab(R.id.home_layout_discovery);
        home.sendBroadcast(new Intent("NOTIFICATION_BROADCAST_ACTION"));
        View badge = home.findViewById(R.id.discovery_newsetting_flag);
        TestBackend.settle(() -> badge.getVisibility() == View.VISIBLE);

        home.findViewById(R.id.discovery_setting_detail_layout).performClick();
        Intent who = shadowOf(home).getNextStartedActivity();
        assertEquals(0, who.getIntExtra("option_type", -1));
        WhoSettingFavoriteActivity a = Robolectric.buildActivity(WhoSettingFavoriteActivity.class, who).setup().get();
        android.support.v7.widget.RecyclerView list = a.findViewById(R.id.setting_favorite_list);
        TestBackend.settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 1);
        View first = row(list, 0);
        assertEquals("ann", ((TextView) first.findViewById(R.id.favorite_detail_username)).getText().toString());
        first.findViewById(R.id.favorite_detail_items_layout).performClick();
        assertEquals(ann[1], shadowOf(a).getNextStartedActivity().getStringExtra("uid"));
    }

    // ------------------------------------------------------------ 54, 55 the Me tab, my favourites

    @Test
    public void meTabShowsMyCountsAndOpensMyZone() throws Exception {
        String[] me = login("me");
        String[] ann = user("ann");
        String sea = work(me, "sea");
        work(me, "sky");
        call("magic/reportwallpaper", new JSONObject().put("token", ann[0]).put("shareid", sea).put("type", 1));
        HomeActivity home = homeOnTab(R.id.home_layout_me);
        TestBackend.settle(() -> "2".equals(text(home, R.id.home_me_work_count)));
        assertEquals("1", text(home, R.id.home_me_download_count));
        assertEquals("me", text(home, R.id.home_me_username));
        home.findViewById(R.id.home_me_layout_work).performClick();
        Intent zone = shadowOf(home).getNextStartedActivity();
        assertEquals(OnlineUserWorksActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals(me[1], zone.getStringExtra("uid"));
    }

    @Test
    public void myFavouriteWallpapersListWhatIFavourited() throws Exception {
        String[] me = login("me");
        String[] ann = user("ann");
        String sea = work(ann, "sea");
        work(ann, "sky");
        call("magic/favorite", new JSONObject().put("token", me[0]).put("id", sea).put("type", 0));
        HomeActivity home = homeOnTab(R.id.home_layout_me);
        home.findViewById(R.id.home_me_layout_favorite).performClick();
        Intent fav = shadowOf(home).getNextStartedActivity();
        assertEquals(3, fav.getIntExtra("online_wp_type", -1));
        UserFavoriteActivity a = Robolectric.buildActivity(UserFavoriteActivity.class, fav).setup().get();
        android.support.v7.widget.RecyclerView list = a.findViewById(R.id.user_favorite_wallpaper_list);
        TestBackend.settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("ann", ((TextView) row(list, 0).findViewById(R.id.online_wp_username)).getText().toString());
    }

    // ------------------------------------------------------------ rules and error paths

    @Test
    public void loggedOutDiscoveryAndZoneFollowSendToLogin() throws Exception {
        String[] ann = user("ann");
        HomeActivity home = homeOnTab(R.id.home_layout_discovery);
        assertEquals(home.getString(R.string.home_discovery_unknown), text(home, R.id.discovery_head_fans_count));
        home.findViewById(R.id.discovery_head_friend_text).performClick();
        assertEquals(com.ralneza.waller.activity.UserLoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        OnlineUserWorksActivity a = Robolectric.buildActivity(OnlineUserWorksActivity.class, zone(ann, "ann")).setup().get();
        TestBackend.settle(() -> "0".equals(text(a, R.id.others_work_count)));
        a.findViewById(R.id.others_follow_add).performClick();
        assertEquals(com.ralneza.waller.activity.UserLoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, backend.server.table("follows").size());
    }

    @Test
    public void ownZoneNameIsRenamedOnServerAndKept() throws Exception {
        String[] me = login("me");
        OnlineUserWorksActivity a = Robolectric.buildActivity(OnlineUserWorksActivity.class, zone(me, "me")).setup().get();
        TestBackend.settle(() -> "0".equals(text(a, R.id.others_work_count)));
        a.findViewById(R.id.toolbar_edit_image).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.dialog_userinfo_input)).setText("My Garden");
        d.findViewById(R.id.dialog_confirm).performClick();
        TestBackend.settle(() -> "My Garden".equals(AppPreferences.getUserZonename(backend.app)));
        assertEquals("My Garden", text(a, R.id.toolbar_title));
        assertEquals("My Garden", backend.server.table("users").getAsJsonObject(me[1]).get("magic_spacename").getAsString());
    }

    @Test
    public void othersMomentDetailHidesDeleteAndPraiseToggles() throws Exception {
        String[] me = login("me");
        String[] ann = user("ann");
        String id = moment(ann, "ann's day");
        Intent open = new Intent(backend.app, MomentCommentDetailActivity.class).putExtra("momentid", id).putExtra("position", 0);
        MomentCommentDetailActivity d = Robolectric.buildActivity(MomentCommentDetailActivity.class, open).setup().get();
        TestBackend.settle(() -> "ann's day".equals(text(d, R.id.communication_info_desc)));
        assertEquals(View.GONE, d.findViewById(R.id.communication_info_delete).getVisibility());

        JsonObject m = backend.server.table("moments").getAsJsonObject(id);
        menuItem(d.getWindow().getDecorView(), 0);
        TestBackend.settle(() -> m.getAsJsonArray("praise").size() == 1);
        Thread.sleep(750);
        menuItem(d.getWindow().getDecorView(), 0);
        TestBackend.settle(() -> m.getAsJsonArray("praise").size() == 0);
    }

    @Test
    public void emptyPublishIsRefusedWithoutSending() throws Exception {
        login("me");
        PublishActivity p = Robolectric.buildActivity(PublishActivity.class,
                new Intent(backend.app, PublishActivity.class).putExtra("publish_type", 0)).setup().get();
        toolbarOption(p);
        assertEquals(p.getString(R.string.publish_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        assertEquals(0, backend.server.table("moments").size());
    }
}
