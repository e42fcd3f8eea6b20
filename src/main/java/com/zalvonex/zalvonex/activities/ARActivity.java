/*
 * Runs the AR measuring screen. It first checks that the device reports OpenGL ES 3.0 or higher,
 * then starts asynchronous resource loading, binds the AR and measure fragments from the layout,
 * and starts a video recording when step 0 is entered. stepTo keeps both fragments on the same
 * step, and the AR fragment is told which step is being left. On Done, the activity name, the room
 * export and the caller's project extra are written in the background as a JSON file in the app's
 * external downloads directory. The recording is then stopped, and those values plus the video
 * path go to FloorPlanDetailActivity before this activity finishes.
 */
package com.zalvonex.zalvonex.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.measure.ARMeasureFragment;
import com.zalvonex.zalvonex.measure.MeasureFragment;
import com.zalvonex.zalvonex.measure.VideoRecorder;
import com.zalvonex.zalvonex.utils.AsyncResources;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class ARActivity extends AppCompatActivity {
  private static final String TAG = ARActivity.class.getSimpleName();
  private static final double MIN_OPENGL_VERSION = 3.0;

  public ARMeasureFragment arFragment;
  public  MeasureFragment measureFragment;

  /**
   * Current step index, starting at 0, so the first stepTo(0) in onCreate calls stepOut(0) before
   * any step was entered.
   */
  public int step;
  /*
   * Controller of Video Recorder
   */
  private VideoRecorder videoRecorder;
  /**
   * Holds the value returned by the last onToggleRecord call; it is set by stepTo(0) and updated
   * again when Done stops the recording.
   */
  private boolean recording = false;
  @Override
  @SuppressWarnings({"AndroidApiChecker", "FutureReturnValueIgnored"})
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The check has already finished the activity on failure, so no layout or fragments are set
    // up.
    if (!checkIsSupportedDeviceOrFinish(this)) {
      return;
    }
    // Both callbacks are empty, so the layout and fragments are set up without waiting for loading
    // to finish.
    AsyncResources.load(this, new AsyncResources.LoadCallback() {
      @Override
      public void onProgress(int finished) {
      }

      @Override
      public void onFinished() {

      }
    });
    setContentView(R.layout.activity_measure);
    arFragment = (ARMeasureFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_armeasure);
    measureFragment = (MeasureFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_measure);

    measureFragment.setBtnDoneListener(v -> {
      DataFile data = new DataFile();
      data.from = ARActivity.class.getSimpleName();
      data.room = arFragment.exportAsString();
      data.project = getIntent().getStringExtra("project");
      // files[0] is the primary external storage directory; if the array is empty, the debug save
      // is skipped but navigation still happens.
      File[] files = getApplicationContext().getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
      if(files.length>0) {
        DataSaveAsyncTaskParam params = new DataSaveAsyncTaskParam();
        params.df = data;
        params.root = files[0];
        new SaveDebugDataTask().execute(params);
      }
      Intent intent = new Intent(ARActivity.this, FloorPlanDetailActivity.class);
      if(recording) {
        // Toggling with null stops the running recording, and the result is stored back so the
        // flag follows the recorder; the path is read only after stopping.
        recording = videoRecorder.onToggleRecord(null);
        String path = videoRecorder.getVideoPath().getAbsolutePath();
        Log.i("video path",path);
        intent.putExtra("videoPath",path);
      }
      else {
        Log.e("recording didn't start","recording didn't st art =========================");
      }
      Log.d("FloorPlanDetailActivity.from", data.from);
      intent.putExtra("from",data.from);
      Log.d("FloorPlanDetailActivity.room", data.room);
      intent.putExtra("room",data.room);
      Log.d("FloorPlanDetailActivity.project", data.project);
      intent.putExtra("project",data.project);
      startActivity(intent);
      finish();
    });

    // Init video recorder
    videoRecorder = new VideoRecorder();
    // The scene view and quality must be set here, before stepTo(0) below starts recording.
    videoRecorder.setSceneView(arFragment.getArSceneView());
    int orientation = getResources().getConfiguration().orientation;
    videoRecorder.setVideoQuality(CamcorderProfile.QUALITY_480P, orientation);

    stepTo(0);
  }
  public void stepTo(int s) {
    // stepOut gets the old step before the field is overwritten, so this order must stay.
    arFragment.stepOut(step);
    this.step = s;
    arFragment.stepTo(s);
    measureFragment.stepTo(s);

    // Only step 0 starts recording, and only when none is running, so re-entering step 0 does not
    // toggle a running recording off.
    if(s==0 && !recording) {
      File[] files = getApplicationContext().getExternalFilesDirs(Environment.DIRECTORY_PICTURES);
      if(files.length>0) {
        recording = videoRecorder.onToggleRecord(files[0]);
      }
      if(!recording) {
        Log.e("recording didn't start","recording didn't st art =========================1");
      }
    }
  }

  @Override
  public void onBackPressed() {
    // super is not called, so Back never closes the activity directly; the measure fragment
    // decides what happens.
    measureFragment.back();
    return;
  }

  /**
   * Returns false and displays an error message if Sceneform can not run, true if Sceneform can run
   * on this device.
   *
   * <p>Sceneform requires OpenGL 3.0 capabilities.
   *
   * <p>Finishes the activity if Sceneform can not run
   */
  public static boolean checkIsSupportedDeviceOrFinish(final Activity activity) {
    ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
    String openGlVersionString = activityManager.getDeviceConfigurationInfo().getGlEsVersion();
    // The reported version string is parsed as a number: "2.0" gives 2.0, below 3.0, so the
    // activity finishes; "3.2" passes.
    if (Double.parseDouble(openGlVersionString) < MIN_OPENGL_VERSION) {
      Log.e(TAG, "Sceneform requires OpenGL ES 3.0 later");
      Toast.makeText(activity, "Sceneform requires OpenGL ES 3.0 or later", Toast.LENGTH_LONG).show();
      activity.finish();
      return false;
    }
    return true;
  }

  /**
   * Writes one DataFile as JSON off the main thread; failures are only logged.
   */
  private class SaveDebugDataTask extends AsyncTask<DataSaveAsyncTaskParam, Void, Void> {

    @Override
    protected Void doInBackground(DataSaveAsyncTaskParam... params) {


      // The name uses the current time in milliseconds as hex; at 255 ms it would be
      // "data_ff.json".
      File out = new File(params[0].root, "data_" + Long.toHexString(System.currentTimeMillis())+".json");
      try {
        // createNewFile returns false if the file already exists, and then nothing is written.
        if(out.createNewFile()) {
          String data = new Gson().toJson(params[0].df);
          // The stream is closed on a failed write too.
          try (FileOutputStream os = new FileOutputStream(out)) {
            OutputStreamWriter writer = new OutputStreamWriter(os);
            writer.append(data);
            writer.close();
            os.flush();
            os.close();
          }
        }
      }catch (Exception e){
        Log.e("Debug", e.getMessage());
      }
      return null;
    }
  }

  /**
   * AsyncTask takes a single parameter type, so the target directory and the data travel together
   * in this holder.
   */
  class DataSaveAsyncTaskParam{
    public DataFile df;
    public File root;
  }
  /**
   * Gson serializes these public fields into the debug file; the Done handler also sends the same
   * values as intent extras.
   */
  class DataFile {
    public String from;
    public String room;
    public String project;
  }
}
