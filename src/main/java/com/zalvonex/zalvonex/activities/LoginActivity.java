/*
 * Runs the sign-in screen, which logs a user in by email and password, by Facebook or by Google,
 * and re-enters a stored session on resume. Every path needs a server session id first, so a click
 * either calls the matching login request directly or first asks VolleyNetManager for a session
 * id. The getSessionId callback then sends the login that curLogin names, using the form fields,
 * the Facebook token or the Google server auth code. Login replies go through processLoginResult,
 * which records the user in UserUtil and SPUtil and opens the next screen. Network failures end in
 * a toast or an alert dialog.
 */
package com.zalvonex.zalvonex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.bugsnag.android.Bugsnag;
import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.netutils.NetUtil;
import com.zalvonex.zalvonex.netutils.VolleyCallbackLogin;
import com.zalvonex.zalvonex.netutils.VolleyNetManager;
import com.zalvonex.zalvonex.utils.DialogUtil;
import com.zalvonex.zalvonex.utils.SPUtil;
import com.zalvonex.zalvonex.utils.UserUtil;
import com.zalvonex.zalvonex.utils.WebAPI;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, VolleyCallbackLogin {
    /**
     * Log tag for every message this screen writes.
     */
    private final String TAG = "Login";
    /**
     * Static, so the network callbacks and later code read the same session id. It is null until
     * getSessionId answers or autoLogin copies a stored one. onCreate and onStart reset it to
     * null.
     */
    public static String sessionId;
    /**
     * True while the password field shows plain text. The eye button toggles it, and the focus
     * listener reads it.
     */
    private boolean isDispPsw = false;

    //google
    private GoogleSignInAccount googleAccount = null;
    /**
     * Built once in initGoogleLogin; its sign-in intent is started on each Google button click.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code for the Google sign-in activity, matched in onActivityResult.
     */
    private int RC_SIGN_IN = 1;

    //facebook
    private CallbackManager callbackManager;
    /**
     * Facebook token used for facebookLogin. onCancel, onError and onStop set it to null;
     * initFacebookLogin and onSuccess fill it.
     */
    private AccessToken accessToken;

    //login way
    private int loginCommon = 1;
    /**
     * The three login kinds below are compared against curLogin to pick which request the
     * getSessionId callback sends.
     */
    private int loginFacebook = 2;
    private int loginGoogle = 3;
    /**
     * The login kind chosen by the last button pressed, read when a session id arrives.
     */
    private int curLogin = loginCommon;
    /**
     * Guards the email sign-in button against a second request while one is in flight. The email
     * login callbacks, getSessionIdFailed and onStart clear it.
     */
    private boolean isLoginning = false;

    /**
     * Profile picture used when the login reply carries no avatarUrl.
     */
    private static final String defaultUserProfileUrl = "https://pic2.zhimg.com/80/v2-bb7ffc949a32bb918f8d74c2ea381ac3_720w.jpg";
    /**
     * Prefix put in front of a relative avatarUrl from the server to build
     * UserUtil.userProfileUrl.
     */
    private static final String avatarBaseUrl = "https://cdn.homedesign.example/";

    /**
     * Uptime of the last logo taps, at most two entries, read by the logo click listener.
     */
    ArrayList<Long> logoHits = new ArrayList<Long>();

    /**
     * Builds the form, fills in saved credentials and wires every button; autoLogin runs later, in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // If WebAPI.BASE_URL no longer equals the fixed address tested here, for example after the
        // logo dialog changed it, the full-screen layout turns red so the switched server is
        // visible.
        findViewById(R.id.layout_fullscreen).setBackgroundColor(Color.parseColor("#C4C4C4"));
        if (!"https://homedesign.example".equals(WebAPI.BASE_URL)){
            findViewById(R.id.layout_full_screen).setBackgroundColor(Color.parseColor("#FF0000"));
        }
        // Forces the first login on this screen to fetch a new session id.
        sessionId = null;

        ((CheckBox)(findViewById(R.id.checkbox_all))).setOnCheckedChangeListener(this);
        // Set up the login form.
        String email = SPUtil.getUserEmail();
        // Fields are prefilled only when SPUtil returns a non-null value. processLoginResult
        // stores a null password, so after a successful login only the email comes back.
        String psw = SPUtil.getUserPsw();
        if (email != null){
            ((EditText)findViewById(R.id.txt_email)).setText(email);
        }
        if (psw != null){
            ((EditText)findViewById(R.id.txt_password)).setText(psw);
        }
        // Makes the sign-up words inside this text clickable; LinkMovementMethod is needed for the
        // ClickableSpan to receive taps.
        TextView tv = findViewById(R.id.don_t_have_);
        String s = getResources().getString(R.string.don_t_have_an_account);
        tv.setText(getClickableSpan(s));
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        // Both social setups must run before any click, since they create callbackManager and
        // mGoogleSignInClient, which onActivityResult and the Google button use.
        initFacebookLogin();
        initGoogleLogin();

        // The eye button only flips isDispPsw and swaps the transformation method; the typed text
        // stays unchanged.
        EditText edtPsw = findViewById(R.id.txt_password);
        findViewById(R.id.switchPsw).setOnClickListener(v -> {
            isDispPsw = !isDispPsw;
            if (isDispPsw) {
                edtPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }else{
                edtPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        findViewById(R.id.txt_reset_psw).setOnClickListener(v -> {
            startActivity(new Intent(LoginActivity.this, ResetPswActivity.class));
        });

        // two taps on the logo within 500ms open the server address dialog
        findViewById(R.id.image_logo).setOnClickListener(v -> {
            // Uptime ignores deep sleep, so the gap measured between two taps is the real time
            // between them.
            long clickTime = SystemClock.uptimeMillis();
            int len = logoHits.size();
            // Example: taps at 1000, 1800 and 2100 ms. At 1800 the list holds one entry, and 1000
            // >= 1300 fails, so it becomes [1000, 1800]. At 2100 the first slot becomes 1800, and
            // 1800 >= 1600 holds, so the dialog opens and the list becomes [1800, 2100].
            if(len == 0){
                logoHits.add(clickTime);
            }else if(len == 1){
                // Opens the dialog when the earlier tap is no more than 500 ms before this one.
                if(logoHits.get(0).longValue() >= clickTime-500){
                    Toast.makeText(this, "logo double click", Toast.LENGTH_SHORT).show();
                    popServerDialog();
                }
                logoHits.add(clickTime);
            }else{
                logoHits.set(0, logoHits.get(1));   //第二次点击改为第一次
                if(logoHits.get(0).longValue() >= clickTime-500){
                    Toast.makeText(this, "logo double click", Toast.LENGTH_SHORT).show();
                    popServerDialog();
                }
                // Keeps the list at two entries: the previous tap and this one.
                logoHits.set(1, clickTime);
            }
        });

        findViewById(R.id.btn_sign_in).setOnClickListener(view -> {
            // Checks connectivity before anything else, so an offline tap neither sets isLoginning
            // nor sends a request.
            if(!NetUtil.isNetworkConnected(this)){
                DialogUtil.showMessageDialog(this, "Tips","Network is not available,Please check", ()->{});
                return;
            }
            if(isLoginning) return; //防止重复点击
            // Set before validation; the empty-field branch below clears it again, or the button
            // would stay locked.
            isLoginning = true;
            curLogin = loginCommon;
            String name = ((EditText)findViewById(R.id.txt_email)).getText().toString();
            String password = edtPsw.getText().toString();
            if (name.isEmpty() || password.isEmpty()){
                isLoginning = false;
                DialogUtil.showMessageDialog(this, "Tips","Email or password can't be empty", ()->{});
                return;
            }
            // With no session id yet, getSessionId fetches one, and its callback reads the form
            // again and sends the login. Otherwise the login goes out at once with the current id.
            if (sessionId == null){
                VolleyNetManager.getInstance(null).getSessionId(this);
            }else{
                VolleyNetManager.getInstance(null).login(name, password, sessionId, this);
            }
        });
        // Reapplies the current visibility each time focus changes, so the field always follows
        // isDispPsw.
        findViewById(R.id.txt_password).setOnFocusChangeListener((view, hasFocus) -> {
            // 更改密码框的密码显示状态: it follows the eye button, focused or not
            ((EditText)view).setTransformationMethod(isDispPsw ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        });
    }

    /**
     * Styles the Facebook button and registers the SDK callback. The result reaches that callback
     * only through callbackManager, which onActivityResult feeds.
     */
    private void initFacebookLogin(){
        Drawable right = getResources().getDrawable(R.drawable.facebook);
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        Button btn = findViewById(R.id.button_continue_facebook);
        btn.setCompoundDrawables(right, null, null, null);
        btn.setCompoundDrawablePadding(0);
        btn.setPadding(100,0,100,0);

        // One CallbackManager per screen; onActivityResult passes every activity result to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                final String loginMsg = "facebook sign in succeed";
                Toast.makeText(LoginActivity.this, loginMsg, Toast.LENGTH_SHORT).show();
                Log.d(TAG,loginMsg + loginResult.getAccessToken());
                // The token is stored before the session check, because the getSessionId callback
                // reads accessToken when curLogin is loginFacebook.
                accessToken = loginResult.getAccessToken();
                if (sessionId == null){
                    VolleyNetManager.getInstance(null).getSessionId(LoginActivity.this);
                }else {
                    String token = accessToken.getToken();
                    VolleyNetManager.getInstance(null).facebookLogin(token, sessionId, LoginActivity.this);
                }
            }

            @Override
            public void onCancel() {
                final String cancelMsg = "facebook sign in canceled";
                Toast.makeText(LoginActivity.this, cancelMsg, Toast.LENGTH_SHORT).show();
                Log.d(TAG,cancelMsg);
                // Cancel and error both log out of the SDK and drop the token, so the next click
                // opens the Facebook login again.
                LoginManager.getInstance().logOut();
                accessToken = null;
            }

            @Override
            public void onError(FacebookException exception) {
                final String error="facebook sign in failed";
                Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
                Log.d(TAG, error);
                LoginManager.getInstance().logOut();
                accessToken = null;
            }
        });

        // Picks up a token that survives from an earlier Facebook login, if any.
        accessToken = AccessToken.getCurrentAccessToken();
        // Computed once, when the screen is created, and captured by the listener below. The click
        // handler also checks the live accessToken field, which onStop and the SDK callbacks can
        // clear.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        btn.setOnClickListener(view->{
            curLogin = loginFacebook;

            // onStop logs out of Facebook and drops the token, so a stopped screen logs in again.
            if(!isLoggedIn || accessToken == null){
                // Only public_profile is requested; the result arrives in the registered
                // FacebookCallback.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
            }else{
                final String error="facebook already sign in";
                Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
                Log.d(TAG, error);
                if (sessionId == null){
                    VolleyNetManager.getInstance(null).getSessionId(LoginActivity.this);
                }else {
                    String token = accessToken.getToken();
                    VolleyNetManager.getInstance(null).facebookLogin(token, sessionId, LoginActivity.this);
                }
            }
        });
    }

    /**
     * Configures Google sign-in to return a server auth code for the id in server_client_id.
     * googleLogin sends that code, not an id token.
     */
    private void initGoogleLogin(){
        String serverClientId=getString(R.string.server_client_id);
        // Besides the email address, the options ask for the email scope and a server auth code
        // bound to serverClientId.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("email"))
                .requestServerAuthCode(serverClientId)
                .requestEmail()
                .build();
       
        // Kept in a field because each click starts its sign-in intent; the result comes back in
        // onActivityResult with RC_SIGN_IN.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // Set the icon and padding of the sign-in button.
        Drawable right = getResources().getDrawable(R.drawable.google);
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        Button btn = findViewById(R.id.button_continue_google);
        btn.setCompoundDrawables(right, null, null, null);
        btn.setCompoundDrawablePadding(0);
        btn.setPadding(100,0,100,0);

        // Sets curLogin first, so the getSessionId callback sends googleLogin.
        btn.setOnClickListener(view->{
            curLogin = loginGoogle;

            // google 没有isLogin方法， 每次点击进行一次signout
            GoogleSignInClient client = GoogleSignIn.getClient(this, gso);
            client.signOut();

            // The chosen account is handled in onActivityResult, then updateUIGoogle.
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        });
    }

    /**
     * Runs each time the screen becomes visible. It drops the session id, reloads the last Google
     * account and unlocks the sign-in button.
     */
    @Override
    protected void onStart() {
        super.onStart();
        sessionId = null;
        // Refills googleAccount, which the getSessionId callback reads for a Google login; null if
        // no account is signed in.
        googleAccount = GoogleSignIn.getLastSignedInAccount(this);
        isLoginning = false;
    }

    /**
     * Logs out of Facebook whenever the screen is hidden, so the Facebook button does not reuse an
     * old token after the user returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LoginManager.getInstance().logOut();
        accessToken = null;
    }

    /**
     * Tries the stored session each time the screen comes to the front, after onStart has cleared
     * sessionId.
     */
    @Override
    protected void onResume() {
        super.onResume();
        autoLogin();
    }

    /**
     * Shared result handler: Facebook needs every result passed through callbackManager, and the
     * Google result is picked out by its request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass the activity result back to the Facebook SDK
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is left to the Facebook SDK and the superclass.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                curLogin = loginGoogle;
                // getResult throws ApiException when sign-in failed or was cancelled. In that case
                // only a warning is logged, googleAccount keeps its old value and no request is
                // sent.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                googleAccount = account;
                updateUIGoogle(account);
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                Log.w(TAG, "Sign-in failed " + e.getStatusCode() + " " + e.getStatusMessage());
            }
        }
    }

    /**
     * Sends the account's server auth code to the backend, or first fetches a session id. In that
     * case the getSessionId callback reads the code from googleAccount, which onActivityResult has
     * just set.
     */
    private void updateUIGoogle(GoogleSignInAccount account) {
        if (sessionId == null){
            VolleyNetManager.getInstance(null).getSessionId(LoginActivity.this);
        }else {
            String token = account.getServerAuthCode();
            VolleyNetManager.getInstance(null).googleLogin(token, sessionId, LoginActivity.this);
        }

    }

    /**
     * Lets the user view and overwrite WebAPI.BASE_URL. The change is global and takes effect for
     * later requests that read the field.
     */
    private void popServerDialog(){
        final AlertDialog dialogBuilder = new AlertDialog.Builder(this).create();
        View dialogView = getLayoutInflater().inflate(R.layout.logo_server_layout_1, null);
        EditText editText = dialogView.findViewById(R.id.edt_comment);
        Button buttonSubmit = dialogView.findViewById(R.id.buttonSubmit);
        Button buttonCancel = dialogView.findViewById(R.id.buttonCancel);
        TextView tv=dialogView.findViewById(R.id.textView);
        // Shows the current server address so it can be edited or compared.
        tv.setText(WebAPI.BASE_URL);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the text exactly as typed; the dialog stays open until Cancel is pressed.
                WebAPI.BASE_URL = editText.getText().toString();
            }
        });
        dialogBuilder.setView(dialogView);
        dialogBuilder.show();
    }

    /**
     * Shared handler for the email, Facebook and Google login replies. It expects a "success"
     * flag, and on success a "data" string that holds a JSON object with "email" and an optional
     * "avatarUrl".
     */
    private void processLoginResult(JSONObject jsonObject){
        if( jsonObject != null){
            Log.d(TAG, jsonObject.toString());
            // Stays false when the flag is missing or not a boolean, so such a reply takes the
            // error branch.
            boolean success = false;
            try {
                success = jsonObject.getBoolean("success");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (success){
                String email = null;
                try {
                    // "data" is read as a string and parsed a second time, so the server must send
                    // it as JSON text or as a nested object that getString turns back into text.
                    String data = jsonObject.getString("data");
                    JSONObject data2 = new JSONObject(data);
                    email = data2.getString("email");
                    UserUtil.userEmail = email;

                    // A present avatarUrl is a path below avatarBaseUrl; without one the default
                    // picture is used.
                    if(data2.has("avatarUrl")){
                        String avatarUrl = data2.getString("avatarUrl");
                        UserUtil.userProfileUrl = avatarBaseUrl + avatarUrl;
                    }else {
                        UserUtil.userProfileUrl = defaultUserProfileUrl;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "processLoginResult");
                Log.d(TAG, email);
                // The session id is saved to SPUtil so autoLogin can use it on the next resume
                // without the password.
                UserUtil.login(email, sessionId, UserUtil.LogType.EMAIL);
                SPUtil.setSessionId(sessionId);

                SPUtil.setUserEmail(email);
                // The password is not kept on the device (a stored one is removed): the saved
                // session id signs in again.
                SPUtil.setUserPsw(null);
                Intent intent = null;
                // The first login goes to the user manual. Later logins go to the floor plan
                // screen, which also gets the email as the "UserEMail" extra.
                if(SPUtil.isFirstLogin()){
                    //首次登录，显示用户手册
                    intent = new Intent(LoginActivity.this, UserManualActivity.class);
                    startActivity(intent);
                }else {
                    intent = new Intent(LoginActivity.this, FloorPlanActivity.class);
                    intent.putExtra("UserEMail", email);
                    startActivity(intent);
                }
            }else {
                // Used when the failed reply has no "message"; that JSON error is also reported to
                // Bugsnag.
                String message = "Unknown error.";
                try {
                    message = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Bugsnag.notify(e);
                }
                DialogUtil.showMessageDialog(this, "Login Error", message, ()->{});
            }
        }
    }

    /**
     * Saves the "remember me" box state in SPUtil on every change.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.isChecked()){
            SPUtil.setRememberMe(true);
        }else {
            SPUtil.setRememberMe(false);
        }
    }

    /**
     * Bolds the text from "Sign" through the end of the first "Up" and makes it open
     * RegisterActivity. The text must contain "Sign" followed by "Up".
     */
    private SpannableString getClickableSpan(String text) {
        SpannableString spanableInfo = new SpannableString(text);
        // Example: for "No account? Sign Up", begin is 12 and end is 17, so the span covers 12 to
        // 19, which is "Sign Up".
        int begin = text.indexOf("Sign");
        int end = text.indexOf("Up");
        spanableInfo.setSpan(new StyleSpan(Typeface.BOLD), begin, end + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String clickString = text.substring(begin, end + 2);
        // indexOf finds the first copy of the same substring, so start equals begin and end2
        // equals end + 2 when the text has one "Sign".
        int start = text.indexOf(clickString);
        int end2 = start + clickString.length();
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        }, start, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanableInfo;
    }
    /**
     * Skips the form when SPUtil holds a session id from an earlier login. getUserInfo checks it
     * with the server; with no stored id nothing is sent.
     */
    private void autoLogin(){
        Log.d(TAG, "auto login");
        String id = SPUtil.getSessionId();
        // The id goes into the static field first, because getUserInfo passes
        // LoginActivity.sessionId to UserUtil and Bugsnag.
        if (id != null){
            sessionId = id;
            VolleyNetManager.getInstance(null).getUserInfo(LoginActivity.sessionId, this);
        }
    }
    //VolleyCallbackLogin
    @Override
    public void getSessionId(String sessionId){
        // Saves the new id in the static field, so later clicks skip the session request and send
        // the login at once.
        LoginActivity.sessionId = sessionId;

        //login
        if(curLogin == loginCommon){
            // The form is read again here, so edits made while the session request was in flight
            // are sent.
            String name = ((EditText)findViewById(R.id.txt_email)).getText().toString();
            String psw = ((EditText)findViewById(R.id.txt_password)).getText().toString();
            VolleyNetManager.getInstance(null).login(name, psw, LoginActivity.sessionId, this);
        }else if(curLogin == loginFacebook){
            String token = accessToken.getToken();
            VolleyNetManager.getInstance(null).facebookLogin(token, LoginActivity.sessionId, this);
        }else if(curLogin == loginGoogle){
            String token = googleAccount.getServerAuthCode();
            VolleyNetManager.getInstance(null).googleLogin(token, LoginActivity.sessionId, this);
        }
    }
    /**
     * Unlocks the sign-in button so the user can try again; the toast runs on the UI thread
     * whatever thread calls back.
     */
    @Override
    public void getSessionIdFailed(VolleyError err){
        isLoginning = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, "Unable to get session Id ["+ err.getMessage() + "], please check your internet.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Success path of autoLogin: the stored session is still valid, so the user goes straight to
     * the floor plan screen.
     */
    @Override
    public void getUserInfo(JSONObject jsonObject){
        if( jsonObject != null) {
            Log.d(TAG, jsonObject.toString());
            // Set before parsing, so it stays true even when a field below is missing.
            UserUtil.logged = true;
            try {
                // Here UserUtil.login gets the first name, while processLoginResult passes the
                // email for the same parameter.
                String userName = jsonObject.getString("firstName");
                UserUtil.login(userName, LoginActivity.sessionId, UserUtil.LogType.EMAIL);

                if(jsonObject.has("avatarUrl")){
                    String avatarUrl = jsonObject.getString("avatarUrl");
                    UserUtil.userProfileUrl = avatarBaseUrl + avatarUrl;
                }else {
                    UserUtil.userProfileUrl = defaultUserProfileUrl;
                }

                Intent intent = new Intent(LoginActivity.this, FloorPlanActivity.class);
                // UserUtil.userEmail only holds a value if an earlier login in this process set
                // it, so the extra and the Bugsnag user are added only then.
                if(UserUtil.userEmail != null) {
                    Log.d(TAG, "user email");
                    intent.putExtra("UserEMail", UserUtil.userEmail);
                    Bugsnag.setUser(LoginActivity.sessionId, UserUtil.userEmail, userName);
                }
                startActivity(intent);
            }catch (JSONException e) {
                // A missing field is reported to Bugsnag, and the screen stays on the login form.
                e.printStackTrace();
                Bugsnag.notify(e);
            }
        }
    }
    /**
     * Only a toast is shown; sessionId keeps the stored id and the form stays usable.
     */
    @Override
    public void getUserInfoFailed(VolleyError err){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, "Unable to get user ["+ err.getMessage() + "]", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reply to the email login. isLoginning is cleared on both branches before anything else, so
     * the button works again.
     */
    @Override
    public void login(JSONObject jsonObject) {
        if( jsonObject != null){
            Log.d(TAG, jsonObject.toString());
            isLoginning = false;
            processLoginResult(jsonObject);
        } else {
            isLoginning = false;
            // A null reply is treated as failure; the dialog is built on the UI thread and needs
            // Ok to close.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("Login Failed");
                    builder.setMessage("Login failed. Please make sure you have registered with the same username on homedesign.example.")
                            .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    builder.create().show();
                }
            });
            Log.d(TAG, "Sign In Failed");
        }
    }
    /**
     * Network failure of the email login: it unlocks the button and shows the same dialog as a
     * null reply.
     */
    @Override
    public void loginFailed(VolleyError err) {
        isLoginning = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setTitle("Login Failed");
                builder.setMessage("Login failed. Please make sure you have registered with the same username on homedesign.example.")
                        .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                builder.create().show();
            }
        });
        Log.d(TAG, "Sign In Failed");
    }
    /**
     * Network failure of the Facebook login; unlike the email path, it does not touch isLoginning.
     */
    @Override
    public void facebookLoginFailed(VolleyError err){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setTitle("Login Failed");
                builder.setMessage("Facebook login failed. Please make sure you have registered with the same Facebook account" +
                        " on homedesign.example.")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
        });
        Log.d(TAG, "Facebook Sign In Failed");
    }

    /**
     * A non-null reply goes through processLoginResult like an email login; a null reply shows the
     * Facebook failure dialog.
     */
    @Override
    public void facebookLogin(JSONObject jsonObject){
        if (jsonObject != null){
            Log.d(TAG, jsonObject.toString());
            processLoginResult(jsonObject);
        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("Login Failed");
                    builder.setMessage("Facebook login failed. Please make sure you have registered with the same Facebook account" +
                            " on homedesign.example.")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                }
            });
            Log.d(TAG, "Facebook Sign In Failed");
        }
    }

    /**
     * Network failure of the Google login: it shows the Google failure dialog and logs the
     * failure.
     */
    @Override
    public void googleLoginFailed(VolleyError err){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setTitle("Login Failed");
                builder.setMessage("Google Sign In Failed. Please make sure you have registered with the same Google account" +
                        " on homedesign.example.")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
        });
        Log.d(TAG, "Google Sign In Failed");
    }
    /**
     * A non-null reply is handled by processLoginResult; a null reply shows the same dialog as
     * googleLoginFailed.
     */
    @Override
    public void googleLogin(JSONObject jsonObject){
        if (jsonObject != null){
            processLoginResult(jsonObject);
        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("Login Failed");
                    builder.setMessage("Google Sign In Failed. Please make sure you have registered with the same Google account" +
                            " on homedesign.example.")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                }
            });
            Log.d(TAG, "Google Sign In Failed");
        }
    }
}
