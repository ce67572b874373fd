/*
 * Shows a full-width dialog at the bottom of the screen offering camera, gallery or cancel for
 * picking a user icon, with a window animation. Camera and gallery taps are passed to an optional
 * UserIconListener; cancel instead calls back into the host activity when the user is not logged
 * in. Every option closes the dialog.
 */
package com.ralneza.waller.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ralneza.waller.R;
import com.ralneza.waller.utils.AppPreferences;

public class CreateUserIconDialog extends DialogFragment implements
		View.OnClickListener {

	private Activity activity;
	/**
	 * Optional: without a listener, the camera and gallery taps still dismiss the dialog.
	 */
	private UserIconListener iconListener;

	public static interface UserIconListener {
		public void onCameraSelected();

		public void onGallerySelected();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(activity, R.style.TransparentDialog);
		// Without an activity, the dialog is returned with no content.
		if (activity == null) {
			return dialog;
		}
		View view = activity.getLayoutInflater().inflate(
				R.layout.dialog_fragment_create_image,
				null);
		dialog.setContentView(view);
		view.findViewById(R.id.user_icon_from_camera).setOnClickListener(this);
		view.findViewById(R.id.user_icon_from_gallery)
				.setOnClickListener(this);
		view.findViewById(R.id.user_icon_cancel).setOnClickListener(this);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);
		return dialog;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.user_icon_from_camera:
			if (iconListener != null) {
				iconListener.onCameraSelected();
			}
			this.dismiss();
			break;
		case R.id.user_icon_from_gallery:
			if (iconListener != null) {
				iconListener.onGallerySelected();
			}
			this.dismiss();
			break;
		// When not logged in, the host activity is cast to ActionCallback and execute2 runs; any
		// exception, including a ClassCastException if the host does not implement it, is printed
		// and the dialog still closes.
		case R.id.user_icon_cancel:
			try {
				if(!AppPreferences.getLoginState(activity)) {
					((ActionCallback)getActivity()).execute2();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.dismiss();
			break;
		}
	}

	public void setIconListener(UserIconListener listener) {
		this.iconListener = listener;
	}
}
