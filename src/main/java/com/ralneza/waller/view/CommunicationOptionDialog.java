/*
 * Shows a centered dialog with three options, passes the tapped one to an OptionListener set by
 * the host, and then closes. The view is built in onCreateDialog from the activity saved in
 * onAttach and sized to two-thirds of the screen width.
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
import com.ralneza.waller.utils.ScreenUtils;

public class CommunicationOptionDialog extends DialogFragment implements
		View.OnClickListener {

	/**
	 * Optional: without a listener, any tap only dismisses the dialog.
	 */
	private OptionListener optionListener;
	private Activity activity;

	public static interface OptionListener {
		public void onLocalAlbumSelected();

		public void onWorkSpaceSelected();

		public void onDaZiSelected();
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
				R.layout.dialog_fragment_communication,
				null);
		dialog.setContentView(view);
		view.findViewById(R.id.communication_local_album).setOnClickListener(
				this);
		view.findViewById(R.id.communication_work_space).setOnClickListener(
				this);
		view.findViewById(R.id.communication_da_zi).setOnClickListener(
				this);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// For example, a 1080 px wide screen gives 0.67 × 1080 = 723.6, truncated to 723 px.
		params.width = (int) (ScreenUtils.getScreenSize(activity).x * 0.67);
		params.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(params);
		return dialog;
	}

	@Override
	public void onClick(View arg0) {
		if (optionListener == null) {
			dismiss();
			return;
		}
		// Each option calls its listener method and then dismisses; clicks from other views do
		// neither.
		switch (arg0.getId()) {
		case R.id.communication_local_album:
			optionListener.onLocalAlbumSelected();
			dismiss();
			break;
		case R.id.communication_work_space:
			optionListener.onWorkSpaceSelected();
			dismiss();
			break;
		case R.id.communication_da_zi:
			optionListener.onDaZiSelected();
			dismiss();
			break;
		}
	}

	public void setOptionListener(OptionListener listener) {
		this.optionListener = listener;
	}
}
