/*
 * Server endpoint URLs built on a shared base address.
 */
package com.zalvonex.zalvonex.utils;

public class WebAPI {


    public static String BASE_URL = "https://zalvonex.com";

    /**
     * Concatenated once at class initialization, so later changes to BASE_URL do not affect these
     * constants.
     */
    public static final String API_LIST_PROJECT = BASE_URL + "/flair/web/need/manage/listDraftProjects";

    public static final String API_GET_UPLOAD_SESSION = BASE_URL + "/flair/web/need/createUploadSession";

}
