/*
 * Shows the feedback library's conversation screen with an action bar built from a custom layout.
 * Both the title and the icon close the screen, and the title is stretched to the full screen
 * width.
 */
package com.ralneza.waller.activity;

import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.utils.ScreenUtils;
import com.umeng.fb.ConversationActivity;

public class UMFeedbackActivity extends ConversationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate; if no action bar exists at that point, the custom bar is
		// skipped.
		setupActionBar();
        super.onCreate(savedInstanceState);
        // Home-as-up is switched off after the base setup, only on API levels that have the action
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	if (getActionBar() != null) getActionBar().setDisplayHomeAsUpEnabled(false);
        }
	}
	
	protected void setupActionBar(){
        ActionBar actionBar = getActionBar();
        if(actionBar != null){
	        actionBar.setDisplayShowHomeEnabled(true);
	        actionBar.setDisplayShowTitleEnabled(true);
	        // This call replaces all display options, leaving only the custom view shown despite
	        // the two calls above.
	        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);  
	        actionBar.setCustomView(R.layout.actionbar_custom_layout);
	        
	        View customNav = actionBar.getCustomView();  
	        TextView titleTv = (TextView) customNav.findViewById(R.id.actionbar_title);  
	        ImageView iconIv = (ImageView) customNav.findViewById(R.id.actionbar_icon);  
	        titleTv.setText(R.string.umeng_fb_feedback);
	        titleTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	        iconIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) titleTv.getLayoutParams();
	        // The title's width becomes the screen width reported by ScreenUtils.
	        lp.width = ScreenUtils.getScreenSize(this).x;
        }
    }
}
