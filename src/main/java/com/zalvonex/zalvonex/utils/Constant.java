/*
 * Request codes and the intent extra key shared by QR scanning and permission requests.
 */
package com.zalvonex.zalvonex.utils;

public class Constant {
    public static final int REQ_QR_CODE = 11002;
    public static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";

    public static final int REQ_PERM_CAMERA = 11003;
    public static final int REQ_PERM_EXTERNAL_STORAGE = 11004;

}
