/*
 * Gives dialog fragments a shared loading dialog that can be shown, optionally blocking the Back
 * key, and later dismissed.
 */
package com.ralneza.waller.view;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ralneza.waller.R;

public abstract class BaseDialogFragment extends DialogFragment {

	private LoadingDialog loadingDialog;

	protected void showLoadingDialog(String msg, final boolean cancelable) {
		// Each call creates a new dialog and replaces the reference, so dismissLoading closes the
		// latest one.
		loadingDialog = new LoadingDialog(getActivity(), R.style.TransparentDialog);
		loadingDialog.setCancelable(cancelable);
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
								 KeyEvent arg2) {
				// Returning true consumes Back only when the dialog is not cancelable; otherwise
				// default handling applies.
				return !cancelable && keyCode == KeyEvent.KEYCODE_BACK;
			}
		};
		loadingDialog.setOnKeyListener(keyListener);
		loadingDialog.show();
		// The text shown comes from the hint_loading_wait resource, applied after show().
		loadingDialog.setMessage(R.string.hint_loading_wait);
	}

	public void showLoading(String msg) {
		showLoadingDialog(msg, true);
	}

	public void dismissLoading() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}
}
