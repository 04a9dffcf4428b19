package com.smart.mobile.lin.pattern.attrs;

/**
 *
 * 样式属性
 */

public final class AttrIds {

    /**
     * Nine consecutive ids. An index into this array is a position in the array, so inserting or
     * reordering entries shifts every later index.
     */
    public static final int[] attrIdsFirst;

    public static final int[] attrIdsSecond;

    static {
        // Attribute groups that are built but not kept
        int[] smallGroup = {2130771968, 2130771969, 2130771970};
        int[] mediumGroup = {2130771971, 2130771972, 2130771973, 2130771974, 2130771975};
        int[] singleGroup = {2130771976};
        int[] tailGroup = {2130771977, 2130771978, 2130771979};
        // Ascending contiguous ids, kept in this order.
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
        int[] mixedGroup = {16842948, 16842993, 2130771989, 2130771990, 2130771991, 2130771992};
        int[] trailingGroup = {2130771993, 2130771994, 2130771995};
        // Twelve consecutive ids continuing after the first array's range. Positions act as
        // indexes here too, so order is part of the contract.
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
