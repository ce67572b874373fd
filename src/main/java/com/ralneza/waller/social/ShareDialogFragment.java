/*
 * Shows a full-width share sheet anchored to the bottom of the screen. It sends a ShareInfo's
 * title, text, link and image to WeChat, Moments, QQ, QZone or Weibo through the UMeng ShareAction
 * API, or passes it to ShareHelper.shareMore. newInstance packs the arguments into a Bundle and
 * onCreate unpacks them. onAttach keeps the Activity that serves as context throughout, and
 * onCreateDialog inflates the layout, wires the buttons to onClick and builds the UMImage that the
 * shares reuse. Each non-cancel click logs an event, starts the share, reports a platform code and
 * dismisses.
 */
package com.ralneza.waller.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.net.LogReporter;
import com.ralneza.waller.utils.EventTracker;
import com.ralneza.waller.view.BaseDialogFragment;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String KEY_SHARE_INFO = "key_shareinfo";
    public static final String KEY_FROM_APP = "key_from_app";
    public static final String KEY_IS_REQUEST = "key_is_request";
    public static final String KEY_IS_NETIMAGE = "key_is_netimage";//是否使用网络图片
    public static final String KEY_IS_EVENT_CATEGORY = "key_is_eventcategory";

    private Activity activity;

    private ShareInfo shareInfo;

    /**
     * Set on the first non-cancel click and cleared only in onDismiss, so rapid taps start at most
     * one share per showing.
     */
    private boolean handlingClick = false;

    private TextView cancelView;

    /**
     * Built once in onCreateDialog and attached to every platform share, so it must exist before
     * any click is handled.
     */
    private UMImage shareImage;

    private boolean fromApp = false;

    private boolean isRequest = true;

    private boolean isNetImage = false;

    private String eventCategory = "";

    /**
     * Stores every argument in the fragment's Bundle rather than in fields, so the values survive
     * the fragment being recreated and are read back in onCreate.
     */
    public static ShareDialogFragment newInstance(ShareInfo shareInfo, boolean fromApp, boolean isRequest, boolean isNetImage,String eventCategory) {
        ShareDialogFragment instance = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_SHARE_INFO, shareInfo);
        args.putBoolean(KEY_FROM_APP, fromApp);
        args.putBoolean(KEY_IS_REQUEST, isRequest);
        args.putBoolean(KEY_IS_NETIMAGE, isNetImage);
        args.putString(KEY_IS_EVENT_CATEGORY, eventCategory);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the Activity for the dialog, the inflater, ShareAction, toasts and the log report.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The ShareInfo comes back through its Parcelable form; a missing key yields null, and
        // later uses of shareInfo fields would then fail.
        shareInfo = args.getParcelable(KEY_SHARE_INFO);
        isRequest = args.getBoolean(KEY_IS_REQUEST);
        fromApp = args.getBoolean(KEY_FROM_APP);
        isNetImage = args.getBoolean(KEY_IS_NETIMAGE);
        eventCategory = args.getString(KEY_IS_EVENT_CATEGORY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // TransparentDialog supplies the window background, and the code below stretches the
        // window to full width and pins it to the bottom.
        Dialog dialog = new Dialog(activity, R.style.TransparentDialog);
        if(activity != null) {
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_fragment_share, null);
            dialog.setContentView(view);

            View wechatTv = view.findViewById(R.id.tv_share_wechat);
            View momentTv = view.findViewById(R.id.tv_share_moments);
            View qqTv = view.findViewById(R.id.tv_share_qq);
            View qqzoneTv = view.findViewById(R.id.tv_share_qqzone);
            View sinaTv = view.findViewById(R.id.tv_share_sina);
            View moreTv = view.findViewById(R.id.tv_share_more);
            cancelView = (TextView) view.findViewById(R.id.tv_cancel_share);

            wechatTv.setOnClickListener(this);
            momentTv.setOnClickListener(this);
            qqTv.setOnClickListener(this);
            qqzoneTv.setOnClickListener(this);
            sinaTv.setOnClickListener(this);
            moreTv.setOnClickListener(this);
            cancelView.setOnClickListener(this);

            android.view.WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
            windowParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(windowParams);
            dialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);
            // With isNetImage set, shareInfo.image is handed to UMImage as is. Otherwise it is
            // read as a local file path and decoded to a Bitmap, and BitmapFactory.decodeFile
            // gives null when the file cannot be decoded.
            if (isNetImage){
                shareImage = new UMImage(activity, shareInfo.image);
            } else {
                shareImage = new UMImage(activity, BitmapFactory.decodeFile(shareInfo.image));
            }
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Cancel only closes the sheet: it skips the handlingClick guard, event logging and the
        // report below.
        if (v == cancelView) {
            if (!isDetached()) {
                dismiss();
            }
            return;
        }
        if (handlingClick) {
            return;
        }
        handlingClick = true;

        // Each platform button sets its own code, for example Moments gives "1" and More gives
        // "6". An unmatched id keeps the empty string, which is still reported.
        String shareClickValue = "";
        switch (v.getId()) {
            case R.id.tv_share_wechat:
                EventTracker.logClick(eventCategory, "Wechat");
                shareTo(SHARE_MEDIA.WEIXIN);
                shareClickValue = String.valueOf(2);
                break;
            case R.id.tv_share_moments:
                EventTracker.logClick(eventCategory, "Moments");
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                shareClickValue = String.valueOf(1);
                break;
            case R.id.tv_share_qq:
                EventTracker.logClick(eventCategory, "QQ");
                shareTo(SHARE_MEDIA.QQ);
                shareClickValue = String.valueOf(3);
                break;
            case R.id.tv_share_qqzone:
                EventTracker.logClick(eventCategory, "QQZone");
                shareTo(SHARE_MEDIA.QZONE);
                shareClickValue = String.valueOf(4);
                break;
            case R.id.tv_share_sina:
                EventTracker.logClick(eventCategory, "Weibo");
                // Weibo gets no title or target URL. The link is appended to the text with no
                // separator, unless the text already ends with it.
                new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA).setCallback(shareListener)
                        .withText(shareInfo.text.endsWith(shareInfo.url) ? shareInfo.text : shareInfo.text+shareInfo.url)
                        .withMedia(shareImage).share();
                shareClickValue = String.valueOf(5);
                break;
            case R.id.tv_share_more:
                EventTracker.logClick(eventCategory, "More");
                // More does not use ShareAction or shareListener, so no success or failure toast
                // follows it.
                ShareHelper.shareMore(activity, shareInfo);
                shareClickValue = String.valueOf(6);
                break;
            default:
                break;
        }
        // Runs for every non-cancel click, including an unmatched id, with the same event type and
        // the code chosen above.
        LogReporter.getInstance(activity).report(activity, 6, shareClickValue);
        // Dismissing triggers onDismiss, which clears handlingClick for the next time the sheet is
        // shown.
        dismiss();
    }

    /**
     * Receives the outcome of every ShareAction started here and shows a short toast naming the
     * platform. A cancelled share shows nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(activity, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(activity, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Resetting here instead of in onClick keeps the guard active for the whole showing, even
        // after the share has started.
        handlingClick = false;
    }

    /**
     * Used by every platform except Weibo and More: it sends the title, text, target URL and the
     * prepared image, and reports back through shareListener.
     */
    private void shareTo(SHARE_MEDIA share_media) {
        ShareAction shareAction = new ShareAction(activity).setPlatform(share_media)
                .setCallback(shareListener)
                .withTitle(shareInfo.title)
                .withText(shareInfo.text)
                .withTargetUrl(shareInfo.url)
                .withMedia(shareImage);
        shareAction.share();
    }
}
