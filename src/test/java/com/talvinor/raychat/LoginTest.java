/*
 * Drives the login screen under Robolectric against the stub server in three cases: a password
 * login, a rejected password and a login by SMS code. Each test checks which screen starts next
 * and what the helper and application singletons hold afterwards.
 */
package com.talvinor.raychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.talvinor.raychat.main.activity.LoginActivity;
import com.talvinor.raychat.main.fragment.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.RayChatServer;

public class LoginTest extends AppTestBase {

    @Test
    public void passwordLogInOpensMainScreenAndKeepsUser() throws Exception {
        // logIn comes from the base class and returns the Intent of the screen started after
        // login, so its component tells which screen follows.
        Intent next = logIn("13900000003", "123456");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stub server maps this phone number to the account id checked here, and the user JSON
        // kept by the application carries its nickname.
        assertEquals("rx1003", RayChatHelper.getInstance().getCurrentUsernName());
        assertEquals("王浩然", RayChatApplication.getInstance().getUserJson().getString("nickName"));
    }

    @Test
    public void wrongPasswordShowsMessageAndEmptyFieldDisablesButton() throws Exception {
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_usertel, "13900000003");
        // With only the phone number typed, the button stays disabled, so it is enabled only once
        // both fields hold text.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_password, "wrong");
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        click(login, R.id.btn_login);
        // The failure toast comes after the server reply, so waitFor polls until a toast exists
        // before its text is compared.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登陆失败.请检查用户名或密码是否正确", ShadowToast.getTextOfLatestToast());
        assertFalse(RayChatHelper.getInstance().isLoggedIn());
    }

    @Test
    public void smsCodeLogIn() throws Exception {
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switching to SMS mode brings up the code field and the get-code button used below.
        click(login, R.id.tv_id_loginBySmsCode);
        type(login, R.id.et_usertel, "13900000004");
        click(login, R.id.btn_id_getSmsCode);
        // The get-code button is disabled once the request has gone through, so waiting for that
        // also waits for the toast checked next.
        waitFor(() -> !login.findViewById(R.id.btn_id_getSmsCode).isEnabled());
        assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());
        // No SMS is delivered in the test, so the code is read back from what the stub server
        // recorded for this number.
        String code = RayChatServer.sentCode("13900000004");
        assertNotNull(code);
        type(login, R.id.et_id_smsCode, code);
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("rx1004", RayChatHelper.getInstance().getCurrentUsernName());
    }
}
