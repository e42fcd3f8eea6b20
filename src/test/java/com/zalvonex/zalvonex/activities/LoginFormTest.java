package com.zalvonex.zalvonex.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.TestSupport;
import com.zalvonex.zalvonex.utils.SPUtil;
import com.zalvonex.zalvonex.utils.UserUtil;
import com.zalvonex.zalvonex.utils.WebAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the password eye button and the "remember me" checkbox on the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {

    @Test
    public void eyeButtonFlipsMaskingAndCheckboxStoresRememberMe() {
        TestSupport.startFacebookSdk();
        WebAPI.BASE_URL = TestSupport.backendUrl();
        UserUtil.logout();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = activity.findViewById(R.id.txt_password);
        activity.findViewById(R.id.switchPsw).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        activity.findViewById(R.id.switchPsw).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        CheckBox remember = activity.findViewById(R.id.checkbox_all);
        remember.performClick();
        assertTrue(remember.isChecked());
        assertTrue(SPUtil.getRememberMe());
        remember.performClick();
        assertFalse(SPUtil.getRememberMe());
    }
}
