/*
 * A label picker dialog. Constructing it inflates the layout, sizes the window to full width and
 * 65% of the screen height, and starts loading labels at once. The load clears two stored label
 * preferences, fetches the list on the application's executor when a network is connected, and
 * hands the result to the handler. The handler then fills the ListView with a WpLabelAdapter.
 * Callers attach done and cancel actions through the two setters.
 */
package com.ralneza.waller.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.adapter.WpLabelAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.WpLabelResult;
import com.ralneza.waller.request.wallpaper.WallpaperLabelClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * 筛选标签
 */
public class LabelDialog extends Dialog {
    private ListView labelList;
    private TextView cancelView;
    private TextView doneView;
    private Context context;
    /**
     * Written on the executor thread and read in handleMessage. The message is sent only after the
     * write, so the handler sees the fetched list.
     */
    private ArrayList<WpLabelResult> labels;

    //=========================================load labels============================================//
    private static final int MSG_LOAD_LABELS = 1;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates the dialog, so the
     * dialog must be built on a thread with a Looper. The adapter is then set on that same thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_LABELS:
                    // A new adapter is built for each load message from the current labels list.
                    WpLabelAdapter adapter = new WpLabelAdapter(context, labels);
                    labelList.setAdapter(adapter);
                    break;
            }
        }
    };

    public LabelDialog(Context context) {
        this(context, R.style.my_dialog);
    }

    /**
     * Labels start loading here, before show(), so a fetch may finish while the dialog is still
     * hidden; the list is filled either way.
     */
    public LabelDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        View v = View.inflate(context, getLayoutId(), null);
        initViews(v);
        loadLabels();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private int getLayoutId() {
        return R.layout.layout_label_dialog;
    }

    /**
     * The text is set unconditionally, replacing the layout's label even when null.
     */
    public void setDoneButton(String secIns, View.OnClickListener listener) {
        doneView.setText(secIns);
        doneView.setOnClickListener(listener);
    }

    public void setCancelButton(String triIns, View.OnClickListener listener) {
        cancelView.setText(triIns);
        cancelView.setOnClickListener(listener);
    }

    private void initViews(View v) {
        cancelView = (TextView) v.findViewById(R.id.dialog_cancel);
        doneView = (TextView) v.findViewById(R.id.dialog_done);
        labelList = (ListView) v.findViewById(R.id.label_infos);
        setContentView(v);
        WindowManager.LayoutParams params = getWindow().getAttributes();

        // The height is 65% of the screen height (1920 gives 1248), and the width is the full
        // screen width.
        params.width = (int) (ScreenUtils.getScreenSize(context).x * 1.0);
        params.height = (int) (ScreenUtils.getScreenSize(context).y * 0.65);
        getWindow().setAttributes(params);
    }

    private void loadLabels() {
        //每次重新加载标签时，之前的标签id清除
        AppPreferences.setCategoryLabel(context,"");
        AppPreferences.setAgeLabel(context,"");

        if (NetworkUtils.isAnyNetworkConnected(context)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    WallpaperLabelClient client = new WallpaperLabelClient(context);
                    labels = client.fetchLabels();
                    // A null result sends nothing, so the list stays empty and the user is not
                    // told.
                    if (labels != null) {
                        handler.sendEmptyMessage(MSG_LOAD_LABELS);
                    }
                }
            });
        } else {
            // Offline, only a toast is shown; the preferences were already cleared above and the
            // list stays empty.
            Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }
}
