/*
 * Declares a pair of string-to-string operations, encrypt and dencrypt, for implementers.
 */
package com.zalvonex.zalvonex.netutils;

public interface IEncrypt {

    /**
     * 加密
     */
    public String encrypt(String content);

    /**
     * 解密
     */
    public String dencrypt(String content);

}
