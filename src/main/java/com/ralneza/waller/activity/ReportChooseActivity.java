package com.ralneza.waller.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.ReportInfo;
import com.ralneza.waller.net.ReportRequest;
import com.ralneza.waller.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * 举报壁纸：选择举报原因，可填写补充说明，提交到服务端
 */
public class ReportChooseActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private static final int MSG_REPORT_RESULT = 1;

    private String shareId;
    private ArrayList<ReportInfo> reasons = new ArrayList<>();
    private ListView reasonList;
    private EditText reportText;
    private Button submitButton;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REPORT_RESULT:
                    // arg1 0 means the report was accepted; otherwise the server message is shown.
                    if (msg.arg1 == 0) {
                        showToast(R.string.report_success);
                        finish();
                    } else if (msg.obj != null) {
                        showToastText(msg.obj.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_choose;
    }

    @Override
    protected void initViews() {
        shareId = getIntent().getStringExtra("shareid");
        // The reason's position plus one is its report id.
        String[] names = getResources().getStringArray(R.array.report_reasons);
        for (int i = 0; i < names.length; i++) {
            ReportInfo info = new ReportInfo();
            info.reportid = i + 1;
            info.info = names[i];
            reasons.add(info);
        }
    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.title_activity_report));
        reasonList = (ListView) findViewById(R.id.report_reason_list);
        reportText = (EditText) findViewById(R.id.report_text);
        submitButton = (Button) findViewById(R.id.report_submit);
    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onViewsReady() {
        ArrayList<String> names = new ArrayList<>();
        for (ReportInfo info : reasons) {
            names.add(info.info);
        }
        reasonList.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_single_choice, names));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.report_submit) {
            int position = reasonList.getCheckedItemPosition();
            if (position == ListView.INVALID_POSITION) {
                showToast(R.string.report_choose_reason);
                return;
            }
            if (!NetworkUtils.isAnyNetworkConnected(this)) {
                showToast(R.string.network_not_available);
                return;
            }
            final int reportId = reasons.get(position).reportid;
            final String text = reportText.getText().toString();
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    new ReportRequest(ReportChooseActivity.this, handler, MSG_REPORT_RESULT)
                            .reportShare(shareId, reportId, text);
                }
            });
        }
    }
}
