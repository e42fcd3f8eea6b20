package com.zalvonex.zalvonex.layout;

import java.util.Comparator;

/**
 * Orders rulers by their end point, first by y, then by x.
 */
class WestComparator implements Comparator<Ruler> {
    /**
     * y takes priority, so an end at (5,1) sorts before one at (0,2). Identical end points compare
     * as 0.
     */
    @Override
    public int compare(Ruler r1, Ruler r2) {
        if (r1.end.y < r2.end.y)
            return -1;
        else if (r1.end.y > r2.end.y)
            return 1;
        if (r1.end.x < r2.end.x)
            return -1;
        else if (r1.end.x > r2.end.x)
            return 1;
        return 0;
    }
}
