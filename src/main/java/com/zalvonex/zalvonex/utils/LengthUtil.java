/*
 * Converts metres to feet, for example 2 m gives 6.56168 ft.
 */
package com.zalvonex.zalvonex.utils;

public class LengthUtil {

    private static final float feetPerMeter = 3.28084f;

    public static float meterToFeet(float m) {
        return m * feetPerMeter;
    }
}
