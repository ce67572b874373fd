/*
 * Shows a success dialog that can't be cancelled; its only button dismisses it and then calls
 * onShowIconDialog on the host activity, which was stored as the listener when the fragment
 * attached.
 */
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
 * 注册成功提示. Its button asks the hosting activity, which must implement
 * OnRegisterSuccessListener, to open the avatar dialog.
 */
public class RegisterSuccessDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Null until onAttach runs; onClick checks for this before using it.
	 */
	private OnRegisterSuccessListener listener;

	public static interface OnRegisterSuccessListener {
		public void onShowIconDialog();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnRegisterSuccessListener, or this cast throws
		// ClassCastException on attach.
		this.listener = (OnRegisterSuccessListener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		Dialog dialog = new Dialog(activity, R.style.my_dialog);
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_register_success, null);
		view.findViewById(R.id.register_success_button).setOnClickListener(this);
		dialog.setContentView(view);
		// The registration goes on only through the button.
		setCancelable(false);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The width is 80% of the x size that ScreenUtils reports, so 1080 gives 864; it is set on
		// the window after setContentView.
		params.width = (int) (ScreenUtils.getScreenSize(activity).x * 0.8);
		dialog.getWindow().setAttributes(params);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (listener != null) {
			listener.onShowIconDialog();
		}
	}
}
