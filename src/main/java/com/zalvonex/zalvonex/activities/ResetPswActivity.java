/*
 * Runs the forgot-password screen: the user types an email, taps the reset button and confirms in
 * a dialog, and only the dialog's OK button reads the field and asks the shared VolleyNetManager
 * to send a reset request. This activity is passed as the callback, so the reply comes back
 * through resetPassword or resetPasswordFailed, which report the outcome with a dialog or a toast.
 * The back-to-sign-in link opens LoginActivity and closes this screen.
 */
package com.zalvonex.zalvonex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.bugsnag.android.Bugsnag;
import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.netutils.VolleyCallbackResetPsw;
import com.zalvonex.zalvonex.netutils.VolleyNetManager;
import com.zalvonex.zalvonex.utils.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPswActivity extends AppCompatActivity implements VolleyCallbackResetPsw {

    private String TAG = "ResetPsw";

    private Handler handler;
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_psw);

        findViewById(R.id.btn_reset_psw).setOnClickListener((view)->{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("An email will be sent to you to reset your password").setTitle("Reset Password");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The email is read only when OK is pressed, and the text is sent exactly as
                    // typed.
                    String email = ((EditText) findViewById(R.id.txt_email)).getText().toString();
                    VolleyNetManager.getInstance(null).resetPassword(email, ResetPswActivity.this);
                    // The dialog closes as soon as the request is queued; the reply arrives later
                    // through one of the callbacks below.
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        });

        TextView txtBackSignIn = findViewById(R.id.txt_back_sign_in);
        // setFlags replaces every paint flag with these two, giving underlined, anti-aliased
        // link-style text.
        txtBackSignIn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        findViewById(R.id.txt_back_sign_in).setOnClickListener((view)->{
            startActivity(new Intent(this, LoginActivity.class));
            // Finishing here means Back from the login screen does not return to this one.
            finish();
        });

    }

    @Override
    public void getSessionId(String sessionId) {

    }

    @Override
    public void getSessionIdFailed(VolleyError error) {

    }

    /**
     * A null reply shows the no-response toast. A reply whose "success" field is true shows a
     * confirmation dialog. Any other reply shows a server-error toast.
     */
    @Override
    public void resetPassword(JSONObject r) {
        if (r != null) {
            Log.d(TAG, r.toString());
            try {
                Log.d(TAG, r.toString());
                // getBoolean throws JSONException when "success" is missing or is not a boolean.
                // That case goes to the catch block, which reports the error to Bugsnag and shows
                // its message.
                if (r.getBoolean("success")){
                    Log.d(TAG, "reset succeed");
                    // The dialog's action finishes the activity, so the user leaves this screen
                    // once they dismiss the confirmation.
                    DialogUtil.showMessageDialog(this, "Tips", "Password reset email has been sent. Please check your spam folder if you can't find the email.", ()->{finish();});
                } else {
                    // Toasts are posted through runOnUiThread, so the callback works whichever
                    // thread Volley delivers it on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ResetPswActivity.this, "Unable to send the password reset email: Server side error.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Bugsnag.notify(e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ResetPswActivity.this, "Unable to reset the password: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ResetPswActivity.this, "Unable to reset the password: no response from the server.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Called for request-level failures. If the error has no message, string concatenation shows
     * the word "null" in the toast.
     */
    @Override
    public void resetPasswordFailed(VolleyError err) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ResetPswActivity.this, "Unable to reset the password: " + err.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }
}
