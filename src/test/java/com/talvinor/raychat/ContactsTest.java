package com.talvinor.raychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branovel.easeui.domain.EaseUser;
import com.branovel.easeui.widget.EaseContactList;
import com.talvinor.raychat.main.activity.UserDetailsActivity;
import com.talvinor.raychat.main.fragment.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ContactsTest extends AppTestBase {

    /** Logs in, opens the contacts tab and its page (radio id). */
    private MainActivity contactsPage(String tel, int radio) throws Exception {
        MainActivity main = launch(logIn(tel, "123456"));
        click(main, R.id.tab_contact);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, radio);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A finger dragged down (dy > 0) or up the view. */
    static void pull(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = dy > 0 ? 10 : 600;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof EaseUser && name.equals(((EaseUser) item).getNickName())) return i;
        }
        return -1;
    }

    static View dept(Activity main, String name) {
        LinearLayout rows = main.findViewById(R.id.headerViewall);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.bumen_name)).getText().toString())) return rows.getChildAt(i);
        }
        return null;
    }

    @Test
    public void directoryLoadsDepartmentsAndUsersGoesDownAndUpAndOpensUserDetails() throws Exception {
        final MainActivity main = contactsPage("13900000002", R.id.radio_contact);
        final ListView list = ((EaseContactList) main.findViewById(R.id.contact_list)).getListView();
        pull(list, 400);
        waitFor(() -> dept(main, "塔维诺科技") != null && row(list, "孙立军") >= 0);
        dept(main, "塔维诺科技").performClick();
        waitFor(() -> dept(main, "研发部") != null);
        dept(main, "研发部").performClick();
        assertEquals("研发部", ((TextView) main.findViewById(R.id.tv_current_bumen)).getText().toString());
        assertTrue(row(list, "王浩然") >= 0);
        assertEquals(-1, row(list, "孙立军"));
        click(main, R.id.iv_id_back_history);
        assertTrue(dept(main, "市场部") != null && row(list, "孙立军") >= 0);
        click(main, R.id.iv_id_back_home);
        assertNotNull(dept(main, "塔维诺科技"));

        list.performItemClick(null, row(list, "王浩然"), 0);
        Intent details = nextStarted(main);
        assertEquals(UserDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("rx1003", details.getStringExtra("raydaid"));
    }
}
