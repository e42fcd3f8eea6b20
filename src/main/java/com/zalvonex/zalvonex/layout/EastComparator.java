/*
 * Sorts rulers by end point, with larger y first and larger x first on ties. It returns 0 only
 * when both end coordinates are equal.
 */
package com.zalvonex.zalvonex.layout;

import java.util.Comparator;

class EastComparator implements Comparator<Ruler> {
    @Override
    public int compare(Ruler lhs, Ruler rhs) {
        if (lhs.end.y > rhs.end.y) {
            return -1;
        } else if (lhs.end.y < rhs.end.y) {
            return 1;
        } else if (lhs.end.x > rhs.end.x) {
            return -1;
        } else if (lhs.end.x < rhs.end.x) {
            return 1;
        } else {
            return 0;
        }
    }
}
