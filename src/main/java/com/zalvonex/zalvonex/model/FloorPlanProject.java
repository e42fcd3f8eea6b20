/*
 * Wraps a project JSON object, copying needCode, createTime, needName and id into fields and
 * keeping the object itself so that FloorPlan can write it back unchanged; updateTime is optional
 * and stays null when absent.
 */
package com.zalvonex.zalvonex.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FloorPlanProject {

    private String projectCode;
    private String createTime;
    private String updateTime;
    private String roomType;   // name
    private int id;
    private JSONObject object;

    public FloorPlanProject(JSONObject obj) throws JSONException {
        object = obj;
        projectCode = obj.getString("needCode");
        createTime = obj.getString("createTime");
        if(obj.has("updateTime")) {
            updateTime = obj.getString("updateTime");
        }
        roomType = obj.getString("needName");
        id = obj.getInt("id");
    }

    public FloorPlanProject(String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    public String getProjectCode() {
        return projectCode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getRoomType() {
        return roomType;
    }

    public int getId() {
        return id;
    }

    /**
     * %4d pads with spaces rather than zeros, so id 42 gives "C00  42", and ids above 9999 make
     * the result longer.
     */
    public String getNumber(){
        return String.format("C00%4d",id);
    }

    public JSONObject getObject() {
        return object;
    }

    @Override
    public String toString() {
        if(object == null){
            return super.toString();
        }
        return object.toString();
    }
}
