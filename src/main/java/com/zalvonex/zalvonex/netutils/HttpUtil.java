/*
 * Sends blocking HTTP GET and POST requests through HttpURLConnection and returns the response
 * body as a string. Both request methods URL-encode the parameter values into a
 * key=value&key=value string: GET appends it to the URL and POST writes it as the body, and each
 * then adds the caller's headers. Only a 200 response is read, through streamToString, which
 * decodes the bytes as UTF-8. Any other status, or any exception, yields null.
 */
package com.zalvonex.zalvonex.netutils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class HttpUtil {
    public static final String TAG = "HttpUtil";
    /**
     * The parameter string is appended straight after url with no separator, so the caller's url
     * must already end where the query belongs; with an empty map the url is used unchanged. A
     * null map, a null value or a network error lands in the catch and returns null.
     */
    public static String requestGet(String url, HashMap<String, String> param, HashMap<String, String> headers){
        try {
            Log.e("debug", "trigger get");
            String paramStr = "";
            StringBuilder stringBuilder = new StringBuilder();
            Iterator iterator;
            int j;
            //拼接URL
            j = 0;
            iterator = param.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if (j > 0) stringBuilder.append("&");
                // Only values are encoded and keys go in as given, so {q: "a b"} becomes q=a+b.
                // HashMap order decides the order of the pairs.
                stringBuilder.append(String.format("%s=%s", key ,  URLEncoder.encode(param.get(key), "utf-8")));
                ++j;
            }
            paramStr = stringBuilder.toString();
            url = url + paramStr;
            URL urlObj = new URL(url);
            HttpURLConnection httpConn = (HttpURLConnection) urlObj.openConnection();
            httpConn.setUseCaches(true);//使用缓存
            httpConn.setRequestMethod("GET");   //设置请求方式为GET
            httpConn.addRequestProperty("Connection", "Keep-Alive");
            httpConn.addRequestProperty("Accept", "text/html,application/json");


            // addRequestProperty appends rather than replaces, so a caller header named Accept is
            // sent beside the default one.
            for (String i : headers.keySet()) {
                httpConn.addRequestProperty(i, headers.get(i));
            }
            httpConn.connect();
            // Any status but 200, including other 2xx codes, returns null without reading the
            // body.
            if (httpConn.getResponseCode() == 200) {
                String strResult = streamToString(httpConn.getInputStream());
                Log.e(TAG, "Get方式请求成功，result--->" + strResult);
                return strResult;
            }else {
                Log.e(TAG, "Get方式请求失败");
            }
            //关闭连接
            httpConn.disconnect();
        } catch (Exception e) {
            Log.e("debug", "get filed");
            Log.e("failed", e.getStackTrace().toString());
            Log.e(TAG, e.toString());
        }
        return null;
    }

    public static String requestPost(String url, HashMap<String, String> param, HashMap<String, String> headers) {
        try {
            Log.e("debug", "trigger post");
            StringBuilder stringBuilder = new StringBuilder();
            Iterator iterator;
            int j;
            //拼接参数
            j = 0;
            iterator = param.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if (j > 0) stringBuilder.append("&");
                stringBuilder.append(String.format("%s=%s", key ,  URLEncoder.encode(param.get(key), "utf-8")));
                ++j;
            }
            String paramStr = stringBuilder.toString();
            // The pairs are built the same way as in requestGet and sent as UTF-8 bytes in the
            // body.
            final byte[] data = paramStr.getBytes("utf-8");


            Log.e("Debug", url);
            URL urlObj = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();

            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setInstanceFollowRedirects(true);

            connection.setRequestProperty("Accept", "application/json");
            // setRequestProperty replaces, so a caller-supplied Accept overrides the JSON default
            // above.
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                Log.e("Debug", key);
                connection.setRequestProperty(key, value);
            }
            Log.e("Debug", "Before sending data");
            // Getting the output stream opens the connection, and try-with-resources closes it so
            // the body is fully sent before getResponseCode waits for the reply.
            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write(data);
            }
            Log.e("Debug", "After sending data");
            if (connection.getResponseCode() == 200) {
                String strResult = streamToString(connection.getInputStream());
                Log.e(TAG, "Post方式请求成功，result--->" + strResult);
                return strResult;
            }else {
                Log.e(TAG, "Post方式请求失败");
            }
            //关闭连接
            connection.disconnect();

        } catch (Exception e) {
            Log.e("debug", "post filed");
            Log.e("failed", e.getStackTrace().toString());
            Log.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Reads chunks of up to 1024 bytes until read returns -1; for example, 2500 bytes may arrive
     * as 1024, 1024 and 452. It then closes the given stream and returns null if reading or
     * decoding throws.
     */
    public static String streamToString(InputStream is) {
        String result = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //创建一个字节缓冲区
            byte[] buffer = new byte[1024];
            //每次读取的长度，如果为-1，代表全部读取完毕
            int len = 0;
            //从输入流读取数据到buffer
            while( (len = is.read(buffer)) != -1 ){
                //把buffer里的数据写入输出流，中间参数代表从哪个位置开始写，len代表写入的长度
                baos.write(buffer, 0, len);
            }
            //关闭输出流和输入流
            baos.close();
            is.close();
            //把字节数组转换成 utf-8 字符串
            byte[] byteArray = baos.toByteArray();
            Log.e("debug", byteArray.length + " ");

            // Decoding the whole array at once keeps a multi-byte UTF-8 character intact even when
            // it was split across two chunks.
            result = new String(byteArray,"UTF-8");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }
}
