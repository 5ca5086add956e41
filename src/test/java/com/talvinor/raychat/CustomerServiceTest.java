/*
 * Drives the customer-service screen end to end under Robolectric. After logging in, it waits for
 * the hot-line number, then checks three paths: the online-service row opens a chat whose typed
 * question reaches rx1001, two rows open web pages at fixed constant URLs, and confirming the call
 * dialog dials the number BindDao stored. QuestionActivity is built through a controller so the
 * test can tear it down at the end. The other screens are launched from the intents it starts.
 */
package com.talvinor.raychat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.talvinor.raychat.db.BindDao;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.activity.ChatActivity;
import com.talvinor.raychat.main.activity.CommonQuestionActivity;
import com.talvinor.raychat.main.activity.PermissionSettingActivity;
import com.talvinor.raychat.main.activity.QuestionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class CustomerServiceTest extends ChatTestBase {

    @Test
    public void customerServiceChatsWithTheServiceIdOpensItsPagesAndDialsTheHotLine() throws Exception {
        logIn("13900000004", "123456");
        // GroupListActivity's menu opens this screen; that screen is not built yet
        ActivityController<QuestionActivity> controller = Robolectric.buildActivity(QuestionActivity.class).setup();
        final Activity question = controller.get();
        // The hot-line text is polled with waitFor rather than read once, so every later click
        // happens on a screen that has finished loading.
        waitFor(() -> text(question.getWindow().getDecorView(), R.id.phone_rexian).equals("400-860-0001"));

        click(question, R.id.re_setting_zaixian);
        Intent chatIntent = nextStarted(question);
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        Activity chat = launch(chatIntent);
        type(chat, R.id.et_sendmessage, "怎么添加常用联系人?");
        click(chat, R.id.btn_send);
        // Passes only once queued finds, for rx1001, an entry whose message field is the exact
        // text typed above.
        waitFor(() -> queued("rx1001", "message", "怎么添加常用联系人?") != null);

        click(question, R.id.re_setting_question);
        Activity help = launch(nextStarted(question));
        assertEquals(CommonQuestionActivity.class, help.getClass());
        assertEquals(RayChatConstant.URL_HELP_AND_FEEKBACK, shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
        click(question, R.id.re_setting_permission);
        Activity permission = launch(nextStarted(question));
        assertEquals(PermissionSettingActivity.class, permission.getClass());
        assertEquals(RayChatConstant.URL_PERMISSION_SETTING, shadowOf((WebView) permission.findViewById(R.id.webview)).getLastLoadedUrl());

        // binding.do binds a number for the hot line; the call goes to it
        waitFor(() -> new BindDao(question).getBindInfo(1) != null);
        click(question, R.id.re_setting_xitong);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.send_call_ok).performClick();
        Intent dial = nextStarted(question);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // Compares against the stored bind record rather than a literal number, so the check holds
        // for whatever number the bind produced.
        assertEquals(new BindDao(question).getBindInfo(1).getNumber(), dial.getData().getSchemeSpecificPart());
        // Only the controller-built activity is torn down here; the chat and web screens were
        // launched on their own.
        controller.pause().stop().destroy();
    }
}
