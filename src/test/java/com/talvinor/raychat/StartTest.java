package com.talvinor.raychat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.talvinor.raychat.main.activity.LoginActivity;
import com.talvinor.raychat.main.activity.guideActivity;
import com.talvinor.raychat.main.fragment.MainActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void firstRunShowsGuideThenLogInThenLogInDirectly() throws Exception {
        Activity splash = launch(launcher());
        Intent next = nextStarted(splash);
        assertEquals(guideActivity.class.getName(), next.getComponent().getClassName());

        Activity guide = launch(next);
        click(guide, R.id.homeButton);
        assertEquals(LoginActivity.class.getName(), nextStarted(guide).getComponent().getClassName());

        Activity again = launch(launcher());
        assertEquals(LoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void loggedInUserLandsOnMainScreen() throws Exception {
        assertEquals(MainActivity.class.getName(), logIn("13900000002", "123456").getComponent().getClassName());

        Activity splash = launch(launcher());
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
