/*
 * Shows the top-level departments as a tappable list and keeps a local contact store refreshed
 * from the server. The department list comes from the "bumen" intent extra, or from RayChatHelper
 * when that extra is absent or empty. Only departments whose father code is "0" are shown, and
 * tapping one opens BumenActivity with that department and the full list. A pull-to-refresh on the
 * inherited contact list chains two server calls: users are saved through UserDao first, and only
 * after that succeeds are departments fetched and saved through BumenDao. refresh and setUpView
 * both read contacts back from UserDao into the inherited contact map.
 */
package com.talvinor.raychat.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.MyListView;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.db.BumenDao;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.BumenInfo;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Widgets and collections not declared here, such as query, listView, headlist, bumenaa and
 * contentContainer, are inherited from EaseActivity.
 */
public class CloudContactsActivity extends EaseActivity {
    private BumenAdapter adapterbu;
    private View loadingView;
    /**
     * Holds every department, not just the roots, because the whole list is forwarded to
     * BumenActivity on each tap.
     */
    List<BumenInfo> mBumenInfo = new ArrayList<BumenInfo>();
    /**
     * Scratch list for one department response; it is rebuilt on every response and cleared again
     * after a successful save.
     */
    private CopyOnWriteArrayList<BumenInfo> bumenInfos = new CopyOnWriteArrayList<BumenInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This can yield null when the extra is missing, so it must be assigned before initView,
        // which applies the fallback and the root filter.
        mBumenInfo = getIntent().getParcelableArrayListExtra("bumen");
        adapterbu = new BumenAdapter(CloudContactsActivity.this);
        initView();
        setUpView();

        query.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Enter or search only hides the soft keyboard; returning true consumes the key so
                // nothing else acts on it.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    hideSoftKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        headview = LayoutInflater.from(this)
                .inflate(R.layout.cloud_layout, null);
        headerViewall = (LinearLayout) headview.findViewById(R.id.headerViewall);
        // An empty extra is treated the same as a missing one, so the helper's cached departments
        // are used in both cases.
        if (mBumenInfo == null || mBumenInfo.size() == 0) {
            mBumenInfo = RayChatHelper.getInstance().getBumenInfo();
        }

        if (mBumenInfo != null) {
            for (int i = 0; i < mBumenInfo.size(); i++) {
                // A father code of "0" marks a root department, the same value getBumenInfo stores
                // when pcode is missing or empty; "0".equals also tolerates a null father code.
                if ("0".equals(mBumenInfo.get(i).getFathercode())) {
                    bumenaa.add(mBumenInfo.get(i));
                }
            }
        }
        // Only the department header list is visible here; the contact list and its layout are
        // hidden.
        listView.setVisibility(View.GONE);
        contactListLayout.setVisibility(View.GONE);
        headlist.setAdapter(adapterbu);
        headlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clears the search text before leaving, so the box is empty on return.
                CloudContactsActivity.this.query.getText().clear();
                String bumen = CloudContactsActivity.this.adapterbu.getItem(i).getBumen();
                String codes = CloudContactsActivity.this.adapterbu.getItem(i).getCode();
                String pcodes = CloudContactsActivity.this.adapterbu.getItem(i).getFathercode();
                Intent intent = new Intent(CloudContactsActivity.this, BumenActivity.class);
                intent.putExtra("name", bumen);
                intent.putExtra("code", codes);
                intent.putExtra("pcode", pcodes);
                // The cast requires mBumenInfo to be an ArrayList, which holds for lists read from
                // an intent extra.
                intent.putParcelableArrayListExtra("bumen", (ArrayList<? extends Parcelable>) mBumenInfo);
                CloudContactsActivity.this.startActivity(intent);

            }
        });
        loadingView = LayoutInflater.from(this).inflate(R.layout.em_layout_loading_data, null);
        // The loading placeholder is added to the inherited content container once, during view
        // setup.
        contentContainer.addView(loadingView);
        registerForContextMenu(listView);
        query.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    hideSoftKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFriends();
            }
        });
    }


    /**
     * Posts an empty parameter list to the user endpoint. On ret == 1 it rebuilds the local
     * contact table and then chains getBumenInfo; on any other ret it shows a toast and
     * departments are not fetched.
     */
    private void loadFriends() {
        List<Param> params = new ArrayList<>();
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_GET_USERS, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                if (jsonObject.getInteger("ret") == 1) {
                    JSONArray friends = jsonObject.getJSONArray("users");
                    Map<String, EaseUser> userlist = new HashMap<>();
                    if (friends != null) {
                        // The same array is read twice: Gson maps it to EaseUser objects, and
                        // fastjson gives the raw object at the same index, whose JSON text is kept
                        // as the user info.
                        List<EaseUser> easeUserList = GsonUtil.getInstance().StringToListObject(friends.toJSONString(), EaseUser.class);
                        for (int i = 0; i < friends.size(); i++) {
                            JSONObject friend = friends.getJSONObject(i);
                            EaseUser easeUser = easeUserList.get(i);
                            // The username is taken from raydaid, so the map below is keyed by
                            // raydaid; duplicate raydaids collapse to the last one in the array.
                            easeUser.setUsername(easeUser.getRaydaid());
                            easeUser.setUserInfo(friend.toJSONString());
                            EaseCommonUtils.setUserInitialLetter(easeUser);
                            userlist.put(easeUser.getUsername(), easeUser);
                        }
                        // 存入db
                        UserDao dao = new UserDao(getApplicationContext());
                        List<EaseUser> users = new ArrayList<EaseUser>(userlist.values());
                        dao.saveContactList(users);
                    }

                    getBumenInfo();

                } else {
                    Toast.makeText(CloudContactsActivity.this, "获取好友信息失败，请重新获取...", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                closeView();
                System.out.println(errorMsg);
            }
        });
        // Runs as soon as the request is posted, not when it answers, so the refresh indicator
        // stops about 2 s later whatever the response.
        closeView();
    }


    private void closeView() {
        // A Handler created this way posts to the looper of the calling thread, here the UI
        // thread, so onRefreshComplete runs where views may be touched.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 2000);
    }

    /**
     * Sizes a list to show every row without scrolling by summing measured row heights plus one
     * divider between each pair of rows. For example, 3 rows of 100 px with 2 px dividers give 300
     * + 2 × 2 = 304 px. With no rows the sum is 0 minus one divider height. The same LayoutParams
     * object is then set on both views.
     */
    private void setListViewHeight(ListView listView, View view) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
            view.setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void refresh() {
        UserDao dao = new UserDao(this);
        Map<String, EaseUser> m = dao.getContactList();
        // Cloning a Hashtable gives a shallow copy, so the map handed to setContactsMap is a
        // separate table from the one the DAO returned.
        if (m instanceof Hashtable) {
            m = (Map<String, EaseUser>) ((Hashtable<String, EaseUser>) m).clone();
        }
        setContactsMap(m);
        super.refresh();
    }

    /**
     * Posts to the department endpoint and turns each entry of depts into a BumenInfo with name,
     * code and father code, then saves the batch through BumenDao. Failures are ignored.
     */
    private void getBumenInfo() {
        List<Param> params = new ArrayList<>();
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_DEPT_INFO, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The scratch list is cleared at the start of every response, so entries never
                // carry over between calls.
                bumenInfos.clear();
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("ret");
                    if (code == 1) {
                        JSONArray array = jsonObject.getJSONArray("depts");
                        if (array != null) {
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject jsonObject1 = array.getJSONObject(i);
                                BumenInfo info = new BumenInfo();
                                info.setBumen(jsonObject1.getString("name"));
                                info.setCode(jsonObject1.getString("code"));
                                // A missing, null or empty pcode becomes "0", which makes the
                                // entry a root for the filter in initView.
                                if (jsonObject1.containsKey("pcode") && jsonObject1.getString("pcode") != null && !"".equals(jsonObject1.getString("pcode"))) {
                                    info.setFathercode(jsonObject1.getString("pcode"));
                                } else {
                                    info.setFathercode("0");
                                }
                                bumenInfos.add(info);
                            }
                            BumenDao dao = new BumenDao(getApplicationContext());
                            dao.saveBumenInfo(bumenInfos);
                            // The list is cleared after saving, so on success nothing stays in
                            // memory; the stored copy lives in BumenDao.
                            bumenInfos.clear();
                        }
                    } else if (code == 0) {
                        // When ret is 0, a single entry carrying only the server's cause is left
                        // in the list until the next response clears it.
                        BumenInfo info = new BumenInfo();
                        String cause = jsonObject.getString("cause");
                        info.setCause(cause);
                        bumenInfos.add(info);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        UserDao dao = new UserDao(this);
        // Loads the stored contacts at startup, so the contact data is filled before any refresh
        // runs.
        Map<String, EaseUser> m = dao.getContactList();
        setContactsMap(m);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EaseUser user = (EaseUser) listView.getItemAtPosition(position);
                // The null check skips positions that do not resolve to a user.
                if (user != null) {
                    String username = user.getUsername();
                    Intent intent = new Intent(CloudContactsActivity.this, UserDetailsActivity.class);
                    // The username is passed under the "raydaid" key because loadFriends sets each
                    // username from raydaid.
                    intent.putExtra("raydaid", username);
                    intent.putExtra("userInfo", user.getUserInfo());
                    startActivity(intent);
                }

            }
        });
    }

    private class ViewHolderr {
        TextView name, code;
    }

    /**
     * Adapts the inherited root-department list bumenaa; the count and items are read from it on
     * every call, so changes to bumenaa show after the adapter is notified.
     */
    private class BumenAdapter extends BaseAdapter {
        Context context;

        public BumenAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return bumenaa.size();
        }

        @Override
        public BumenInfo getItem(int i) {
            return bumenaa.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position itself serves as the id, so ids are not stable if bumenaa is reordered.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolderr holder;
            // A recycled row already carries its holder in the tag, so the view lookups only
            // happen when a new row is inflated.
            if (convertView == null) {
                holder = new ViewHolderr();
                convertView = LayoutInflater.from(context).inflate(R.layout.bumen_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.bumen_name);
                holder.code = (TextView) convertView.findViewById(R.id.code);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderr) convertView.getTag();
            }
            BumenInfo infor = getItem(i);
            holder.name.setText(infor.getBumen());
            holder.code.setText(infor.getCode());
            return convertView;
        }
    }
}
