/*
 * Serves as a lightweight list entry for a saved plan. createFromFile reads only measureTime and
 * project from the plan JSON and keeps the file path for getPath. getFloorPlanDrawableInBackground
 * loads the plan's layout image off the main thread through BitmapWorkerTask. The name and date
 * follow the same rules as in FloorPlan.
 */
package com.zalvonex.zalvonex.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class FloorPlanItem {
    private long measureTime;
    private FloorPlanProject project;
    private String path;
    private final String TAG = "plan";

    public FloorPlanItem(){

    }

    public String getName(){
        return String.format("C%07d",project.getId());
    }


    public FloorPlanProject getProject() {
        return project;
    }



    public String getDate(){
        Date date = new Date(measureTime);
        return new SimpleDateFormat("MM/dd/yyyy").format(date);
    }

    public String getTitle(){
        return getName();
    }

    public String getPath(){
        return path;
    }

    public static FloorPlanItem createFromFile(String path) throws Exception {
        FileInputStream fin = new FileInputStream(path);
        byte[] buffer = new byte[fin.available()];
        fin.read(buffer);
        String jsonString = new String(buffer);
        fin.close();
        JSONObject jsonObject = new JSONObject(jsonString);
        FloorPlanItem plan = new FloorPlanItem();
        plan.path = path;
        plan.measureTime = jsonObject.getLong("measureTime");
        plan.project = new FloorPlanProject(jsonObject.getJSONObject("project"));
        return plan;
    }

    /**
     * Shows an AsyncDrawable placeholder that wraps the given bitmap and this task, and
     * BitmapWorkerTask replaces it only while the view still holds this task. When layout.png is
     * missing the task never runs and the placeholder stays. execute must be called on the main
     * thread, and onPostExecute is posted to that thread, so the decoded image cannot be applied
     * before the placeholder is set.
     */
    public void getFloorPlanDrawableInBackground(File homeFolder, Resources res, Bitmap bitmap, ImageView imageView){
        BitmapWorkerTask task = new BitmapWorkerTask(imageView);
        final AsyncDrawable asyncDrawable =
                new AsyncDrawable(res, bitmap, task);

        File floorPlanImageFile = new File(homeFolder,getName() + "/layout.png");
        Log.d(TAG,floorPlanImageFile.getAbsolutePath());
        if(floorPlanImageFile.exists()) {
            task.execute(floorPlanImageFile.getPath());
        }
        imageView.setImageDrawable(asyncDrawable);
    }
}
