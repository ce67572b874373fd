package com.ralneza.waller.multiimage;

import android.app.Activity;
import android.content.Intent;

/**
 * Entry point of the multi-image picker: MultiImageSelector.create() creates it, start(activity) opens
 * MultiImageSelectorActivity with nothing selected yet.
 */
public class MultiImageSelector {

    private MultiImageSelector() {
    }

    /**
     * Creates a selector.
     */
    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /**
     * Opens the picker from the given activity.
     */
    public void start(Activity activity) {
        activity.startActivity(new Intent(activity, MultiImageSelectorActivity.class));
    }
}
