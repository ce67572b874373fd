/*
 * Screen with an email field and a send button whose handler turns a result message into a login
 * outcome. On MSG_SEND_RESULT, an arg1 of zero records the logged-in state in preferences and
 * closes the screen, and any other value shows msg.obj as a toast.
 */
package com.ralneza.waller.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.utils.AppPreferences;

public class UserEmailHelpActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private final static int MSG_SEND_RESULT = 1;

    private EditText emailInput;
    private Button sendButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_email_help;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.email_help_title));
        emailInput = (EditText) findViewById(R.id.email_address);
        sendButton = (Button) findViewById(R.id.email_send);
    }

    @Override
    protected void initListeners() {
        // sendButton is assigned in initData, so this must run after initData or
        // setOnClickListener is called on null.
        sendButton.setOnClickListener(this);
    }

    @Override
    protected void onViewsReady() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.email_send:
                String email = emailInput.getText().toString();
                break;
            default:
                break;
        }
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler is created with the activity, so handleMessage runs on that thread and
            // may touch the UI.
            switch ((msg.what)) {
                case MSG_SEND_RESULT:
                    if (msg.arg1 == 0) { // Login success
                        AppPreferences.setLoginState(UserEmailHelpActivity.this, true); // set login state
                        UserEmailHelpActivity.this.finish();
                    } else { //Login fail
                        // On failure msg.obj must be non-null, because its text becomes the toast.
                        Toast.makeText(UserEmailHelpActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
