/*
 * Checks where the launcher entry leads. On a first run it goes to guideActivity, whose homeButton
 * opens LoginActivity, and a later launch goes straight to LoginActivity. After a login it goes to
 * MainActivity. A third test writes database files shaped like older schema versions and checks
 * that DbOpenHelper opens each of them at version 33.
 */
package com.talvinor.raychat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.talvinor.raychat.db.DbOpenHelper;
import com.talvinor.raychat.main.activity.LoginActivity;
import com.talvinor.raychat.main.activity.guideActivity;
import com.talvinor.raychat.main.fragment.MainActivity;

import org.junit.Test;

import java.io.File;

public class StartTest extends AppTestBase {

    /**
     * Builds the manifest's launcher intent for this package afresh on each call, so each launch
     * gets its own intent.
     */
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

        // The guide is not shown on this second launch in the same test, so what the first run
        // left behind decides the route.
        Activity again = launch(launcher());
        assertEquals(LoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void loggedInUserLandsOnMainScreen() throws Exception {
        assertEquals(MainActivity.class.getName(), logIn("13900000002", "123456").getComponent().getClassName());

        Activity splash = launch(launcher());
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void databaseFilesOfOlderVersionsAreUpgraded() throws Exception {
        // Each pass sets its own user name, so each version gets its own file, e.g. version 12
        // writes old12_demo.db. The tables depend on the version. Version 10 has only uers, 12
        // adds depts, and 14 and 29 also have teledetail.
        for (int version : new int[]{10, 12, 14, 29}) {
            RayChatHelper.getInstance().setCurrentUserName("old" + version);
            File file = app.getDatabasePath("old" + version + "_demo.db");
            file.getParentFile().mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            old.execSQL("CREATE TABLE uers (username TEXT PRIMARY KEY)");
            if (version >= 11) old.execSQL("CREATE TABLE depts (name TEXT, code TEXT, fathercode TEXT)");
            if (version >= 13) old.execSQL("CREATE TABLE teledetail (telename TEXT, telephone TEXT)");
            // The version number is stored in the file, which is closed before DbOpenHelper opens
            // it.
            old.setVersion(version);
            old.close();
            // Opening for writing must bring every one of the four files to 33. closeDB is called
            // before the next pass switches the user name and file.
            assertEquals(33, DbOpenHelper.getInstance(app).getWritableDatabase().getVersion());
            DbOpenHelper.getInstance(app).closeDB();
        }
    }
}
