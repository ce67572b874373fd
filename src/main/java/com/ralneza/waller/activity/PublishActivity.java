package com.ralneza.waller.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.adapter.PublishImageAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.net.SendMomentsRequest;
import com.ralneza.waller.net.ShareUploader;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DisplayUtils;
import com.ralneza.waller.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * 发布动态：文字加图片
 * publish_type 0 posts local images (uploaded first), 1 posts own works (image URLs with their share
 * ids in shareid_list). Picking more images comes back here through onNewIntent, and the preview
 * returns its shortened lists through request 256.
 */
public class PublishActivity extends BaseAppCompatActivity {

    public static final String SELECT_RESULT = "select_result";
    private static final int REQUEST_PREVIEW = 256;
    private static final int MAX_SELECT_COUNT = 9;

    private static final int MSG_SEND_RESULT = 1;
    private static final int MSG_UPLOAD_FAILED = 2;

    private int publishType;
    private ArrayList<String> paths = new ArrayList<>();
    private ArrayList<String> shareIds = new ArrayList<>();
    private EditText contentInput;
    private GridView imageGrid;
    private PublishImageAdapter adapter;
    private ProgressDialog progressDialog;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SEND_RESULT:
                    progressDialog.dismiss();
                    if (msg.arg1 == 0) {
                        showToast(R.string.publish_success);
                        // The moments list reloads its first page in onNewIntent.
                        Intent intent = new Intent(PublishActivity.this, UserCommunicationActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast(R.string.publish_failed);
                    }
                    break;
                case MSG_UPLOAD_FAILED:
                    progressDialog.dismiss();
                    showToast(R.string.hint_upload_failed);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish;
    }

    @Override
    protected void initViews() {
        publishType = getIntent().getIntExtra("publish_type", 0);
        setSelection(getIntent().getStringArrayListExtra(SELECT_RESULT),
                getIntent().getStringArrayListExtra("shareid_list"));
    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.title_activity_publish));
        contentInput = (EditText) findViewById(R.id.publish_content);
        imageGrid = (GridView) findViewById(R.id.publish_images);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.publish_sending));
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onViewsReady() {
        // Four columns inside 12 dp side margins with 4 dp gaps.
        int width = DisplayUtils.getScreenSize(this).x;
        int size = (width - DisplayUtils.dpToPx(getResources(), 12) * 2
                - DisplayUtils.dpToPx(getResources(), 4) * 3) / 4;
        adapter = new PublishImageAdapter(this, paths, shareIds, size, publishType);
        imageGrid.setAdapter(adapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        publishType = intent.getIntExtra("publish_type", publishType);
        setSelection(intent.getStringArrayListExtra(SELECT_RESULT),
                intent.getStringArrayListExtra("shareid_list"));
        onViewsReady();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter drops the add cell when it opens a picker; it comes back if nothing changed.
        if (adapter != null && !paths.contains("") && paths.size() < MAX_SELECT_COUNT) {
            paths.add("");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK && data != null) {
            setSelection(data.getStringArrayListExtra(SELECT_RESULT),
                    data.getStringArrayListExtra("shareid_list"));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the shared lists in place (the adapter holds them) and appends the "" add cell while
     * fewer than nine images are chosen.
     */
    private void setSelection(ArrayList<String> selected, ArrayList<String> ids) {
        paths.clear();
        if (selected != null) {
            paths.addAll(selected);
        }
        while (paths.remove("")) {
        }
        if (paths.size() < MAX_SELECT_COUNT) {
            paths.add("");
        }
        shareIds.clear();
        if (ids != null) {
            shareIds.addAll(ids);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        MenuItem item = menu.findItem(R.id.right_top_menu);
        item.setActionView(R.layout.toolbar_menu_view);
        View view = item.getActionView();
        if (view != null) {
            TextView option = (TextView) view.findViewById(R.id.toolbar_option);
            option.setCompoundDrawables(null, null, null, null);
            option.setText(R.string.publish_send);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    publish();
                }
            });
        }
        return true;
    }

    private void publish() {
        final String content = contentInput.getText().toString().trim();
        final ArrayList<String> images = new ArrayList<>(paths);
        while (images.remove("")) {
        }
        if (content.isEmpty() && images.isEmpty()) {
            showToast(R.string.publish_empty);
            return;
        }
        if (!NetworkUtils.isAnyNetworkConnected(this)) {
            showToast(R.string.network_not_available);
            return;
        }
        progressDialog.show();
        final ArrayList<String> ids = new ArrayList<>(shareIds);
        final int type = publishType;
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                SendMomentsRequest request = new SendMomentsRequest(PublishActivity.this, handler, MSG_SEND_RESULT);
                if (type == 1) {
                    request.postMoments(content, images, ids, SendMomentsRequest.TYPE_WITH_ID);
                } else {
                    ArrayList<String> uploaded = images;
                    if (!images.isEmpty()) {
                        uploaded = new ShareUploader(PublishActivity.this).uploadFileList(
                                AppPreferences.getUserToken(PublishActivity.this), images, null);
                    }
                    if (uploaded == null) {
                        handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                    } else {
                        request.postMoments(content, uploaded, null, SendMomentsRequest.TYPE_PLAIN);
                    }
                }
            }
        });
    }
}
