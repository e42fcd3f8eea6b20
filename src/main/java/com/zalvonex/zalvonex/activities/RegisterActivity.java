/*
 * Collects a new user's name, email and password and registers them through the network manager in
 * two chained requests. Pressing the create button copies the five fields into members, checks
 * that the passwords match and asks for a session id. The getSessionId callback then sends the
 * registration with those stored values, and register shows the server's answer in a dialog. The
 * button starts gray and unclickable and becomes green and clickable only after each of the five
 * fields has reported a text change. The bold link built by getClickableSpan closes this screen.
 */
package com.zalvonex.zalvonex.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.bugsnag.android.Bugsnag;
import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.netutils.VolleyCallbackRegister;
import com.zalvonex.zalvonex.netutils.VolleyNetManager;
import com.zalvonex.zalvonex.utils.DialogUtil;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements VolleyCallbackRegister {

    private static final String TAG = "reg";

    /**
     * Filled from the inputs on each button press and read later by getSessionId, which runs after
     * the session request returns.
     */
    private String password;
    private String confirmPassword;

    /**
     * Set by the getSessionId callback and sent with the registration request.
     */
    String sessionId;
    private String firstName;
    private String lastName;
    private String email;

    private Runnable register_runnable;
    private Handler handler;

    /**
     * One flag per input. Each is set by its field's first text change and never cleared, so the
     * button stays enabled even if a field is later emptied.
     */
    private boolean first_name_changed = false;
    private boolean last_name_changed = false;
    private boolean email_changed = false;
    private boolean psw_changed = false;
    private boolean confirm_psw_changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);


        final TextView tx = findViewById(R.id.already_have);
        // The text is made bold and clickable between "Log" and the first "in". LinkMovementMethod
        // is what lets the ClickableSpan receive taps.
        tx.setText(getClickableSpan(getResources().getString(R.string.already_have_an)));
        tx.setMovementMethod(LinkMovementMethod.getInstance());

        Button regButton = findViewById(R.id.btn_create_account);
        // Gray background and dark text mark the disabled state; the watchers below switch these
        // to green and white.
        regButton.setBackground(getDrawable(R.drawable.round_corner_btn_shape_gray_done));
        regButton.setTextColor(Color.parseColor("#282828"));


        final EditText firstNameText = findViewById(R.id.txt_first_name);
        firstNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                first_name_changed = true;
                // All five flags must be set. The same check is repeated in every watcher, so
                // whichever field changes last enables the button.
                if (first_name_changed && last_name_changed && email_changed && psw_changed && confirm_psw_changed) {
                    regButton.setClickable(true);
                    Drawable background = getDrawable(R.drawable.round_corner_btn_shape_green);
                    regButton.setBackground(background);
                    regButton.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final EditText lastNameText = findViewById(R.id.txt_last_name);
        lastNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                last_name_changed = true;
                if (first_name_changed && last_name_changed && email_changed && psw_changed && confirm_psw_changed) {
                    regButton.setClickable(true);
                    Drawable background = getDrawable(R.drawable.round_corner_btn_shape_green);
                    regButton.setBackground(background);
                    regButton.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final EditText emailText = findViewById(R.id.txt_email);
        emailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                email_changed = true;
                if (first_name_changed && last_name_changed && email_changed && psw_changed && confirm_psw_changed) {
                    regButton.setClickable(true);
                    Drawable background = getDrawable(R.drawable.round_corner_btn_shape_green);
                    regButton.setBackground(background);
                    regButton.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final EditText passwordText = findViewById(R.id.txt_password);
        passwordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                psw_changed = true;
                if (first_name_changed && last_name_changed && email_changed && psw_changed && confirm_psw_changed) {
                    regButton.setClickable(true);
                    Drawable background = getDrawable(R.drawable.round_corner_btn_shape_green);
                    regButton.setBackground(background);
                    regButton.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final EditText confirmPasswordText = findViewById(R.id.txt_confirm_password);
        confirmPasswordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirm_psw_changed = true;
                if (first_name_changed && last_name_changed && email_changed && psw_changed && confirm_psw_changed) {
                    regButton.setClickable(true);
                    Drawable background = getDrawable(R.drawable.round_corner_btn_shape_green);
                    regButton.setBackground(background);
                    regButton.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Fields are read only at press time, so edits made while a request is running affect the
        // next press, not the current one.
        regButton.setOnClickListener(v -> {
            password = passwordText.getText().toString();
            confirmPassword = confirmPasswordText.getText().toString();
            firstName = firstNameText.getText().toString();
            lastName = lastNameText.getText().toString();
            email = emailText.getText().toString();
            // Only matching passwords start the request chain. No other field is checked here, so
            // empty names or an empty email are sent as typed.
            if (password.equals(confirmPassword)) {
                // The result arrives in getSessionId or getSessionIdFailed on this activity.
                VolleyNetManager.getInstance(null).getSessionId(this);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RegisterActivity.this, "Two passwords are not same", Toast.LENGTH_SHORT).show();
                    }
                });
                Log.d(TAG, "two passwords are not same");
            }


        });
        // After setOnClickListener, which makes the button clickable again.
        regButton.setClickable(false);
    }

    /**
     * The text must contain "Log" before its first "in" for the span range to be valid. For "Log
     * in now", start is 0 and end is 4 + 2 = 6, covering "Log in".
     */
    private SpannableString getClickableSpan(String text) {
        SpannableString spanString = new SpannableString(text);
        int start = text.indexOf("Log");
        int end = text.indexOf("in") + 2;
        StyleSpan bold_span = new StyleSpan(Typeface.BOLD);
        spanString.setSpan(bold_span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan click_span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Closes this activity instead of starting another one.
                finish();
            }
        };
        spanString.setSpan(click_span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }


    @Override
    public void register(JSONObject response) {
        try {
            // A null response is turned into an exception so it takes the same error path as
            // malformed JSON.
            if (response == null) throw new Exception("Registration api returns null");
            Log.d(TAG, response.toString());
            // Both outcomes pass finish as the dialog's callback: success with a fixed message,
            // failure with the server's message text.
            boolean success = response.getBoolean("success");
            DialogUtil.showMessageDialog(
                    this, "Tips", success ? "Register Successfully" : response.getString("message"), this::finish
            );
        } catch (Exception e) {
            // A missing "success" or "message" key lands here too. It is reported and logged, and
            // the screen stays open with an error dialog.
            Bugsnag.notify(e);
            Log.d(TAG, e.getMessage());
            // The empty callback keeps the form open so the user can press again.
            DialogUtil.showMessageDialog(this, "Tips", "Unknown error.", () -> {});
        }
    }

    @Override
    public void registerFailed(VolleyError err) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The form keeps its contents, so the user can retry without retyping.
                Toast.makeText(RegisterActivity.this, "Registration Failed [" + err.getMessage() + "], please check your internet.", Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public void getSessionId(String sessionId) {
        this.sessionId = sessionId;
        VolleyNetManager.getInstance(null).register(firstName, lastName, email, password, sessionId, this);
    }

    @Override
    public void getSessionIdFailed(VolleyError err) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When no session id is obtained, the registration request is never sent.
                Toast.makeText(RegisterActivity.this, "Unable to get session Id [" + err.getMessage() + "], please check your internet.", Toast.LENGTH_LONG).show();
            }
        });
    }
}
