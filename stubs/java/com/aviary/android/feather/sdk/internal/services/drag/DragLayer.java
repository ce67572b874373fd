// Stand-in for the Aviary SDK's drag layer: the host's drag surface, only named as a return type.
package com.aviary.android.feather.sdk.internal.services.drag;

import android.content.Context;
import android.widget.FrameLayout;

public class DragLayer extends FrameLayout {

    public DragLayer(Context context) {
        super(context);
    }
}
