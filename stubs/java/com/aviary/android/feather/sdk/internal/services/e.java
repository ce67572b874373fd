// Stand-in for the Aviary SDK's editor host interface (obfuscated name kept, as the callers use it).
// The text panel needs none of it; the host activities implement it.
package com.aviary.android.feather.sdk.internal.services;

import android.app.Activity;
import android.graphics.Matrix;

import com.aviary.android.feather.sdk.internal.services.drag.DragLayer;

public interface e {

    /** A host service of the given type. */
    <T> T a(Class<T> service);

    /** The host activity. */
    Activity a();

    /** The matrix of the image on screen. */
    Matrix b();

    void c();

    /** Shows a message by resource id. */
    void a(int message);

    /** Shows a message. */
    void a(CharSequence message);

    void j_();

    /** Whether the panel has changes to apply. */
    void a(boolean modified);

    DragLayer e();
}
