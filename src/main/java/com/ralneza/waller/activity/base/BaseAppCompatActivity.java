/*
 * Wraps each subclass layout in a FrameLayout and, when the finger effect settings allow it,
 * stacks a ParticleView over the layout that sees every touch. onCreate runs in a fixed order: it
 * sets the local effect flag, builds the content, calls the subclass hooks initViews, initData,
 * initListeners and onViewsReady, then starts the push agent. onResume and messageHandler share
 * particleVisible, particleAdded and particleView to add, show, hide or remove the overlay as the
 * settings change, and the lifecycle callbacks pass resume, pause and release on to it. It also
 * provides toasts, analytics helpers, a toolbar with an up arrow, and a rationale dialog for
 * permission requests.
 */
package com.ralneza.waller.activity.base;

import permissions.dispatcher.PermissionRequest;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.ralneza.waller.R;
import com.ralneza.waller.application.MagicApplication;
import com.myshare.finger.view.FingerEffectHelper;
import com.myshare.finger.view.ParticleView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public abstract class BaseAppCompatActivity extends AppCompatActivity {
    /**
     * Message codes understood by messageHandler; the visibility message carries a Boolean in obj.
     */
    private static final int MSG_SET_PARTICLE_VISIBLE = 0x1000;
    private static final int MSG_RESTART_PARTICLE = 0x1001;
    /**
     * The overlay state last decided from the settings, compared with the current settings to
     * detect a change; setContentLayout sets it first.
     */
    private boolean particleVisible = true;
    /**
     * True while particleView is a child of contentContainer, so turning the effect back on reuses
     * that view instead of inflating a second one.
     */
    private boolean particleAdded = false;
    protected ParticleView particleView;
    protected Toolbar toolbar;
    private TextView titleView;
    /**
     * Set only by setContentLayout; while it is null, resetParticles and updateParticleVisibility
     * log and do nothing.
     */
    private FrameLayout contentContainer;
    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();

    protected abstract void onViewsReady();
    /**
     * Decides whether onResume detaches and releases the overlay when the effect is turned off.
     */
    private boolean particleRemovable = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentLayout, which reads the effect settings to decide whether to add
        // the overlay.
        this.initFingerEffect();
        // Must come before initViews, because subclasses look up their views in the content this
        // sets.
        setContentLayout(getLayoutId());
        initViews();
        initData();
        initListeners();
        onViewsReady();
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
    }

    private void initFingerEffect() {
        FingerEffectHelper.setLocalEffect(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        boolean addEnable = FingerEffectHelper.isAddEnabled(this, true);
        boolean enable = FingerEffectHelper.isEnabled(this, false);
        // The overlay is wanted if either setting is on.
        boolean showEffect = addEnable || enable;

        // Acts only on a change; for example, if the overlay was shown at creation and the setting
        // was turned off while away, showEffect is false here and the view is released, removed
        // and dropped.
        if (particleVisible != showEffect) {
            if (showEffect) {
                if (!particleAdded) {
                    // A new view is inflated because an earlier off switch removed and nulled the
                    // old one.
                    particleView = (ParticleView) getLayoutInflater().inflate(
                            R.layout.easy3d_particle_view, null);
                    contentContainer.addView(particleView);
                    particleAdded = true;
                    // Requests a redraw of the container from the UI thread so the added overlay
                    // appears.
                    contentContainer.postInvalidate();
                } else {
                    particleView.setVisibility(View.VISIBLE);
                }
            } else {
                // Here the off case removes the view entirely, while messageHandler only hides it.
                if (particleRemovable) {
                    if (particleView != null) {
                        particleView.release();
                        contentContainer.removeView(particleView);
                        particleAdded = false;
                        particleView = null;
                    }
                }
            }
            particleVisible = showEffect;
        }
        // Resumes whichever overlay exists after the change, matching the onPause call below.
        if (particleView != null) {
            particleView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (particleView != null) {
            particleView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The overlay is released but stays attached to the container as the activity goes away.
        if (particleView != null) {
            particleView.release();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The overlay gets each touch first; its return value is ignored, so the touch still
        // reaches the normal view tree.
        if (particleView != null) {
            particleView.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void showToast(int resource) {
        Toast.makeText(this, resource, Toast.LENGTH_SHORT).show();
    }

    protected void showToastText(String text){
        Toast.makeText(this,text,Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The up arrow set by initToolbar arrives as home and closes the activity.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void trackEvent(String category, String action, String label) {
        // Sends a Google Analytics event hit through the application's shared tracker; trackShow
        // and trackClick fix the action to "Show" or "Click".
        MagicApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).setLabel(label).build());
    }

    public void trackShow(String category, String label) {
        trackEvent(category, "Show", label);
    }

    public void trackClick(String category, String label) {
        trackEvent(category, "Click", label);
    }

    public void trackScreen(String screen) {
        // The screen name is set on the shared tracker, so it also applies to hits sent after this
        // one.
        MagicApplication.getTracker().setScreenName(screen);
        MagicApplication.getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Looks up the toolbar and its title view in the subclass layout; nothing changes if the
     * layout has no toolbar. The action bar title is emptied so that only the custom TextView
     * shows the title.
     */
    protected void initToolbar(String t) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setHomeAsUpIndicator(R.drawable.actionbar_return);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
            titleView.setText(t);
        }
    }

    /**
     * The dialog cannot be dismissed without a choice: Allow calls proceed on the
     * PermissionsDispatcher request and Deny calls cancel.
     */
    public void showPermissionDialog(int rationaleId, final PermissionRequest callback) {
        new AlertDialog.Builder(this).setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.proceed();
            }
        }).setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.cancel();
            }
        }).setCancelable(false).setMessage(rationaleId).show();
    }

    /**
     * Uses titleView found by initToolbar, so initToolbar must run first.
     */
    protected void setToolbarTitle(int resId) {
        titleView.setText(resId);
    }

    protected void setToolbarTitle(String s) {
        titleView.setText(s);
    }

    /**
     * 把布局放进一个FrameLayout，特效开启时在其上叠加粒子视图
     */
    public void setContentLayout(int layoutResID) {
        // The subclass layout is added first and the particle view after it, so the particles draw
        // on top.
        FrameLayout container = new FrameLayout(this);
        View childView = getLayoutInflater().inflate(layoutResID, null);
        container.addView(childView);
        boolean addEnable = FingerEffectHelper.isAddEnabled(this, true);
        boolean condition = FingerEffectHelper.isEnabled(this, false)
                || addEnable;
        // Records the decision so that onResume and messageHandler can detect a later change of
        // setting.
        particleVisible = condition;
        if (condition) {
            particleView = (ParticleView) getLayoutInflater().inflate(
                    R.layout.easy3d_particle_view, null);
            container.addView(particleView);
            particleAdded = true;
        }
        contentContainer = container;
        setContentView(contentContainer);
    }

    /**
     * Posts the restart to messageHandler instead of restarting the view directly.
     */
    protected void resetParticles() {
        if (contentContainer == null) {
            Log.e("Fingure", " ******** disable fingure!");
            return;
        }
        messageHandler.sendMessage(messageHandler
                .obtainMessage(MSG_RESTART_PARTICLE));
    }

    protected void updateParticleVisibility() {
        if (contentContainer == null) {
            Log.e("Fingure", " ******** disable fingure!");
            return;
        }

        // Reads the same two settings as onResume and posts the result as a Boolean, which
        // messageHandler applies.
        boolean addEnable = FingerEffectHelper.isAddEnabled(this, true);
        boolean enable = FingerEffectHelper.isEnabled(this, false);
        boolean visible = enable || addEnable;
        messageHandler.sendMessage(messageHandler.obtainMessage(
                MSG_SET_PARTICLE_VISIBLE, visible));
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that creates the activity,
     * so the messages are handled on the UI thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_PARTICLE_VISIBLE:
                    // Unboxes the Boolean posted by updateParticleVisibility.
                    boolean newParticleVisible = (Boolean) msg.obj;
                    if (particleVisible != newParticleVisible) {
                        if (newParticleVisible) {
                            if (!particleAdded) {
                                particleView = (ParticleView) getLayoutInflater()
                                        .inflate(R.layout.easy3d_particle_view,
                                                null);
                                contentContainer.addView(particleView);
                                particleAdded = true;
                                // Resumed here because the activity's onResume has already run
                                // when the view is added this way.
                                particleView.onResume();
                                contentContainer.postInvalidate();
                            } else {
                                particleView.setVisibility(View.VISIBLE);
                            }
                        } else if (particleView != null) {
                            // Hiding keeps particleAdded true, so the next on switch only sets
                            // VISIBLE again.
                            particleView.setVisibility(View.INVISIBLE);
                        }
                        particleVisible = newParticleVisible;
                    }
                    break;
                case MSG_RESTART_PARTICLE:
                    if (particleView != null) {
                        particleView.restart();
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
