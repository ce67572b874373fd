/*
 * Hashes a file's bytes with MD5 and compares the result with an expected digest. checkMd5 filters
 * out empty input and missing files before it calls getFileMd5. Any read or digest failure becomes
 * null, and checkMd5 treats that as a mismatch.
 */
package com.ralneza.waller.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of files, as 32 lower-case hex digits.
 */
public class Md5Utils {

    /**
     * Returns null when the file cannot be read.
     */
    public static String getFileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // The file is read in 8192-byte chunks, so a large file is never held in memory at
            // once.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking turns the signed byte into 0-255, e.g. byte -1 becomes 255 and prints as
                // "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // in stays null when opening the file threw, so there is nothing to close.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True when the file's MD5 equals md5, ignoring case. An empty md5 never matches.
     */
    public static boolean checkMd5(String md5, File file) {
        if (TextUtils.isEmpty(md5) || file == null || !file.exists()) {
            return false;
        }
        String fileMd5 = getFileMd5(file);
        // The expected value is trimmed, so a digest with a trailing newline from a server still
        // matches.
        return fileMd5 != null && fileMd5.equalsIgnoreCase(md5.trim());
    }
}
