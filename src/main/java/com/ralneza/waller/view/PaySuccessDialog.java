/*
 * Builds the dialog that the DialogFragment shows from dialog_pay_result, the layout PayFailDialog
 * also uses, and fills in only the mark colour and the text.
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
 * 支付成功提示: shown after a payment went through; the caller dismisses it.
 */
public class PaySuccessDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		Dialog dialog = new Dialog(activity, R.style.my_dialog);
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_pay_result, null);
		// The main theme colour marks a success, where PayFailDialog uses the assist colour.
		view.findViewById(R.id.pay_dialog_mark).setBackgroundColor(
				activity.getResources().getColor(R.color.theme_main_normal_color));
		((TextView) view.findViewById(R.id.pay_dialog_text)).setText(R.string.pay_sucess);
		// The view is inflated with no parent, so the dialog's window becomes its parent here.
		dialog.setContentView(view);
		return dialog;
	}
}
