/*
 * Lists the signed-in user's draft floor plan projects, lets the user pick one, and hands it to
 * the AR screen. onCreate builds the list layout and asks the network manager for the projects,
 * passing this activity as the callback. On success the parsed list replaces the data field, which
 * the inner adapter reads directly. On a listed failure the screen closes with a message. An empty
 * result swaps in an empty-state screen whose back link rebuilds the list and fetches again. A
 * single selected index is shared by the adapter and the continue button.
 */
package com.zalvonex.zalvonex.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.model.FloorPlanProject;
import com.zalvonex.zalvonex.netutils.VolleyCallbackListDraftProjects;
import com.zalvonex.zalvonex.netutils.VolleyNetManager;
import com.zalvonex.zalvonex.utils.UserUtil;
import com.zalvonex.zalvonex.utils.WebAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ProjectActivity extends AppCompatActivity implements VolleyCallbackListDraftProjects {

    private static final String TAG = "Project";

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together whenever the write permission is missing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    private RecyclerView listView;
    private Adapter adapter;
    private ArrayList<FloorPlanProject> data = new ArrayList<>();
    /**
     * Index into data of the chosen project, or -1 when none is chosen. Row clicks in the adapter
     * set it and the continue button reads it.
     */
    private int selectedIndex = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goToProject();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the toolbar's up arrow as a back press.
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    /**
     * Replaces the whole content view, so the list views set up by goToProject are no longer
     * shown. The button opens the service's base address in a browser, and a toast appears if
     * starting the browser throws.
     */
    private void goToEmpty() {
        setContentView(R.layout.activity_project_empty);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.text_project_empty_back).setOnClickListener(view -> goToProject());
        findViewById(R.id.btn_project_empty_new).setOnClickListener(view -> {
            try {
                Uri uri = Uri.parse(WebAPI.BASE_URL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Open browser failed.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks only the write permission. The request is asynchronous, so this returns before the
     * user answers.
     */
    public static void verifyStoragePermissions(Activity activity) {

        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Inflates the list layout, attaches a fresh adapter and starts the fetch. It runs from
     * onCreate and again from the empty screen's back link, so each call sets up the views anew.
     */
    private void goToProject() {
        setContentView(R.layout.activity_project);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        listView = findViewById(R.id.list_projects);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new Adapter();
        listView.setAdapter(adapter);

        listProjects();

        findViewById(R.id.btn_project_continue).setOnClickListener(view -> {
            if (selectedIndex < 0) {
                Toast.makeText(this, "No project was selected!", Toast.LENGTH_SHORT).show();
                return;
            }
            verifyStoragePermissions(this);
            String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    // we can only read the media
                } else {
                    // something else is wrong. it may be one of many other states, but all we need
                    //  to know is we can neither read nor write
                }
            }

            // The project is passed under the "project" key as its string form. This activity then
            // finishes, so going back from the AR screen does not return here.
            Intent intent = new Intent(this, ARActivity.class);
            intent.putExtra("project", data.get(selectedIndex).toString());
            startActivity(intent);
            finish();
        });
    }

    private void listProjects() {
        String sessionId = UserUtil.getSessionId();
        // Without a session the fetch is not attempted and the activity closes at once.
        if (sessionId == null) {
            Toast.makeText(this, "Session ID not found.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Log.d(TAG, "Session ID found.");
        VolleyNetManager.getInstance(null).listProjects(sessionId, this);
    }

    @Override
    public void listProjectsSucceed(JSONArray response) {

        try {
            // A new list is built first, and only then is the redraw posted. The adapter reads the
            // data field at bind time, so it sees the new list without being handed it.
            data = new ArrayList<>();
            for (int i = 0; i < response.length(); i++) {
                data.add(new FloorPlanProject(response.getJSONObject(i)));
            }
            Log.d(TAG, String.valueOf(data.size()));
            // runOnUiThread runs the UI work on the main thread, at once if already there.
            runOnUiThread(() -> {
                if (data.isEmpty()) {
                    goToEmpty();
                } else {
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (JSONException ex) {
            ex.printStackTrace();
            runOnUiThread(() -> {
                Toast.makeText(this, "Fetch draft projects failed due to ill formed data: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            });
        }
        Log.d(TAG, response.toString());
    }

    @Override
    public void listProjectsFailed(VolleyError err) {
        Log.d(TAG, "auto login failed");
        // Volley's NoConnectionError is a subclass of NetworkError, so it has to be tested before
        // the NetworkError branch to get the connection hint. An error of a type not listed here
        // is only logged, and the screen stays open.
        if (err instanceof TimeoutError || err instanceof NoConnectionError) {
            runOnUiThread(() -> {
                Toast.makeText(this, "Fetch draft projects failed due to network issue: " + err.getMessage() + " Please check internet connection.", Toast.LENGTH_SHORT).show();
                finish();
            });
        } else if (err instanceof AuthFailureError) {
            runOnUiThread(() -> {
                Toast.makeText(this, "Authentication failure: " + err.getMessage(), Toast.LENGTH_SHORT).show();
                // An authentication failure also logs the user out before closing.
                UserUtil.logout();
                finish();
            });
        } else if (err instanceof ServerError) {
            runOnUiThread(() -> {
                Toast.makeText(this, "Fetch draft projects failed due to server issue: " + err.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            });
        } else if (err instanceof NetworkError) {
            runOnUiThread(() -> {
                Toast.makeText(this, "Fetch draft projects failed due to network issue: " + err.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            });
        } else if (err instanceof ParseError) {
            runOnUiThread(() -> {
                Toast.makeText(this, "Fetch draft projects failed due to ill formed data: " + err.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            });
        }
    }


    private class ViewHolder extends RecyclerView.ViewHolder {

        Switch mSwitch;
        TextView textDate;
        TextView textRoomType;
        TextView textProjectNumber;

        ViewHolder(View itemView) {
            super(itemView);
            mSwitch = itemView.findViewById(R.id.list_item_project_switch);
            textDate = itemView.findViewById(R.id.list_item_project_date);
            textRoomType = itemView.findViewById(R.id.list_item_project_type);
            textProjectNumber = itemView.findViewById(R.id.list_item_project_number);
        }
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(ProjectActivity.this).inflate(R.layout.list_item_project, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            FloorPlanProject item = data.get(position);
            // Each bind sets the switch from selectedIndex, so rebinding a row is what turns its
            // switch on or off.
            holder.mSwitch.setChecked(selectedIndex == position);
            holder.textDate.setText(item.getUpdateTime());
            holder.textRoomType.setText(item.getRoomType());
            holder.textProjectNumber.setText(item.getNumber());


            // Single-choice toggle. With row 2 selected, tapping row 5 sets the index to 5 and
            // rebinds rows 2 and 5, which unchecks row 2. Tapping row 5 again resets the index to
            // -1.
            holder.itemView.setOnClickListener(view -> {
                if (selectedIndex < 0) {
                    selectedIndex = position;
                } else if (selectedIndex == position) {
                    selectedIndex = -1;
                } else {
                    int tmp = selectedIndex;
                    selectedIndex = position;
                    notifyItemChanged(tmp);
                }
                notifyItemChanged(position);
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

}
