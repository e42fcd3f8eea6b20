/*
 * Models one measured floor plan: its project metadata, the room geometry kept as a serialized
 * string, and two lists of picture file paths. A plan is either created fresh from an Intent or
 * reloaded from the JSON that saveToFile writes as <name>.json, and toJSONObject and
 * createFromJSONObject use the same keys. The room string is only parsed into a Room by
 * loadRoomAsync, and convertToJsonString needs that Room. Per-plan images such as layout.png live
 * in a folder named by getName(), and delete marks the plan so that later saves are skipped.
 */
package com.zalvonex.zalvonex.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import com.zalvonex.zalvonex.layout.Room;
import com.zalvonex.zalvonex.utils.RoomFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorPlan {
    /**
     * Capture time in epoch milliseconds, set to the current time by createFromIntent and read
     * back from JSON otherwise.
     */
    private long measureTime;
    private FloorPlanProject project;
    /**
     * Stays null until the callback started by loadRoomAsync stores the parsed Room.
     */
    private Room room;
    private List<PictureItem> room_pictures;
    private List<PictureItem> furniture_pictures;
    /**
     * Room as serialized text; this string, not the Room object, is what toJSONObject saves.
     */
    private String roomString;
    /**
     * Set by delete so that saveToFile no longer writes the JSON file back.
     */
    private boolean isDeleted;

    private final String TAG = "plan";
    private Bitmap layoutBitmap = null;

    public FloorPlan(){
        room = null;
    }

    /**
     * Zero-pads the project id to seven digits, so id 42 gives "C0000042"; the same name is used
     * for the JSON file and for the image folder. Needs project to be set, which both factory
     * methods do but the bare constructor does not.
     */
    public String getName(){
        return String.format("C%07d",project.getId());
    }

    public void setLayoutBitmap(Bitmap bitmap){
        layoutBitmap = bitmap;
    }

    public Room getRoom() {
        return room;
    }

    public FloorPlanProject getProject() {
        return project;
    }

    public List<PictureItem> getRoom_pictures(){
        return room_pictures;
    }

    public List<PictureItem> getFurniture_pictures(){
        return furniture_pictures;
    }


    /**
     * Decodes synchronously on the calling thread, and returns null when
     * homeFolder/<name>/layout.png does not exist.
     */
    public Drawable getFloorPlanDrawable(File homeFolder){
        File floorPlanImageFile = new File(homeFolder,getName() + "/layout.png");
        Log.d(TAG,floorPlanImageFile.getAbsolutePath());
        if(floorPlanImageFile.exists()) {
            return BitmapDrawable.createFromPath(floorPlanImageFile.getPath());
        }
        return null;
    }

    /**
     * Formats in the device's default time zone, so the same measureTime can show a different day
     * on another device.
     */
    public String getDate(){
        Date date = new Date(measureTime);
        return new SimpleDateFormat("MM/dd/yyyy").format(date);
    }

    public String getTitle(){
        return getName();
    }

    /**
     * Saves only each picture's filePath, so the selected flag is not kept, and saves the
     * project's original JSON object as it is. Needs project and both picture lists set, which
     * both factory methods do.
     */
    private JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("measureTime",measureTime);
        jsonObject.put("room",roomString);
        jsonObject.put("project",project.getObject());
        JSONArray room_pictures_array = new JSONArray();
        for(PictureItem item: room_pictures){
            room_pictures_array.put(item.filePath);
        }
        jsonObject.put("room_pictures",room_pictures_array);
        JSONArray furniture_pictures_array =  new JSONArray();
        for(PictureItem item: furniture_pictures){
            furniture_pictures_array.put(item.filePath);
        }
        jsonObject.put("furniture_pictures",furniture_pictures_array);
        return jsonObject;
    }

    /**
     * Removes <name>.json from planProjectFolder and the <name> image folder from
     * planProjectFolder's parent, so the two sit side by side. The folder's direct files are
     * deleted first, then the folder itself.
     */
    public void delete(File planProjectFolder){
        File planJson = new File(planProjectFolder,getName() + ".json");
        if(planJson.exists()){
            planJson.delete();
        }
        File picFolder = new File(planProjectFolder.getParent(),getName());
        if(picFolder.exists()){
            File[] picFiles = picFolder.listFiles();
            for(File picFile: picFiles){
                picFile.delete();
            }
            picFolder.delete();
        }
        // Set after the removals, and from then on saveToFile returns at once instead of writing
        // the JSON back.
        isDeleted = true;
    }

    /**
     * Overwrites <name>.json with the toJSONObject text. Any exception is printed and not
     * rethrown, so the caller gets no signal that the write did not happen.
     */
    public void saveToFile(File planProjectFolder){
        if(isDeleted){
            return;
        }
        File planJson = new File(planProjectFolder,getName() + ".json");
        try {
            byte[] buffer = toJSONObject().toString().getBytes();
            FileOutputStream fout = new FileOutputStream(planJson);
            fout.write(buffer);
            fout.flush();
            fout.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Object's default text is kept as the fallback for when serialization throws.
        String result = super.toString();
        try {
            result = toJSONObject().toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads two extras: "room", kept as raw text, and "project", whose text must parse into a
     * project object or JSONException is thrown. Room stays null and both picture lists start
     * empty; 8 is only an initial capacity.
     */
    public static FloorPlan createFromIntent(Intent intent) throws JSONException {
        FloorPlan plan = new FloorPlan();
        plan.measureTime = System.currentTimeMillis();
        plan.roomString = intent.getStringExtra("room");
        plan.project = new FloorPlanProject(intent.getStringExtra("project"));
        plan.room_pictures = new ArrayList<>(8);
        plan.furniture_pictures = new ArrayList<>();
        return plan;
    }

    /**
     * Each call parses on a new thread. The future completes only when Room.buildFromString
     * invokes the callback, which also stores the result in room for getRoom and
     * convertToJsonString.
     */
    public CompletableFuture<Room> loadRoomAsync() {
        CompletableFuture<Room> completableFuture = new CompletableFuture<>();
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                Room.buildFromString(roomString, true,new RoomFunction(){
                    @Override
                    public void run(Room room) {
                        FloorPlan.this.room = room;
                        completableFuture.complete(FloorPlan.this.room);
                    }
                });
            }
        });
        t1.start();
        return completableFuture;
    }


    /**
     * Reverse of toJSONObject: every key is required, and a missing one throws JSONException.
     * Pictures are rebuilt from their paths with selected false, and room stays null until
     * loadRoomAsync runs.
     */
    public static FloorPlan createFromJSONObject(JSONObject jsonObject) throws JSONException {
        FloorPlan plan = new FloorPlan();
        plan.measureTime = jsonObject.getLong("measureTime");
        plan.project = new FloorPlanProject(jsonObject.getJSONObject("project"));
        plan.roomString = jsonObject.getString("room");
        JSONArray room_pictures = jsonObject.getJSONArray("room_pictures");
        plan.room_pictures = new ArrayList<>(room_pictures.length());
        JSONArray furniture_pictures = jsonObject.getJSONArray("furniture_pictures");
        plan.furniture_pictures = new ArrayList<>(furniture_pictures.length());

        for(int i = 0; i < room_pictures.length(); i++){
            plan.room_pictures.add(new PictureItem(room_pictures.getString(i)));
        }
        for(int i = 0; i < furniture_pictures.length(); i++){
            plan.furniture_pictures.add(new PictureItem(furniture_pictures.getString(i)));
        }

        return plan;
    }

    /**
     * Reads the whole file into a buffer sized by available() and decodes it with the platform
     * default charset before parsing.
     */
    public static FloorPlan createFromFile(String path) throws Exception {
        FileInputStream fin = new FileInputStream(path);
        byte[] buffer = new byte[fin.available()];
        fin.read(buffer);
        String jsonString = new String(buffer);
        fin.close();
        JSONObject jsonObject = new JSONObject(jsonString);
        return FloorPlan.createFromJSONObject(jsonObject);
    }


    /**
     * Builds the export text from the parsed Room, so it must run after the future from
     * loadRoomAsync has completed; while room is still null it throws NullPointerException. The
     * fixed version and platform strings and the device model from Build.MODEL are written along
     * with height, vertices and walls.
     */
    public String convertToJsonString() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("version","0.1.0");
        obj.put("platform","android");
        obj.put("device", Build.MODEL);
        obj.put("roomHeight",room.getHeight());
        obj.put("roomVertices",room.getRoomVertices());
        obj.put("walls",room.wallsToJSONArray());
        return obj.toString();
    }
}
