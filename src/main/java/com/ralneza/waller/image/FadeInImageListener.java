package com.ralneza.waller.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class FadeInImageListener implements com.nostra13.universalimageloader.core.d.a_2 {

    @Override
    public void a(String imageUri, View view) {
    }

    @Override
    public void a(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            ImageView imageView = (ImageView) view;
            Object tag = imageView.getTag();
            boolean firstDisplay = tag != null && !tag.equals(imageUri);
            if (firstDisplay) {
                com.nostra13.universalimageloader.core.b.b.a(imageView, 500);
                imageView.setImageBitmap(loadedImage);
            }
        }
    }

    @Override
    public void b(String imageUri, View view) {
    }
}
