// Stand-in for the Aviary SDK's text panel (obfuscated names kept, as the callers use them): one
// line of text typed over the image, in a chosen font and colour, drawn into the result bitmap.
package com.aviary.android.feather.sdk.a;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aviary.android.feather.sdk.internal.services.e;

public class d extends c {

    private static final int TEXT_SIZE_SP = 24;

    private final Resources resources;
    private final Handler handler;
    private final int panelWhat;
    private RelativeLayout root;
    private ImageView imageView;
    private EditText textView;
    private int color = Color.BLACK;
    private int colorPosition;
    private Typeface typeface = Typeface.DEFAULT;
    private int fontPosition;
    private boolean editing;
    private volatile Bitmap result;
    private Bitmap frame;
    private Canvas frameCanvas;

    /**
     * A tap on the image starts editing and sends panelWhat to the handler, with the colour's
     * position as arg1 and the font position as arg2, so the host can show its text settings.
     */
    public d(e host, Resources resources, Handler handler, int panelWhat) {
        this.resources = resources;
        this.handler = handler;
        this.panelWhat = panelWhat;
    }

    /** Builds the panel's view: the image (id aviary_image) with the text field over its centre. */
    public View a(LayoutInflater inflater) {
        Context context = inflater.getContext();
        root = new RelativeLayout(context);
        imageView = new ImageView(context);
        imageView.setId(resources.getIdentifier("aviary_image", "id", context.getPackageName()));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        root.addView(imageView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        textView = new EditText(context);
        textView.setSingleLine(true);
        textView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        textView.setTextColor(color);
        textView.setTypeface(typeface);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setMinWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                resources.getDisplayMetrics()));
        textView.setFocusable(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(textView, params);

        View.OnClickListener startEditing = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                y();
                handler.obtainMessage(panelWhat, colorPosition, fontPosition).sendToTarget();
            }
        };
        imageView.setOnClickListener(startEditing);
        textView.setOnClickListener(startEditing);
        textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                I();
                return true;
            }
        });
        return root;
    }

    /** The panel's view, once built. */
    public View a() {
        return root;
    }

    /** What a thumbnail of this frame shows: the panel's view, text included. */
    public View getThumbView() {
        return root;
    }

    @Override
    public void a(Bitmap bitmap, Bundle options) {
        super.a(bitmap, options);
        result = null;
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /** Text colour. */
    public void b(int color) {
        this.color = color;
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    /** The chosen colour's place in the host's colour list. */
    public void c(int position) {
        colorPosition = position;
    }

    /** Text font. */
    public void a(Typeface typeface) {
        this.typeface = typeface;
        if (textView != null) {
            textView.setTypeface(typeface);
        }
    }

    /** The chosen font's place in the host's font list. */
    public void d(int position) {
        fontPosition = position;
    }

    /** Font and colour at once. */
    public void a(Typeface typeface, int color) {
        a(typeface);
        b(color);
    }

    /** Colour position, as c() set it. */
    public int G() {
        return colorPosition;
    }

    /** Font position. */
    public int H() {
        return fontPosition;
    }

    /** Starts typing: the text field takes focus with a visible frame and the keyboard opens. */
    @Override
    public void y() {
        if (textView == null) {
            return;
        }
        editing = true;
        textView.setBackgroundColor(0x66FFFFFF);
        textView.setFocusableInTouchMode(true);
        textView.requestFocus();
        inputMethods().showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Stops typing, renders the text into the result and tells the render listener. */
    public void I() {
        if (textView == null || !editing) {
            return;
        }
        editing = false;
        inputMethods().hideSoftInputFromWindow(textView.getWindowToken(), 0);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.clearFocus();
        textView.setFocusable(false);
        E();
        if (renderListener != null) {
            renderListener.a(this);
        }
    }

    /** Renders the text into the result; it only reads the views, so any thread may call it. */
    public void E() {
        Bitmap source = bitmap;
        String text = textView == null ? "" : textView.getText().toString();
        if (source == null || text.trim().isEmpty()) {
            result = null;
            return;
        }
        Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
        float centerX = out.getWidth() / 2f;
        float centerY = out.getHeight() / 2f;
        float scale = 1f;
        // The text's centre on screen is mapped back through the image's matrix.
        Matrix inverse = new Matrix();
        if (imageView.getWidth() > 0 && imageView.getImageMatrix().invert(inverse)) {
            float[] point = {
                    textView.getLeft() + textView.getWidth() / 2f - imageView.getLeft() - imageView.getPaddingLeft(),
                    textView.getTop() + textView.getHeight() / 2f - imageView.getTop() - imageView.getPaddingTop()};
            inverse.mapPoints(point);
            centerX = point[0];
            centerY = point[1];
            scale = inverse.mapRadius(1f);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTypeface(typeface);
        paint.setTextSize(textView.getTextSize() * scale);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = centerY - (metrics.ascent + metrics.descent) / 2f;
        new Canvas(out).drawText(text, centerX, baseline, paint);
        result = out;
    }

    /** The rendered result of the last E(), or the plain image if there is no text. */
    @Override
    public Bitmap f() {
        Bitmap rendered = result;
        return rendered != null ? rendered : bitmap;
    }

    /** The frame that drawView() paints the panel's view into, the size of the source image. */
    public Bitmap getBitmap() {
        if (frame == null) {
            frame = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            frameCanvas = new Canvas(frame);
        }
        return frame;
    }

    public View getView() {
        return root;
    }

    /** The frame's canvas; a caller may scale and translate it before drawView(). */
    public Canvas getCanvas() {
        getBitmap();
        return frameCanvas;
    }

    /** Paints the panel's view, text included, into the frame, then clears the canvas transform. */
    public void drawView() {
        getCanvas().drawColor(Color.BLACK);
        root.draw(frameCanvas);
        frameCanvas.setMatrix(null);
    }

    private InputMethodManager inputMethods() {
        return (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
