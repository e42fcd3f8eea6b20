/*
 * Single-method callback that receives one Room from the layout package.
 */
package com.zalvonex.zalvonex.utils;

import com.zalvonex.zalvonex.layout.Room;

public interface RoomFunction {
    public void run(Room arg);
}
