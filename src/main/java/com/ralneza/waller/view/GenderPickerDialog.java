/*
 * Shows a three-way radio choice of male, female or secret in a dialog 80% of the screen wide.
 * idForGender and getSelectedGender map between UserGender values and radio button ids, in
 * opposite directions. The constructor preselects the button that matches the given value. The
 * confirm and cancel buttons do only what the caller's listeners do.
 */
package com.ralneza.waller.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.bean.UserGender;
import com.ralneza.waller.utils.ScreenUtils;

/**
 * 性别选择框: male, female or secret, starting on the user's current choice.
 */
public class GenderPickerDialog extends Dialog {

    private Context context;
    private RadioGroup genderGroup;
    private TextView confirmView;
    private TextView cancelView;

    /**
     * currentGender is a UserGender value; any other value (-1 when never set) starts with
     * nothing chosen.
     */
    public GenderPickerDialog(Context context, int currentGender) {
        super(context, R.style.my_dialog);
        this.context = context;
        View view = View.inflate(context, R.layout.dialog_gender_picker, null);
        initViews(view);
        // idForGender returns 0 when no value matches, so e.g. -1 leaves all three buttons
        // unchecked.
        int checkedId = idForGender(currentGender);
        if (checkedId != 0) {
            genderGroup.check(checkedId);
        }
    }

    /**
     * The UserGender value of the chosen button, or -1 when none is chosen.
     */
    public int getSelectedGender() {
        // RadioGroup reports -1 when nothing is checked, which falls through every branch to the
        // -1 return.
        int checkedId = genderGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.gender_male) {
            return UserGender.MALE.getValue();
        } else if (checkedId == R.id.gender_female) {
            return UserGender.FEMALE.getValue();
        } else if (checkedId == R.id.gender_secret) {
            return UserGender.SECRET.getValue();
        }
        return -1;
    }

    /**
     * Clicking does not close the dialog; the listener should read getSelectedGender and dismiss.
     */
    public void setConfirmButton(String text, View.OnClickListener listener) {
        confirmView.setText(text);
        confirmView.setOnClickListener(listener);
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        cancelView.setText(text);
        cancelView.setOnClickListener(listener);
    }

    /**
     * This is the inverse of getSelectedGender, and the two must stay in step if a choice is
     * added.
     */
    private int idForGender(int gender) {
        if (gender == UserGender.MALE.getValue()) {
            return R.id.gender_male;
        } else if (gender == UserGender.FEMALE.getValue()) {
            return R.id.gender_female;
        } else if (gender == UserGender.SECRET.getValue()) {
            return R.id.gender_secret;
        }
        return 0;
    }

    private void initViews(View view) {
        genderGroup = (RadioGroup) view.findViewById(R.id.gender_group);
        confirmView = (TextView) view.findViewById(R.id.gender_confirm);
        cancelView = (TextView) view.findViewById(R.id.gender_cancel);
        setContentView(view);
        // Set after setContentView so the window exists; the height is left at the window default.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (ScreenUtils.getScreenSize(context).x * 0.8);
        getWindow().setAttributes(params);
    }
}
