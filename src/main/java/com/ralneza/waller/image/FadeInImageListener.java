/*
 * Image-loading callback that fades an ImageView in when a bitmap arrives for a URI the view has
 * not shown yet. The view's tag holds the last URI displayed, so a repeat completion for the same
 * URI skips both the fade and the rebind.
 */
package com.ralneza.waller.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class FadeInImageListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            // The cast requires the loader to pass an ImageView; any other View throws
            // ClassCastException.
            ImageView imageView = (ImageView) view;
            Object tag = imageView.getTag();
            // Example: a tag of "a.jpg" with imageUri "b.jpg" gives true, while a tag already
            // equal to "b.jpg" gives false and nothing changes.
            boolean firstDisplay = tag == null || !tag.equals(imageUri);
            if (firstDisplay) {
                imageView.setTag(imageUri);
                com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 500);
                imageView.setImageBitmap(loadedImage);
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
