/*
 * Holds one upload session parsed from a server JSON object: temporary session credentials, an S3
 * bucket, a code, a signing secret and a target url, plus an id given by the caller.
 * uploadPictures sends local files to the bucket through TransferUtility, passes combined progress
 * to the calling activity and reports one result through a CompletableFuture. upload signs a
 * parameter map with an MD5 digest that includes the secret, posts it to url through
 * VolleyNetManager and reports through a boolean callback. The transfers list is shared between
 * the upload loop and the transfer listeners.
 */
package com.zalvonex.zalvonex.model;

import android.content.Context;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.VolleyError;
import com.bugsnag.android.Bugsnag;
import com.zalvonex.zalvonex.activities.FloorPlanDetailActivity;
import com.zalvonex.zalvonex.netutils.VolleyNetManager;
import com.zalvonex.zalvonex.utils.BooleanFunction;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadSession{

    private String accessKey;
    private String accessKeyId;
    private String bucket;
    private String code;
    private long id;
    private String secret;
    private String sessionToken;
    private String url;
    private JSONObject object;
    /**
     * Observers of the current uploadPictures call; the list is cleared at the start of each call,
     * and every listener reads it to judge completion and total progress.
     */
    private ArrayList<TransferObserver> transfers;

    /**
     * Every key is required, and a missing one throws JSONException. The id given here becomes
     * part of every S3 key built in uploadPictures.
     */
    public UploadSession(JSONObject jsonObject, long id) throws JSONException {
        object = jsonObject;
        accessKey = jsonObject.getString("accessKey");
        accessKeyId = jsonObject.getString("accessKeyId");
        bucket = jsonObject.getString("bucket");
        code = jsonObject.getString("code");
        this.id = id;
        secret = jsonObject.getString("secret");
        sessionToken = jsonObject.getString("sessionToken");
        url = jsonObject.getString("url");
        transfers = new ArrayList<>();

        // credentials are left out of the log
        Log.i("uploadsession","code=" + code + ", bucket=" + bucket + ", url=" + url);
    }

    public UploadSession(String jsonString, long id) throws JSONException {
        this(new JSONObject(jsonString),id);
    }


    public String getAccessKey() {
        return accessKey;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getBucket() {
        return bucket;
    }

    public String getSecret() {
        return secret;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getUrl() {
        return url;
    }

    public CompletableFuture<UploadResult> uploadPictures(Context context, List<String> filenames, String projectCode) {
        // Builds the client from the session's key id, key and token, with up to 10 retries,
        // timeouts of 50000 ms (50 seconds) and a region fixed to US_WEST_1 rather than read from
        // the session.
        BasicSessionCredentials credentials = new BasicSessionCredentials(accessKeyId, accessKey, sessionToken);
        // 创建亚马逊厂亚马逊的配置
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        clientConfiguration.withMaxErrorRetry(10);
        clientConfiguration.withConnectionTimeout(50000);
        clientConfiguration.withSocketTimeout(50000);
        clientConfiguration.withMaxConnections(500);
        // 创建亚马逊的客户端配置
        AmazonS3Client amazonS3Client = new AmazonS3Client(credentials, clientConfiguration);
        Region region = Region.getRegion(Regions.US_WEST_1);
        amazonS3Client.setRegion(region);

        // Called only for its side effect with this context; the returned instance is not kept.
        TransferNetworkLossHandler.getInstance(context);

        // 上传管理
        TransferUtility transferUtility = TransferUtility.builder().s3Client(amazonS3Client).context(context).build();

        // context must be a FloorPlanDetailActivity, or this cast throws ClassCastException before
        // any upload starts; the progress listener reports to it.
        FloorPlanDetailActivity activity = (FloorPlanDetailActivity) context;

        // A CompletableFuture ignores later complete calls, so the first FAILED or SUCCEEDED from
        // any transfer decides the result. With an empty filenames list no listener is attached
        // and nothing here completes it.
        CompletableFuture<UploadResult> completableFuture = new CompletableFuture<>();

        // Expected number of observers, checked in the COMPLETED branch so that success is not
        // declared before every upload has been added to transfers.
        int taskCount = filenames.size();

        transfers.clear();

        for (int i = 0; i < filenames.size(); i++) {
            File file = new File(filenames.get(i));
            // Only the file name is kept, so with id 17 "/a/b/room1.jpg" becomes
            // "android/17/room1.jpg", and two files with the same name in different folders get
            // the same key.
            String s3Key = "android/" + id + "/" + file.getName();
            TransferObserver transferObserver = transferUtility.upload(bucket, s3Key, file);

            transferObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    Log.i("UploadSession:uploadPicture", "onStateChanged " + state.toString());

                    if(state.equals(TransferState.FAILED)) {
                        completableFuture.complete(UploadResult.FAILED);
                    } else if(state.equals(TransferState.WAITING_FOR_NETWORK)) {
                        // 暂停
                        completableFuture.complete(UploadResult.FAILED);
                    } else if (state.equals(TransferState.COMPLETED)) {
                        // Success needs all taskCount observers present and each one in COMPLETED;
                        // a transfer that finishes while others still run leaves the future open.
                        boolean allCompleted = true;
                        if (taskCount == transfers.size()) {
                            for (int index = 0; index < transfers.size(); index++) {
                                if (!transfers.get(index).getState().equals(TransferState.COMPLETED)) {
                                    allCompleted = false;
                                    break;
                                }
                            }

                            if(allCompleted){
                                completableFuture.complete(UploadResult.SUCCEEDED);
                            }
                        }
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    Log.i("UploadSession:uploadPicture", "onProgressChanged " + bytesCurrent + "/" + bytesTotal);

                    // 获取总的数据量
                    int totalData = 0;

                    // 获取已经完成的数据量
                    int currentData = 0;

                    // Sums bytes over all transfers, not just the one that reported: 300 of 1200
                    // bytes gives 0.25 and a progress of 25, truncated toward zero. Before any
                    // totals are known, 0/0 is NaN and the int cast gives 0.
                    for (int index = 0; index < transfers.size(); index++) {
                        currentData += transfers.get(index).getBytesTransferred();
                        totalData += transfers.get(index).getBytesTotal();
                    }

                    float result = (float) currentData / totalData;
                    int progress = (int) (result * 100);

                    activity.setUploadProgress(progress);
                }

                @Override
                public void onError(int id, Exception e) {
                    Log.e("UploadSession:uploadPicture", "onError " + e.toString());
                    // The first error settles the result as FAILED, and the exception is also
                    // reported to Bugsnag.
                    completableFuture.complete(UploadResult.FAILED);

                    Bugsnag.notify(e);
                }
            });

            transfers.add(transferObserver);
        }

        return completableFuture;
    }

    public String getCode() {
        return code;
    }
    /**
     * Adds code, timestamp and sign to the caller's map, so params must be mutable and is changed
     * in place. The signed text joins the entries as key=value& in the map's own iteration order
     * and then appends secret=<secret>; the secret goes into the hash but is not put into params,
     * so it is not sent.
     */
    public void upload(Map<String,String> params, final BooleanFunction completionHandler) {
        params.put("code",code);
        params.put("timestamp",System.currentTimeMillis() + "");
        StringBuilder stringBuilder = new StringBuilder();
        Set<String> keysSet = params.keySet();
        for(String key: keysSet){
            stringBuilder.append(key).append("=").append(params.get(key)).append("&");
        }

        stringBuilder.append("secret=").append(secret);

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(stringBuilder.toString().getBytes());
            StringBuilder hexResult = new StringBuilder();

            // Each byte becomes two lowercase hex digits, giving a 32-character sign: 0x0A masks
            // to 10, formats as "a" and is padded to "0a".
            for (byte aDigest : digest) {
                String hashHex = Integer.toHexString(aDigest & 0xFF);
                if (hashHex.length() < 2) {
                    hexResult.append(0);
                }
                hexResult.append(hashHex);
            }
            params.put("sign",hexResult.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Bugsnag.notify(e);
            return;
        }

        Log.e("sign", params.toString());


        VolleyNetManager.getInstance(null).uploadData(url, params, new VolleyNetManager.Listener() {
            @Override
            public void onDataReceived(JSONObject jsonObject) {
                // An errcode of "0" reports true. Any other errcode, or a reply with no errcode,
                // ends in the catch, is reported to Bugsnag and reports false.
                try {
                    if("0".equals(jsonObject.getString("errcode"))) {
                        completionHandler.run(true);
                    }else{
                        String msg = jsonObject.getString("errmsg");
                        throw new Exception("Upload floor plan failed: " + code);
                    }
                }catch (Exception e){
                    Bugsnag.notify(e);
                    completionHandler.run(false);
                }
            }
        }, new VolleyNetManager.ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // Network errors report false without a Bugsnag report.
                completionHandler.run(false);
            }
        });
    }

    @Override
    public String toString() {
        if(object == null){
            return super.toString();
        }
        // Returns the whole session JSON, credentials and secret included.
        return object.toString();
    }
}
