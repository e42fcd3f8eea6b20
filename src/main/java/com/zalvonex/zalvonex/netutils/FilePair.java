package com.zalvonex.zalvonex.netutils;

/**
 * A file entry of a request, keyed by its form field name in IRequest.getFilePair().
 */
public class FilePair {
}
