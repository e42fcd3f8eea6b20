/*
 * Exercises CameraPreview end to end under native graphics. It is opened from a floor plan detail,
 * previews the back camera, saves shots that JpegCamera hands back, switches to the front camera,
 * imports through a gallery ContentProvider, and returns the saved paths to the detail screen.
 * There, select mode deletes a checked picture and its file. JpegCamera.jpeg and Gallery.path are
 * static state that each step sets before it presses the shutter or picks a picture. Picture
 * callbacks are posted to the main looper, so every action is followed by idle() before asserting.
 * Two further tests cover an undecodable shot and the order in which background decodes finish in
 * PictureItem.
 */
package com.zalvonex.zalvonex.cameraPreview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.TestSupport;
import com.zalvonex.zalvonex.activities.FloorPlanDetailActivity;
import com.zalvonex.zalvonex.model.PictureItem;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 16: pictures taken or imported on CameraPreview reach the floor plan detail's list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraPreviewTest.JpegCamera.class)
public class CameraPreviewTest {

    /** Robolectric's camera, handing the JPEG the test sets to the picture callbacks. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow instances itself; a test sets it before
         * pressing the shutter.
         */
        static byte[] jpeg = new byte[0];

        @Override
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpegCallback) {
            // The shadow's realCamera field, read by reflection, is the Camera object that the
            // callbacks report.
            Camera real = ReflectionHelpers.getField(this, "realCamera");
            // Read now, so a later change to jpeg cannot alter a shot already taken.
            byte[] data = jpeg;
            // Like a device, it answers later, on the looper of the thread that opened it.
            new Handler(Looper.getMainLooper()).post(() -> {
                shutter.onShutter();
                raw.onPictureTaken(null, real);
                jpegCallback.onPictureTaken(data, real);
            });
        }
    }

    /** The gallery: answers the DATA column with the path of the picked picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before each pick; may point to a file that does not exist.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri and selection and returns one row holding path; MatrixCursor requires
         * the row length to match the column count, so this fits only queries for a single column.
         */
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void cameras() {
        // The back camera is id 0 with orientation 90 and the front camera is id 1 with
        // orientation 270, so a switch can be checked through getLastOpenedCameraId.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // The CAMERA permission is granted before any activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TestSupport.freshStart();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 40x20 JPEG, left half red, right half blue, whose EXIF says "turn 90 degrees". */
    private byte[] landscapeJpegTurned90() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // The whole bitmap is filled blue; the clip then limits the red fill to the left 20
        // columns.
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, 20, 20);
        canvas.drawColor(Color.RED);
        File file = File.createTempFile("shot", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // Only the EXIF tag changes; the pixels stay landscape, so the saved file comes out
        // upright only if the app rotates the image by the tag.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The file is read back after saveAttributes, so the bytes include the edited tag.
        return Files.readAllBytes(file.toPath());
    }

    private static boolean reddish(int color) {
        // JPEG compression shifts colours slightly, so red is tested against thresholds instead of
        // an exact value.
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    @Test
    public void picturesTakenAndImportedAppearInTheDetailAndSelectModeDeletesChecked() throws Exception {
        // The saved plan has one room and four walls closing a 4 by 3 rectangle; openPlan opens
        // its detail screen.
        FloorPlanDetailActivity detailActivity = TestSupport.openPlan(TestSupport.savePlan(7, 1700000000000L,
                "Room 1 2.5\nWall 0 0 4 0\nWall 4 0 4 3\nWall 4 3 0 3\nWall 0 3 0 0", new JSONArray(), new JSONArray()));
        detailActivity.findViewById(R.id.btn_floor_plan_detail_room_pictures).performClick();
        // This intent is used to build CameraPreview and later to return its result to the detail
        // screen.
        Intent cameraIntent = shadowOf(detailActivity).getNextStartedActivityForResult().intent;
        assertEquals(CameraPreview.class.getName(), cameraIntent.getComponent().getClassName());

        CameraPreview camera = Robolectric.buildActivity(CameraPreview.class, cameraIntent).setup().get();
        // The Preview is the first child of the R.id.preview FrameLayout.
        Preview preview = (Preview) ((FrameLayout) camera.findViewById(R.id.preview)).getChildAt(0);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric never creates the surface, so surfaceCreated is called by hand; the
        // callbacks are copied first in case one registers or removes a callback while the loop
        // runs.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Kept now because the switch replaces preview.camera.
        Camera back = preview.camera;
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isPreviewing());
        assertEquals("0", camera.badge.getText().toString());

        // Shutter: the JPEG is saved turned upright, the badge counts it.
        JpegCamera.jpeg = landscapeJpegTurned90();
        camera.findViewById(R.id.buttonClick).performClick();
        idle();
        // The shot is counted only after idle() delivers the posted JPEG callback.
        assertEquals("1", camera.badge.getText().toString());

        // Switch: the back camera is let go, the front one shows its picture.
        camera.findViewById(R.id.switchCamera).performClick();
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(preview.camera).isPreviewing());

        // Gallery: the picked picture (a single pick, so no clip data) is copied into the plan's folder.
        File picked = File.createTempFile("gallery", ".jpg");
        // These bytes are not an image, so the check below proves the file was copied byte for
        // byte rather than decoded.
        byte[] pickedBytes = "picked picture bytes".getBytes();
        Files.write(picked.toPath(), pickedBytes);
        Gallery.path = picked.getAbsolutePath();
        // Registered under the "media" authority, the one MediaStore uris use, so the query for
        // pickedUri reaches Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        camera.findViewById(R.id.counter).performClick();
        ShadowActivity shadowCamera = shadowOf(camera);
        Intent pick = shadowCamera.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Gallery answers every uri the same way, so any uri under MediaStore's external images
        // serves.
        Uri pickedUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        shadowCamera.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pickedUri));
        idle();
        assertEquals("2", camera.badge.getText().toString());

        // A picked picture that cannot be copied is neither counted nor returned.
        Gallery.path = new File(picked.getParentFile(), "missing-" + picked.getName()).getAbsolutePath();
        camera.findViewById(R.id.counter).performClick();
        Intent picks = new Intent();
        // The pick result now carries the uri in clip data with an empty label instead of in the
        // intent's data.
        picks.setClipData(ClipData.newRawUri("", pickedUri));
        shadowCamera.receiveResult(shadowCamera.getNextStartedActivityForResult().intent, Activity.RESULT_OK, picks);
        idle();
        // The count stays at 2, so the failed copy was not counted.
        assertEquals("2", camera.badge.getText().toString());

        camera.findViewById(R.id.done_button).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowCamera.getResultCode());
        ArrayList<String> images = shadowCamera.getResultIntent().getStringArrayListExtra("images");
        // Paths are listed in save order: the shot first, then the import.
        assertEquals(2, images.size());
        String projectDir = cameraIntent.getStringExtra("projectDirPath");
        Bitmap shot = BitmapFactory.decodeFile(images.get(0));
        assertEquals(new File(projectDir), new File(images.get(0)).getParentFile());
        // Turning the 40x20 image 90 degrees clockwise gives 20 wide by 40 tall and moves the red
        // left half to the top, so (10, 5) is red and (10, 35) is not.
        assertEquals(20, shot.getWidth());
        assertEquals(40, shot.getHeight());
        assertTrue(reddish(shot.getPixel(10, 5)));
        assertFalse(reddish(shot.getPixel(10, 35)));
        assertArrayEquals(pickedBytes, Files.readAllBytes(new File(images.get(1)).toPath()));

        // Back on the detail: both are listed; select mode deletes the checked one with its file.
        shadowOf(detailActivity).receiveResult(cameraIntent, Activity.RESULT_OK, shadowCamera.getResultIntent());
        RecyclerView list = detailActivity.findViewById(R.id.list_floor_plan_detail_room_pictures);
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        ToggleButton select = detailActivity.findViewById(R.id.toggle_btn_floor_plan_detail_select_room_pictures);
        // The first toggle turns select mode on; after row 0 is checked, the second toggle turns
        // it off, deleting the checked item together with its file.
        select.performClick();
        idle();
        ToggleButton first = list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.toggle_btn_floor_plan_detail_picture);
        // In select mode the row's check toggle must be enabled.
        assertTrue(first.isEnabled());
        first.performClick();
        select.performClick();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(new File(images.get(0)).exists());
        assertTrue(new File(images.get(1)).exists());
    }

    @Test
    public void aShotThatCannotBeDecodedIsNeitherCountedNorReturnedAndTheShutterWorksAgain() throws Exception {
        // This test builds CameraPreview directly from a project folder and type extras, without
        // opening a plan.
        File dir = new File(app.getExternalFilesDir(null), "C0000008");
        dir.mkdirs();
        Intent intent = new Intent(app, CameraPreview.class)
                .putExtra("projectDirPath", dir.getAbsolutePath()).putExtra("type", "room");
        CameraPreview camera = Robolectric.buildActivity(CameraPreview.class, intent).setup().get();
        // An undecodable shot followed by a good one: a badge of 1 shows the bad shot was not
        // counted and the shutter still works.
        JpegCamera.jpeg = "not a jpeg".getBytes();
        camera.findViewById(R.id.buttonClick).performClick();
        idle();
        JpegCamera.jpeg = landscapeJpegTurned90();
        camera.findViewById(R.id.buttonClick).performClick();
        idle();
        assertEquals("1", camera.badge.getText().toString());
        camera.findViewById(R.id.done_button).performClick();
        assertEquals(1, shadowOf(camera).getResultIntent().getStringArrayListExtra("images").size());
    }

    @Test
    public void aRecycledRowShowsItsNewPictureWhenTheEarlierDecodeEndsLast() throws Exception {
        List<Runnable> decodes = new ArrayList<>();
        // Each AsyncTask's work is collected instead of run, so the test decides the order in
        // which the decodes finish.
        ShadowPausedAsyncTask.overrideExecutor(decodes::add);
        ImageView row = new ImageView(app);
        Bitmap placeholder = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Both loads target the same ImageView, as a recycled row would: red is requested first,
        // then blue.
        new PictureItem(picture(Color.RED).getPath()).getDrawableInBackground(app.getResources(), placeholder, row);
        new PictureItem(picture(Color.BLUE).getPath()).getDrawableInBackground(app.getResources(), placeholder, row);
        // The later blue decode finishes first and the older red one last; the row must still show
        // blue, so a late result for a superseded request must not replace the image.
        decodes.get(1).run();
        idle();
        decodes.get(0).run();
        idle();
        assertEquals(Color.BLUE, ((BitmapDrawable) row.getDrawable()).getBitmap().getPixel(2, 2));
    }

    /**
     * Writes a 4x4 bitmap of one colour as a PNG; PNG is lossless, so callers can compare pixel
     * colours exactly.
     */
    private static File picture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
