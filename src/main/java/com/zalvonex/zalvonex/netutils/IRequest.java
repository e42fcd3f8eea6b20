/*
 * Describes a request by its method, base URL, parameters, headers, named FilePair entries and an
 * IEncrypt, each exposed through a getter.
 */
package com.zalvonex.zalvonex.netutils;

import java.util.HashMap;
import java.util.Map;

public interface IRequest {
    /**
     * 请求方法
     */
    public String getMethod();

    /**
     * 请求URL（基本URL）
     */
    public String getBaseUrl();

    /**
     * 请求参数
     */
    public HashMap<String, Object> getParam();

    /**
     * 请求头
     */
    Map<String, String> getHeaders();

    /**
     * 请求文件
     */
    Map<String, FilePair> getFilePair();

    /**
     * 加密函数
     */
    public IEncrypt getEncrypt();

}
