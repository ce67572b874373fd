package com.ralneza.waller.image;

public class HashFileNameGenerator implements com.nostra13.universalimageloader.a.a.b.a_2 {
    @Override
    public String a(String imageUri) {
        return String.valueOf(imageUri.hashCode()) + ".jpg";
    }
}
