package com.talvinor.raychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvinor.raychat.main.activity.GroupCodeActivity;
import com.talvinor.raychat.main.activity.NoticeDetailActivity;
import com.talvinor.raychat.main.activity.NoticeListActivity;
import com.talvinor.raychat.main.activity.NoticeSendActivity;
import com.talvinor.raychat.main.activity.NoticeTypeListActivity;
import com.talvinor.raychat.main.activity.PowerVisibleActivity;
import com.talvinor.raychat.morepictures.ImgFileListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import jp.wasabeef.richeditor.RichEditor;
import stubserver.Workbench;

public class WorkbenchTest extends AppTestBase {

    /** The first TextView under root showing text, or null. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The nearest view from v up that takes clicks. */
    static View clickable(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /** A finger drawn vertically over the view, from fromY to toY. */
    static void pull(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /** Scrolls the list to its end and draws a finger up over it. */
    static void pullUp(PullToRefreshListView pullList) throws Exception {
        ListView rows = pullList.getRefreshableView();
        rows.setSelection(rows.getCount() - 1);
        waitFor(() -> rows.getLastVisiblePosition() == rows.getCount() - 1);
        pull(pullList, 400, 100);
    }

    /** The editor's page reports its text as it does after each change. */
    static void write(RichEditor editor, String html) throws Exception {
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + URLEncoder.encode(html, "UTF-8").replace("+", "%20"));
    }

    /** The unread badge on the notice board's tile of that category. */
    static String badge(View board, String category) {
        View tile = clickable(find(board, category));
        return ((TextView) tile.findViewById(R.id.tongzhi_number)).getText().toString();
    }

    /** The work tab's notices tile opens the notice board. */
    private Activity openNotices() throws Exception {
        com.talvinor.raychat.main.fragment.MainActivity.setIsfrist(false);
        return launch(new Intent(app, NoticeTypeListActivity.class));
    }

    @Test
    public void noticeListPagesPublishNeedsTitleContentAndNoEmojiAndListsTheNotice() throws Exception {
        logIn("13900000003", "123456");
        Activity board = openNotices();
        View boardView = board.getWindow().getDecorView();
        waitFor(() -> find(boardView, "日常通知") != null);
        assertEquals("[11条]", badge(boardView, "日常通知"));
        assertEquals("", badge(boardView, "信息共享"));
        clickable(find(boardView, "日常通知")).performClick();
        Intent open = nextStarted(board);
        assertEquals("5", open.getStringExtra("id"));
        assertEquals(R.drawable.icon_rctz2, open.getIntExtra("colorId", 0));

        // ten a page, newest first; a pull up brings the next page, then the end
        Activity list = launch(open);
        PullToRefreshListView pullList = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
        ListView rows = pullList.getRefreshableView();
        waitFor(() -> rows.getAdapter().getCount() == 1 + 10);
        pullUp(pullList);
        waitFor(() -> rows.getAdapter().getCount() == 1 + 11);
        assertEquals("一楼会议室本周五维护", ((JSONObject) rows.getAdapter().getItem(11)).getString("title"));
        pullUp(pullList);
        waitFor(() -> "已到底部,没有更多信息".equals(ShadowToast.getTextOfLatestToast()));
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent detail = nextStarted(list);
        assertEquals(NoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("体检预约开始", detail.getStringExtra("title"));
        assertEquals("14", detail.getStringExtra("sid"));
        assertTrue(detail.getStringExtra("url").endsWith("noticePage.do?sID=14"));
        // back on the board the category counts as read
        click(list, R.id.back_job_tongzhi);
        shadowOf(board).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("", badge(boardView, "日常通知"));

        // publish: the title, then the content are asked for; input-method emoji are refused
        click(board, R.id.tongzhi_add);
        Intent sendIntent = nextStarted(board);
        assertEquals(NoticeSendActivity.class.getName(), sendIntent.getComponent().getClassName());
        Activity send = launch(sendIntent);
        assertEquals("个人通知", ((TextView) send.findViewById(R.id.tv_send_notice_type)).getText().toString());
        assertEquals(View.VISIBLE, send.findViewById(R.id.tv_send_notice_prompt_layout).getVisibility());
        click(send, R.id.tv_send_notice_ok);
        assertEquals("请输入通知标题", ShadowToast.getTextOfLatestToast());
        type(send, R.id.tv_send_notice_title, "版本发布会");
        click(send, R.id.tv_send_notice_ok);
        assertEquals("请输入通知内容", ShadowToast.getTextOfLatestToast());
        RichEditor editor = (RichEditor) send.findViewById(R.id.tv_send_notice_content);
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        write(editor, "<p>周五发布\uD83D\uDE00</p>");
        click(send, R.id.tv_send_notice_ok);
        waitFor(() -> "发布失败,暂不支持输入法表情".equals(ShadowToast.getTextOfLatestToast()));

        // a picture from the album is shrunk, uploaded and put into the text
        android.widget.GridView toolbar = (android.widget.GridView) send.findViewById(R.id.tv_send_notice_txt);
        toolbar.performItemClick(null, 19, 19);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_photo_select_photo).performClick();
        Intent album = nextStarted(send);
        assertEquals(ImgFileListActivity.class.getName(), album.getComponent().getClassName());
        File picture = new File(app.getCacheDir(), "stage.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ArrayList<String> files = new ArrayList<>();
        files.add(picture.getPath());
        shadowOf(send).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", files));
        waitFor(() -> String.valueOf(shadowOf((WebView) editor).getLastEvaluatedJavascript()).contains("ChatAssets/notice/rx1003"));
        String html = "<p>周五发布</p><img src=\"" + shadowOf((WebView) editor).getLastEvaluatedJavascript().split("'")[1] + "\">";
        write(editor, html);

        // who may see it: the management group, through the visibility picker
        click(send, R.id.tv_send_notice_look_layout);
        Intent powerIntent = nextStarted(send);
        assertEquals(PowerVisibleActivity.class.getName(), powerIntent.getComponent().getClassName());
        Activity power = launch(powerIntent);
        click(power, R.id.group_power_id);
        Intent groupIntent = nextStarted(power);
        assertEquals(GroupCodeActivity.class.getName(), groupIntent.getComponent().getClassName());
        Activity groups = launch(groupIntent);
        ListView groupList = (ListView) groups.findViewById(R.id.group_id);
        waitFor(() -> groupList.getAdapter().getCount() > 0);
        groupList.getAdapter().getView(1, null, groupList).findViewById(R.id.power_img_id).performClick();
        click(groups, R.id.group_btn);
        shadowOf(power).receiveResult(groupIntent, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        click(power, R.id.iv_power_finish_id);
        shadowOf(send).receiveResult(powerIntent, shadowOf(power).getResultCode(), shadowOf(power).getResultIntent());

        click(send, R.id.tv_send_notice_ok);
        waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(send.isFinishing());
        JSONArray notices = Workbench.seed.getJSONArray("notices");
        JSONObject sent = notices.getJSONObject(notices.size() - 1);
        assertEquals("版本发布会", sent.getString("mTitle"));
        assertEquals("4", sent.getString("momentType"));
        assertEquals("1", sent.getString("send"));
        assertEquals("2002", sent.getString("groupids"));
        assertTrue(sent.getString("mContent"), sent.getString("mContent").contains("<body>" + html + "</body>"));
        clickable(find(boardView, "个人通知")).performClick();
        Activity personal = launch(nextStarted(board));
        ListView personalRows = ((PullToRefreshListView) personal.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> personalRows.getAdapter().getCount() == 1 + 1);
        assertEquals("版本发布会", ((JSONObject) personalRows.getAdapter().getItem(1)).getString("title"));
    }
}
