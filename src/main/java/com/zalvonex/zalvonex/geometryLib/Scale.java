/*
 * Converts a length in meters into feet, whole inches and a fraction of an inch in 32nds, reduced,
 * and formats the result with prime and double-prime marks.
 */
package com.zalvonex.zalvonex.geometryLib;

public class Scale {
    int feet = 0;
    int inches = 0;
    int numerator = 0;
    int denominator = 0;

    public Scale() {}

    public void fromMeters(float meters) {
        final float oneFeetCentimeters = 30.48f;
        final float oneInchCentimeters = 2.54f;

        // For 1 m: 100 cm gives 3 feet with 8.56 cm left, which is 3.37 inches, so 3 inches plus
        // 0.37. That rounds to 12/32.
        float cms = meters * 100;
        feet = (int)(cms / oneFeetCentimeters);

        cms -= feet * oneFeetCentimeters;

        float decimal = cms / oneInchCentimeters;
        inches = (int)(decimal);
        decimal -= inches;

        denominator = 32;
        numerator = Math.round(decimal * denominator);

        // Halving both parts stops at the first odd numerator, so 12/32 ends as 3/8. A zero
        // numerator leaves 32 in place, and the fraction is then not printed.
        if (numerator > 0 && numerator < denominator) {
            while (numerator % 2 == 0) {
                numerator >>= 1;
                denominator >>= 1;
            }
        } else if (numerator == denominator) {
            ++inches;
            numerator = 0;
            denominator = 0;

            if (inches == 12) {
                ++feet;
                inches = 0;
            }
        }
    }

    @Override
    public String toString() {
        // Produces output such as 3′ 3 3/8″. Inches-only output begins with a space, and zero
        // prints 0″.
        String s = new String();

        if (feet > 0) {
            s += feet + "′";

            if (numerator > 0 || inches > 0) {
                s += " " + inches;
                if (numerator > 0) {
                    s += " " + numerator + "/" + denominator + "″";
                } else {
                    s += "″";
                }
            }
        } else if (inches > 0) {
            s += " " + inches;
            if (numerator > 0) {
                s += " " + numerator + "/" + denominator + "″";
            } else {
                s += "″";
            }
        } else if (numerator > 0){
            s += numerator + "/" + denominator + "″";
        } else {
            s += "0″";
        }

        return s;
    }
}
