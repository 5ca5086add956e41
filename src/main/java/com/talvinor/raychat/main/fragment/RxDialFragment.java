/*
 * Shows the user's call history beside a custom dial pad, and lets them place a call, filter the
 * history by typed text, and delete selected records. onActivityCreated wires every view; onResume
 * fills the list from the local table through getFormDB; pull, retry and post-delete reloads go
 * through getDataCallHistory, which fetches a page from the server, rewrites the local table and
 * refreshes the adapter. The shared detail list feeds both the adapter and the "all or part"
 * choice when deleting on the server. Long-pressing a row switches the adapter into select mode
 * and shows the footer that drives showDeleteDialog.
 */
package com.talvinor.raychat.main.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.EaseUser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.adapter.PhoneDetailAdapter;
import com.talvinor.raychat.db.TeleDetailDao;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.PhoneDetail;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.activity.UserDetailsActivity;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.main.utils.TalvinorTelHistory;
import com.talvinor.raychat.utils.RayChatCallUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import weiweiwang.github.search.utils.StringUtils;

/**
 * Listens for row clicks and for clicks on the dial-pad keys; both kinds of click arrive through
 * the onItemClick and onClick overrides below.
 */
public class RxDialFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Rows most recently loaded from the server or the local table; getDataCallHistory clears or
     * appends to it, and postDelete compares its size with the selection.
     */
    private List<PhoneDetail> detail = new ArrayList<>();
    /**
     * Container of the dial pad; hidden on list touch or scroll and shown again through imggone or
     * the input field.
     */
    private LinearLayout keybords;
    private EditText mInput; //要测试的号码
    /**
     * Footer holding the delete and select-all controls; while it is VISIBLE the fragment is in
     * multi-select mode, which several handlers check before hiding the keyboard.
     */
    private LinearLayout ll;
    private PhoneDetailAdapter adapter;
    private PullToRefreshListView list;
    /**
     * Last page loaded successfully; the pull-up handler asks for page + 1.
     */
    private int page = 0; // 分页
    //pag=0下拉刷新还是第一次获取，更新数据库
    private ImageView delete;
    private LinearLayout ll_delete;
    private TextView selectAll, cancel;
    /**
     * Ids of the rows selected for deletion, captured when a delete control is tapped and read
     * later by both delete paths.
     */
    private List<String> deleteIds;
    /**
     * Empty-state label that also acts as a retry button reloading page 0.
     */
    private TextView tv_id_getNoticeFail;
    private ImageView imggone;
    /**
     * Id of the signed-in user, sent as "raydaid" with every history and delete request.
     */
    private String fromTalvinorId;

    /**
     * Takes a message with what 0 whose obj is a list of PhoneDetail, makes it the current detail
     * list, and shows it only when it holds at least one row.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                detail = (List<PhoneDetail>) msg.obj;
                if (detail != null && detail.size() > 0) {
                    adapter.addAll(detail, true, 0);
                    tv_id_getNoticeFail.setVisibility(detail.size() > 0 ? View.GONE : View.VISIBLE);
                }
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rx_dial_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The user id must be read before any request, since getDataCallHistory and postDelete
        // both send it.
        fromTalvinorId = RayChatHelper.getInstance().getCurrentUsernName();

        // mInput is found before initSetting and initSearch run, because both attach to it.
        mInput = (EditText) getView().findViewById(R.id.query);
        imggone = (ImageView) getView().findViewById(R.id.invisible_keybord);
        imggone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keybords.setVisibility(View.VISIBLE);
                imggone.setVisibility(View.GONE);
            }
        });
        keybords = (LinearLayout) getView().findViewById(R.id.keyboard);

        // The keypad keys route to this fragment's onClick, so initKeyBord needs no other state.
        initKeyBord(getView()); //初始化键盘
        initSetting(); //防止键盘自弹
        initSearch();
        // initFoot must run before the list listeners below fire, because they read ll to tell
        // whether select mode is on.
        initFoot(getView());

        list = (PullToRefreshListView) getView().findViewById(R.id.dial_list);
        list.setOnItemClickListener(this);
        // BOTH allows pull-down for a fresh first page and pull-up for the next page.
        list.setMode(PullToRefreshBase.Mode.BOTH);
        list.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                tv_id_getNoticeFail.setVisibility(View.GONE);
            }
        });
        // The adapter survives view recreation while the fragment instance lives, and it wraps the
        // same detail list.
        if (adapter == null) {
            adapter = new PhoneDetailAdapter(getActivity(), detail);
        }
        list.setAdapter(adapter);
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh empties the search text, so the list is not left filtered, and leaves
                // select mode.
                mInput.getText().clear();
                mInput.setVisibility(View.GONE);
                if (ll.getVisibility() == View.VISIBLE) {
                    ll.setVisibility(View.GONE);
                    adapter.setdeleteStyle(false);
                }
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:" + new Date().toLocaleString());
                // Pulling down asks for the first page and pulling up asks for the next one. page
                // is only updated once a page has loaded.
                int num = page;
                if (list.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    num = 0;
                } else if (list.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    num = page + 1;
                }
                getDataCallHistory(num, null, 0);

            }
        });
        // tv_id_getNoticeFail is looked up only here, so any handler that touches it must not run
        // before this line.
        tv_id_getNoticeFail = (TextView) getView().findViewById(R.id.tv_id_getNoticeFail);
        if (detail.size() == 0) {
            tv_id_getNoticeFail.setVisibility(View.VISIBLE);
        } else {
            tv_id_getNoticeFail.setVisibility(View.GONE);
        }
        tv_id_getNoticeFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataCallHistory(0, null, 0);
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (list.getCurrentMode().name() == null && keybords.getVisibility() != View.GONE
                        && imggone.getVisibility() != View.VISIBLE) {
                    keybords.setVisibility(View.GONE);
                    imggone.setVisibility(View.VISIBLE);
                }
            }
        });
        // Touching the list hides the keypad unless select mode is on; returning false lets the
        // list still handle the touch as a scroll or click.
        list.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (ll.getVisibility() == View.GONE) {
                    keybords.setVisibility(View.GONE);
                    imggone.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        // The screen starts with the keypad open and the reopen icon hidden.
        keybords.setVisibility(View.VISIBLE);
        imggone.setVisibility(View.GONE);

        mInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keybords.setVisibility(View.VISIBLE);
                imggone.setVisibility(View.GONE);
                if (ll.getVisibility() == View.VISIBLE) {
                    ll.setVisibility(View.GONE);
                    adapter.setdeleteStyle(false);
                }
            }
        });

        // Long press enters select mode and pre-selects the pressed row; position - 1 turns the
        // list position into the adapter index, so list position 1 maps to item 0.
        list.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ll.setVisibility(View.VISIBLE);
                imggone.setVisibility(View.GONE);
                keybords.setVisibility(View.GONE);
                adapter.getItem(position - 1).setIsselect(true);
                adapter.setdeleteStyle(true);
                // Returning true consumes the long press, so onItemClick does not also fire for
                // it.
                return true;
            }
        });
    }


    /**
     * Binds the select-mode footer: the delete icon and its container do the same thing,
     * select-all toggles, and cancel leaves select mode.
     */
    private void initFoot(View view) {
        ll = (LinearLayout) view.findViewById(R.id.ll_foot);
        delete = (ImageView) view.findViewById(R.id.tv_delete);
        ll_delete = (LinearLayout) view.findViewById(R.id.ll_delete);
        selectAll = (TextView) view.findViewById(R.id.tv_selectall);
        cancel = (TextView) view.findViewById(R.id.tv_cancle);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection shows a toast instead of opening the dialog, so the delete
                // paths always get at least one id.
                deleteIds = adapter.getAllDelete();
                if (deleteIds.size() > 0) {
                    showDeleteDialog();
                } else {
                    Toast.makeText(getActivity(), "您还没有选择要删除的联系人", Toast.LENGTH_SHORT).show();
                }
            }

        });
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteIds = adapter.getAllDelete();
                if (deleteIds.size() > 0) {
                    showDeleteDialog();
                } else {
                    Toast.makeText(getActivity(), "您还没有选择要删除的联系人", Toast.LENGTH_SHORT).show();
                }
            }

        });
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label follows the state after the toggle: "取消全选" once everything is
                // selected, "全选" once it is cleared.
                if (adapter.isAllSelect) {
                    adapter.setCancalSelectAll();
                    selectAll.setText("全选");
                } else {
                    adapter.setSelectAll();
                    selectAll.setText("取消全选");
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving select mode brings back the reopen icon, but the keypad itself stays
                // hidden.
                ll.setVisibility(View.GONE);
                imggone.setVisibility(View.VISIBLE);
                adapter.setdeleteStyle(false);
            }
        });

    }

    /**
     * 显示删除弹框
     */
    private void showDeleteDialog() {
        // Custom dialog: its checkbox picks a server delete (postDelete) over a delete from the
        // local table (postDeleteFromLocalDB).
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = View.inflate(getActivity(), R.layout.delete_dial_history, null);
        builder.setView(v);
        TextView btn_cancel_del = (TextView) v.findViewById(R.id.btn_cancel_del);
        TextView btn_confirm_del = (TextView) v.findViewById(R.id.btn_confirm_del);
        final CheckBox delete_cloud_record = (CheckBox) v.findViewById(R.id.delete_cloud_record);

        final AlertDialog dialog = builder.create();
        btn_cancel_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        btn_confirm_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the delete starts, so it never stays over the
                // progress dialog or toast that follow.
                dialog.dismiss();
                if (delete_cloud_record.isChecked()) { // 删除云端
                    postDelete();
                } else {  // 删除本地
                    postDeleteFromLocalDB();
                }
            }
        });
        dialog.show();
    }

    /**
     * 从本地数据库删除
     */
    private void postDeleteFromLocalDB() {
        TeleDetailDao callHistoryDao = new TeleDetailDao(getActivity().getApplicationContext());
        // A result of 0 or -1 is treated as failure; any other value counts as success and
        // triggers a reload from the table.
        int result = callHistoryDao.deleteSelect(deleteIds);

        if (result == 0 || result == -1) {
            Toast.makeText(getActivity(), "删除失败,稍后请重试", Toast.LENGTH_SHORT).show();
        } else {
            // The search text is cleared before reloading so the new rows are not shown through an
            // old filter.
            if (mInput.getText().toString().trim().length() > 0) mInput.getText().clear();
            if (mInput.getVisibility() == View.VISIBLE) mInput.setVisibility(View.GONE);

            List<PhoneDetail> pList = getFormDB();
            adapter.addAll(pList, true, 0);
            // After a local delete the list is rebuilt from the table; if nothing remains, the
            // empty-state label appears.
            tv_id_getNoticeFail.setVisibility(pList.size() <= 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 删除请求
     */
    private void postDelete() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在刪除");
        pd.show();

        // Joins the ids with commas and strips the trailing one: ["a","b"] builds "a,b," and
        // becomes "a,b". With no ids, ids stays "".
        String ids = "";
        StringBuffer p = new StringBuffer();
        for (String str : deleteIds) {
            p.append(str).append(",");
        }
        if (p.toString().trim().length() > 0) {
            ids = p.toString().trim().substring(0, p.toString().trim().length() - 1);
        }
        List<Param> params = new ArrayList<>();
        params.add(new Param("raydaid", fromTalvinorId));
        // "all" is sent when the selection is as large as the loaded list (for example 5 of 5),
        // otherwise "part"; the list size counts only pages loaded so far.
        params.add(new Param("type", deleteIds.size() == detail.size() ? "all" : "part"));
        params.add(new Param("callIds", ids));
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_DELETE_HISTORY, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                ll.setVisibility(View.GONE);
                imggone.setVisibility(View.VISIBLE);

                // A reply without "ret" changes only the footer and icon; the progress dialog
                // stays up and no toast is shown.
                if (jsonObject.containsKey("ret")) {
                    if (jsonObject.getIntValue("ret") == 1) { //删除成功
                        // On success the progress dialog is handed to the reload, which dismisses
                        // it once page 0 comes back.
                        deleteformDb(pd);
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        if (mInput.getText().toString().trim().length() > 0) mInput.getText().clear();
                        if (mInput.getVisibility() == View.VISIBLE) mInput.setVisibility(View.GONE);
                    } else {
                        pd.dismiss();
                        adapter.setdeleteStyle(false);
                        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // 失败
                pd.dismiss();
                ll.setVisibility(View.GONE);
                imggone.setVisibility(View.VISIBLE);
                adapter.setdeleteStyle(false);
                Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 删除数据后 重新从服务器加载数据
     *
     * @param pd
     */
    private void deleteformDb(ProgressDialog pd) {
        getDataCallHistory(0, pd, 1);
    }


    public void onStart() {
        super.onStart();
    }

    /**
     * Never returns null: a null from the DAO becomes an empty list, so callers can read size()
     * directly.
     */
    private List<PhoneDetail> getFormDB() {
        TeleDetailDao callHistoryDao = new TeleDetailDao(getActivity());
        List<PhoneDetail> pList = callHistoryDao.qureyTeleDetailList();
        if (pList == null) pList = new ArrayList<>();
        return pList;
    }

    /**
     * Each keystroke filters the adapter by the typed text; filtering is skipped while detail is
     * null or empty.
     */
    private void initSearch() {
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (detail != null && detail.size() >= 1) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Keeps the system keyboard from opening so that only the in-app dial pad types into mInput.
     * On SDK 10 or lower the field just takes no input type; on newer versions the window hides
     * the soft keyboard and setShowSoftInputOnFocus(false) is called by reflection so the field
     * can still hold focus and a cursor. A failed reflective call is only printed.
     */
    private void initSetting() {
        if (Build.VERSION.SDK_INT <= 10) {
            mInput.setInputType(InputType.TYPE_NULL);
        } else {
            getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | LayoutParams.SOFT_INPUT_ADJUST_PAN);
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(mInput, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every key, both call buttons, delete, star, pound and the collapse label share this
     * fragment's onClick, which tells them apart by view id.
     */
    private void initKeyBord(View view) {
        LinearLayout num0 = (LinearLayout) view.findViewById(R.id.btn0);
        LinearLayout num1 = (LinearLayout) view.findViewById(R.id.btn1);
        LinearLayout num2 = (LinearLayout) view.findViewById(R.id.btn2);
        LinearLayout num3 = (LinearLayout) view.findViewById(R.id.btn3);
        LinearLayout num4 = (LinearLayout) view.findViewById(R.id.btn4);
        LinearLayout num5 = (LinearLayout) view.findViewById(R.id.btn5);
        LinearLayout num6 = (LinearLayout) view.findViewById(R.id.btn6);
        LinearLayout num7 = (LinearLayout) view.findViewById(R.id.btn7);
        LinearLayout num8 = (LinearLayout) view.findViewById(R.id.btn8);
        LinearLayout num9 = (LinearLayout) view.findViewById(R.id.btn9);
        TextView dial_call = (TextView) view.findViewById(R.id.btn_dial_talvinor_call);
        TextView dial_dualcall = (TextView) view.findViewById(R.id.btn_dial_talvinor_dual_call);
        ImageButton delete = (ImageButton) view.findViewById(R.id.deleteButton);

        // Long-pressing delete clears the whole number and hides the field, while a short press
        // removes one character.
        delete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mInput.getText().clear();
                mInput.setVisibility(View.GONE);
                return true;
            }
        });
        TextView height_keybord = (TextView) view.findViewById(R.id.shouqikeybord);

        LinearLayout star = (LinearLayout) view.findViewById(R.id.btn_star);
        LinearLayout poundKey = (LinearLayout) view.findViewById(R.id.btn_pound);
        num0.setOnClickListener(this);
        num1.setOnClickListener(this);
        num2.setOnClickListener(this);
        num3.setOnClickListener(this);
        num4.setOnClickListener(this);
        num5.setOnClickListener(this);
        num6.setOnClickListener(this);
        num7.setOnClickListener(this);
        num8.setOnClickListener(this);
        num9.setOnClickListener(this);
        dial_call.setOnClickListener(this);
        dial_dualcall.setOnClickListener(this);
        delete.setOnClickListener(this);
        star.setOnClickListener(this);
        poundKey.setOnClickListener(this);
        height_keybord.setOnClickListener(this);

    }

    /**
     * Reloads from the local table every time the fragment resumes; an empty table leaves whatever
     * the adapter already shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        detail = getFormDB();
        if (detail != null && detail.size() > 0) {
            adapter.addAll(detail, true, 0);
            tv_id_getNoticeFail.setVisibility(detail.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Leaving the screen ends select mode and wipes the typed number, so the user returns to a
     * clean dial pad.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (ll.getVisibility() == View.VISIBLE) {
            ll.setVisibility(View.GONE);
            imggone.setVisibility(View.VISIBLE);
            adapter.setdeleteStyle(false);
        }
        if (mInput.getText().toString().length() > 0) { // 输入框数据自动清零
            mInput.getText().clear();
        }
        if (mInput.getVisibility() == View.VISIBLE) mInput.setVisibility(View.GONE);

    }

    @Override
    public void onStop() {
        super.onStop();
        if (mInput.getVisibility() == View.VISIBLE) mInput.setVisibility(View.GONE);
    }

    /**
     * In select mode a tap toggles the row's selection and syncs the select-all label; otherwise
     * it opens the contact details, provided the row has an id and that user is in the local
     * UserDao. A missing id or user shows "用户不存在" and nothing opens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter.geteletStyle()) {
            // position - 1 converts the list position to the adapter index, as with the long
            // press.
            if (adapter.getItem(position - 1).isselect()) {
                adapter.getItem(position - 1).setIsselect(false);
            } else {
                adapter.getItem(position - 1).setIsselect(true);
            }
            adapter.notifyDataSetChanged();
            if (adapter.isSelectAll()) {
                selectAll.setText("取消全选");
            } else {
                selectAll.setText("全选");
            }
        } else {
            // The number is cleared before leaving the screen, so the next visit starts empty.
            mInput.getText().clear();
            if (mInput.getVisibility() == View.VISIBLE) mInput.setVisibility(View.GONE);

            String toTalvinorId = adapter.getItem(position - 1).getRuixinID();
            if (StringUtils.isEmpty(toTalvinorId)) {
                Toast.makeText(getActivity(), "用户不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            UserDao userDao = new UserDao(getActivity());
            EaseUser user = userDao.getUser(toTalvinorId);
            if (user == null) {
                Toast.makeText(getActivity(), "用户不存在", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(getActivity(), UserDetailsActivity.class);
            intent.putExtra("raydaid", toTalvinorId);
            intent.putExtra("userInfo", user.getUserInfo());
            getActivity().startActivity(intent);
        }
    }


    /**
     * 获取当前时间
     *
     * @return
     */
    private String getCurrentTime() {
        String time = "";
        try {
            SimpleDateFormat time2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            time = time2.format(curDate);
        } catch (Exception e) {
        }
        return time;

    }

    /**
     * Inserts str at the cursor and moves the cursor one step past it. With "123" and the cursor
     * at 1, pressing "9" gives "1" + "9" + "23" = "1923" with the cursor at 2. Because setText
     * replaces the text, any selected range is not replaced; only the start of the selection is
     * used.
     */
    private void setTestNumber(String str) {
        int index = mInput.getSelectionStart();
        //输入的值要加入在光标的位置（注意：光标的位置不是固定的，用户点击在哪里，加到哪里）
        String oldNum = mInput.getText().toString();
        String newNum = oldNum.substring(0, index) + str + oldNum.substring(mInput.getSelectionStart(), oldNum.length());
        mInput.setText(newNum);
        mInput.setSelection(index + 1, index + 1);
    }

    /**
     * Deletes the character before the cursor and moves the cursor back one: "1923" with the
     * cursor at 2 becomes "123" with the cursor at 1. At position 0 nothing is removed, and the
     * field is hidden once it is empty.
     */
    private void delChar() {
        int index = mInput.getSelectionStart();
        if (index > 0) {
            String oldNum = mInput.getText().toString();
            String newNum = oldNum.substring(0, index - 1) + oldNum.substring(mInput.getSelectionStart(), oldNum.length());
            mInput.setText(newNum);
            mInput.setSelection(index - 1, index - 1);
        }
        if (StringUtils.isEmpty(mInput.getText().toString())) {
            mInput.setVisibility(View.GONE);
        }
    }

    /**
     * Every key updates the text through setTestNumber or delChar; afterwards the field's
     * visibility is set from whether any text remains.
     */
    @Override
    public void onClick(View v) {
        String num = String.valueOf(mInput.getText()); //取mInput框里面的值
        // matches() needs the whole input to be 1 to 18 digits, so "13800" passes while "12*3",
        // "#" or 19 digits are rejected and show the invalid-number toast.
        Pattern p = Pattern.compile("[0-9]{1,18}");

        switch (v.getId()) {
            case R.id.btn0:
                setTestNumber("0");
                break;
            case R.id.btn1:
                setTestNumber("1");
                break;
            case R.id.btn2:
                setTestNumber("2");
                break;
            case R.id.btn3:
                setTestNumber("3");
                break;
            case R.id.btn4:
                setTestNumber("4");
                break;
            case R.id.btn5:
                setTestNumber("5");
                break;
            case R.id.btn6:
                setTestNumber("6");
                break;
            case R.id.btn7:
                setTestNumber("7");
                break;
            case R.id.btn8:
                setTestNumber("8");
                break;
            case R.id.btn9:
                setTestNumber("9");
                break;
            case R.id.btn_star:
                setTestNumber("*");
                break;
            case R.id.btn_pound:
                setTestNumber("#");
                break;
            case R.id.shouqikeybord:
                keybords.setVisibility(View.GONE);
                imggone.setVisibility(View.VISIBLE);
                break;
            case R.id.deleteButton:
                delChar();
                break;
            case R.id.btn_dial_talvinor_call:
                Matcher m = p.matcher(num);
                if (m.matches()) {
                    String toPhone = String.valueOf(mInput.getText().toString().trim());
                    RayChatCallUtils callUtils = new RayChatCallUtils(getContext());
                    // The same trimmed number goes in as both the target number and the display
                    // name; the other arguments are passed empty.
                    callUtils.call(fromTalvinorId, "", toPhone, toPhone, "", "");

                    mInput.getText().clear();
                    mInput.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.tel_invalid), Toast.LENGTH_SHORT).show();
                }
                break;
            // The dual-call button has a listener but no case here, so tapping it only runs the
            // visibility check below.
            default:
                break;
        }
        // Runs after every key: an empty field is hidden and a non-empty one is shown, so the
        // first digit makes the field appear.
        if (StringUtils.isEmpty(mInput.getText().toString())) {
            mInput.setVisibility(View.GONE);
        } else {
            mInput.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches history page num for the current user. isdeleteback 1 marks a reload after a server
     * delete, and pd, if given, is dismissed on either outcome. On success the parsed rows replace
     * or extend detail, the local table is overwritten with all of detail, and the adapter is
     * refreshed.
     */
    private void getDataCallHistory(int num, final ProgressDialog pd, final int isdeleteback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("raydaid", fromTalvinorId);
        params.put("num", num);
        final int reqPage = num;

        // Both callbacks call onRefreshComplete, so the pull indicator stops whether the request
        // succeeds or fails.
        OkHttpManager.getInstance().postMap(params, RayChatConstant.DIAL_CALL_HISTORY, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                list.onRefreshComplete();
                // A null body, a ret other than 1 or a parsing error still reaches the adapter
                // update below with whatever detail already holds.
                if (jsonObject != null) {
                    try {
                        if (jsonObject.containsKey("ret")) {
                            int i = jsonObject.getInteger("ret");
                            if (i == 1) {
                                // Page 0, or a reload after a cloud delete, replaces the list. Any
                                // other page is appended to what detail already holds. page is
                                // first set to the requested page, so the clear follows num.
                                page = reqPage;
                                if (page == 0 || isdeleteback == 1) {
                                    detail.clear();
                                }
                                if (jsonObject.containsKey("calls")) {

                                    JSONArray ja = jsonObject.getJSONArray("calls");
                                    // Each element of "calls" becomes one PhoneDetail; an empty
                                    // array leaves detail cleared for page 0 and unchanged for
                                    // later pages.
                                    if (ja.size() != 0) {
                                        for (int ii = 0; ii < ja.size(); ii++) {
                                            JSONObject jocall = ja.getJSONObject(ii);
                                            PhoneDetail phoneDetails = new PhoneDetail();
                                            phoneDetails.setName(jocall.getString("nickName"));
                                            phoneDetails.setRuixinID(jocall.getString("raydaid"));
                                            phoneDetails.setTime(jocall.getString("startTime"));
                                            phoneDetails.setCalltype(jocall.getString("type"));
                                            // typeP is parsed only from a non-empty "type"; a
                                            // non-numeric value throws, and the catch below ends
                                            // parsing for the rest of the array.
                                            if (jocall.getString("type") != null && !"".equals(jocall.getString("type"))) {
                                                int typeP = Integer.parseInt(jocall.getString("type"));
                                                phoneDetails.setTypeP(typeP);
                                            }
                                            phoneDetails.setDepts(jocall.getString("dept"));
                                            phoneDetails.setJobs(jocall.getString("job"));
                                            phoneDetails.setId(jocall.getString("id"));
                                            // A "hangup" value of "1" overrides the call type with
                                            // "3" and typeP 3 for that row.
                                            if (jocall.getString("hangup").equals("1")) {
                                                phoneDetails.setCalltype("3");
                                                phoneDetails.setTypeP(3);
                                            }
                                            TalvinorTelHistory history = new TalvinorTelHistory();
                                            // Stores the pinyin of the name, which the search
                                            // filter can match against.
                                            phoneDetails.setFormattedQuanNumber(history.gepinyin(phoneDetails.getName()));
                                            detail.add(phoneDetails);
                                        }
                                    }
                                }

                                // 保存数据到本地数据库
                                TeleDetailDao teleDetailDao = new TeleDetailDao(getActivity().getApplicationContext());
                                // 向数据表中添加数据前需要先删除本表信息，避免出现重复数据
                                teleDetailDao.delete();
                                // The table is emptied and then refilled with the whole of detail,
                                // so after page 2 it holds pages 0 to 2 and not just the new rows.
                                teleDetailDao.saveTeleDetailList(detail);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (detail == null) return;
                // isdeleteback is passed to the adapter as its third argument, the same value (0)
                // used by the other calls.
                adapter.addAll(detail, true, isdeleteback);
                tv_id_getNoticeFail.setVisibility(detail.size() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(String errorMsg) {
                // Failure keeps the current list and page, so a later pull-up asks for the same
                // page again.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                list.onRefreshComplete();
            }
        });
    }

    /**
     * Lets the host handle Back: it returns true if this press closed select mode and false when
     * there was nothing to close.
     */
    public boolean keyback() {
        boolean isback = false;
        if (ll.getVisibility() != View.GONE) {
            ll.setVisibility(View.GONE);
            imggone.setVisibility(View.VISIBLE);
            adapter.setdeleteStyle(false);
            isback = true;
        }
        return isback;
    }

    /**
     * Empties and drops the detail list when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (detail != null) {
            detail.clear();
        }
        detail = null;
    }
}
