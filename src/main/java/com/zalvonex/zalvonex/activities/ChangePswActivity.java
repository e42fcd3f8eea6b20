/*
 * Shows a change-password screen with the stored email and a profile image that is downloaded from
 * UserUtil's URL on a background thread. The Done button starts greyed and unclickable. Each of
 * the three password fields sets its own flag on its first text change, and once all three flags
 * are set, the button is made clickable and restyled. A click sends the request through
 * VolleyNetManager, using LoginActivity's session id and this activity as callback, only when the
 * new and confirm fields match; otherwise it shows an error dialog. The reply comes back through
 * changePassword or changePasswordFailed. Each field shows plain text while focused and is masked
 * once focus leaves.
 */
package com.zalvonex.zalvonex.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.bugsnag.android.Bugsnag;
import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.netutils.VolleyCallbackChangePsw;
import com.zalvonex.zalvonex.netutils.VolleyNetManager;
import com.zalvonex.zalvonex.utils.DialogUtil;
import com.zalvonex.zalvonex.utils.UserUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class ChangePswActivity extends AppCompatActivity implements VolleyCallbackChangePsw {

    private final String TAG = "ChangePsw";
    /**
     * These flags are set by any text change, including deletions, and never reset, so clearing a
     * field later leaves Done enabled.
     */
    private boolean origin_psw_changed = false;
    private boolean new_psw_changed = false;
    private boolean confirm_psw_changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psw);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ImageView profileImage = findViewById(R.id.img_profile);
        // Copied into final locals so the background thread and UI runnables can capture them.
        final String userProfileUrl = UserUtil.userProfileUrl;

        final String curUserEmail = UserUtil.userEmail;
        if (curUserEmail != null)
            ((TextView) findViewById(R.id.txt_email)).setText(curUserEmail);
        findViewById(R.id.txt_reset_psw).setOnClickListener(v -> {
            Intent intent = new Intent(this, ResetPswActivity.class);
            startActivity(intent);
        });
        // Network access on the main thread throws NetworkOnMainThreadException, so the download
        // runs on its own thread and posts the bitmap back with runOnUiThread, because views may
        // only be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(userProfileUrl);
                    URLConnection connection = url.openConnection();
                    InputStream input = connection.getInputStream();
                    // decodeStream returns null when the bytes are not a decodable image.
                    final Bitmap image = BitmapFactory.decodeStream(input);
                    input.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            profileImage.setImageBitmap(image);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    Bugsnag.notify(e);
                }
            }
        }).start();
        Button done_btn = findViewById(R.id.btn_done);
        // The button starts unclickable with grey text until all three fields have changed.
        done_btn.setClickable(false);
        done_btn.setTextColor(Color.parseColor("#B4B4B4"));
        EditText txt_origin = findViewById(R.id.txt_origin_psw);
        txt_origin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                origin_psw_changed = true;
                // For example, after typing in the original and new fields only the confirm flag
                // is missing, so the first keystroke in the confirm field enables Done; the same
                // block repeats in each watcher.
                if (new_psw_changed && origin_psw_changed && confirm_psw_changed) {
                    final Button done_btn = findViewById(R.id.btn_done);
                    done_btn.setClickable(true);
                    Drawable newBackground = getDrawable(R.drawable.round_corner_btn_shape_gray_done);
                    done_btn.setBackground(newBackground);
                    done_btn.setTextColor(Color.parseColor("#282828"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        EditText txt_new = findViewById(R.id.txt_new_psw);
        txt_new.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                new_psw_changed = true;
                if (new_psw_changed && origin_psw_changed && confirm_psw_changed) {
                    final Button done_btn = findViewById(R.id.btn_done);
                    done_btn.setClickable(true);
                    Drawable newBackground = getDrawable(R.drawable.round_corner_btn_shape_gray_done);
                    done_btn.setBackground(newBackground);
                    done_btn.setTextColor(Color.parseColor("#282828"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        EditText txt_confirm = findViewById(R.id.txt_confirm_psw);
        txt_confirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirm_psw_changed = true;
                if (new_psw_changed && origin_psw_changed && confirm_psw_changed) {
                    final Button done_btn = findViewById(R.id.btn_done);
                    done_btn.setClickable(true);
                    Drawable newBackground = getDrawable(R.drawable.round_corner_btn_shape_gray_done);
                    done_btn.setBackground(newBackground);
                    done_btn.setTextColor(Color.parseColor("#282828"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        done_btn.setOnClickListener(v -> {
            String origin_psw = ((TextView) findViewById(R.id.txt_origin_psw)).getText().toString();
            String new_psw = ((TextView) findViewById(R.id.txt_new_psw)).getText().toString();
            String confirm_psw = ((TextView) findViewById(R.id.txt_confirm_psw)).getText().toString();

           // The comparison is exact and case-sensitive; two empty strings count as equal.
           if(new_psw.equals(confirm_psw)) {
               // getInstance receives null here, while MyApp's onCreate passes the application
               // context on its own call.
               VolleyNetManager.getInstance(null).changePassword(origin_psw, new_psw, LoginActivity.sessionId, this);
           }
           else {
               DialogUtil.showMessageDialog(this, "Error", "Two passwords are not same", () -> {
               });
               Log.d(TAG, "two passwords are not same");
           }
        });
        // setOnClickListener makes the view clickable again
        done_btn.setClickable(false);

        // A null transformation shows the text as typed while the field has focus; losing focus
        // masks it again, and the same rule applies to all three fields.
        txt_origin.setOnFocusChangeListener((v, hasFocus) -> {
            EditText text_psw = (EditText) v;
            text_psw.setTransformationMethod(hasFocus ? null : new PasswordTransformationMethod());
        });
        txt_new.setOnFocusChangeListener((v, hasFocus) -> {
            EditText text_psw = (EditText) v;
            text_psw.setTransformationMethod(hasFocus ? null : new PasswordTransformationMethod());
        });
        txt_confirm.setOnFocusChangeListener((v, hasFocus) -> {
            EditText text_psw = (EditText) v;
            text_psw.setTransformationMethod(hasFocus ? null : new PasswordTransformationMethod());
        });
    }

    @Override
    public void changePassword(JSONObject result) {
        // A null reply gets a toast posted to the UI thread, and no JSON fields are read.
        if (result == null) {
            Log.d(TAG, "result is null");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ChangePswActivity.this, "Unable to change password, null reply from the server.", Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        Log.d(TAG, result.toString());
        try {
            // The reply must carry a boolean "success" and, on failure, a string "message"; a
            // missing key throws, and the catch below shows the error as a toast.
            if (result.getBoolean("success")) {
                DialogUtil.showMessageDialog(this, "Tips", "Change Password Successfully", () -> {
                    // The activity finishes from the dialog's callback, not right after the dialog
                    // is shown.
                    finish();
                });
            } else {
                DialogUtil.showMessageDialog(this, "Error", result.getString("message"), () -> {
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ChangePswActivity.this, "Unable to change the password: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    @Override
    public void changePasswordFailed(VolleyError err) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the error has no message, string concatenation shows "null" after the colon.
                Toast.makeText(ChangePswActivity.this, "Unable to change the password: " + err.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void getSessionId(String sessionId) {

    }

    @Override
    public void getSessionIdFailed(VolleyError e) {

    }
}
