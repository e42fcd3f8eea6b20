/*
 * Outcome that the future returned by UploadSession.uploadPictures completes with.
 */
package com.zalvonex.zalvonex.model;

public enum UploadResult {
    SUCCEEDED,
    FAILED
}
