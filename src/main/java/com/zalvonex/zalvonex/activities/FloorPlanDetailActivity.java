/*
 * Displays one saved or freshly captured floor plan, lets the user collect room and furniture
 * photos for it, and uploads everything to a server. The plan comes from the intent extras when
 * launched from the AR screen, or otherwise from a saved file. Room geometry loads asynchronously,
 * and `layoutView` stays null until it is drawn. Uploading runs in order: the button checks for at
 * least 8 room photos and a loaded layout, then a confirmation dialog, then a progress dialog and
 * `upload()`. That fetches an upload session, sends the layout image, photos and video, then posts
 * the plan data. `finish()` always saves the plan in the background.
 */
package com.zalvonex.zalvonex.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bugsnag.android.Bugsnag;
import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.cameraPreview.CameraPreview;
import com.zalvonex.zalvonex.fragments.ResultFragment;
import com.zalvonex.zalvonex.fragments.StepDialogFragment;
import com.zalvonex.zalvonex.fragments.TwoButtonDialogFragment;
import com.zalvonex.zalvonex.fragments.UploadFragment;
import com.zalvonex.zalvonex.layout.DropDownAnim;
import com.zalvonex.zalvonex.layout.LayoutView;
import com.zalvonex.zalvonex.layout.LengthAdjustmentView;
import com.zalvonex.zalvonex.model.FloorPlan;
import com.zalvonex.zalvonex.model.FloorPlanProject;
import com.zalvonex.zalvonex.model.PictureItem;
import com.zalvonex.zalvonex.model.UploadResult;
import com.zalvonex.zalvonex.model.UploadSession;
import com.zalvonex.zalvonex.netutils.VolleyNetManager;
import com.zalvonex.zalvonex.utils.UploadDialog;
import com.zalvonex.zalvonex.utils.UserUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorPlanDetailActivity extends AppCompatActivity {

    private static final String TAG = "detail";

    /**
     * Request codes tell `onActivityResult` which list receives the returned images: 101 feeds the
     * room adapter, 102 the furniture adapter.
     */
    private static final int REQUEST_CODE_ROOM = 101;
    private static final int REQUEST_CODE_FURNITURE = 102;

    private FloorPlanProject project;

    /**
     * Read from the intent and passed to `uploadPictures` together with the image files; it may be
     * null when the extra is absent.
     */
    private String videoPath = null;
    private Button uploadButton = null;
    private ProgressBar progressBar = null;

    private FloorPlan floorPlan;

    /**
     * Null until `loadRoomAsync` completes; the upload button and `upload()` both check it before
     * using the layout.
     */
    private LayoutView layoutView;

    /**
     * Created by `showProgressBar` and closed on upload success or in `showNetworkError`;
     * `setUploadProgress` expects it to exist already.
     */
    UploadDialog uploadDialog = null;

    private Adapter adapter_room_pictures;
    private Adapter adapter_furniture_pictures;

    private LengthAdjustmentView lengthAdjustmentView;
    private String projectDirPath;
    /**
     * Decoded once and shown by every bound picture item while its real image loads in the
     * background.
     */
    Bitmap placeholder ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floor_plan_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        placeholder = BitmapFactory.decodeResource(getResources(),R.drawable.placeholder);
        Intent intent = getIntent();
        String from = intent.getStringExtra("from");
        videoPath = intent.getStringExtra("videoPath");
        // Only a launch from the AR screen shows the step-four guide and parses the plan from
        // intent extras; every other launch reads the file named by the `path` extra.
        if (from != null && from.equals(ARActivity.class.getSimpleName())) {
            StepDialogFragment.StepDialogFragmentBuilder.builder()
                    .setIndex("step four")
                    .setTitle("Add Room Pictures")
                    .setPic(R.drawable.step_4)
                    .setContent("Please hold your phone " +
                            "horizontally and take photos from " +
                            "each corner and from the middle " +
                            "of each large wall facing the center of the room.")
                    .build().show(getSupportFragmentManager());
            try {
                floorPlan = FloorPlan.createFromIntent(intent);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "Parse floor plan failed.", Toast.LENGTH_SHORT).show();
                // `floorPlan` is still null here, so the `saveFloorPlan` call inside `finish()`
                // returns at once and nothing is written.
                finish();
                return;
            }
        } else {
            try {
                floorPlan = FloorPlan.createFromFile(intent.getStringExtra("path"));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Parse floor plan failed.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

         (uploadButton = findViewById(R.id.btn_floor_plan_upload)).setEnabled(false);
         (progressBar = findViewById(R.id.floorplan_progress_bar)).setIndeterminate(true);

         // The callback runs once the room data arrives, and it reads `projectDirPath`, which is
         // assigned further down in this method. It hides the spinner, enables upload, binds
         // `layoutView`, renders `layout.png` into the project folder and stores the bitmap on the
         // plan.
         floorPlan.loadRoomAsync().thenAccept(v -> {
            progressBar.setVisibility(View.GONE);
            uploadButton.setEnabled(true);
            progressBar.setIndeterminate(false);
             layoutView = findViewById(R.id.view_floor_plan);
             layoutView.setRoom(floorPlan.getRoom());
             layoutView.generateLayoutImage(new File(projectDirPath, "layout.png"));
             floorPlan.setLayoutBitmap(layoutView.getLayoutBitmap());
        });

        project = floorPlan.getProject();

        setTitle(floorPlan.getTitle());

        // Captured photos and `layout.png` go into this per-plan folder, while the plan file
        // itself is saved under the separate `projects` folder.
        File project_folder = new File(getExternalFilesDir(null), floorPlan.getName());
        projectDirPath = project_folder.getAbsolutePath();
        if (!project_folder.exists() && !project_folder.mkdirs()) {
            Toast.makeText(this, "Create project folder failed.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        lengthAdjustmentView = findViewById(R.id.layout_adjust_length);
        lengthAdjustmentView.setVisibility(View.VISIBLE);

        RecyclerView room_pictures_recyclerView = findViewById(R.id.list_floor_plan_detail_room_pictures);
        room_pictures_recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        room_pictures_recyclerView.setAdapter(adapter_room_pictures = new Adapter(floorPlan.getRoom_pictures()));
        findViewById(R.id.btn_floor_plan_detail_room_pictures).setOnClickListener((v) -> {
            // `nanoTime` keeps each tap's file name distinct, and the prefix separates room shots
            // from furniture shots.
            String path = "room_" + System.nanoTime() + ".jpg";
            takePicture(path, REQUEST_CODE_ROOM);
        });
        findViewById(R.id.btn_floor_plan_detail_furniture_pictures).setOnClickListener((v) -> {
            String path = "furniture_" + System.nanoTime() + ".jpg";
            takePicture(path, REQUEST_CODE_FURNITURE);
        });
        RecyclerView furniture_recyclerView = findViewById(R.id.list_floor_plan_detail_furniture_pictures);
        furniture_recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        furniture_recyclerView.setAdapter(adapter_furniture_pictures = new Adapter(floorPlan.getFurniture_pictures()));

        // Switching a toggle off ends selection mode, which deletes every checked picture in that
        // list (see `setSelectable`).
        findViewById(R.id.toggle_btn_floor_plan_detail_select_room_pictures)
                .setOnClickListener((v) -> adapter_room_pictures.setSelectable(((ToggleButton) v).isChecked()));
        findViewById(R.id.toggle_btn_floor_plan_detail_select_furniture_pictures)
                .setOnClickListener((v) -> adapter_furniture_pictures.setSelectable(((ToggleButton) v).isChecked()));

        findViewById(R.id.btn_floor_plan_detail_delete).setOnClickListener((v) ->
                TwoButtonDialogFragment.TwoButtonDialogFragmentBuilder.builder()
                        .setTitle("Delete " + toolbar.getTitle() + "?")
                        .setContent("You will not be able to recover it once you delete the floor plan.")
                        .setOKButtonText("Delete")
                        .setOkListener((V) -> {
                            // Removes the plan's data from the `projects` folder and then leaves;
                            // `finish()` still runs `saveFloorPlan` afterwards.
                            floorPlan.delete(new File(getExternalFilesDir(null), "projects"));
                            finish();
                        }).build().show(getSupportFragmentManager())
        );

        uploadButton.setOnClickListener((v) -> {
            // The photo count is checked first. For example, with 7 room pictures the user sees
            // the 8-picture message even when the layout has already loaded.
            if (adapter_room_pictures.getItemCount() < 8) {
                Toast.makeText(this, "Take at least 8 room pictures.", Toast.LENGTH_LONG).show();
            } else if (layoutView == null) {
                Toast.makeText(this, "Floorplan is loading, please wait.", Toast.LENGTH_LONG).show();
            } else {
                showUploadInfo();
            }
        });
    }


    //the length adjust view to pop up when click wall
    public void openPicker(float m) {

        // Guarded so a wall tap is ignored until the view has been looked up. `fromMeters` loads
        // the wall's current length before the drop-down animation starts.
        if (lengthAdjustmentView != null){
            DropDownAnim dropDown = new DropDownAnim(lengthAdjustmentView,150,true);
            dropDown.setDuration(500);
            lengthAdjustmentView.fromMeters(m);
            lengthAdjustmentView.startAnimation(dropDown);
        }
    }

    //pass the length from the length adjustment view to layoutView
    public void setSelectedWallLength(float m){
        // Assumes `layoutView` is already assigned, which holds once the layout is on screen and
        // its walls can be tapped.
        layoutView.setSelectedWallLength(m);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back behaviour itself, which ends in `finish()` and saves the plan, before
        // deferring to the default handling.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void showProgressBar(){
        uploadDialog = new UploadDialog(FloorPlanDetailActivity.this);
        uploadDialog.show();
    }

    private void saveFloorPlan() {
        if (floorPlan == null) {
            return;
        }
        // Saving runs off the UI thread and is not awaited, so `finish()` returns before the file
        // is written.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File projectDir = new File(getExternalFilesDir(null), "projects");
                if (!projectDir.exists()) {
                    projectDir.mkdirs();
                }
                floorPlan.saveToFile(projectDir);
            }
        }).start();
    }

    @Override
    public void finish() {
        // Every exit through `finish`, including the failure paths in `onCreate` and `upload`,
        // persists the plan first.
        saveFloorPlan();
        super.finish();
    }

    /**
     * Caches the selection toggle and the thumbnail of one picture row.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private ToggleButton toggleButton;
        private ImageView picture;

        private ViewHolder(View itemView) {
            super(itemView);

            toggleButton = itemView.findViewById(R.id.toggle_btn_floor_plan_detail_picture);
            picture = itemView.findViewById(R.id.pic_floor_plan_detail_picture);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only `RESULT_OK` results are used; the `images` extra is a list of file paths, appended
        // in the returned order.
        if (requestCode == REQUEST_CODE_ROOM && resultCode == RESULT_OK) {
            for (String file : data.getStringArrayListExtra("images")) {
                Log.d(TAG, file);
                adapter_room_pictures.addItem(file);
            }

        } else if (requestCode == REQUEST_CODE_FURNITURE && resultCode == RESULT_OK) {
            for (String file : data.getStringArrayListExtra("images")) {
                Log.d(TAG, file);
                adapter_furniture_pictures.addItem(file);
            }
        }
    }


    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * The list passed in is kept and changed in place by `addItem` and `deleteSelected`;
         * `upload()` reads it directly.
         */
        private List<PictureItem> items;
        private boolean selectable = false;

        Adapter(List<PictureItem> items) {
            this.items = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(FloorPlanDetailActivity.this)
                    .inflate(R.layout.list_item_floor_plan_detail_picture, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int i) {
            PictureItem pictureItem = items.get(i);
            // The toggle can be pressed only in selection mode, and its checked state is restored
            // from the item because row views are recycled.
            holder.toggleButton.setEnabled(selectable);
            holder.toggleButton.setChecked(pictureItem.selected);
            // The listener is replaced on every bind so a recycled row writes to the item it now
            // shows, not to a former one.
            holder.toggleButton.setOnClickListener((v) -> pictureItem.selected = ((ToggleButton) v).isChecked());
            // Shows the shared placeholder until the background load puts the picture into the
            // row's image view.
            pictureItem.getDrawableInBackground(getResources(),placeholder,holder.picture);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Acts only on a real change. Leaving selection mode removes checked items, and the full
         * refresh re-enables or disables every toggle. For example, with 10 items and 3 checked,
         * switching off leaves 7.
         */
        public void setSelectable(boolean selectable) {
            if (this.selectable != selectable) {
                if (!selectable) deleteSelected();
                this.selectable = selectable;
                notifyDataSetChanged();
            }
        }

        /**
         * Removing through the iterator avoids a concurrent-modification error. Each item's
         * `delete()` runs before the item leaves the list.
         */
        private void deleteSelected() {
            Iterator<PictureItem> itemIterator = items.iterator();
            while (itemIterator.hasNext()) {
                PictureItem item = itemIterator.next();
                if (item.selected) {
                    item.delete();
                    itemIterator.remove();
                }
            }
        }

        private void addItem(String file) {
            items.add(new PictureItem(file));
            // The new item is last, so with 5 items after the add the insert is reported at
            // position 4.
            notifyItemInserted(items.size() - 1);
        }
    }

    private void upload() {
        String sessionId = UserUtil.getSessionId();
        // Without a session there is nothing to upload against, so the screen closes, which also
        // saves the plan.
        if (sessionId == null) {
            Toast.makeText(this, "Session id not found.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Repeats the button's load check because this method can run after the confirm dialog;
        // the empty-view case is also reported to Bugsnag.
        if (layoutView == null) {
            Toast.makeText(this, "Loading ... Please Wait.", Toast.LENGTH_SHORT).show();
            Bugsnag.notify(new Exception("layout view is empty"));
            return;
        }
        // Persists the current state before any network work starts.
        saveFloorPlan();
        VolleyNetManager.getInstance(null).getUploadSession(
                project.getId(),
                sessionId,
                (response) -> {
                    UploadSession uploadSession;
                    try {
                        // A response with `success` false ends the attempt with a toast and the
                        // error dialog, which also closes the progress dialog.
                        if (!response.getBoolean("success")) {
                            Log.i(TAG, response.toString());
                            runOnUiThread(() -> {
                                Toast.makeText(this, "Get upload session failed.", Toast.LENGTH_SHORT).show();
                                showNetworkError();
                            });
                            return;
                        }
                        JSONObject data = response.getJSONObject("data");
                        uploadSession = new UploadSession(data, project.getId());
                        List<String> fileList = new ArrayList<>();
                        // `TreeMap` keeps the form parameters ordered by key.
                        Map<String, String> params = new TreeMap<>();
                        JSONArray roomPhotoUrls = new JSONArray();
                        JSONArray furnitureUrls = new JSONArray();
                        File layoutFile = new File(projectDirPath, "layout.png");
                        Log.d(TAG, layoutFile.getAbsolutePath());
                        //generate layout bitmap
                        layoutView.generateLayoutImage(layoutFile);
                        floorPlan.setLayoutBitmap(layoutView.getLayoutBitmap());
                        fileList.add(layoutFile.getAbsolutePath());

                        //get Room Pictures
                        for (PictureItem item : adapter_room_pictures.items) {
                            roomPhotoUrls.put("android/" + project.getId() + "/" + new File(item.filePath).getName());
                            fileList.add(item.filePath);
                        }
                        //get Furniture Pictures
                        for (PictureItem item : adapter_furniture_pictures.items) {
                            furnitureUrls.put("android/" + project.getId() + "/" + new File(item.filePath).getName());
                            fileList.add(item.filePath);
                        }

                        //add parameters
                        Log.d(TAG, floorPlan.convertToJsonString());
                        params.put("jsonData", floorPlan.convertToJsonString());
                        // Both layout parameters carry the same key as the layout image in
                        // `fileList`.
                        params.put("houseLayout", "android/" + project.getId() + "/layout.png");
                        params.put("houseLayoutTag", "android/" + project.getId() + "/layout.png");
                        params.put("furnitureImage", furnitureUrls.toString());
                        params.put("houseImage", roomPhotoUrls.toString());

                        // All files, plus the video path, go up first; the plan parameters are
                        // posted only when the result is `SUCCEEDED`, and `FAILED` shows the
                        // network error.
                        uploadSession.uploadPictures(this, fileList, videoPath).thenAccept(uploadPicResult -> {
                            Log.e("s3result =============== ", uploadPicResult.toString());

                            if (uploadPicResult.equals(UploadResult.SUCCEEDED)){
                                //all pics uploaded
                                uploadSession.upload(params, (uploadResult) -> {
                                    if (!uploadResult) {
                                        runOnUiThread(() -> {
                                            Toast.makeText(this, "Upload floor plan failed.", Toast.LENGTH_SHORT).show();
                                            showNetworkError();
                                        });
                                    } else {
                                        runOnUiThread(() -> {
                                            Toast.makeText(this, "Upload floor plan success.", Toast.LENGTH_SHORT).show();
                                            // The progress dialog closes before the result dialog
                                            // opens, so the two never overlap.
                                            if (uploadDialog != null){
                                                uploadDialog.close();
                                            }
                                            showUploadedInfo();
                                        });
                                    }

                                });
                            } else if (uploadPicResult.equals(UploadResult.FAILED)){
                                //picture upload failed
                                showNetworkError();
                            }

                        });




                    } catch (Exception e) {
                        // Any exception while parsing the session or building the request is
                        // logged, reported to Bugsnag and shown as a session failure.
                        Log.e("resume failed", e.getMessage());
                        Log.e("resume failed", e.toString());
                        e.printStackTrace();
                        Bugsnag.notify(e);
                        runOnUiThread(() -> {
                            Toast.makeText(this, "Get upload session failed.", Toast.LENGTH_SHORT).show();
                            showNetworkError();
                        });
                    }

                },
                (error) -> {
                    // Transport-level errors from the session request end the same way as a
                    // refused session.
                    runOnUiThread(() -> {
                        Toast.makeText(this, "Can't get upload session.", Toast.LENGTH_SHORT).show();
                        showNetworkError();
                    });
                }
        );
    }

    private void showNetworkError(){
        // Closes the progress dialog, if one was shown, so the alert is not hidden behind it; the
        // alert's OK button only dismisses it.
        if (uploadDialog != null){
            uploadDialog.close();
        }

            new AlertDialog.Builder(FloorPlanDetailActivity.this)
                .setTitle("Upload Failed")
                .setMessage("Due to network issue, uploading has been failed. Please check your internet and try again.")
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void showUploadInfo() {
        // Nothing is sent until the user confirms; confirming opens the progress dialog and then
        // starts `upload()`.
        UploadFragment.UploadFragmentBuilder.builder()
                    .setPic(R.drawable.uploading)
                    .setTitle("Ready to Upload?")
                    .setContent("Your measurements will be sent to your\n" +
                            "   Homeplan team and will appear in your\n" +
                            "     Project Dashboard for review.")
                    .setGotListener((View v) -> {
                        showProgressBar();
                        upload();
                    }).build().show(getSupportFragmentManager());
    }

    private void showUploadedInfo() {
        // The content embeds an HTML link to the review page for this project's id, formatted in
        // with `String.format`.
        String content = "       Your measurements have been\n" +
                " successfully uploaded." + String.format("<a href = %s >Please go back to\n  your Homeplan Project,</a>","https://h5.homeplan.example/#/pages/design/review?id="+ project.getId());
        content+=  " and  submit your\n                           project.";
        ResultFragment.ResultFragmentBuilder.builder()
                .setPic(R.drawable.uploaded)
                .setTitle("One More Step to Go!")
                .setContent(content)
                .setGotListener((View v) -> {
                    returnDashboard();
                }).build().show(getSupportFragmentManager());
    }

    public void setUploadProgress(int process){
        // Requires `showProgressBar` to have run first, since `uploadDialog` is dereferenced
        // without a check.
        uploadDialog.setMyProgress(process);
    }

    private void returnDashboard(){
        // Opens the dashboard with the stored user e-mail; this screen is not finished here.
        Intent intent = new Intent(this, FloorPlanActivity.class);
        intent.putExtra("UserEMail", UserUtil.userEmail);
        startActivity(intent);
    }

    private void takePicture(String file, int requestCode) {
        // Without camera permission the method asks for it and returns, so the user must tap again
        // after granting it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                Toast.makeText(this, "Need camera permission to capture pictures.", Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_ROOM);
            return;
        }

        // Any old file with this name is removed and its folder created; failures are only logged,
        // and the camera screen still opens.
        File imagePath = new File(projectDirPath, file);

        try {
            if (!imagePath.getParentFile().exists()) {
                imagePath.getParentFile().mkdirs();
            }
            if (imagePath.exists()) {
                imagePath.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, CameraPreview.class);
        // The camera screen gets only the project folder and a type; the images it saves come back
        // through the `images` result extra.
        intent.putExtra("projectDirPath", projectDirPath);
        intent.putExtra("type", "room");
        startActivityForResult(intent, requestCode);
    }

}
