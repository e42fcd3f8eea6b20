/*
 * Shows a two-column grid of saved floor plans read from JSON files in the app's external
 * "projects" folder, with a fixed tile in front that starts a new project. onCreate builds the
 * toolbar, the side drawer menu and the grid, then starts a background download of the profile
 * picture. onStart rebuilds the item list each time the screen becomes visible, so the grid shows
 * projects saved or removed on other screens. The adapter shifts every position by one because
 * position 0 is always the new-project tile. Logging out can go through a confirmation dialog that
 * also disconnects the Facebook session before closing the screen.
 */
package com.zalvonex.zalvonex.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bugsnag.android.Bugsnag;
import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.fragments.TwoButtonDialogFragment;
import com.zalvonex.zalvonex.model.FloorPlanItem;
import com.zalvonex.zalvonex.utils.UserUtil;
import com.zalvonex.zalvonex.utils.WebAPI;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class FloorPlanActivity extends AppCompatActivity {

    private static final String TAG = "Floor";
    DrawerLayout drawer;
    RecyclerView recyclerView;
    Bitmap placeholder;
    private List<FloorPlanItem> floorPlanItems;
    /**
     * Holds the System.nanoTime() value of the last back press that showed the exit hint;
     * onBackPressed compares against it with a two-second window.
     */
    private long lastBackPressedTime = 0;

    /**
     * Caches no child views, so binding looks up each child with findViewById every time.
     */
    static private class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floor_plan);

        // Non-production backend: highlight the drawer in red
        if(WebAPI.BASE_URL != "https://floorplans.example")
            findViewById(R.id.drawer).setBackgroundColor(Color.parseColor("#FF0000"));

        // Decoded once and shared by every tile, which shows it while its own floor plan image
        // loads in the background.
        placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer);

        findViewById(R.id.img_back).setOnClickListener(view -> drawer.closeDrawers());
        ((TextView)findViewById(R.id.txt_email)).setText(UserUtil.getUserName());

        findViewById(R.id.txt_user_manual).setOnClickListener(view -> {
            startActivity(new Intent(FloorPlanActivity.this, UserManualActivity.class));
        });
        findViewById(R.id.txt_change_psw).setOnClickListener(view -> {
            Intent i = new Intent(FloorPlanActivity.this, ChangePswActivity.class);
            // Passes the signed-in name under "UserEMail" so the password screen knows which
            // account to change.
            i.putExtra("UserEMail", UserUtil.getUserName());
            startActivity(i);
        });
        findViewById(R.id.txt_logout).setOnClickListener(view -> {
            if(!UserUtil.isLogged()){
                UserUtil.logout();
                finish();
            }
            else{
                // The OK listener disconnects Facebook, clears the local login and closes the
                // screen; cancelling leaves the user signed in.
                TwoButtonDialogFragment.TwoButtonDialogFragmentBuilder.builder()
                        .setOKButtonText("Log Out")
                        .setContent("Log out of "+UserUtil.getUserName()+"?")
                        .setOkListener(v -> {
                            disconnectFromFacebook();
                            UserUtil.logout();
                            finish();
                        }).build().show(getSupportFragmentManager());
            }
        });

        recyclerView = findViewById(R.id.list_floor_plans);
        // With two columns the new-project tile takes the top-left cell and the saved plans fill
        // the cells after it.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new Adapter());
        // Runs after setContentView because its UI callback looks up img_profile.
        getUserProfile();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // A fresh list on every start drops projects that no longer exist; a file that fails to
        // parse is skipped after printing its stack trace, so the other plans still show.
        floorPlanItems = new ArrayList<>();
        File rootFolder = new File(getExternalFilesDir(null), "projects");
        if (rootFolder.exists()) {
            for (File folder : rootFolder.listFiles()) {
                if (folder.getName().endsWith(".json")) {
                    try {
                        FloorPlanItem floorPlanItem = FloorPlanItem.createFromFile(folder.getPath());
                        floorPlanItems.add(floorPlanItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's Up button opens the drawer from the start edge instead of going back.
        drawer.openDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back only closes it.
        if(drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawers();
            return;
        }
        long currentBackPressedTime = System.nanoTime();
        // 2000000000 ns is two seconds: a second press 1.5 s after the hint exits, while one after
        // 3 s shows the hint again and restarts the window.
        if (currentBackPressedTime - lastBackPressedTime > 2000000000) {
            Toast.makeText(FloorPlanActivity.this, "Press back again to exit.", Toast.LENGTH_SHORT).show();
            lastBackPressedTime = currentBackPressedTime;
        } else {
            super.onBackPressed();
        }

    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is the new-project tile; every other type uses the floor plan layout.
            return new ViewHolder(LayoutInflater.from(FloorPlanActivity.this).inflate(
                    viewType == 0 ? R.layout.list_item_new_plan : R.layout.list_item_floor_plan, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position == 0) {
                // The new-project tile opens ProjectActivity with no extras.
                holder.itemView.setOnClickListener(view -> {
                    startActivity(new Intent(FloorPlanActivity.this, ProjectActivity.class));
                });
            } else {
                // Grid positions are one ahead of list indices, so grid position 3 shows
                // floorPlanItems.get(2).
                FloorPlanItem item = floorPlanItems.get(position - 1);

                ImageView imageView = holder.itemView.findViewById(R.id.image_floor_plan);
                // Loads the preview off the UI thread, using the external files folder as its base
                // and the shared placeholder until the image is ready.
                item.getFloorPlanDrawableInBackground(getExternalFilesDir(null),
                        getResources(), placeholder, imageView);
                ((TextView) holder.itemView.findViewById(R.id.text_floor_plan_date)).setText(item.getDate());
                ((TextView) holder.itemView.findViewById(R.id.text_floor_plan_title)).setText(item.getTitle());

                // Only the image is clickable; it hands the item's path to the detail screen under
                // "path".
                imageView.setOnClickListener(view -> {
                    Intent i = new Intent(FloorPlanActivity.this, FloorPlanDetailActivity.class);
                    i.putExtra("path", item.getPath());
                    startActivity(i);
                });
            }
        }

        @Override
        public int getItemCount() {
            // There is always at least the new-project tile, even before onStart has filled the
            // list.
            return 1 + (floorPlanItems == null ? 0 : floorPlanItems.size());
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }
    }
    /**
     * Returns early when there is no profile URL. The download runs on a plain thread because
     * network access is not allowed on the main thread; the decoded bitmap is posted back with
     * runOnUiThread because views may only be touched there. An IOException is printed and
     * reported to Bugsnag, and the profile image keeps its layout default.
     */
    private void getUserProfile(){
        if(UserUtil.userProfileUrl == null)return;
        Log.d(TAG, UserUtil.userProfileUrl);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(UserUtil.userProfileUrl);
                    URLConnection connection = url.openConnection();
                    InputStream input = connection.getInputStream();
                    Bitmap image = BitmapFactory.decodeStream(input);
                    input.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageView imageView = findViewById(R.id.img_profile);
                            imageView.setImageBitmap(image);
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    Bugsnag.notify(e);
                }

            }
        });
        thread.start();
    }

    /**
     * Does nothing without a current access token; otherwise it sends an asynchronous DELETE to
     * /me/permissions/ and logs out of LoginManager only once that request completes.
     */
    public void disconnectFromFacebook() {

        if (AccessToken.getCurrentAccessToken() == null) {
            return; // already logged out
        }

        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE,
                new GraphRequest
                        .Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {

                        LoginManager.getInstance().logOut();
                    }
                }).executeAsync();
    }
}
