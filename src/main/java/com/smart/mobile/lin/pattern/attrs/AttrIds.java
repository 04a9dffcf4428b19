/*
 * Holds two fixed integer id arrays that the static initializer fills once, when the class is
 * first loaded; nothing in this class reads or changes them afterwards.
 */
package com.smart.mobile.lin.pattern.attrs;

/**
 *
 * 样式属性
 */

public final class AttrIds {

    /**
     * Nine consecutive values. The field is final but the array is not, so any caller can still
     * overwrite its elements.
     */
    public static final int[] attrIdsFirst;

    public static final int[] attrIdsSecond;

    static {
        attrIdsFirst = new int[]{
                2130771980,

                2130771981,

                2130771982,

                2130771983,

                2130771984,

                2130771985,

                2130771986,

                2130771987,

                2130771988
        };
        // Twelve consecutive values. They start eight past the last value of the first array
        // rather than directly after it.
        attrIdsSecond = new int[]{

                2130771996,

                2130771997,

                2130771998,

                2130771999,

                2130772000,

                2130772001,

                2130772002,

                2130772003,

                2130772004,


                2130772005,

                2130772006,

                2130772007
        };
    }
}
