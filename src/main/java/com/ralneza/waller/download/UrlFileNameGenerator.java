package com.ralneza.waller.download;

import com.h.a.i;

/**
 * Returns the argument's a() value unchanged.
 */
public class UrlFileNameGenerator implements i {
    @Override
    public String a(com.h.a.h imageUri) {
        return imageUri.a();
    }
}
