/*
 * Abstract clickable text span that draws its text in one fixed color with no underline or shadow;
 * a subclass writes a single onClick(View), which serves both ClickableSpan and
 * View.OnClickListener.
 */
package com.ralneza.waller.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralneza.waller.R;
import com.ralneza.waller.application.MagicApplication;

public abstract class ColorClickableSpan extends ClickableSpan implements
		View.OnClickListener {
	private int color = 0;
	public ColorClickableSpan(int color) {
		this.color = color;
	}
	/**
	 * Field initializers run before this constructor body wherever they are declared, so
	 * defaultColorRes is already set when it is read here.
	 */
	public ColorClickableSpan() {
		this.color = MagicApplication.getAppContext()
				.getResources().getColor(defaultColorRes);
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(color);
		ds.setUnderlineText(false); // 去掉下划线
		ds.clearShadowLayer();
	};
	private int defaultColorRes = R.color.main_bg_color;
}
