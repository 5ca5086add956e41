/*
 * Lists stored group-send messages read through GroupSendMessageDao. The list reloads on every
 * onResume, on pull-to-refresh and after a delete. An empty result swaps the list for an error
 * page. A long press asks for confirmation, then deletes the message by id and reloads. Leaving by
 * the back arrow or the Back key first stops any voice playback and animation held by the adapter.
 * Both send buttons open GroupSendActivity, and the list is refreshed on return.
 */
package com.talvinor.raychat.main.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.easeui.utils.MyListView;
import com.hyphenate.easeui.widget.EaseContactList;
import com.talvinor.raychat.R;
import com.talvinor.raychat.db.GroupSendMessageDao;
import com.talvinor.raychat.domain.GroupSendMessage;
import com.talvinor.raychat.main.adapter.GroupSendHistoryAdapter;
import com.talvinor.raychat.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupSendHistoryActivity extends BaseActivity implements View.OnClickListener {

    private GroupSendHistoryAdapter mAdapter;
    private TextView tv_group_chat;
    private ImageView iv_back;
    private List<GroupSendMessage> messageList = new ArrayList<>();
    private MyListView mListView;
    private LinearLayout error_page_layout;
    private TextView tv_new_group_send;
    /**
     * page is never changed here, so every load asks the DAO for page 0 with a size of 1000.
     */
    private int page = 0;
    private int pagesize = 1000;
    private EaseContactList pull_refresh_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_send_history);
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_group_chat = (TextView) findViewById(R.id.tv_group_send);
        error_page_layout = (LinearLayout) findViewById(R.id.error_page_layout);
        tv_new_group_send = (TextView) findViewById(R.id.tv_new_group_send);
        iv_back.setOnClickListener(this);
        tv_group_chat.setOnClickListener(this);
        tv_new_group_send.setOnClickListener(this);

        pull_refresh_list = (EaseContactList) findViewById(R.id.pull_refresh_list);
        // Pulling down reloads from GroupSendMessageDao through getData.
        mListView = pull_refresh_list.getListView();
        mListView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(page);
            }
        });
        if (mAdapter == null) {
            mAdapter = new GroupSendHistoryAdapter(GroupSendHistoryActivity.this, messageList);
        }
        mListView.setAdapter(mAdapter);
        // Returns false so touches are not consumed and the list keeps its own scrolling and
        // refresh handling.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // the list's refresh header takes position 0
                GroupSendMessage sendMessage = (GroupSendMessage) mAdapter.getItem(position - 1);
                // Opens the delete confirmation for that message id. Returning true stops a normal
                // click from also firing.
                if (sendMessage != null) {
                    showDeleteGroupSendDialog(sendMessage.getMsgid());
                }
                return true;
            }
        });
    }

    private void initContent() {
        getData(page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                startBack();
                finish();
                break;
            case R.id.tv_group_send:
                startGroupSend();
                break;
            case R.id.tv_new_group_send:
                startGroupSend();
                break;
        }
    }

    private void startBack() {
        // Playback is stopped and released only while it is playing, and the audio mode is then
        // reset to normal.
        if (mAdapter.mediaPlayer != null) {
            if (mAdapter.mediaPlayer.isPlaying()) {
                mAdapter.mediaPlayer.stop();
                mAdapter.mediaPlayer.release();
                ((AudioManager) getSystemService(AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
            }
        }

        if (mAdapter.voiceAnimation != null) {
            if (mAdapter.voiceAnimation.isRunning()) {
                mAdapter.voiceAnimation.stop();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startBack();
        }
        // Passes the key on so Back still closes the activity after playback has been stopped.
        return super.onKeyDown(keyCode, event);
    }

    private void startGroupSend() {
        Intent intent = new Intent(this, GroupSendActivity.class);
        startActivity(intent);
    }

    private void getData(int page) {
        GroupSendMessageDao dao = new GroupSendMessageDao(this);
        // Replaces the field with a fresh query result, so the adapter is handed the new list
        // rather than a changed old one.
        messageList = dao.getGroupSendMessages(page, pagesize);

        mAdapter.updateAdapter(messageList, page);
        // An empty result hides the list and shows the error page instead.
        if (messageList.size() > 0) {
            pull_refresh_list.setVisibility(View.VISIBLE);
            error_page_layout.setVisibility(View.GONE);
        } else {
            error_page_layout.setVisibility(View.VISIBLE);
            pull_refresh_list.setVisibility(View.GONE);
        }
        // Ends the pull-to-refresh state whether or not any messages came back.
        mListView.onRefreshComplete();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messageList.size() > 0) {
                    // Scrolls to the position equal to the list size, which is the last message
                    // because the header sits at 0. For example, with 3 messages the last one is
                    // at position 3.
                    mListView.smoothScrollToPosition(messageList.size());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here also refreshes the list when returning from GroupSendActivity or another
        // screen.
        initContent();
    }

    public void showDeleteGroupSendDialog(final int msgid) {
        View versionDialog = LayoutInflater.from(this).inflate(R.layout.delete_group_send_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(versionDialog);

        TextView delete_group_send_ok = (TextView) versionDialog.findViewById(R.id.delete_group_send_ok);
        TextView delete_group_send_cancel = (TextView) versionDialog.findViewById(R.id.delete_group_send_cancel);

        final AlertDialog alertDialog = builder.create();
        // The dialog is shown first, then listeners go on the buttons inside the inflated custom
        // view.
        alertDialog.show();
        delete_group_send_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                GroupSendMessageDao dao = new GroupSendMessageDao(GroupSendHistoryActivity.this);
                // A positive count means rows were removed, and only then is the list reloaded.
                int result = dao.deleteGroupSendMessages(msgid);
                if (result > 0) {
                    Toast.makeText(GroupSendHistoryActivity.this, "群发历史删除成功", Toast.LENGTH_SHORT).show();
                    deleteGroupSendMsg();
                } else {
                    Toast.makeText(GroupSendHistoryActivity.this, "群发历史删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        delete_group_send_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    private void deleteGroupSendMsg() {
        initContent();
    }
}
