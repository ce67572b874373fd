/*
 * Discovery tab that shows the signed-in user's friend, follow and fans counts with badge markers
 * and sends taps to the related screens. On each resume while logged in, the counts are fetched on
 * the application's shared executor and handed to the handler, which updates the views. The
 * handler also compares the fans count with a saved value to decide the new-fans badge. Badges
 * come from two sources: restoreBadges reads the host HomeActivity when the view is built, and a
 * StateChangeListener registered on that host updates them later. Taps while logged out open the
 * login screen instead.
 */
package com.ralneza.waller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.HomeActivity;
import com.ralneza.waller.activity.NotificationInfoActivity;
import com.ralneza.waller.activity.OnlineUserListActivity;
import com.ralneza.waller.activity.OtherUserMomentsActivity;
import com.ralneza.waller.activity.UserCommunicationActivity;
import com.ralneza.waller.activity.UserLoginActivity;
import com.ralneza.waller.activity.WhoSettingFavoriteActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.OnlineUserInfo;
import com.ralneza.waller.database.CommentDao;
import com.ralneza.waller.database.NotificationDao;
import com.ralneza.waller.network.UserInfoRequest;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.utils.AppPreferences;

public class HomeDiscoveryFragment extends BaseFragment implements View.OnClickListener{

    /** 用户信息  **/
    private static final int MSG_USER_INFO = 1;

    /**
     * Message codes for the handler. Each one only shows a badge, and the notification code
     * carries its count in arg1.
     */
    private static final int  MSG_COMMENT_FLAG        = 0x100;
    private static final int  MSG_FAVORITE_FLAG       = 0x200;
    private static final int  MSG_NOTIFICATION_COUNT  = 0x300;

    private TextView friendText;

    private TextView followText;

    private TextView fansText;

    private FrameLayout fansLayout;

    private TextView friendCountText;

    private TextView followCountText;

    private TextView fansCountText;

    private RelativeLayout communicationLayout;

    private RelativeLayout publishLayout;

    private RelativeLayout settingDetailLayout;

    private RelativeLayout favoriteDetailLayout;

    private RelativeLayout notificationDetailLayout;

    private TextView settingDetailOption;

    private TextView favoriteDetailOption;

    private Button newFansFlag;

    private TextView newCommentFlag;

    private Button newSettingFlag;

    private Button newFavoriteFlag;

    private TextView newNotificationFlag;

    /**
     * True while the comment badge shows a count. It decides where the communication row leads,
     * and that tap clears it.
     */
    private boolean hasNewCommunication = false;

    /**
     * Starts empty and is replaced by each successful fetch delivered through MSG_USER_INFO.
     */
    private OnlineUserInfo userInfo = new OnlineUserInfo();

    /**
     * Built with no looper argument, so it is bound to the thread that constructs the fragment.
     * Messages sent from the executor worker are therefore handled there, where views can be
     * updated.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_USER_INFO: {
                    // userInfo is replaced here with the worker's result, so this is the freshly
                    // fetched fans count, not an older one.
                    userInfo = (OnlineUserInfo) msg.obj;
                    int lastfansnum = userInfo.fanscount;
                    friendCountText.setText(String.valueOf(userInfo.friendcount));
                    followCountText.setText(String.valueOf(userInfo.followercount));
                    fansCountText.setText(String.valueOf(userInfo.fanscount));
                    // Worked example: with 10 saved and 12 fetched, the badge shows and 12 is
                    // saved. The next fetch of 12 is not greater, so the badge is hidden again. A
                    // drop in fans also hides it.
                    if (lastfansnum > AppPreferences.getFansNums(activity))
                        newFansFlag.setVisibility(View.VISIBLE);
                    else
                        newFansFlag.setVisibility(View.GONE);
                    // Saving after the comparison means the badge reflects only growth since the
                    // previous successful fetch.
                    AppPreferences.setFansNums(activity, lastfansnum);
                } break;
                case MSG_COMMENT_FLAG: {

                    newSettingFlag.setVisibility(View.VISIBLE);
                } break;
                case MSG_FAVORITE_FLAG: {

                    newFavoriteFlag.setVisibility(View.VISIBLE);
                } break;
                case MSG_NOTIFICATION_COUNT: {

                    newNotificationFlag.setVisibility(View.VISIBLE);
                    // The badge text is the count passed in arg1 by the sender of this message.
                    newNotificationFlag.setText(String.valueOf(msg.arg1));
                } break;
                default:break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so layout params from a container are not
        // applied to its root.
        View rootView = inflater.inflate(R.layout.fragment_home_discovery, null);
        bindViews(rootView);
        // Listener registration and badge restore both use the views bound just above. They also
        // cast the host to HomeActivity, so this fragment must be hosted by that activity.
        initListeners();
        restoreBadges();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void bindViews(View rootView) {
        friendText = (TextView) rootView.findViewById(R.id.discovery_head_friend_text);
        followText = (TextView) rootView.findViewById(R.id.discovery_head_follow_text);
        fansText = (TextView) rootView.findViewById(R.id.discovery_head_fans_text);
        fansLayout = (FrameLayout) rootView.findViewById(R.id.discovery_head_fans_layout);
        friendCountText = (TextView) rootView.findViewById(R.id.discovery_head_friend_count);
        followCountText = (TextView) rootView.findViewById(R.id.discovery_head_follow_count);
        fansCountText = (TextView) rootView.findViewById(R.id.discovery_head_fans_count);
        communicationLayout = (RelativeLayout) rootView.findViewById(R.id.discovery_communication_layout);
        publishLayout = (RelativeLayout) rootView.findViewById(R.id.discovery_publish_layout);
        settingDetailLayout = (RelativeLayout) rootView.findViewById(R.id.discovery_setting_detail_layout);
        favoriteDetailLayout = (RelativeLayout) rootView.findViewById(R.id.discovery_favorite_detail_layout);
        notificationDetailLayout = (RelativeLayout) rootView.findViewById(R.id.discovery_notification_detail_layout);
        settingDetailOption = (TextView)rootView.findViewById(R.id.discovery_setting_detail_option);
        favoriteDetailOption = (TextView) rootView.findViewById(R.id.discovery_favorite_detail_option);
        newFansFlag = (Button) rootView.findViewById(R.id.discovery_newfans_flag);
        newCommentFlag = (TextView) rootView.findViewById(R.id.discovery_newcomment_flag);
        newSettingFlag = (Button) rootView.findViewById(R.id.discovery_newsetting_flag);
        newFavoriteFlag = (Button) rootView.findViewById(R.id.discovery_newfavorite_flag);
        newNotificationFlag = (TextView) rootView.findViewById(R.id.discovery_newnotification_flag);
    }

    /**
     * Sends taps on the eight clickable views to onClick and subscribes to host state changes that
     * arrive after the view exists.
     */
    private void initListeners() {
        friendText.setOnClickListener(this);
        followText.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        communicationLayout.setOnClickListener(this);
        publishLayout.setOnClickListener(this);
        settingDetailLayout.setOnClickListener(this);
        favoriteDetailLayout.setOnClickListener(this);
        notificationDetailLayout.setOnClickListener(this);
        ((HomeActivity)getActivity()).setStateChangeListener(new HomeActivity.StateChangeListener() {
            @Override
            public void newCommunicationInfo() {
                // Skips the update once the fragment is no longer attached to an activity.
                if(getActivity() != null) {
                    int count = CommentDao.getInstance(activity).countComments();
                    // A zero count returns early and leaves the badge as it was rather than hiding
                    // it.
                    if(count == 0)
                        return;
                    newCommentFlag.setVisibility(View.VISIBLE);
                    newCommentFlag.setText(String.valueOf(count));
                    // Makes the next tap on the communication row open the notification list
                    // instead of the communication screen.
                    hasNewCommunication = true;
                }
            }

            @Override
            public void whoSettingChange() {
                // Only shows the marker. It is hidden again when the setting detail row is tapped.
                newSettingFlag.setVisibility(View.VISIBLE);
            }

            @Override
            public void whoFavoriteChange() {
                newFavoriteFlag.setVisibility(View.VISIBLE);
            }

            @Override
            public void newNotificationChange() {
                if(getActivity() != null) {
                    // The badge shows the total read from the notification table at the time of
                    // the callback, not a count carried by the event.
                    int count = NotificationDao.getInstance(activity).countNotifications();
                    if(count == 0)
                        return;
                    newNotificationFlag.setVisibility(View.VISIBLE);
                    newNotificationFlag.setText(String.valueOf(count));
                }
            }
        });
    }

    /**
     * Re-applies badges that the host tracked while this view did not exist, such as after the
     * view is recreated. False flags and zero counts leave those views in their layout state.
     */
    private void restoreBadges() {
        if(((HomeActivity)getActivity()).isSettingChanged())
            newSettingFlag.setVisibility(View.VISIBLE);
        if(((HomeActivity)getActivity()).isFavoriteChanged())
            newFavoriteFlag.setVisibility(View.VISIBLE);
        int counts = ((HomeActivity) getActivity()).getNewNotificationCount();
        if(counts != 0) {
            newNotificationFlag.setVisibility(View.VISIBLE);
            newNotificationFlag.setText(String.valueOf(counts));
        }
        counts = ((HomeActivity) getActivity()).getNewCommunicationCount();
        if(counts != 0) {
            newCommentFlag.setVisibility(View.VISIBLE);
            newCommentFlag.setText(String.valueOf(counts));
            hasNewCommunication = true;
        }
    }

    private void loadUserInfo() {
        // Without a connection, a toast is shown and the counts keep their current text.
        if(!NetworkUtils.isAnyNetworkConnected(activity)) {
            showResToast(R.string.network_not_available);
            return;
        }
        // The request runs off the main thread. Only the handler touches views.
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                UserInfoRequest requester=new UserInfoRequest(activity);
                OnlineUserInfo info = requester.fetchUserInfo(AppPreferences.getUserToken(activity),"");
                // A null result sends nothing, so the screen keeps its previous numbers and badge.
                if(info != null) {
                    handler.obtainMessage(MSG_USER_INFO, info).sendToTarget();
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the counts refresh after returning from another screen or
        // after logging in.
        boolean hadLogin = AppPreferences.getLoginState(activity);
        if(hadLogin) {
            loadUserInfo();
        } else {
            // 提示这里还没加载
            friendCountText.setText(R.string.home_discovery_unknown);
            followCountText.setText(R.string.home_discovery_unknown);
            fansCountText.setText(R.string.home_discovery_unknown);
        }
    }

    @Override
    public void onClick(View v) {
        // While logged out, every tap takes the login branch no matter which view was tapped.
        boolean hadLogin = AppPreferences.getLoginState(activity);
        if(hadLogin) {
            switch (v.getId()) {
                case R.id.discovery_head_friend_text: {
                    Intent friendIntent = new Intent(activity, OnlineUserListActivity.class);
                    friendIntent.putExtra("friend_option", friendText.getText().toString());
                    // friend_type selects the list: 0 here, 1 for follow and 2 for fans. Each
                    // passes an empty friend_uid and uses the tapped label as friend_option.
                    friendIntent.putExtra("friend_type", 0);
                    friendIntent.putExtra("friend_uid", "");
                    activity.startActivity(friendIntent);
                }break;
                case R.id.discovery_head_follow_text: {
                    Intent followIntent = new Intent(activity, OnlineUserListActivity.class);
                    followIntent.putExtra("friend_option", followText.getText().toString());
                    followIntent.putExtra("friend_type", 1);
                    followIntent.putExtra("friend_uid", "");
                    activity.startActivity(followIntent);
                }break;
                case R.id.discovery_head_fans_layout: {
                    // The badge is hidden when the list opens. The saved fans count was already
                    // updated when the badge was shown.
                    newFansFlag.setVisibility(View.GONE);
                    Intent fansIntent = new Intent(activity, OnlineUserListActivity.class);
                    fansIntent.putExtra("friend_option", fansText.getText().toString());
                    fansIntent.putExtra("friend_type", 2);
                    fansIntent.putExtra("friend_uid", "");
                    activity.startActivity(fansIntent);
                }break;
                case R.id.discovery_communication_layout: {
                    Intent communicationIntent;
                    // With new comments, the row opens NotificationInfoActivity with from set to 3
                    // once. The flag is then cleared, so later taps open UserCommunicationActivity
                    // until a listener callback or restoreBadges sets it again.
                    if(hasNewCommunication) {
                        newCommentFlag.setVisibility(View.GONE);
                        communicationIntent = new Intent(activity, NotificationInfoActivity.class);
                        communicationIntent.putExtra("from", 3);
                        hasNewCommunication = false;
                    } else {
                        communicationIntent = new Intent(activity, UserCommunicationActivity.class);
                    }
                    activity.startActivity(communicationIntent);
                }break;
                case R.id.discovery_publish_layout: {
                    Intent publishIntent = new Intent(activity, OtherUserMomentsActivity.class);
                    // Opens the moments screen for the current user, passing id, nick, avatar and
                    // signature read from preferences.
                    publishIntent.putExtra("uid", AppPreferences.getUserId(activity));
                    publishIntent.putExtra("nick", AppPreferences.getUserNick(activity));
                    publishIntent.putExtra("avatar", AppPreferences.getAvatarUrl(activity));
                    publishIntent.putExtra("sign", AppPreferences.getUserSignature(activity));
                    activity.startActivity(publishIntent);
                }break;
                case R.id.discovery_setting_detail_layout: {
                    newSettingFlag.setVisibility(View.GONE);
                    Intent settingIntent = new Intent(activity, WhoSettingFavoriteActivity.class);
                    settingIntent.putExtra("option_text", settingDetailOption.getText().toString());
                    // Setting and favorite share WhoSettingFavoriteActivity and are told apart by
                    // option_type 0 and 1. The option text is the label shown on this screen.
                    settingIntent.putExtra("option_type", 0);
                    activity.startActivity(settingIntent);
                }break;
                case R.id.discovery_favorite_detail_layout: {
                    newFavoriteFlag.setVisibility(View.GONE);
                    Intent favoriteIntent = new Intent(activity, WhoSettingFavoriteActivity.class);
                    favoriteIntent.putExtra("option_text", favoriteDetailOption.getText().toString());
                    favoriteIntent.putExtra("option_type", 1);
                    activity.startActivity(favoriteIntent);
                }break;
                case R.id.discovery_notification_detail_layout: {
                    newNotificationFlag.setVisibility(View.GONE);
                    Intent notificationIntent = new Intent(activity, NotificationInfoActivity.class);
                    // The notification row passes from set to 0, while the communication row
                    // passes 3.
                    notificationIntent.putExtra("from", 0);
                    activity.startActivity(notificationIntent);
                }break;
                default:
                    break;
            }
        } else {
            //若未登录,直接跳转至登录界面
            Intent login=new Intent(activity, UserLoginActivity.class);
            // Started through the fragment rather than through the activity field.
            startActivity(login);
            Toast.makeText(activity, R.string.user_system_not_login, Toast.LENGTH_SHORT).show();
        }
    }
}
