/*
 * Compares floats with a fixed tolerance: a value is zero, and two values are equal, within
 * 0.00001. This is separate from the per-shape accuracy.
 */
package com.zalvonex.zalvonex.geometryLib;

public class Utils {
    private static final float epison = 0.00001f;

    public static boolean isZero(float num) {
        return Math.abs(num) < epison;
    }

    public static boolean isSame(float num1, float num2) {
        if (Utils.isZero(num1 - num2)) {
            return true;
        }
        else
            return false;
    }

    public static boolean isSame(double num1, double num2) {
        // The double difference is narrowed to float before the test.
        if (Utils.isZero((float)(num1 - num2))) {
            return true;
        }
        else
            return false;
    }
}
