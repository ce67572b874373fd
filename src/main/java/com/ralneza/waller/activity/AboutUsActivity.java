/*
 * Shows the about screen with a toolbar title and the about text, enlarged for some locales, and
 * reports the screen for tracking on each resume.
 */
package com.ralneza.waller.activity;

import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;

public class AboutUsActivity extends BaseAppCompatActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.settings_about));
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onViewsReady() {
        TextView textView = (TextView) findViewById(R.id.aboutus_text);
        textView.setText(R.string.about_us_text);

        // Only the country code decides: "CN" or "TW" get 16sp text and line spacing of 3 extra
        // pixels with a 1.5 multiplier, while other countries keep the layout's styling.
        String country = getResources().getConfiguration().locale.getCountry();
        if (country.equals("CN") || country.equals("TW")) {
            textView.setTextSize(16);
            textView.setLineSpacing(3, 1.5f);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        trackScreen("AboutPage");
    }
}
