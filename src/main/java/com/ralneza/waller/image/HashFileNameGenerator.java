/*
 * Names disk-cache files from the URI's String hash code plus ".jpg"; negative hashes keep their
 * minus sign.
 */
package com.ralneza.waller.image;

public class HashFileNameGenerator implements com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator {
    @Override
    public String generate(String imageUri) {
        return String.valueOf(imageUri.hashCode()) + ".jpg";
    }
}
