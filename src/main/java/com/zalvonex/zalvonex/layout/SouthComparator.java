/*
 * Orders south rulers by end x ascending, with larger end y first on ties; RulerSystem's south
 * filter walks them in this order.
 */
package com.zalvonex.zalvonex.layout;

import java.util.Comparator;

class SouthComparator implements Comparator<Ruler> {
    @Override
    public int compare(Ruler o1, Ruler o2) {
        if (o1.end.x < o2.end.x) {
            return -1;
        } else if (o1.end.x > o2.end.x) {
            return 1;
        } else {
            if (o1.end.y > o2.end.y) {
                return -1;
            } else if (o1.end.y < o2.end.y) {
                return 1;
            }
            return 0;
        }
    }
}
