package com.ralneza.waller.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.ralneza.waller.R;
import com.ralneza.waller.utils.ScreenUtils;

/**
 * 等待弹窗: a running horizontal progress bar while a background job works. It can't be
 * cancelled; the caller dismisses it when the job is done.
 */
public class WaitHorizontalDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		Dialog dialog = new Dialog(activity, R.style.my_dialog);
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_wait_horizontal, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		setCancelable(false);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (int) (ScreenUtils.getScreenSize(activity).x * 0.8);
		dialog.getWindow().setAttributes(params);
		return dialog;
	}
}
