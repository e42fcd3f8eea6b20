/*
 * No-argument callback with no result, invoked through run().
 */
package com.zalvonex.zalvonex.utils;

public interface VoidFunction {
    public void run();
}
