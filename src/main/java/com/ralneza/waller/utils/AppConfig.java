/*
 * Holds shared values as static fields: eight final identifier strings and five integer settings
 * named for column counts, JPEG quality, a minimum count and a page step.
 */
package com.ralneza.waller.utils;

public class AppConfig {
    public static final String PRIMARY_ID = "YOUR_APP_ID";
    public static final String SECONDARY_ID = "YOUR_PLACEMENT_ID_1";
    public static final String TERTIARY_ID = "YOUR_PLACEMENT_ID_2";
    public static final String QUATERNARY_ID = "YOUR_PLACEMENT_ID_3";
    public static final String QUINARY_ID = "YOUR_PLACEMENT_ID_4";
    /**
     * Holds the same string as TERTIARY_ID, so the two compare equal.
     */
    public static final String REPEAT_ID = "YOUR_PLACEMENT_ID_2";
    public static final String SHORT_ID = "YOUR_PLACEMENT_ID_5";
    public static final String ALT_ID = "YOUR_PLACEMENT_ID_6";

    /**
     * These ints are not final, so any code can change them at runtime and later readers see the
     * new value.
     */
    public static int PREVIEW_COLUMNS = 4;
    public static int JPEG_QUALITY = 87;
    public static int THUMB_COLUMNS = 4;
    public static int MIN_COUNT = 1;
    public static int PAGE_STEP = 2;
}
