/*
 * Drives the social screens against the TestBackend rule: user zones, follows, user lists and
 * search, the moments feed, publishing, notifications and the Me tab. Users and their content are
 * created straight through HttpClient calls to the backend's endpoints, and login also writes the
 * preferences the login screen would, so the app runs as that user. Each test opens activities
 * with Robolectric, chains them by building the next screen from the intent the last one started,
 * and waits with TestBackend.settle for results in the UI or in server tables such as follows,
 * moments and comments. Small helpers hide whether a target is an activity, dialog or view and lay
 * lists out so rows exist.
 */
package com.ralneza.waller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import com.ralneza.waller.bean.SettingFavoriteInfoResult;
import com.ralneza.waller.net.SettingFavoriteRequest;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralneza.waller.activity.DaziActivity;
import com.ralneza.waller.activity.HomeActivity;
import com.ralneza.waller.activity.MomentCommentDetailActivity;
import com.ralneza.waller.activity.NotificationInfoActivity;
import com.ralneza.waller.activity.OnlineUserListActivity;
import com.ralneza.waller.activity.OnlineUserSearchActivity;
import com.ralneza.waller.activity.OnlineUserWorksActivity;
import com.ralneza.waller.activity.OtherUserMomentsActivity;
import com.ralneza.waller.activity.OtherUserProfileActivity;
import com.ralneza.waller.activity.PublishActivity;
import com.ralneza.waller.activity.UserCommunicationActivity;
import com.ralneza.waller.activity.UserFavoriteActivity;
import com.ralneza.waller.activity.UserLoginActivity;
import com.ralneza.waller.activity.WhoSettingFavoriteActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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


    /** Registers a user through the server and returns {token, uid}. */
    private String[] user(String name) throws Exception {
        // Registers and then logs in over HTTP; the login reply's token and uid come back token
        // first, and every helper reads them as u[0] and u[1].
        HttpClient.post(backend.base + "userserver/registersimple",
                new JSONObject().put("username", name).put("password", "pw").toString());
        JSONObject r = new JSONObject(HttpClient.post(backend.base + "userserver/loginsimple",
                new JSONObject().put("username", name).put("password", "pw").toString()));
        return new String[]{r.getString("token"), r.getString("uid")};
    }

    /** Registers a user and stores what the login screen stores, so the app runs as that user. */
    private String[] login(String name) throws Exception {
        // Only preferences are written, no login screen opens; user alone leaves the app logged
        // out, which the logged-out test relies on.
        String[] u = user(name);
        AppPreferences.setUserToken(backend.app, u[0]);
        AppPreferences.setUserId(backend.app, u[1]);
        AppPreferences.setLoginState(backend.app, true);
        AppPreferences.setUserNick(backend.app, name);
        return u;
    }

    private JSONObject call(String path, JSONObject body) throws Exception {
        // Posts the body as JSON text and parses the reply as a JSON object, so a reply that is
        // not an object throws.
        return new JSONObject(HttpClient.post(backend.base + path, body.toString()));
    }

    /** Publishes a public work for the user; returns its share id. */
    private String work(String[] u, String name) throws Exception {
        // The picture is just the name's UTF-8 bytes in Base64; the upload is form-encoded, so the
        // Base64 text is URL-encoded because it can hold + and /.
        String pic = Base64.getEncoder().encodeToString(name.getBytes("UTF-8"));
        JSONObject up = new JSONObject(HttpClient.post(backend.base + "magicfinger/upfile.php",
                "token=" + u[0] + "&ext=png&pt=" + java.net.URLEncoder.encode(pic, "UTF-8")));
        // The upload reply's body_hash names the stored file and is passed on as the share's
        // thumbnail.
        String hash = up.getJSONObject("data").getJSONObject("file").getString("body_hash");
        return call("magic/uploadshare", new JSONObject().put("token", u[0]).put("name", name)
                .put("thumbnail", hash).put("public", 2).put("type", 0)).getString("id");
    }

    private String moment(String[] u, String text) throws Exception {
        // A text moment with no urls; the returned shareid is its key in the server's moments
        // table.
        return call("magic/sendmoments", new JSONObject().put("token", u[0]).put("content", text)
                .put("type", 0).put("urls", new JSONArray())).getString("shareid");
    }

    private boolean follows(String[] from, String[] to) {
        // Follows are keyed follower uid>followed uid, so direction matters: follows(me, ann) is
        // not follows(ann, me).
        return backend.server.table("follows").has(from[1] + ">" + to[1]);
    }

    private static String text(Activity a, int id) {
        // Searching the decor view finds ids anywhere in the window, the toolbar included.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        // Throws if the id is missing or not a TextView, so a missing view fails the test at once.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Any target that is not an Activity is cast to Dialog.
     */
    private static void type(Object on, int id, String text) {
        ((TextView) (on instanceof Activity ? ((Activity) on).findViewById(id) : ((Dialog) on).findViewById(id))).setText(text);
    }

    /**
     * Takes an activity, a dialog, or anything else as a view, so one call clicks inside screens,
     * dialogs and list rows.
     */
    private static void click(Object on, int id) {
        (on instanceof Activity ? ((Activity) on).findViewById(id) : on instanceof Dialog ? ((Dialog) on).findViewById(id)
                : ((View) on).findViewById(id)).performClick();
    }

    private static Intent zone(String[] u, String nick) {
        // uid decides whose zone opens; avatar and sign are passed empty.
        return new Intent(RuntimeEnvironment.getApplication(), OnlineUserWorksActivity.class)
                .putExtra("uid", u[1]).putExtra("nick", nick).putExtra("avatar", "").putExtra("sign", "");
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through creation to resumed before it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent next(Activity a) {
        // Consumes the intent, so each call gives the next started activity in order and null once
        // none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    private void follow(String[] from, String[] to) throws Exception {
        // The follow is made on the server directly, so screens only see it when they load.
        call("magic/addfollower", new JSONObject().put("token", from[0]).put("uid", to[1]));
    }

    /** Waits until the list (a ListView or RecyclerView) holds at least n rows. */
    private static void filled(ViewGroup list, int n) throws Exception {
        // ListView counts come from getCount; a RecyclerView without an adapter counts 0, so the
        // poll keeps waiting.
        TestBackend.settle(() -> (list instanceof ListView ? ((ListView) list).getCount()
                : ((RecyclerView) list).getAdapter() == null ? 0 : ((RecyclerView) list).getAdapter().getItemCount()) >= n);
    }

    /** Lays the list out and returns the row view at the position. */
    private static View row(ViewGroup list, int position) {
        // Exact 480 by 4000 specs make the list tall enough for the rows these tests read to be
        // laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // ListView children are indexed from the first visible position, so the position is
        // shifted; a RecyclerView row is found by adapter position and throws if it was not laid
        // out.
        return list instanceof ListView ? list.getChildAt(position - ((ListView) list).getFirstVisiblePosition())
                : ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    private HomeActivity homeOnTab(int tab) {
        // A null intent starts home as a launch would; idling after the tab click runs the switch
        // before the caller reads it.
        HomeActivity home = start(HomeActivity.class, null);
        home.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }


    @Test
    public void visitZoneShowsCountsAndWorksAndFollowToggles() throws Exception {
        String[] me = login("me");
        String[] ann = user("ann");
        work(ann, "sea");
        work(ann, "sky");
        OnlineUserWorksActivity a = start(OnlineUserWorksActivity.class, zone(ann, "ann"));
        // The count reads 2 once the server's answer for ann's two works has arrived.
        TestBackend.settle(() -> "2".equals(text(a, R.id.others_work_count)));
        RecyclerView list = a.findViewById(R.id.others_works_list);
        filled(list, 2);

        // One button toggles: the first click follows and its label becomes followed, the second
        // unfollows and the label goes back.
        click(a, R.id.others_follow_add);
        TestBackend.settle(() -> a.getString(R.string.comment_user_followed).equals(text(a, R.id.others_follow_add)));
        assertTrue(follows(me, ann));
        click(a, R.id.others_follow_add);
        TestBackend.settle(() -> a.getString(R.string.comment_follow_add).equals(text(a, R.id.others_follow_add)));
        assertFalse(follows(me, ann));

        // Tapping the avatar starts the profile with ann's uid as other_uid, and the profile then
        // shows her name.
        click(a, R.id.others_userimage);
        Intent card = next(a);
        assertEquals(ann[1], card.getStringExtra("other_uid"));
        OtherUserProfileActivity p = start(OtherUserProfileActivity.class, card);
        TestBackend.settle(() -> "ann".equals(text(p, R.id.otheruser_username_display)));
    }

    @Test
    public void ownZoneBackgroundIsChosenAndSaved() throws Exception {
        String[] me = login("me");
        OnlineUserWorksActivity a = start(OnlineUserWorksActivity.class, zone(me, "me"));
        // A fresh user has 0 works; waiting for that text shows the zone finished loading before
        // the background button is used.
        TestBackend.settle(() -> "0".equals(text(a, R.id.others_work_count)));
        click(a, R.id.others_user_zonebg);
        Intent pick = next(a);
        ZoneBgActivity bg = start(ZoneBgActivity.class, pick);
        ListView list = bg.findViewById(R.id.zone_bg_list);
        filled(list, 2);
        // Layout gives the ListView children so performItemClick(1) has a row to click.
        list.layout(0, 0, 480, 800);
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving with back saves the choice: the result intent, the server's users row and the
        // preferences all end up holding item 1's url.
        bg.onBackPressed();
        TestBackend.settle(bg::isFinishing);
        String url = (String) list.getAdapter().getItem(1);
        assertEquals(url, shadowOf(bg).getResultIntent().getStringExtra("zonebg_url"));
        assertEquals(url, backend.server.table("users").getAsJsonObject(me[1]).get("magic_spaceimage").getAsString());
        assertEquals(url, AppPreferences.getZonebgImage(backend.app));
    }


    @Test
    public void discoveryTabCountsOpenFansListAndFollowBack() throws Exception {
        String[] me = login("me");
        String[] ann = user("ann"), bob = user("bob");
        // me and ann follow each other, bob only follows me: fans 2 (ann, bob), friends 1 (ann,
        // mutual), follows 1 (ann).
        follow(me, ann);
        follow(ann, me);
        follow(bob, me);
        HomeActivity home = homeOnTab(R.id.home_layout_discovery);
        TestBackend.settle(() -> "2".equals(text(home, R.id.discovery_head_fans_count)));
        assertEquals("1", text(home, R.id.discovery_head_friend_count));
        assertEquals("1", text(home, R.id.discovery_head_follow_count));

        click(home, R.id.discovery_head_fans_layout);
        Intent fans = next(home);
        assertEquals(2, fans.getIntExtra("friend_type", -1));
        OnlineUserListActivity list = start(OnlineUserListActivity.class, fans);
        ListView users = list.findViewById(R.id.list_my_friend);
        filled(users, 2);
        // Row 0 must be ann, already followed back, and row 1 bob, whose follow is still offered;
        // the click on it records me>bob.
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
        click(home, R.id.toolbar_search);
        Intent search = next(home);
        OnlineUserSearchActivity a = start(OnlineUserSearchActivity.class, search);
        // nni lies in the middle of annie, so the search must match inside names, not only at
        // their start.
        type(a, R.id.act_online_user_search_input_ET, "nni");
        click(a, R.id.act_online_user_search_tv);
        RecyclerView results = a.findViewById(R.id.search_user_list_view);
        filled(results, 1);
        View first = row(results, 0);
        assertEquals("annie", text(first, R.id.item_user_username));
        click(first, R.id.item_user_followstate);
        TestBackend.settle(() -> follows(me, ann));
        // The whole-row tap starts a screen carrying annie's uid.
        click(first, R.id.item_user_layout);
        assertEquals(ann[1], next(a).getStringExtra("uid"));
    }


    /** Opens the reply menu of a feed row and clicks item (0 praise, 1 comment). */
    private void menuItem(View row, int item) {
        // The reply button opens a popup window whose content view children are the menu items, 0
        // for praise and 1 for comment.
        click(row, R.id.communication_info_reply);
        ViewGroup menu = (ViewGroup) shadowOf(backend.app).getLatestPopupWindow().getContentView();
        menu.getChildAt(item).performClick();
    }

    @Test
    public void momentsFeedShowsFollowedPostsAndLikesAndComments() throws Exception {
        String[] me = login("me");
        String[] ann = user("ann");
        follow(me, ann);
        String id = moment(ann, "hello from ann");
        HomeActivity home = homeOnTab(R.id.home_layout_discovery);
        click(home, R.id.discovery_communication_layout);
        UserCommunicationActivity a = start(UserCommunicationActivity.class, next(home));
        RecyclerView feed = a.findViewById(R.id.communication_info_list);
        // At least two rows must load, ann's moment being the row at position 1.
        filled(feed, 2);
        View row = row(feed, 1);
        assertEquals("hello from ann", text(row, R.id.communication_info_desc));

        menuItem(row, 0);
        // m is the server's own object, so the settle sees the praise array change as soon as the
        // server updates it.
        JsonObject m = backend.server.table("moments").getAsJsonObject(id);
        TestBackend.settle(() -> m.getAsJsonArray("praise").size() == 1);
        assertEquals(me[1], m.getAsJsonArray("praise").get(0).getAsString());

        // The row is looked up afresh for the comment, not taken from the earlier variable.
        menuItem(row(feed, 1), 1);
        Dialog reply = ShadowDialog.getLatestDialog();
        type(reply, R.id.dialog_reply_content, "nice");
        click(reply, R.id.dialog_reply_send);
        TestBackend.settle(() -> backend.server.table("comments").size() == 1);
        JsonObject c = backend.server.table("comments").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals(id, c.get("target").getAsString());
        assertEquals("nice", c.get("data").getAsString());
    }


    /**
     * The click goes to toolbar_option's parent view, not to the view itself.
     */
    private static void toolbarOption(Activity a) {
        ((View) a.findViewById(R.id.toolbar_option).getParent()).performClick();
    }

    /** Types the text on the publish screen, sends, and returns the moment the server stored. */
    private JsonObject send(Intent publish, String text) throws Exception {
        // The moment is read as the first entry of the moments table, so callers must start with
        // no other moment stored.
        PublishActivity p = start(PublishActivity.class, publish);
        ((TextView) p.findViewById(R.id.publish_content)).setText(text);
        toolbarOption(p);
        TestBackend.settle(p::isFinishing);
        // Sending finishes the publish screen and starts the feed.
        assertEquals(UserCommunicationActivity.class.getName(),
                next(p).getComponent().getClassName());
        return backend.server.table("moments").entrySet().iterator().next().getValue().getAsJsonObject();
    }

    @Test
    public void publishOwnWorkAsMomentFromFeed() throws Exception {
        String[] me = login("me");
        String sea = work(me, "sea");
        UserCommunicationActivity feed = start(UserCommunicationActivity.class, null);
        // The option shows a DialogFragment tagged communicationDialog; idling commits the
        // fragment before it is looked up.
        toolbarOption(feed);
        shadowOf(Looper.getMainLooper()).idle();
        click(((android.app.DialogFragment) feed.getFragmentManager().findFragmentByTag("communicationDialog")).getDialog(),
                R.id.communication_work_space);
        Intent works = next(feed);
        // for_publish opens the zone in pick mode, where each row carries a select_mark.
        assertTrue(works.getBooleanExtra("for_publish", false));
        OnlineUserWorksActivity a = start(OnlineUserWorksActivity.class, works);
        RecyclerView list = a.findViewById(R.id.others_works_list);
        filled(list, 1);
        // Marking the first work and pressing the option starts the publish screen with
        // publish_type 1.
        click(row(list, 0), R.id.select_mark);
        toolbarOption(a);
        Intent publish = next(a);
        assertEquals(1, publish.getIntExtra("publish_type", -1));

        JsonObject m = send(publish, "my sea");
        assertEquals("my sea", m.get("content").getAsString());
        // The moment's first url entry refers to the published work by its share id.
        assertEquals(sea, m.getAsJsonArray("urls").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void daziTextPictureIsPublishedAsImageMoment() throws Exception {
        login("me");
        DaziActivity d = start(DaziActivity.class, null);
        RecyclerView styles = d.findViewById(R.id.dazi_style);
        // At least one style must load before the first can be picked.
        filled(styles, 1);
        click(row(styles, 0), R.id.dazi_style_preview);
        type(d, R.id.dazi_input_data, "你好世界");
        click(d, R.id.dazi_confirm);
        // dazi_wait going GONE marks the picture as rendered; the publish intent then carries its
        // file path in select_result.
        TestBackend.settle(() -> d.findViewById(R.id.dazi_wait).getVisibility() == View.GONE);
        toolbarOption(d);
        Intent publish = next(d);
        String path = publish.getStringArrayListExtra("select_result").get(0);
        assertTrue(new java.io.File(path).length() > 0);

        // Sent with empty text, the moment still stores an image url under the backend's uploads
        // path, so the rendered file was uploaded.
        JsonObject m = send(publish, "");
        String url = m.getAsJsonArray("urls").get(0).getAsJsonObject().get("image").getAsString();
        assertTrue(url, url.startsWith(backend.base + "uploads/"));
    }


    @Test
    public void ownMomentsOpenDetailWithCommentsAndDeleteOne() throws Exception {
        String[] me = login("me");
        String[] ann = user("ann");
        // Only the second moment gets a comment, and row 0 must open it, so the list puts the
        // newest moment first.
        moment(me, "first");
        String second = moment(me, "second");
        call("magic/postmomentscomment", new JSONObject().put("token", ann[0]).put("shareid", second).put("data", "great"));
        HomeActivity home = homeOnTab(R.id.home_layout_discovery);
        click(home, R.id.discovery_publish_layout);
        Intent mine = next(home);
        assertEquals(me[1], mine.getStringExtra("uid"));
        OtherUserMomentsActivity list = start(OtherUserMomentsActivity.class, mine);
        RecyclerView moments = list.findViewById(R.id.others_moments_list);
        filled(moments, 2);
        // before is taken after the load, so the later check expects exactly one row fewer.
        int before = moments.getAdapter().getItemCount();
        click(row(moments, 0), R.id.moment_info_body);
        Intent open = next(list);
        assertEquals(second, open.getStringExtra("momentid"));

        MomentCommentDetailActivity detail = start(MomentCommentDetailActivity.class, open);
        TestBackend.settle(() -> "second".equals(text(detail, R.id.communication_info_desc)));
        ListView comments = detail.findViewById(R.id.communication_info_comments);
        filled(comments, 1);
        // Delete, shown for my own moment, removes it on the server and finishes the detail
        // screen.
        click(detail, R.id.communication_info_delete);
        TestBackend.settle(detail::isFinishing);
        assertFalse(backend.server.table("moments").has(second));

        // The list does not see the delete by itself; the detail's result code and intent are
        // delivered back as an activity result, which drops the row.
        shadowOf(list).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(before - 1, moments.getAdapter().getItemCount());
    }


    @Test
    public void pushedNotificationBadgesDiscoveryAndOpensInbox() throws Exception {
        login("me");
        HomeActivity home = homeOnTab(R.id.home_layout_discovery);
        // The broadcast makes home check for notifications: the badge shows 1 and the highest id
        // seen is saved as 1.
        home.sendBroadcast(new Intent("NOTIFICATION_BROADCAST_ACTION"));
        TextView badge = home.findViewById(R.id.discovery_newnotification_flag);
        TestBackend.settle(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        assertEquals(1, AppPreferences.getNotificationMaxid(backend.app));

        click(home, R.id.discovery_notification_detail_layout);
        // The badge is hidden by the click itself, before the inbox screen is built.
        assertEquals(View.GONE, badge.getVisibility());
        NotificationInfoActivity inbox = start(NotificationInfoActivity.class, next(home));
        // The first inbox row carries the backend's welcome message.
        View first = row((ListView) inbox.findViewById(R.id.notification_info_list), 0);
        assertEquals("Welcome! Try the sample wallpaper.",
                text(first, R.id.notification_info_msg));
    }

    @Test
    public void whoSetMyWorkIsBadgedAndListedWithTheirZone() throws Exception {
        String[] me = login("me");
        String[] ann = user("ann");
        String sea = work(me, "sea");
        // before anyone has set it, the empty first page still clears the loading hint
        WhoSettingFavoriteActivity none = start(WhoSettingFavoriteActivity.class, new Intent());
        TestBackend.settle(() -> none.findViewById(R.id.loading_hint_layout).getVisibility() == View.GONE);
        call("magic/setwallpaper", new JSONObject().put("token", ann[0]).put("shareid", sea));
        HomeActivity home = homeOnTab(R.id.home_layout_discovery);
        // The same broadcast also shows the newsetting flag once someone has set my work as
        // wallpaper.
        home.sendBroadcast(new Intent("NOTIFICATION_BROADCAST_ACTION"));
        View badge = home.findViewById(R.id.discovery_newsetting_flag);
        TestBackend.settle(() -> badge.getVisibility() == View.VISIBLE);

        click(home, R.id.discovery_setting_detail_layout);
        Intent who = next(home);
        assertEquals(0, who.getIntExtra("option_type", -1));
        WhoSettingFavoriteActivity a = start(WhoSettingFavoriteActivity.class, who);
        RecyclerView list = a.findViewById(R.id.setting_favorite_list);
        filled(list, 1);
        View first = row(list, 0);
        assertEquals("ann", text(first, R.id.favorite_detail_username));
        click(first, R.id.favorite_detail_items_layout);
        assertEquals(ann[1], next(a).getStringExtra("uid"));

        // a page of the list can be handed on in a parcel
        SettingFavoriteInfoResult page = new SettingFavoriteRequest(a, 0).getFavorites(0);
        // As with the buyer page, writing and rewinding checks that the parcel round trip keeps
        // the nick.
        Parcel parcel = Parcel.obtain();
        page.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("ann", SettingFavoriteInfoResult.CREATOR.createFromParcel(parcel).info.get(0).nick);
    }


    @Test
    public void meTabShowsMyCountsAndOpensMyZone() throws Exception {
        String[] me = login("me");
        String[] ann = user("ann");
        String sea = work(me, "sea");
        work(me, "sky");
        // ann reports the sea work with type 1, which the Me tab shows as one download.
        call("magic/reportwallpaper", new JSONObject().put("token", ann[0]).put("shareid", sea).put("type", 1));
        HomeActivity home = homeOnTab(R.id.home_layout_me);
        TestBackend.settle(() -> "2".equals(text(home, R.id.home_me_work_count)));
        assertEquals("1", text(home, R.id.home_me_download_count));
        assertEquals("me", text(home, R.id.home_me_username));
        click(home, R.id.home_me_layout_work);
        Intent zone = next(home);
        assertEquals(OnlineUserWorksActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals(me[1], zone.getStringExtra("uid"));
    }

    @Test
    public void myFavouriteWallpapersListWhatIFavourited() throws Exception {
        String[] me = login("me");
        String[] ann = user("ann");
        String sea = work(ann, "sea");
        work(ann, "sky");
        // Only sea is favourited, so the list must hold exactly one of ann's two works.
        call("magic/favorite", new JSONObject().put("token", me[0]).put("id", sea).put("type", 0));
        HomeActivity home = homeOnTab(R.id.home_layout_me);
        click(home, R.id.home_me_layout_favorite);
        Intent fav = next(home);
        assertEquals(3, fav.getIntExtra("online_wp_type", -1));
        UserFavoriteActivity a = start(UserFavoriteActivity.class, fav);
        RecyclerView list = a.findViewById(R.id.user_favorite_wallpaper_list);
        filled(list, 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("ann", text(row(list, 0), R.id.online_wp_username));
    }


    @Test
    public void loggedOutDiscoveryAndZoneFollowSendToLogin() throws Exception {
        String[] ann = user("ann");
        HomeActivity home = homeOnTab(R.id.home_layout_discovery);
        // Logged out, the counts show the unknown string and the friends entry starts the login
        // screen.
        assertEquals(home.getString(R.string.home_discovery_unknown), text(home, R.id.discovery_head_fans_count));
        click(home, R.id.discovery_head_friend_text);
        assertEquals(UserLoginActivity.class.getName(), next(home).getComponent().getClassName());

        OnlineUserWorksActivity a = start(OnlineUserWorksActivity.class, zone(ann, "ann"));
        TestBackend.settle(() -> "0".equals(text(a, R.id.others_work_count)));
        // Following while logged out starts the login screen and sends nothing, leaving the
        // follows table empty.
        click(a, R.id.others_follow_add);
        assertEquals(UserLoginActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals(0, backend.server.table("follows").size());
    }

    @Test
    public void ownZoneNameIsRenamedOnServerAndKept() throws Exception {
        String[] me = login("me");
        OnlineUserWorksActivity a = start(OnlineUserWorksActivity.class, zone(me, "me"));
        TestBackend.settle(() -> "0".equals(text(a, R.id.others_work_count)));
        // The edit icon opens a dialog; confirming stores the name in preferences, in the toolbar
        // title and in the server's magic_spacename.
        click(a, R.id.toolbar_edit_image);
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, R.id.dialog_userinfo_input, "My Garden");
        click(d, R.id.dialog_confirm);
        TestBackend.settle(() -> "My Garden".equals(AppPreferences.getUserZonename(backend.app)));
        assertEquals("My Garden", text(a, R.id.toolbar_title));
        assertEquals("My Garden", backend.server.table("users").getAsJsonObject(me[1]).get("magic_spacename").getAsString());
    }

    @Test
    public void othersMomentDetailHidesDeleteAndPraiseToggles() throws Exception {
        String[] me = login("me");
        String[] ann = user("ann");
        String id = moment(ann, "ann's day");
        // position 0 is passed as a list position, the way a caller opening the detail would send
        // it.
        Intent open = new Intent(backend.app, MomentCommentDetailActivity.class).putExtra("momentid", id).putExtra("position", 0);
        MomentCommentDetailActivity d = start(MomentCommentDetailActivity.class, open);
        TestBackend.settle(() -> "ann's day".equals(text(d, R.id.communication_info_desc)));
        // Delete stays GONE because the moment is ann's, not mine.
        assertEquals(View.GONE, d.findViewById(R.id.communication_info_delete).getVisibility());

        JsonObject m = backend.server.table("moments").getAsJsonObject(id);
        // Searching the decor view lets menuItem find the reply button anywhere in the screen.
        menuItem(d.getWindow().getDecorView(), 0);
        View praised = d.findViewById(R.id.communication_praise_list);
        TestBackend.settle(() -> praised.getVisibility() == View.VISIBLE);
        // One praise is recorded; a second praise tap removes it again.
        assertEquals(1, m.getAsJsonArray("praise").size());
        Thread.sleep(750); // the menu drops a tap within 700 ms of the last one (a real-time guard of the app's)
        menuItem(d.getWindow().getDecorView(), 0);
        TestBackend.settle(() -> m.getAsJsonArray("praise").size() == 0);
    }

    @Test
    public void zoneWorksLoadTheNextPageOnScroll() throws Exception {
        login("me");
        String[] ann = user("ann");
        // Thirteen works: the wait below needs at least 12 before scrolling and a 13th only after
        // it.
        for (int i = 0; i < 13; i++) work(ann, "w" + i);
        OnlineUserWorksActivity a = start(OnlineUserWorksActivity.class, zone(ann, "ann"));
        RecyclerView list = a.findViewById(R.id.others_works_list);
        filled(list, 12);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // A list only 300 pixels tall cannot show every row, so scrolling far past its content
        // reaches the footer.
        list.layout(0, 0, 480, 300);
        list.scrollBy(0, 100000); // to the footer: the next page is asked for 200 ms later
        // idleFor advances the main looper's clock by 200 ms, so the delayed page request runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // Row 12 holding a thumbnail view shows the 13th work was bound, not just counted.
        TestBackend.settle(() -> list.getAdapter().getItemCount() >= 13 && row(list, 12).findViewById(R.id.online_wp_thumnial) != null);
    }
}
