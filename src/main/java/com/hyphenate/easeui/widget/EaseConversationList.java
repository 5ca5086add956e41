/*
 * ListView of conversations whose rows come from a caller-supplied ArrayAdapter: init stores the
 * list, the adapter and an optional text helper and installs the adapter. refresh coalesces update
 * requests through a Handler, so any number of calls before it runs cause one
 * notifyDataSetChanged.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class EaseConversationList extends ListView {

    protected Context context;
    protected final int MSG_REFRESH_ADAPTER_DATA = 0; // 刷新会话列表
    private EaseConversationListHelper conversationListHelper;

    public interface EaseConversationListHelper {
        /**
         * set text content of last message in conversation
         *
         */
        String onSetItemSecondaryText(EMMessage lastMessage);
    }

    protected List<EMConversation> conversations = new ArrayList<EMConversation>();
    protected List<EMConversation> passedListRef = null;
    private ArrayAdapter baseAdapter;

    public EaseConversationList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EaseConversationList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
    }

    /**
     * Passes a null helper, which leaves any previously set helper in place.
     */
    public void init(List<EMConversation> conversationList, ArrayAdapter _baseAdapter) {
        init(conversationList, null, _baseAdapter);
    }

    public void init(List<EMConversation> conversationList, EaseConversationListHelper helper, ArrayAdapter _baseAdapter) {
        conversations = conversationList;
        baseAdapter = _baseAdapter;
        if (helper != null) {
            conversationListHelper = helper;
        }
        setAdapter(_baseAdapter);
    }

    /**
     * Reads through the adapter, so init must run first; before that baseAdapter is null.
     */
    public EMConversation getItem(int position) {
        return (EMConversation) baseAdapter.getItem(position);
    }

    public void refresh() {
        // Skips sending while a refresh is already queued; for example, three refresh calls before
        // the handler runs yield one adapter notification.
        if (!handler.hasMessages(MSG_REFRESH_ADAPTER_DATA)) {
            handler.sendEmptyMessage(MSG_REFRESH_ADAPTER_DATA);
        }
    }

    /**
     * Created with the no-argument constructor, so it delivers messages on the Looper of the
     * thread that built this view.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_REFRESH_ADAPTER_DATA:
                    // Guards against a refresh arriving before init, when no adapter has been set.
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    public void setConversationListHelper(EaseConversationListHelper helper) {
        conversationListHelper = helper;
    }

}
