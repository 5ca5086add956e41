/*
 * Shows the contacts sorted by initial letter so the user can pick one; a tap returns that
 * contact's username under "username" and finishes. Contacts come from the application's in-memory
 * user map, or from the UserDao database when that map is empty. Three fixed entry keys and any
 * blacklisted name are left out. A side letter bar scrolls the list to the position the adapter
 * reports for the touched letter. A subclass can change what a tap returns by overriding
 * onListItemClick.
 */
package com.talvinor.raychat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.SideBar;
import com.hyphenate.chat.EMClient;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.main.adapter.ForwardMessageToContactAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 选择一个联系人(无勾选框),按首字母排序;默认返回选中的username
 */
public class PickContactNoCheckboxActivity extends BaseActivity {

    /**
     * Protected, so a subclass that overrides onListItemClick can read the chosen item from it.
     */
    protected ForwardMessageToContactAdapter contactAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_contact_no_checkbox);
        ((TextView) findViewById(R.id.tv_title)).setText("选择联系人");
        final ListView listView = (ListView) findViewById(R.id.list);
        List<EaseUser> contacts = getContacts();
        contactAdapter = new ForwardMessageToContactAdapter(this, 0, contacts, contacts);
        listView.setAdapter(contactAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });
        SideBar sidebar = (SideBar) findViewById(R.id.sidebar);
        sidebar.setTextView((TextView) findViewById(R.id.floating_header));
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used; when the adapter answers
                // -1, the list stays where it is.
                int position = contactAdapter.getPositionForSelection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
    }

    protected void onListItemClick(int position) {
        setResult(RESULT_OK, new Intent().putExtra("username", contactAdapter.getItem(position).getUsername()));
        finish();
    }

    private List<EaseUser> getContacts() {
        Map<String, EaseUser> users = RayChatApplication.getInstance().userMap;
        // An empty map falls back to the database copy for this screen only; the application map
        // is not refilled here.
        if (users.isEmpty()) {
            users = new UserDao(this).getContactList();
        }
        List<String> blackList = EMClient.getInstance().contactManager().getBlackListUsernames();
        List<EaseUser> contacts = new ArrayList<EaseUser>();
        for (Map.Entry<String, EaseUser> entry : users.entrySet()) {
            String key = entry.getKey();
            if (!key.equals("item_new_friends") && !key.equals("item_groups") && !key.equals("item_chatroom") && !blackList.contains(key)) {
                // The initial letter must be set before sorting, because the comparator below
                // reads getInitialLetter.
                EaseCommonUtils.setUserInitialLetter(entry.getValue());
                contacts.add(entry.getValue());
            }
        }
        // Orders by initial letter with "#" always last, and by nickname within the same letter.
        // String.valueOf turns a null nickname into "null", so compareTo never receives null. For
        // example, letters B, #, A sort to A, B, #.
        Collections.sort(contacts, new Comparator<EaseUser>() {
            @Override
            public int compare(EaseUser lhs, EaseUser rhs) {
                if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
                    return String.valueOf(lhs.getNickName()).compareTo(String.valueOf(rhs.getNickName()));
                }
                return "#".equals(lhs.getInitialLetter()) ? 1 : "#".equals(rhs.getInitialLetter()) ? -1
                        : lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
            }
        });
        return contacts;
    }
}
