// Stand-in for the Aviary SDK's abstract editor panel (obfuscated names kept, as the callers use
// them): holds the source image and reports renders to a listener.
package com.aviary.android.feather.sdk.a;

import android.graphics.Bitmap;
import android.os.Bundle;

public abstract class c {

    /** Told when the panel has rendered a new result. */
    public interface c_2 {
        void a(c panel);
    }

    protected Bitmap bitmap;
    protected c_2 renderListener;

    /** Sets the image to edit; options may be null. */
    public void a(Bitmap bitmap, Bundle options) {
        this.bitmap = bitmap;
    }

    public void a(c_2 listener) {
        renderListener = listener;
    }

    /** Starts editing. */
    public abstract void y();

    /** The image with the edits applied. */
    public abstract Bitmap f();
}
