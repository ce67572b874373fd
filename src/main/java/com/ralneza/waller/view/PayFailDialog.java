/*
 * Builds the dialog that the DialogFragment shows, using the dialog_pay_result layout it shares
 * with PaySuccessDialog; only the mark colour and the text are set here.
 */
package com.ralneza.waller.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralneza.waller.R;

/**
 * 支付失败提示: shown when a payment failed or was cancelled; the caller dismisses it.
 */
public class PayFailDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		Dialog dialog = new Dialog(activity, R.style.my_dialog);
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_pay_result, null);
		// The assist theme colour marks a failure; PaySuccessDialog sets the main theme colour on
		// the same view.
		view.findViewById(R.id.pay_dialog_mark).setBackgroundColor(
				activity.getResources().getColor(R.color.theme_assist_normal_color));
		((TextView) view.findViewById(R.id.pay_dialog_text)).setText(R.string.pay_failed);
		dialog.setContentView(view);
		return dialog;
	}
}
