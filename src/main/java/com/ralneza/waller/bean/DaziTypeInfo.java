/*
 * Mutable holder of text-drawing settings: typeface, background type, spacing, size, color, URL,
 * and font sizes and offsets for one-, two- and three-line layouts.
 */
package com.ralneza.waller.bean;

import android.graphics.Typeface;

public class DaziTypeInfo {

	public Typeface typeface;
	
	public int bgType;
	public int hSpace;
	public int vSpace;
	public int width;
	public int height;
	public int textColor;
	public String url;
	
	/**
	 * Defaults to 5, while every other field starts at 0 or null; it is an instance field despite
	 * its constant-style name.
	 */
	public int SINGLE_LINE_STR_LENGTH = 5;
	public int xOffset;
	public float rightMargin;
	public float oneLineInitSize;
	public int oneLineStrNum;
	public int yOneLineOffset;
	public float twoLineEndSize;
	public float twoLineInitSize;
	public float twoLineDefaultSize;
	public int yMultiLineOffset;
	public float threeLineInitSize;
	public float threeLineDefaultSize;
	public float threeLineEndSize;
	
}
