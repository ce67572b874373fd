/*
 * Pairs a title with an optional drawable, given directly or loaded from resource ids through a
 * Context's resources.
 */
package com.ralneza.waller.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Drawable drawable, CharSequence title) {
		this.mDrawable = drawable;
		this.mTitle = title;
	}

	/**
	 * Title-only item; the drawable stays null.
	 */
	public ActionItem(CharSequence title) {
		this.mDrawable = null;
		this.mTitle = title;
	}

	public ActionItem(Context context,int titleId, int drawableId) {
		// Both title and drawable are resolved from resource ids.
		mTitle = context.getResources().getText(titleId);
		mDrawable = context.getResources().getDrawable(drawableId);
	}

	public ActionItem(Context context,CharSequence title, int drawableId) {
		mTitle = title;
		mDrawable = context.getResources().getDrawable(drawableId);
	}

	/**
	 * Replaces only the title; the drawable is unchanged.
	 */
	public void setItemTv(CharSequence title) {
		this.mTitle = title;
	}
}
