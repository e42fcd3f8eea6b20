/*
 * Single-method callback that receives one boolean value.
 */
package com.zalvonex.zalvonex.utils;

public interface BooleanFunction {
    public void run(boolean arg);
}
