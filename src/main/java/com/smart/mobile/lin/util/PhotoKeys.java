package com.smart.mobile.lin.util;

import com.smart.mobile.lin.pattern.locker.pro.R;

/**
 * The photo keypad's nine keys: KEYS[i] is the preference that stores the photo path of key i,
 * and shapeImages are the key shapes offered in the pin shape dialog.
 */
public final class PhotoKeys {
    /**
     * Nine keys, index i for key i. The strings are stored preference keys.
     */
    public static final String[] KEYS = {"key_photo_0", "key_photo_1", "key_photo_2",
            "key_photo_3", "key_photo_4", "key_photo_5", "key_photo_6", "key_photo_7",
            "key_photo_8"};

    /**
     * Row i of the pin shape dialog stores i and shows shapeImages[i], e.g. row 5 shows normal_5.
     */
    public static final int[] shapeImages = {R.drawable.normal_0, R.drawable.normal_1,
            R.drawable.normal_2, R.drawable.normal_3, R.drawable.normal_4, R.drawable.normal_5,
            R.drawable.normal_6, R.drawable.normal_7, R.drawable.normal_8};
}
