/*
 * Checks a username, phone number and password typed by the user; on failure it shows a short
 * Toast with the reason and returns false, and it returns true only when every check passes.
 */
package com.ralneza.waller.utils;

import android.content.Context;
import android.widget.Toast;

import com.ralneza.waller.R;

public class InputValidator {
	public static boolean validateUsername(Context context, String str) {
		boolean isValidate = false;
		// str must be non-null because its length is read first; the only rule for a username is
		// that it is not empty.
		if (str.length() == 0) {
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.user_system_username_empty),
					Toast.LENGTH_SHORT).show();
		} else {
			isValidate = true;
		}
		return isValidate;
	}

	public static boolean validateTelNumber(Context context, String str) {
		boolean isValidate = false;
		if (str.length() == 0) {
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.user_system_telnumber_empty),
					Toast.LENGTH_SHORT).show();
		} else {
			// A wrong length and a failed pattern match show the same error message.
			if (str.length() != 11) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.user_system_telnumber_error),
						Toast.LENGTH_SHORT).show();
			}else {
				// Eleven characters: a 1, then 3, 4, 5, 7 or 8, then nine digits; for example
				// 13812345678 passes and 12812345678 fails on its second digit.
				String regex = "[1][34578]\\d{9}";
				if(!str.matches(regex)){
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.user_system_telnumber_error),
							Toast.LENGTH_SHORT).show();
				}else{
					isValidate = true;
				}
			}
		}
		return isValidate;
	}

	public static boolean validatePassword(Context context, String str) {
		boolean isValidate = false;
		if (str.length() == 0) {
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.user_system_password_empty),
					Toast.LENGTH_SHORT).show();
		} else {
			// Any password of six or more characters passes, whatever its content.
			if (str.length() < 6) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.user_system_password_error),
						Toast.LENGTH_SHORT).show();
			} else {
				isValidate = true;
			}
		}
		return isValidate;
	}
}
