/*
 * Draws a blurred copy of another view, given by setBlurredView, under an overlay tint. On each
 * draw it renders that view into a downsampled bitmap, blurs it with RenderScript's intrinsic
 * blur, then draws the result scaled back up, either at the target's position or centered, before
 * painting the overlay color. Bitmaps and allocations are rebuilt only when the target's size or
 * the downsample factor changes, or after RenderScript is destroyed on detach and recreated on
 * attach. If RenderScript could not be created, only the fallback color is painted.
 */
package com.ralneza.waller.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;

import com.ralneza.waller.R;

public class BlurringView extends View {
	private View blurredView;

	private int overlayColor;

	/**
	 * Extra multipliers for drawing the blurred image, set through the overridden setScaleX and
	 * setScaleY, which do not scale this view itself.
	 */
	private float horizontalScale, verticalScale;
	private RenderScript renderScript;
	private ScriptIntrinsicBlur blurScript;
	private Allocation inputAllocation, outputAllocation;
	/**
	 * Target size at the last buffer build, compared on each draw to detect resizing.
	 */
	private int lastWidth, lastHeight;
	private int downsampleFactor;
	private int blurRadius;

	private Bitmap inputBitmap;
	private Bitmap outputBitmap;
	private Canvas inputCanvas;

	/**
	 * Forces prepareBuffers to rebuild on the next draw.
	 */
	private boolean needsRebuild;

	private int fullbackOverlayColor;

	private int gravity;

	/**
	 * Gravity 0 aligns the blur with the blurred view's position; 1 centers it in this view.
	 */
	final int defaultGravity = 0;
	final int gravityCenter = 1;
	final int defaultBlurRadius = 15;
	final int defaultDownsampleFactor = 8;
	final int defaultOverlayColor = 0;
	final float defaultScale = 1;

	public BlurringView(Context context) {
		this(context, null);
	}

	public BlurringView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// RenderScript is created before attributes are applied so setBlurRadius can pass the
		// radius straight to the blur script.
		initRenderScript(context);
		TypedArray attrArray = context.obtainStyledAttributes(attrs,
				R.styleable.PxBlurringView);
		// Attributes are read by index: 0 radius, 1 downsample factor, 2 overlay color, 3 fallback
		// color, 4 scale (used for both axes), 6 gravity.
		setBlurRadius(attrArray.getInt(0, defaultBlurRadius));
		setDownsampleFactor(attrArray.getInt(1, defaultDownsampleFactor));
		setOverlayColor(attrArray.getColor(2, defaultOverlayColor));
		setScaleX(attrArray.getFloat(4, 1));
		setScaleY(attrArray.getFloat(4, 1));
		setFullbackOverlayColor(attrArray.getColor(3, defaultOverlayColor));
		setGravity(attrArray.getInt(6, defaultGravity));
		attrArray.recycle();
	}

	public void setBlurredView(View blurredView) {
		this.blurredView = blurredView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Without a blur script, only the fallback color is drawn.
		if (blurScript == null) {
			canvas.drawColor(fullbackOverlayColor);
			return;
		}
		if (blurredView == null)
			return;
		if (prepareBuffers()) {
			// A plain color background is copied into the bitmap because the view's own draw is
			// done over it; otherwise the bitmap is cleared so the previous frame does not show
			// through.
			if (blurredView.getBackground() != null
					&& blurredView.getBackground() instanceof ColorDrawable) {
				inputBitmap
						.eraseColor(((ColorDrawable) blurredView.getBackground())
								.getColor());
			} else {
				inputBitmap.eraseColor(0);
			}
			blurredView.draw(inputCanvas);
			blurInput();
			canvas.save();
			// Centering uses the target's size times the extra scale; otherwise the offset is the
			// difference between the two views' x and y positions.
			if (gravityCenter == gravity) {
				float realWidth = blurredView.getWidth() * horizontalScale;
				float realHeight = blurredView.getHeight() * verticalScale;
				canvas.translate((getWidth() - realWidth) / 2,
						(getHeight() - realHeight) / 2);
			} else {
				canvas.translate(blurredView.getX() - getX(), blurredView.getY()
						- getY());
			}
			// Scales the small bitmap back up: with factor 8 and scale 1, a 45×80 bitmap from a
			// 360×640 view draws at 360×640.
			canvas.scale(downsampleFactor * horizontalScale, downsampleFactor * verticalScale);
			canvas.drawBitmap(outputBitmap, 0, 0, null);
			canvas.restore();
		}
		// The overlay is painted even when the buffers could not be prepared.
		canvas.drawColor(overlayColor);
	}

	/**
	 * Stored as well, so onAttachedToWindow can reapply it to a recreated script.
	 */
	public void setBlurRadius(int radius) {
		blurRadius = radius;
		if (blurScript != null) {
			blurScript.setRadius(radius);
		}
	}

	/**
	 * Only positive factors are accepted; a change marks the buffers for rebuild.
	 */
	public void setDownsampleFactor(int factor) {
		if (factor <= 0) {
			throw new IllegalArgumentException(
					"Downsample factor must be greater than 0.");
		}
		if (downsampleFactor != factor) {
			downsampleFactor = factor;
			needsRebuild = true;
		}
	}

	public void setOverlayColor(int color) {
		overlayColor = color;
	}

	@Override
	public void setScaleX(float scaleX) {
		this.horizontalScale = scaleX;
	}

	@Override
	public void setScaleY(float scaleY) {
		this.verticalScale = scaleY;
	}

	public void setFullbackOverlayColor(int color) {
		this.fullbackOverlayColor = color;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	/**
	 * With a 360×640 target and factor 8 the bitmaps are 45×80; if either side rounds to 0, it
	 * returns false and keeps needsRebuild set so the next draw tries again.
	 */
	protected boolean prepareBuffers() {
		int nowWidth = blurredView.getWidth();
		int nowHeight = blurredView.getHeight();
		if (inputCanvas == null || needsRebuild || lastWidth != nowWidth
				|| lastHeight != nowHeight) {
			needsRebuild = false;
			lastWidth = nowWidth;
			lastHeight = nowHeight;
			int scaledWidth = nowWidth / downsampleFactor;
			int scaledHeight = nowHeight / downsampleFactor;
			if (scaledWidth <= 0 || scaledHeight <= 0) {
				needsRebuild = true;
				return false;
			}
			// Bitmaps are reused when their size still matches, but the canvas and allocations are
			// always recreated in this branch.
			if (outputBitmap == null
					|| outputBitmap.getWidth() != scaledWidth
					|| outputBitmap.getHeight() != scaledHeight) {
				inputBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight,
						Bitmap.Config.ARGB_8888);
				if (inputBitmap == null) {
					return false;
				}
				outputBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight,
						Bitmap.Config.ARGB_8888);
				if (outputBitmap == null) {
					return false;
				}
			}
			inputCanvas = new Canvas(inputBitmap);
			// Scaling by 1/factor makes the target's full-size drawing fit the small bitmap.
			inputCanvas.scale(1f / downsampleFactor, 1f / downsampleFactor);
			inputAllocation = Allocation.createFromBitmap(renderScript, inputBitmap,
					Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
			outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
		}
		return true;
	}

	/**
	 * Must run after prepareBuffers returns true: copies the bitmap in, blurs into the output
	 * allocation, and copies the result to outputBitmap.
	 */
	protected void blurInput() {
		inputAllocation.copyFrom(inputBitmap);
		blurScript.setInput(inputAllocation);
		blurScript.forEach(outputAllocation);
		outputAllocation.copyTo(outputBitmap);
	}

	/**
	 * On failure the exception is only printed, leaving blurScript null so onDraw paints the
	 * fallback color.
	 */
	private void initRenderScript(Context context) {
		try {
			renderScript = RenderScript.create(context);
			blurScript = ScriptIntrinsicBlur.create(renderScript, Element
					.U8_4(renderScript));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Recreated after a detach destroyed it; the radius is reapplied and buffers are rebuilt
		// because the old allocations belonged to the destroyed context.
		if (renderScript == null) {
			initRenderScript(getContext());
			setBlurRadius(blurRadius);
			needsRebuild = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Nulling the fields makes onDraw use the fallback until the view is attached again.
		if (renderScript != null) {
			renderScript.destroy();
			renderScript = null;
			blurScript = null;
			inputAllocation = null;
			outputAllocation = null;
			needsRebuild = true;
		}
	}
}
