/*
 * Shows a list of notifications or moment comments from local storage, chosen by the integer
 * "from" intent extra. With from 1 it asks the server for notifications above the stored maximum
 * id on the shared executor. The handler then stores each one in the notification table on the
 * main thread, shows the table and saves the new maximum id. With from 0 the notification table is
 * reloaded on every resume, and with from 3 the comment table is shown instead. In both cases the
 * matching table is cleared when the activity is destroyed.
 */
package com.ralneza.waller.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter.MomentCommentAdapter;
import com.ralneza.waller.adapter.NotificationAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.MomentCommentInfo;
import com.ralneza.waller.bean.NotificationInfo;
import com.ralneza.waller.bean.NotificationInfoResult;
import com.ralneza.waller.database.CommentDao;
import com.ralneza.waller.database.NotificationDao;
import com.ralneza.waller.net.NotificationRequest;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.NetworkUtils;

import java.util.ArrayList;

public class NotificationInfoActivity extends BaseAppCompatActivity {
    private static final int MSG_NOTIFICATIONS_LOADED = 1;
    /**
     * Written by the worker thread before it posts MSG_NOTIFICATIONS_LOADED and read only by the
     * handler afterwards; null when the request returned no info list.
     */
    ArrayList<NotificationInfo> notifications;
    private ListView listView;
    /**
     * 0 shows stored notifications, 1 fetches and then shows them, and 3 shows stored comments;
     * any other value loads nothing.
     */
    private int from;
    /**
     * Holds the highest notification id known so far, read from preferences and sent as the
     * request parameter, not a user's id.
     */
    private int userId;
    private boolean destroyed;
    /**
     * Created without a looper argument, so it runs on the thread that built the activity and may
     * touch the list view and database there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A worker can still post after onDestroy has cleared the queue, so this flag stops
            // the list view and tables being used once the activity is gone.
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case MSG_NOTIFICATIONS_LOADED:
                    if (notifications!= null) {
                        for (NotificationInfo info : notifications) {
                            NotificationDao.getInstance(NotificationInfoActivity.this).insertNotification(info);
                        }
                        loadLocalNotifications();
                        userId = findMaxId(notifications);
                        AppPreferences.setNotificationMaxid(NotificationInfoActivity.this, userId);
                        // Switching to 0 makes later resumes reload from the table and makes
                        // onDestroy clear the notification table.
                        from = 0;
                    } else{
                        loadLocalNotifications();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_info;
    }

    @Override
    protected void initViews() {
        from = getIntent().getIntExtra("from", 0);
    }

    @Override
    protected void initData() {

        if (from == 3) {
            initToolbar("");
        } else {
            initToolbar(getString(R.string.title_activity_nitification));
        }

        listView = (ListView) findViewById(R.id.notification_info_list);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onViewsReady() {
        if (from == 1) {
            userId = AppPreferences.getNotificationMaxid(this);
            execute2();
        }
    }

    private void execute2(){
        if(NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    NotificationInfoResult result = new NotificationRequest(NotificationInfoActivity.this).getNotifications(userId);
                    // On a null result nothing is posted, and since onResume loads nothing for
                    // from 1 the list stays empty.
                    if (result != null) {
                        notifications = result.info;
                        handler.sendEmptyMessage(MSG_NOTIFICATIONS_LOADED);
                    }
                }
            });
        }else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Returns the largest id in the list, for example ids 7, 12, 9 give 12.
     */
    private int findMaxId(ArrayList<NotificationInfo> notifications) {
        // nothing new arrived: keep the stored maximum id
        if (notifications.isEmpty()) {
            return userId;
        }
        // Seeding with the first element's id keeps the result correct even when every id is
        // negative.
        int id = notifications.get(0).getId();
        for (NotificationInfo info : notifications) {
            id = info.getId()>=id?info.getId():id;
        }
        return id;
    }


    private void loadLocalNotifications() {
        ArrayList<NotificationInfo> notifications = NotificationDao.getInstance(this).getNotifications();
        NotificationAdapter adapter = new NotificationAdapter(this, notifications);
        listView.setAdapter(adapter);
    }

    private void loadLocalComments() {
        ArrayList<MomentCommentInfo> comments = CommentDao.getInstance(this).getComments();
        MomentCommentAdapter adapter = new MomentCommentAdapter(this, comments);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (from == 0) {
            loadLocalNotifications();
        } else if (from == 3) {
            loadLocalComments();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Drops queued load messages so handleMessage does not run against a finished activity.
        handler.removeCallbacksAndMessages(null);
        // Uses the possibly updated from, so a completed fetch under from 1 also clears
        // notifications here.
        if (from == 0) {
            NotificationDao.getInstance(this).clearNotifications();
        }else if (from == 3) {
            CommentDao.getInstance(this).clearComments();
        }
    }
}
