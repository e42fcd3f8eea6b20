/*
 * Takes photos from a live camera preview, or imports them from the gallery, into files created by
 * ImagePicker.createFile. The files go under the project directory and type passed in the
 * launching intent. Camera shots are rotated to match their EXIF orientation, re-encoded as JPEG,
 * and added to GridViewActivity's static lists. Gallery picks are copied byte for byte. Both kinds
 * add their path to imagePaths and raise the count on the badge. The Done button returns
 * imagePaths to the caller under the key "images" with RESULT_OK.
 */
package com.zalvonex.zalvonex.cameraPreview;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalvonex.zalvonex.R;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;

public class CameraPreview extends AppCompatActivity {

    Camera camera;
    Preview preview;
    Button doneButton;
    ImageView buttonClick;
    ImageView switchButton;
    ImageView counter;
    /**
     * Number of images saved or imported, shown on the badge.
     */
    int stillCount = 0;
    BadgeView badge;
    /**
     * Last rotated camera image. It is also shown as the counter thumbnail.
     */
    private Bitmap srcBitmap;
    /**
     * Most recently created output file. writetoGallery and the thumbnail both read it, so it must
     * be set before either runs.
     */
    private File imageFile;
    private Bitmap mBitmap;
    ImagePicker imagePicker;
    /**
     * Absolute paths returned to the caller when Done is pressed.
     */
    ArrayList<String> imagePaths;
    /**
     * Filled only for camera shots. It is not part of the result.
     */
    ArrayList<Uri> uris;
    private Camera.Size mPreviewSize;
    private Camera.Parameters mParameters;
    /**
     * Capture gate. Cleared when a picture is requested and set again at the end of jpegCallback,
     * so taps in between take no second picture.
     */
    private boolean safeToTakePicture = false;
    private String projectDirPath;
    private String type;
    private static final String TAG = "FrontCamera";
    /**
     * Request code used when asking for WRITE_EXTERNAL_STORAGE. onRequestPermissionsResult matches
     * against it.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_MEDIA = 102;
    private static final int REQUEST_CODE_GALLERY = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_preview_layout);
        Log.d(TAG, "camera demo create");
        // getStringExtra returns null when an extra is absent; these two values are passed to
        // every createFile call.
        projectDirPath = getIntent().getStringExtra("projectDirPath");
        type = getIntent().getStringExtra("type");
        uris = new ArrayList<>();
        imagePaths = new ArrayList<>();
        preview = new Preview(this);
        safeToTakePicture = true;
        imagePicker = ImagePicker.getInstance(getApplicationContext());
        ((FrameLayout) findViewById(R.id.preview)).addView(preview);
        buttonClick = findViewById(R.id.buttonClick);
        buttonClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (safeToTakePicture) {
                    // All three callbacks go to the preview's camera. The JPEG one does the
                    // saving.
                    preview.camera.takePicture(shutterCallback, rawCallback, jpegCallback);
                    safeToTakePicture = false;

                }
            }
        });
        switchButton = findViewById(R.id.switchCamera);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
        doneButton = findViewById(R.id.done_button);
        counter = findViewById(R.id.counter);
        counter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        // The badge is attached to the counter thumbnail and starts at "0".
        badge = new BadgeView(this, counter);
        badge.setText("0");
        badge.show();
        mPreviewSize = preview.getmPreviewSize();
        mParameters = preview.getmParameters();
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("debug slowness", "================================= button clicked");
                Bundle bundle = new Bundle();
                // Only imagePaths is returned; uris stays inside this activity.
                bundle.putStringArrayList("images", imagePaths);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        Log.d(TAG, "onCreate'd");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // callback when the shutter is opened
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
            Log.d(TAG, "onShutter'd");
        }
    };

    // handles data for raw picture
    Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.d(TAG,
                    "onPictureTaken - raw with data = "
                            + ((data != null) ? data.length : " NULL"));
        }
    };

    // handles data for jpeg picture
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        // Writes the camera's bytes to a first file so ExifInterface can read their orientation.
        // It then decodes the bytes, rotates the bitmap and writes it as a JPEG to a second file.
        // Only the second file is recorded and counted.
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                File rawFile = imagePicker.createFile(projectDirPath, type);
                FileOutputStream outStream = new FileOutputStream(rawFile);
                outStream.write(data);
                outStream.close();
                ExifInterface exif = new ExifInterface(rawFile.getAbsolutePath());
                int exifQuery = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // For example, ORIENTATION_ROTATE_90 becomes 90 degrees here. Any unrecognised
                // value becomes 0, which leaves the image as it is.
                int orientation = exifToDegrees(exifQuery);
                // data to bitmap
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                srcBitmap = rotateImage(bitmap, orientation);
                // create its image file
                imageFile = imagePicker.createFile(projectDirPath, type);
                try {
                    OutputStream fOut = new FileOutputStream(imageFile);
                    // Quality 100 keeps the re-encoded JPEG at the highest setting.
                    srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
                    // Rethrowing sends control to the outer catch, so a failed write is neither
                    // recorded nor counted.
                    throw e;
                }
                // Without the permission, the gallery copy waits for onRequestPermissionsResult.
                // That later call uses whatever imageFile holds at that moment.
                if (ContextCompat.checkSelfPermission(CameraPreview.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(CameraPreview.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_MEDIA);
                }
                else{
                    writetoGallery();
                }
                Log.d(TAG, imageFile.getAbsolutePath());
                imagePaths.add(imageFile.getAbsolutePath());
                uris.add(Uri.parse(imageFile.getAbsolutePath()));
                GridViewActivity.filesList.add(imageFile);
                GridViewActivity.uriList.add(Uri.fromFile(imageFile));
                stillCount += 1;
                Log.d(TAG, "onPictureTaken - wrote bytes: " + data.length);
            } catch (Exception e) {
                // A failure while saving is logged; the shot is neither recorded nor counted,
                // and the preview still restarts.
                e.printStackTrace();
            }
            Log.d(TAG, "onPictureTaken - jpeg");
            // This block runs after success or failure alike. Android stops the preview after
            // takePicture, so startPreview must run before capture is enabled again.
            try {
                badge.setText(stillCount +"");
                // If the save failed before the rotation, the thumbnail keeps showing the previous
                // shot's bitmap.
                counter.setImageBitmap(srcBitmap);
                camera.startPreview();
                safeToTakePicture = true;
            } catch (Exception e) {
                Log.d(TAG, "Error starting preview: " + e.toString());
            }
        }
    };

    private void switchCamera() {
        preview.switchCamera();
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // allow multiple images to be selected
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        // The picks come back in onActivityResult under REQUEST_CODE_GALLERY.
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "result");
        // Cancelled picks and results for other requests are ignored.
        if (requestCode == REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "ok");
            ClipData clipData = data.getClipData();
            // A single pick comes as the intent's data, without clip data.
            if (clipData == null) clipData = ClipData.newRawUri(null, data.getData());
            int countClipData = clipData.getItemCount();
            for (int i = 0; i < countClipData; i++) {
                // data -> uri -> tempfile
                Uri uri = clipData.getItemAt(i).getUri();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Each content URI is resolved to a file system path through the DATA column. The
                // copy below reads that path directly.
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                Log.d(TAG, picturePath);
                // create its image file
                imageFile = imagePicker.createFile(projectDirPath, type);
                // copy file to destination
                try {
                    FileInputStream inStream = new FileInputStream(picturePath);
                    FileOutputStream outStream = new FileOutputStream(imageFile.getAbsolutePath());
                    FileChannel inChannel = inStream.getChannel();
                    FileChannel outChannel = outStream.getChannel();
                    // transferTo copies the whole source file, from byte 0 up to its size, into
                    // the new file.
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                    inStream.close();
                    outStream.close();
                    // Only a finished copy is counted. Gallery imports go into imagePaths only, not
                    // uris or the GridViewActivity lists.
                    stillCount += 1;
                    imagePaths.add(imageFile.getAbsolutePath());
                }catch (Exception e){
                    Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
                }
                Log.d(TAG, picturePath);
                cursor.close();
            }
            badge.setText(stillCount + "");
            // The thumbnail shows the last file created in the loop, whether or not its copy
            // finished.
            counter.setImageURI(Uri.fromFile(imageFile));
        }
    }

    /**
     * With filter set to true, createBitmap sizes the output to fit the rotated bounds. For
     * example, a 4000x3000 image rotated by 90 comes out as 3000x4000.
     */
    private Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.preRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only one permission is requested, so only the first result is checked.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_MEDIA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            writetoGallery();
        }
    }

    private void writetoGallery(){
        try {
            // Inserts a copy into the MediaStore with a title built from "image" and the current
            // time's string form. It then broadcasts a media scan of the file's own URI.
            MediaStore.Images.Media.insertImage(getContentResolver(), imageFile.getAbsolutePath(), "image" + Calendar.getInstance().getTime(), "Image of photo");
            Uri fileUri = Uri.fromFile(imageFile);
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
            sendBroadcast(scanIntent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps EXIF orientation codes to degrees: ROTATE_90 gives 90, ROTATE_180 gives 180 and
     * ROTATE_270 gives 270. Every other code, including NORMAL and the flip codes, gives 0.
     */
    public int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
            return 90;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
            return 180;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
            return 270;
        return 0;
    }

}
