// Stand-in for the Umeng feedback screen: a plain screen that keeps the typed messages on the device.
package com.umeng.fb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ConversationActivity extends Activity {

    private SharedPreferences prefs;
    private TextView history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("umeng_fb", MODE_PRIVATE);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        ScrollView scroll = new ScrollView(this);
        history = new TextView(this);
        history.setText(prefs.getString("conversation", ""));
        scroll.addView(history);
        root.addView(scroll, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        final EditText input = new EditText(this);
        root.addView(input, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                String all = prefs.getString("conversation", "");
                all = all.isEmpty() ? text : all + "\n" + text;
                prefs.edit().putString("conversation", all).apply();
                history.setText(all);
                input.setText("");
            }
        });
        root.addView(send);
        setContentView(root);
    }
}
