/*
 * Shows feature tiles in a grid and routes each tap, by the tile's function id, to a screen, a
 * chat, an external app or a call dialog. addFunction reads tiles from the local function table
 * and always appends an add tile with id 12. The unread-count request's callback, on success or
 * failure, posts message 0 to the handler, which chains department, contact and call-history
 * downloads. EventBus events 10000, 20000 and 30000 reload the call-device list, the unread counts
 * or the tiles. The device and meeting lists are shared by reference with their popup adapters, so
 * they are refilled in place.
 */
package com.talvinor.raychat.main.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.utils.StreamUtil;

import com.ainemo.sdk.callback.MakeCallMeetingCallback;
import com.ainemo.sdk.callback.MakeCallNemoCallback;
import com.ainemo.sdk.model.Meeting;
import com.ainemo.sdk.model.Nemo;
import com.ainemo.sdk.model.Result;
import com.ainemo.sdk.model.User;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.db.BumenDao;
import com.talvinor.raychat.db.FunctionDao;
import com.talvinor.raychat.db.TeleDetailDao;
import com.talvinor.raychat.db.TongZhiDao;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.BumenInfo;
import com.talvinor.raychat.domain.EventModel;
import com.talvinor.raychat.domain.FunctionInfo;
import com.talvinor.raychat.domain.PhoneDetail;
import com.talvinor.raychat.domain.TongZhiEntity;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.activity.ChatActivity;
import com.talvinor.raychat.main.activity.CommonQuestionActivity;
import com.talvinor.raychat.main.activity.FunctionAddActivity;
import com.talvinor.raychat.main.activity.GroupAllListActivity;
import com.talvinor.raychat.main.activity.GroupSendHistoryActivity;
import com.talvinor.raychat.main.activity.MeetingPhoneListActivity;
import com.talvinor.raychat.main.activity.MeetingVideoActivity;
import com.talvinor.raychat.main.activity.MeetingVideoListActivity;
import com.talvinor.raychat.main.activity.NoticeTypeListActivity;
import com.talvinor.raychat.main.activity.PermissionSettingActivity;
import com.talvinor.raychat.main.adapter.DragAdapter;
import com.talvinor.raychat.main.moments.SocialMainActivity;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.main.utils.TalvinorTelHistory;
import com.talvinor.raychat.utils.ColorUtil;
import com.talvinor.raychat.utils.GsonUtil;
import com.talvinor.raychat.utils.NemoUtil;
import com.talvinor.raychat.utils.ToPinYin;
import com.talvinor.raychat.widget.DragGridView;
import com.talvinor.raychat.widget.IEventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.zoolu.tools.Random;

import weiweiwang.github.search.utils.StringUtils;

/**
 * Registers itself on the default EventBus in onActivityCreated and unregisters in onDestroy,
 * because isEventBus returns true. Only onEventMainThread acts on events; the other three
 * subscriber methods do nothing.
 */
public class FragmentFindNew extends Fragment implements IEventBus {

    /**
     * Request code matched in onActivityResult; a result under this code that carries a non-empty
     * noticeId redraws the grid.
     */
    private static final int NOTICE_RESULT = 1;

    /**
     * Sent as the enterprise_id query parameter by getNemoData, together with AINEMO_EXT_SIGNATURE
     * as the signature parameter.
     */
    private static String AINEMO_EXT_ID = "YOUR_AINEMO_ENTERPRISE_ID";
    private static String AINEMO_EXT_SIGNATURE = "YOUR_AINEMO_SIGNATURE";

    /**
     * Shared settings model: getDatatongzhi and getTongzhiNoReadNum store the summed unread count
     * here, and DragAdapter and the version check both receive it.
     */
    private RayChatModel settingsModel;
    /**
     * Cached chat id for customer service. While it is null or empty, startKf asks the server
     * through getRxKf; otherwise it opens the chat directly.
     */
    private String toRaydaid;
    /**
     * Content view of the call-device popup, inflated by initPopupWindowView and handed to
     * mNemoPopupWindow.
     */
    private View NemoLayout;
    private PopupWindow mNemoPopupWindow;
    private NemoMembersAdapter mNemoAdapter;
    /**
     * Call-device rows from getNemoData. NemoMembersAdapter holds this same list, so it is cleared
     * and refilled, never replaced by a new list.
     */
    private List<JSONObject> nemoList = new ArrayList<>();
    /**
     * Meeting rows from getMeetingData. MeetingMembersAdapter holds this list by reference in the
     * same way as nemoList.
     */
    private List<JSONObject> meetingList = new ArrayList<>();
    /**
     * Host activity used for the once-only version check. It is set by the one-argument
     * constructor or, when still null, taken from getActivity in onActivityCreated.
     */
    private MainActivity mainActivity;

    /**
     * Current user id. onActivityCreated reads it from the stored user JSON or, when that is
     * missing, from the helper's user name. Both unread-count requests send it.
     */
    private String raydaid = "";
    private String id = "";
    /**
     * Cleared after the first version check so that later getDatatongzhi calls from this instance
     * skip it. This works in addition to mainActivity's own first-run flag.
     */
    private boolean checkversion = true;
    /**
     * Tile list owned by this fragment and passed to DragAdapter. addFunction clears and refills
     * it, and callers then push it to the adapter with updateAdapter.
     */
    private List<FunctionInfo> listtongzhi = new ArrayList<FunctionInfo>();
    private DragGridView gridView;
    private ImageView tongzhi_top_img;
    private DragAdapter mAdapter;

    /**
     * The platform recreates fragments through the no-argument constructor. mainActivity is then
     * resolved from getActivity in onActivityCreated.
     */
    public FragmentFindNew() {
    }

    public FragmentFindNew(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_find_new, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settingsModel = RayChatHelper.getInstance().getModel();
        // Only a MainActivity host is cast; with any other host, mainActivity stays null.
        if (mainActivity == null && getActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
        }
        if (isEventBus()) {
            registEventBus();
        }
        // Tiles are loaded before the adapter is built below, so the first draw already shows the
        // stored tiles and the add tile.
        addFunction();
        JSONObject jsonObject = RayChatApplication.getInstance().getUserJson();
        if (jsonObject != null) {
            raydaid = jsonObject.getString("raydaid");
        } else {
            raydaid = RayChatHelper.getInstance().getCurrentUsernName();
        }
        // Three columns with 2-pixel gaps. getView is used here, so this must run after
        // onCreateView has returned the layout.
        gridView = (DragGridView) getView().findViewById(R.id.tongzhi_list);
        gridView.setNumColumns(3);
        gridView.setVerticalSpacing(2);
        gridView.setHorizontalSpacing(2);
        gridView.setGravity(Gravity.CENTER);
        gridView.setVerticalScrollBarEnabled(false);
        // The adapter is created once per fragment instance and reused if this method runs again,
        // keeping listtongzhi as its data.
        if (null == mAdapter) {
            mAdapter = new DragAdapter(getActivity(), listtongzhi, settingsModel);
        }
        gridView.setAdapter(mAdapter);
        gridView.setNeedShake(false);
        gridView.setMainContext(getActivity());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tile's funid, not its grid position, picks the action, so a tile keeps its
                // action wherever it sits in the grid.
                FunctionInfo info = (FunctionInfo) mAdapter.getItem(position);
                if (info != null) {
                    txtIconOnClick(info.getFunid());
                }
            }
        });

        tongzhi_top_img = (ImageView) getView().findViewById(R.id.tongzhi_top_img);
        tongzhi_top_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridView.pressExit();
            }
        });
        // The popup is built now, bound to the still-empty nemoList, which getNemoData later fills
        // in place.
        createNemoPopupWindow();
        // Starts the unread-count request; its callback kicks off the handler's download chain.
        getDatatongzhi();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the tiles and pushes them to the adapter to pick up changes made while another
        // screen was in front (a drag saves at once). This relies on onActivityCreated having
        // created mAdapter.
        addFunction();
        mAdapter.updateAdapter(listtongzhi);
    }

    /**
     * Posts the user id to the moments query. On ret 1 it saves the raw reply through TongZhiDao,
     * sums every entry's count into settingsModel and redraws the grid; counts of 2, 0 and 5 give
     * 7. A missing or empty moments array leaves the previous total. On success or failure it then
     * runs the first-run version check and posts message 0 to the handler.
     */
    private void getDatatongzhi() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        if (listtongzhi.size() == 0) {
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("正在加载，请稍候");
            if (!getActivity().isFinishing()) {
                pd.show();
            }
        }
        final List<Param> params = new ArrayList<>();
        params.add(new Param("raydaid", raydaid));
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_QUERY_SORTS_MOMENTS, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject result) {
                // The dialog is dismissed on every reply, including a null result or a ret other
                // than 1.
                pd.dismiss();
                if (result != null) {
                    if (result.containsKey("ret")) {
                        int code = result.getInteger("ret");
                        if (code == 1) {
                            // The reply can arrive after the fragment has left its activity, so
                            // the save is skipped when there is no activity.
                            if (getActivity() != null && getActivity().getApplicationContext() != null) {
                                TongZhiDao dao = new TongZhiDao(getActivity().getApplicationContext());
                                dao.saveTongZhiList(result.toString());
                            }
                            JSONArray users_temp = result.getJSONArray("moments");
                            if (users_temp != null && users_temp.size() > 0) {
                                int noReadNum = 0;
                                for (int i = 0; i < users_temp.size(); i++) {
                                    JSONObject json = users_temp.getJSONObject(i);
                                    if (json != null) {
                                        noReadNum += json.getInteger("count");
                                    }
                                }
                                settingsModel.setAllTongZhiNoRead(noReadNum);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                // Runs at most once: both checkversion and the activity's first-run flag must be
                // set, and both are cleared here. When getAppOps reports false, a notice dialog
                // with one dismiss button follows.
                if (checkversion && getActivity() != null) {
                    if (mainActivity.getIsfrist()) {
                        mainActivity.checkVersion(getActivity(), (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE), true, settingsModel, 2);
                        checkversion = false;
                        mainActivity.setIsfrist(false);
                        boolean appOps = mainActivity.getAppOps(getActivity());
                        if (!appOps) {
                            new AlertDialog.Builder(getContext()).setTitle(getString(R.string.app_ops_notice_title)).setMessage(getString(R.string.app_ops_notice_context)).setPositiveButton(getString(R.string.app_ops_notice_btn_sure), null).show();
                        }
                    }
                }
                // Posted on every reply, so the department, contact and call-history chain starts
                // even when the unread counts did not load.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(String errorMsg) {
                // Repeats the success path's version check and chain start, so a network failure
                // still performs both.
                pd.dismiss();
                if (checkversion && getActivity() != null) {
                    if (mainActivity.getIsfrist()) {
                        mainActivity.checkVersion(getActivity(), (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE), true, settingsModel, 2);
                        checkversion = false;
                        mainActivity.setIsfrist(false);
                        boolean appOps = mainActivity.getAppOps(getActivity());
                        if (!appOps) {
                            new AlertDialog.Builder(getContext()).setTitle(getString(R.string.app_ops_notice_title)).setMessage(getString(R.string.app_ops_notice_context)).setPositiveButton(getString(R.string.app_ops_notice_btn_sure), null).show();
                        }
                    }
                }
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Sends the same request and makes the same unread-count update as getDatatongzhi, but with no
     * progress dialog, version check or handler message. Event 20000 uses it, and failures are
     * ignored.
     */
    private void getTongzhiNoReadNum() {
        List<Param> params = new ArrayList<>();
        params.add(new Param("raydaid", raydaid));
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_QUERY_SORTS_MOMENTS, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject result) {
                if (result != null) {
                    if (result.containsKey("ret") && result.getInteger("ret") == 1) {
                        if (getActivity() != null && getActivity().getApplicationContext() != null) {
                            TongZhiDao dao = new TongZhiDao(getActivity().getApplicationContext());
                            dao.saveTongZhiList(result.toString());
                        }
                        JSONArray users_temp = result.getJSONArray("moments");
                        if (users_temp != null && users_temp.size() > 0) {
                            int noReadNum = 0;
                            for (int i = 0; i < users_temp.size(); i++) {
                                JSONObject json = users_temp.getJSONObject(i);
                                if (json != null) {
                                    noReadNum += json.getInteger("count");
                                }
                            }
                            settingsModel.setAllTongZhiNoRead(noReadNum);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    /**
     * Rebuilds listtongzhi from the function-table entries queried with 1, then appends a tile
     * whose id and funid are 12, which txtIconOnClick maps to FunctionAddActivity. With three
     * stored tiles the list holds four, with the add tile last. With none stored it holds only the
     * add tile.
     */
    private void addFunction() {
        // Clearing first keeps the repeated calls from onResume and from events from duplicating
        // tiles.
        listtongzhi.clear();
        List<FunctionInfo> functionInfos = new FunctionDao(getActivity()).queryFunctions(1);
        if (functionInfos != null && functionInfos.size() > 0) {
            listtongzhi.addAll(functionInfos);
        }
        FunctionInfo info = new FunctionInfo();
        info.setName("添加功能");
        info.setId(12);
        info.setFunid(12);
        listtongzhi.add(info);
    }

    /**
     * Sorts in place by level, highest first. For equal levels it sorts by timenew, newest first,
     * and entries without a time go after those that have one. Levels 3 and 1 give -(3-1) = -2, so
     * the level-3 entry goes first.
     */
    public static void sort(List<TongZhiEntity> lists) {
        Collections.sort(lists, new Comparator<TongZhiEntity>() {
            @Override
            public int compare(TongZhiEntity t1, TongZhiEntity t2) {
                Integer A = Integer.valueOf(String.valueOf(t1.getLeve()));
                Integer B = Integer.valueOf(String.valueOf(t2.getLeve()));

                int result = 0;
                if (A != B) {
                    result = -(A - B);
                } else {
                    String t1Time = t1.getTimenew();
                    String t2Time = t2.getTimenew();
                    // Two empty times, or equal time strings below, compare as equal, so the pair
                    // keeps its incoming order under the stable Collections.sort.
                    if (StringUtils.isEmpty(t1Time) && StringUtils.isEmpty(t2Time)) {
                        result = 0;
                    } else {
                        if (t1Time != null && t1Time.equals(t2Time)) {
                            result = 0;
                        } else if (StringUtils.isEmpty(t1Time)) {
                            result = 1;
                        } else if (StringUtils.isEmpty(t2Time)) {
                            result = -1;
                        } else {
                            // Times must match yyyy-MM-dd HH:mm:ss. If either fails to parse, time
                            // stays 0 and the pair compares equal. A later t2 gives a positive
                            // difference, which places t1 after t2.
                            long time = 0;
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date d1 = format.parse(t1Time);
                                Date d2 = format.parse(t2Time);
                                time = d2.getTime() - d1.getTime();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Only the sign matters; a plain int cast would overflow for large gaps
                            result = Long.signum(time);
                        }
                    }
                }
                return result;
            }
        });
    }

    /**
     * Sorts in place by level only, highest first. Collections.sort is stable, so entries of equal
     * level keep their incoming order.
     */
    public static void priorsort(List<TongZhiEntity> lists) {
        Collections.sort(lists, new Comparator<TongZhiEntity>() {
            @Override
            public int compare(TongZhiEntity lhs, TongZhiEntity rhs) {
                Integer A = Integer.valueOf(lhs.getLeve());
                Integer B = Integer.valueOf(rhs.getLeve());
                if (A - B > 0) {
                    return -1;
                } else if (A - B < 0) {
                    return 1;
                } else if (A - B == 0) {
                    return 0;
                }
                return 0;
            }
        });
    }

    /**
     * Turns the gap from rel_time to now_time, both in yyyy-MM-dd HH:mm:ss form, into a relative
     * label. Empty or identical strings, or a parse failure, return an empty string. A gap of 90
     * minutes (5,400,000 ms) gives 0 days and 1 hour, so the hours label is used. A gap of 3 whole
     * days gives the days label, and 30 days or more gives the fixed long-ago label.
     */
    @SuppressLint("SimpleDateFormat")
    private String getTimellll(String rel_time, String now_time) {
        String time = "";
        if (!StringUtils.isEmpty(rel_time) && !StringUtils.isEmpty(now_time) && !rel_time.equals(now_time)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date d1 = format.parse(rel_time);
                Date d2 = format.parse(now_time);
                //毫秒ms
                long diff = d2.getTime() - d1.getTime();
                // Minutes and hours are taken modulo 60 and 24, so each describes only the
                // remainder of the gap; the branches below show just the largest non-zero unit.
                long diffMinutes = diff / (60 * 1000) % 60;
                long diffHours = diff / (60 * 60 * 1000) % 24;
                long diffDays = diff / (24 * 60 * 60 * 1000);
                if (diffDays > 0) {
                    if (diffDays < 30) {
                        if (1 < diffDays && diffDays < 2) {
                            time = "昨天";
                        } else {
                            if (1 < diffDays && diffDays < 2) {
                                time = "前天";
                            } else {
                                time = String.valueOf(diffDays) + "天前";
                            }
                        }
                    } else {
                        time = "很久以前";
                    }
                } else {
                    if (diffHours > 0) {
                        time = String.valueOf(diffHours) + "小时前";
                    } else {
                        if (diffMinutes > 0) {
                            time = String.valueOf(diffMinutes) + "分钟前";
                        } else {
                            time = "刚刚";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    /**
     * Returns time2 minus time1 in milliseconds for yyyy-MM-dd HH:mm:ss strings. Identical
     * non-empty strings return the fixed constant below instead of 0, while an empty argument or a
     * parse failure returns 0.
     */
    private static Long timetongzhi(String time1, String time2) {
        Long biao = 0L;
        if (!StringUtils.isEmpty(time1) && !StringUtils.isEmpty(time2)) {
            if (time1.equals(time2)) {
                biao = 8640000000L;
            } else {
                long time = 0;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date d1 = format.parse(time1);
                    Date d2 = format.parse(time2);
                    time = d2.getTime() - d1.getTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                biao = time;
            }
        } else {
            biao = 0L;
        }
        return biao;
    }

    /**
     * Picks a color from the title's first character. The first letter of its pinyin, lower-cased,
     * becomes an index where 'a' (97) maps to 0 and 'z' maps to 25. An empty title, or a pinyin
     * lookup that fails or returns nothing, uses a random number instead, reduced by 97 only when
     * it is at least 97.
     */
    private int getLogoImageBackground(TongZhiEntity tongzhi) {
        String firstChar = "";
        if (tongzhi.getTitle() == null || tongzhi.getTitle().equals("")) {
            firstChar = "";
        } else {
            firstChar = tongzhi.getTitle().substring(0, 1);
        }
        String chineseSpell = "";
        try {
            chineseSpell = ToPinYin.getPinYin(firstChar);
        } catch (Exception e) {
        }
        int id = 0;
        if (StringUtils.isEmpty(chineseSpell)) {
            id = Random.nextInt();
        } else {
            id = chineseSpell.substring(0, 1).toLowerCase().charAt(0);
        }
        return ColorUtil.getColor(id >= 97 ? id - 97 : id);
    }

    /**
     * Only NOTICE_RESULT is handled; a missing intent or an empty noticeId does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case NOTICE_RESULT://通知公告
                if (data != null) {
                    String noticeId = data.getStringExtra("noticeId");
                    if (noticeId != null && !"".equals(noticeId)) {
                        updateNoticeRed(noticeId);
                    }
                }
                break;
        }
    }

    /**
     * The id is not used; the whole grid is redrawn.
     */
    private void updateNoticeRed(String id) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the server for the customer-service id and opens a chat with it. If the reply has no
     * "service" key, the chat opens with the previous toRaydaid, which may still be null. A
     * failure shows a notice.
     */
    private void getRxKf() {
        List<Param> params = new ArrayList<>();
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_ONLINE_SERVICE, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject result) {
                if (result != null) {
                    if (result.containsKey("service")) {
                        toRaydaid = result.getString("service");
                    }
                }
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("userId", toRaydaid);
                startActivity(intent);
            }

            @Override
            public void onFailure(String errorMsg) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "获取客服失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Downloads the department list and maps each entry to a BumenInfo. A missing seq becomes 1, a
     * missing or empty pcode becomes "0", and hcode is set only when present. The list is saved on
     * a new thread, which then posts message 1 so contacts load next. A failure posts message 0,
     * which re-checks the cached departments and requests them again while they are still empty.
     */
    private void getBumenInfo() {
        List<Param> params = new ArrayList<>();
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_DEPT_INFO, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject result) {
                if (result != null) {
                    int code = result.getIntValue("ret");
                    if (code == 1) {
                        JSONArray array = result.getJSONArray("depts");
                        if (array != null) {
                            final List<BumenInfo> mBumenInfo = new ArrayList<BumenInfo>();
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                BumenInfo info = new BumenInfo();
                                info.setBumen(jsonObject.getString("name"));
                                info.setCode(jsonObject.getString("code"));
                                if (jsonObject.containsKey("seq")) {
                                    info.setSeq(jsonObject.getInteger("seq"));
                                } else {
                                    info.setSeq(1);
                                }
                                if (jsonObject.containsKey("hcode")) {
                                    info.setHcode(jsonObject.getString("hcode"));
                                }
                                // Example: a pcode of "" or no pcode key stores father code "0",
                                // while a pcode of "A01" is stored as is.
                                if (jsonObject.containsKey("pcode") && (jsonObject.getString("pcode") != null && !"".equals(jsonObject.getString("pcode")))) {
                                    info.setFathercode(jsonObject.getString("pcode"));
                                } else {
                                    info.setFathercode("0");
                                }
                                mBumenInfo.add(info);
                            }
                            // The database write runs off the main thread, and the handler carries
                            // the next step back to the thread it was created on. Without an
                            // activity, the save and message 1 are skipped, which ends the chain.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        BumenDao dao = new BumenDao(getActivity());
                                        dao.saveBumenInfo(mBumenInfo);
                                        handler.sendEmptyMessage(1);
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Downloads all users and turns them into EaseUser objects keyed by raydaid. It merges them
     * into the application's userMap and saves them on a new thread, which then posts message 2. A
     * ret other than 1, or a missing users array, posts nothing, while a network failure still
     * posts message 2.
     */
    private void loadFriends() {
        List<Param> params = new ArrayList<>();
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_GET_USERS, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject result) {
                if (result.getInteger("ret") == 1) {
                    JSONArray friends = result.getJSONArray("users");
                    Map<String, EaseUser> usermap = null;
                    List<EaseUser> userlist = null;
                    if (usermap == null && userlist == null) {
                        usermap = new HashMap<String, EaseUser>();
                        userlist = new ArrayList<EaseUser>();
                    }
                    usermap.clear();
                    userlist.clear();
                    if (friends != null) {
                        // Gson parses the same array, so easeUserList.get(i) and
                        // friends.getJSONObject(i) describe the same user.
                        List<EaseUser> easeUserList = GsonUtil.getInstance().StringToListObject(friends.toJSONString(), EaseUser.class);
                        for (int i = 0; i < friends.size(); i++) {
                            JSONObject friend = friends.getJSONObject(i);
                            EaseUser easeUser = easeUserList.get(i);
                            // The user name is set to raydaid so that it matches the map key used
                            // below; userInfo keeps the raw JSON of the entry.
                            easeUser.setUsername(easeUser.getRaydaid());
                            easeUser.setUserInfo(friend.toJSONString());
                            EaseCommonUtils.setUserInitialLetter(easeUser);
                            userlist.add(easeUser);
                            // A raydaid that appears twice keeps the later entry in the map. Only
                            // the map values are merged and saved, so duplicates collapse to one
                            // row.
                            usermap.put(easeUser.getUsername(), easeUser);
                        }
                        RayChatApplication.getInstance().userMap.putAll(usermap);
                        // The DAO and a copy of the map values are made here, so the background
                        // thread touches neither the fragment nor the map.
                        final UserDao dao = new UserDao(getActivity());
                        final List<EaseUser> users = new ArrayList<EaseUser>(usermap.values());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                dao.saveContactList(users);
                                handler.sendEmptyMessage(2);
                            }
                        }).start();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                handler.sendEmptyMessage(2);
            }
        });

    }

    /**
     * Requests the user's call history with num 0 and replaces the local table with it. Each call
     * becomes a PhoneDetail whose name is also stored in pinyin form through TalvinorTelHistory.
     * The whole body sits in one try block, so an exception while building the list, such as a
     * non-numeric type, leaves the stored history untouched because dao.delete has not run yet.
     */
    private void getCallHistory() {
        Map<String, Object> map = new HashMap<>();
        map.put("raydaid", RayChatHelper.getInstance().getCurrentUsernName());
        map.put("num", 0);
        OkHttpManager.getInstance().postMap(map, RayChatConstant.DIAL_CALL_HISTORY, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    if (json != null && json.getInteger("ret") == 1) {
                        List<PhoneDetail> detail = new ArrayList<PhoneDetail>();
                        if (json.containsKey("calls")) {
                            JSONArray calls = json.getJSONArray("calls");
                            if (calls.size() == 0) {
                                //暂无数据
                            } else {
                                for (int i = 0; i < calls.size(); i++) {
                                    JSONObject jocall = calls.getJSONObject(i);
                                    PhoneDetail phoneDetails = new PhoneDetail();
                                    phoneDetails.setName(jocall.getString("nickName"));
                                    phoneDetails.setRuixinID(jocall.getString("raydaid"));
                                    phoneDetails.setTime(jocall.getString("startTime"));
                                    phoneDetails.setCalltype(jocall.getString("type"));
                                    // An empty or missing type leaves typeP unset. A non-numeric
                                    // type throws and ends the refresh in the catch below.
                                    if (jocall.getString("type") != null && !"".equals(jocall.getString("type"))) {
                                        phoneDetails.setTypeP(Integer.parseInt(jocall.getString("type")));
                                    }
                                    phoneDetails.setDepts(jocall.getString("dept"));
                                    //FOR JOBS
                                    phoneDetails.setJobs(jocall.getString("job"));
                                    //FOR JOBS
                                    phoneDetails.setId(jocall.getString("id"));
                                    // A hangup value of "1" overrides both the type string and
                                    // typeP with 3, whatever type the server sent.
                                    if (jocall.getString("hangup").equals("1")) {
                                        phoneDetails.setCalltype("3");
                                        phoneDetails.setTypeP(3);
                                    }
                                    TalvinorTelHistory history = new TalvinorTelHistory();
                                    phoneDetails.setFormattedQuanNumber(history.gepinyin(phoneDetails.getName()));
                                    detail.add(phoneDetails);
                                }
                            }
                        }
                        // Delete then save replaces the whole table, so a ret-1 reply with no
                        // calls key, or with an empty array, leaves it empty.
                        TeleDetailDao dao = new TeleDetailDao(getActivity().getApplicationContext());
                        dao.delete();
                        dao.saveTeleDetailList(detail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    /**
     * The argument is a tile's funid, not a grid position. Ids 1 to 12 each open one feature, 12
     * being the add tile that addFunction appends, and any other id is ignored.
     */
    private void txtIconOnClick(int position) {
        switch (position) {
            case 1:
                startNotice();
                break;
            case 2:
                startGroupChat();
                break;
            case 3:
                startGroupSend();
                break;
            case 4:
                startMeetingVideo();
                break;
            case 5:
                startMeetingPhone();
                break;
            case 6:
                startSocial();
                break;
            case 7:
                startOffice();
                break;
            case 8:
                startQuestion();
                break;
            case 9:
                startPermission();
                break;
            case 10:
                showNemoDialog();
                break;
            case 11:
                startKf();
                break;
            case 12:
                startAddFunction();
                break;
            default:
                break;
        }
    }

    private void startAddFunction() {
        Intent intent1 = new Intent(getActivity(), FunctionAddActivity.class);
        getActivity().startActivity(intent1);
    }

    private void startNotice() {
        startActivity(new Intent(getActivity(), NoticeTypeListActivity.class));
    }

    private void startGroupChat() {
        startActivity(new Intent(getActivity(), GroupAllListActivity.class));
    }

    private void startGroupSend() { //group send
        startActivity(new Intent(getActivity(), GroupSendHistoryActivity.class));
    }

    private void startMeetingVideo() { //meeting video
        startActivity(new Intent(getActivity(), MeetingVideoListActivity.class));
    }

    private void startMeetingPhone() {
        startActivity(new Intent(getActivity(), MeetingPhoneListActivity.class));
    }

    private void startSocial() {
        startActivity(new Intent(getActivity(), SocialMainActivity.class));
    }

    /**
     * Reuses the cached service id when it has one. A null or empty id triggers getRxKf, which
     * opens the chat after the lookup.
     */
    private void startKf() {
        if (toRaydaid == null) {
            getRxKf();
        } else {
            if ("".equals(toRaydaid)) {
                getRxKf();
            } else {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("userId", toRaydaid);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens another app by its package name, or offers to install it from the bundled file when it
     * is not installed.
     */
    private void startOffice() {
        doStartApplicationWithPackageName("com.rentedex.mobile.android");
    }

    /**
     * getPackageInfo throws when the package is not installed; the catch leaves packageinfo null
     * and the install dialog is shown instead. Otherwise the launcher activity of that package is
     * looked up and started, taking the first match.
     */
    private void doStartApplicationWithPackageName(String packagename) {
        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        try {
            packageinfo = getActivity().getPackageManager().getPackageInfo(packagename, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            showOfficeDialog();
            return;
        }

        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);

        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = getActivity().getPackageManager().queryIntentActivities(resolveIntent, 0);

        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // NEW_TASK starts the other app in its own task. RESET_TASK_IF_NEEDED lets an existing
            // task of that app be reset to its front activity when brought forward, as a
            // home-screen launch does.
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName, className);

            intent.setComponent(cn);
            startActivity(intent);
        }
    }

    /**
     * OK copies the bundled installer from assets into the app's files folder and opens it with
     * the package-archive MIME type; a failed copy shows a toast instead. Both buttons close the
     * dialog.
     */
    private void showOfficeDialog() {
        View versionDialog = LayoutInflater.from(getActivity()).inflate(R.layout.version_office_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(versionDialog);
        TextView btnCancel = (TextView) versionDialog.findViewById(R.id.version_office_cancel);
        TextView btnOk = (TextView) versionDialog.findViewById(R.id.version_office_ok);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (copyApkFromAssets(getActivity(), "M1_v5.6.11_android_11-16.apk", getActivity().getFilesDir().getAbsolutePath() + "/M1_v5.6.11_android_11-16.apk")) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse("file://" + getActivity().getFilesDir().getAbsolutePath() + "/M1_v5.6.11_android_11-16.apk"), "application/vnd.android.package-archive");
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "应用文件路径不存在", Toast.LENGTH_SHORT).show();
                }
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Copies an asset to path in 1 KB chunks, overwriting any existing file, and lets every app
     * read it. Returns true only when the whole stream has been written; an IOException returns false.
     */
    public boolean copyApkFromAssets(Context mContext, String fileName, String path) {
        boolean copyIsFinish = false;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = mContext.getAssets().open(fileName);
            File file = new File(path);
            // createNewFile returns false when the file already exists, and that result is
            // ignored; opening the FileOutputStream truncates the file either way.
            file.createNewFile();
            fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            // Closing here, before setReadable and the true result, ensures that all bytes are
            // written. The finally block also closes the streams on paths where an exception
            // skipped these lines.
            fos.close();
            is.close();
            // the installer reads it from the app's own folder, where no other app can write
            file.setReadable(true, false);
            copyIsFinish = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(fos);
            StreamUtil.closeQuietly(is);
        }
        return copyIsFinish;
    }

    private void startQuestion() {
        // The help page address is passed to CommonQuestionActivity as the url extra;
        // startPermission passes its own address the same way.
        startActivity(new Intent(getActivity(), CommonQuestionActivity.class).putExtra("url", RayChatConstant.URL_HELP_AND_FEEKBACK));
    }

    private void startPermission() {
        startActivity(new Intent(getActivity(), PermissionSettingActivity.class).putExtra("url", RayChatConstant.URL_PERMISSION_SETTING));
    }

    /**
     * Points at the field of the most recently shown call dialog, so the popup's item click can
     * fill it; it stays set after that dialog closes.
     */
    private EditText nemo_call_no;

    /**
     * Builds the call dialog. The notice line stays hidden until validation or the call fails. OK
     * strips the input to its number and calls addVideoNemoCall, and the arrow icon toggles the
     * device popup.
     */
    private void showNemoDialog() {
        if (nemoList.size() < 0) {
            getNemoData();
        } else {
            final View versionDialog = LayoutInflater.from(getActivity()).inflate(R.layout.nemocall_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(versionDialog);
            final TextView nemo_call_notice = (TextView) versionDialog.findViewById(R.id.nemo_call_notice);
            nemo_call_notice.setVisibility(View.GONE);
            nemo_call_no = (EditText) versionDialog.findViewById(R.id.nemo_call_no);
            final ImageView nemo_call_show = (ImageView) versionDialog.findViewById(R.id.nemo_call_show);
            TextView nemo_call_ok = (TextView) versionDialog.findViewById(R.id.nemo_call_ok);
            TextView nemo_call_cancel = (TextView) versionDialog.findViewById(R.id.nemo_call_cancel);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            nemo_call_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nemo_call_notice.setVisibility(View.GONE);
                    String nemoNo = nemo_call_no.getText().toString().trim();
                    if (StringUtils.isEmpty(nemoNo)) {
                        nemo_call_notice.setText("请输入小鱼号");
                        nemo_call_notice.setVisibility(View.VISIBLE);
                    } else {
                        // The popup fills this field as "name-number", so only the text after the
                        // last '-' is dialled: "Lobby-123456" becomes "123456". Without a '-',
                        // lastIndexOf returns -1 and the whole input is kept.
                        nemoNo = nemoNo.substring(nemoNo.lastIndexOf("-") + 1, nemoNo.length());
                        addVideoNemoCall(nemoNo, nemo_call_notice, nemo_call_no, alertDialog);
                    }
                }
            });
            nemo_call_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            nemo_call_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNemoPopupWindow(nemo_call_show);
                }
            });
        }
    }

    /**
     * Identifies the caller by raydaid and nickName from the stored user JSON, or by the helper's
     * user name with an empty display name. The progress dialog stays up until the SDK callback. A
     * failed call shows the notice and keeps the dialog open for another try, while success clears
     * the field and closes the dialog.
     */
    private void addVideoNemoCall(String nemoNo, final TextView nemo_call_notice, final TextView nemo_call_no, final AlertDialog alertDialog) {
        JSONObject user = RayChatApplication.getInstance().getUserJson();
        String raydaid = "";
        String name = "";
        if (user != null) {
            raydaid = user.getString("raydaid");
            name = user.getString("nickName");
        } else {
            raydaid = RayChatHelper.getInstance().getCurrentUsernName();
        }
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在直呼小鱼，请稍后");
        pd.show();
        User me = new User();
        me.setDisplayName(name);
        me.setExternalUserId(raydaid);
        NemoUtil.getInstance().makeCallNemo(new Nemo(nemoNo), me, new MakeCallNemoCallback() {
            @Override
            public void onDone(Nemo nemo, Result result) {
                pd.dismiss();
                if (!result.isSucceed()) {
                    nemo_call_notice.setText("直呼小鱼失败，请核实该小鱼号是否存在");
                    nemo_call_notice.setVisibility(View.VISIBLE);
                } else {
                    nemo_call_no.setText("");
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Same flow as showNemoDialog, but for meetings: the number is required, the password is
     * optional and read as typed, and the arrow icon toggles the meeting popup.
     */
    private void showMeetingDialog() {
        final View versionDialog = LayoutInflater.from(getActivity()).inflate(R.layout.meetingcall_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(versionDialog);
        final TextView meeting_call_notice = (TextView) versionDialog.findViewById(R.id.meeting_call_notice);
        meeting_call_notice.setVisibility(View.GONE);
        final EditText meeting_call_no = (EditText) versionDialog.findViewById(R.id.meeting_call_no);
        final EditText meeting_call_pwd = (EditText) versionDialog.findViewById(R.id.meeting_call_pwd);
        TextView meeting_call_ok = (TextView) versionDialog.findViewById(R.id.meeting_call_ok);
        TextView meeting_call_cancel = (TextView) versionDialog.findViewById(R.id.meeting_call_cancel);
        final ImageView meeting_call_show = (ImageView) versionDialog.findViewById(R.id.meeting_call_show);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        meeting_call_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meeting_call_notice.setVisibility(View.GONE);
                String meetingNo = meeting_call_no.getText().toString().trim();
                if (StringUtils.isEmpty(meetingNo)) {
                    meeting_call_notice.setText("请输入会议号");
                    meeting_call_notice.setVisibility(View.VISIBLE);
                } else {
                    String meetingPwd = "";
                    if (meetingNo != null && !"".equals(meetingNo)) {
                        meetingPwd = meeting_call_pwd.getText().toString().trim();
                    }
                    addVideoMeetingCall(meetingNo, meetingPwd, meeting_call_notice, meeting_call_no, meeting_call_pwd, alertDialog);
                }
            }
        });
        meeting_call_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        meeting_call_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMeetingPopupWindow(meeting_call_show);
            }
        });
    }

    /**
     * Joins a meeting by number and password under the same caller-identity rules as
     * addVideoNemoCall. A failure leaves the dialog open with the notice shown; success clears
     * both fields and closes it.
     */
    private void addVideoMeetingCall(String meetingNo, String meetingPwd, final TextView meeting_call_notice, final TextView meeting_call_no, final TextView meeting_call_pwd, final AlertDialog alertDialog) {
        JSONObject user = RayChatApplication.getInstance().getUserJson();
        String raydaid = "";
        String name = "";
        if (user != null) {
            raydaid = user.getString("raydaid");
            name = user.getString("nickName");
        } else {
            raydaid = RayChatHelper.getInstance().getCurrentUsernName();
        }
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在进入会议，请稍后");
        pd.show();
        User me = new User();
        me.setDisplayName(name);
        me.setExternalUserId(raydaid);
        NemoUtil.getInstance().makeCallMeeting(new Meeting(meetingNo, meetingPwd), me, new MakeCallMeetingCallback() {
            @Override
            public void onDone(Meeting nemo, Result result) {
                pd.dismiss();
                if (!result.isSucceed()) {
                    meeting_call_notice.setText("加入会议失败，请核实该会议是否存在");
                    meeting_call_notice.setVisibility(View.VISIBLE);
                } else {
                    meeting_call_no.setText("");
                    meeting_call_pwd.setText("");
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Wraps NemoLayout in a focusable popup sized to its content. The background drawable is
     * needed on older platform versions for outside touches and the back key to dismiss it.
     * initPopupWindowView must run first so that NemoLayout exists.
     */
    private void createNemoPopupWindow() {
        initPopupWindowView();
        // 创建PopupWindow对象，其中：
        // 第一个参数是用于PopupWindow中显示的布局
        // 第二个参数是PopupWindow的宽度
        // 第三个参数是PopupWindow的高度
        mNemoPopupWindow = new PopupWindow(NemoLayout, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mNemoPopupWindow.setFocusable(true);
        mNemoPopupWindow.setOutsideTouchable(true);
        // 设置PopupWindow的背景
        mNemoPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mNemoPopupWindow.update();

        mNemoPopupWindow.setOutsideTouchable(true);

        mNemoPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Inflates the popup list and binds it to nemoList. Tapping a row writes name-number into the
     * open dialog's field, the form that showNemoDialog's OK handler splits at the last '-', and
     * then closes the popup.
     */
    private void initPopupWindowView() {
        NemoLayout = LayoutInflater.from(getActivity()).inflate(R.layout.nemo_popupwindow, null);
        ListView country_code_list = (ListView) NemoLayout.findViewById(R.id.nemo_list);
        if (null == mNemoAdapter) {
            mNemoAdapter = new NemoMembersAdapter(getActivity(), nemoList);
        }
        country_code_list.setAdapter(mNemoAdapter);
        country_code_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject = (JSONObject) mNemoAdapter.getItem(position);
                if (jsonObject != null) {
                    // If no call dialog has been shown yet, nemo_call_no is null and the tap only
                    // closes the popup.
                    if (nemo_call_no != null) {
                        nemo_call_no.setText(jsonObject.getString("name") + "-" + jsonObject.getString("number"));
                    }
                    mNemoPopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Toggles the popup, or shows a toast when nemoList is empty. The anchor view only supplies
     * the window; the popup is placed against the right edge, 100 pixels in.
     */
    private void showNemoPopupWindow(ImageView iv_call_nemo) {
        if (nemoList.size() <= 0) {
            Toast.makeText(getActivity(), "当前没有小鱼号列表", Toast.LENGTH_SHORT).show();
        } else {
            if (!mNemoPopupWindow.isShowing()) {
                mNemoPopupWindow.showAtLocation(iv_call_nemo, Gravity.RIGHT, 100, 0);
            } else {
                mNemoPopupWindow.dismiss();//隐藏popupwindow
            }
        }
    }

    private PopupWindow mMeetingPopupWindow;
    private MeetingMembersAdapter mMeetingAdapter;
    private View MeetingLayout;

    /**
     * Same setup as createNemoPopupWindow, but for the meeting list; initMeetingPopupWindowView
     * must run first so that MeetingLayout exists.
     */
    private void createMeetingPopupWindow() {
        initMeetingPopupWindowView();
        // 创建PopupWindow对象，其中：
        // 第一个参数是用于PopupWindow中显示的布局
        // 第二个参数是PopupWindow的宽度
        // 第三个参数是PopupWindow的高度
        mMeetingPopupWindow = new PopupWindow(MeetingLayout, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mMeetingPopupWindow.setFocusable(true);
        mMeetingPopupWindow.setOutsideTouchable(true);
        // 设置PopupWindow的背景
        mMeetingPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mMeetingPopupWindow.update();

        mMeetingPopupWindow.setOutsideTouchable(true);

        mMeetingPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Reuses the device-popup layout with the meeting adapter. Tapping a row opens
     * MeetingVideoActivity with that row's id instead of filling a field.
     */
    private void initMeetingPopupWindowView() {
        MeetingLayout = LayoutInflater.from(getActivity()).inflate(R.layout.nemo_popupwindow, null);
        ListView country_code_list = (ListView) MeetingLayout.findViewById(R.id.nemo_list);
        if (null == mMeetingAdapter) {
            mMeetingAdapter = new MeetingMembersAdapter(getActivity(), meetingList);
        }
        country_code_list.setAdapter(mMeetingAdapter);
        country_code_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject = (JSONObject) mMeetingAdapter.getItem(position);
                if (jsonObject != null) {
                    Intent intent = new Intent(getActivity(), MeetingVideoActivity.class);
                    intent.putExtra("meetingId", jsonObject.getString("id"));
                    startActivity(intent);
                    mMeetingPopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Same toggle as showNemoPopupWindow, with a toast when meetingList is empty.
     */
    private void showMeetingPopupWindow(ImageView iv_call_meeting) {
        if (meetingList.size() <= 0) {
            Toast.makeText(getActivity(), "当前没有视频会议列表", Toast.LENGTH_SHORT).show();
        } else {
            if (!mMeetingPopupWindow.isShowing()) {
                mMeetingPopupWindow.showAtLocation(iv_call_meeting, Gravity.RIGHT, 100, 0);
            } else {
                mMeetingPopupWindow.dismiss();//隐藏popupwindow
            }
        }
    }

    /**
     * Lists call devices from a list it holds by reference, so refills of nemoList appear after
     * notifyDataSetChanged. Row views are reused through a ViewHolder stored as each view's tag.
     */
    class NemoMembersAdapter extends BaseAdapter {

        private List<JSONObject> nemoItemList;
        private Context mContext;

        public NemoMembersAdapter(Context context, List<JSONObject> items) {
            this.mContext = context;
            this.nemoItemList = items;
        }

        @Override
        public int getCount() {
            return nemoItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return nemoItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_nemo_popupwindow, parent, false);
                holder.mNick = (TextView) convertView.findViewById(R.id.nemo_nick);
                holder.mCode = (TextView) convertView.findViewById(R.id.nemo_code);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final JSONObject object = nemoItemList.get(position);
            if (object != null) {
                holder.mNick.setText(object.getString("name"));
                // Example: number 123456 is shown as "( 123456 )" beside the name.
                holder.mCode.setText("( " + object.getString("number") + " )");
            }
            return convertView;
        }

        class ViewHolder {
            TextView mNick, mCode;
        }
    }

    /**
     * Uses the same row layout as NemoMembersAdapter but shows only the meeting name.
     */
    class MeetingMembersAdapter extends BaseAdapter {

        private List<JSONObject> nemoItemList;
        private Context mContext;

        public MeetingMembersAdapter(Context context, List<JSONObject> items) {
            this.mContext = context;
            this.nemoItemList = items;
        }

        @Override
        public int getCount() {
            return nemoItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return nemoItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_nemo_popupwindow, parent, false);
                holder.mNick = (TextView) convertView.findViewById(R.id.nemo_nick);
                holder.mCode = (TextView) convertView.findViewById(R.id.nemo_code);
                // Hidden once at inflation; recycled rows keep it hidden, so getView does not need
                // to hide it again.
                holder.mCode.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final JSONObject object = nemoItemList.get(position);
            if (object != null) {
                holder.mNick.setText(object.getString("name"));
            }
            return convertView;
        }

        class ViewHolder {
            TextView mNick, mCode;
        }
    }

    /**
     * Returning true makes onActivityCreated register and onDestroy unregister.
     */
    @Override
    public boolean isEventBus() {
        return true;
    }

    @Override
    public void registEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegistEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventModel event) {
        if (10000 == event.getEventType()) {
            getNemoData();
        } else if (20000 == event.getEventType()) {
            getTongzhiNoReadNum();
            addFunction();
            mAdapter.updateAdapter(listtongzhi);
        } else if (30000 == event.getEventType()) {
            addFunction();
            mAdapter.updateAdapter(listtongzhi);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(EventModel event) {

    }

    @Override
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(EventModel event) {

    }

    @Override
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(EventModel event) {

    }

    /**
     * Sends the enterprise id and signature as query parameters. A null or empty array keeps the
     * previous list. On failure the previous list is kept as well. The popup adapter
     * holds nemoList itself, so refilling it in place and notifying updates the popup.
     */
    public void getNemoData() {
        List<Param> params = new ArrayList<>();
        params.add(new Param("enterprise_id", AINEMO_EXT_ID));
        params.add(new Param("signature", AINEMO_EXT_SIGNATURE));
        // A GET whose reply is a bare JSON array, so it uses the array callback type.
        OkHttpManager.getInstance().get(params, "https://cloud.xylink.com/api/rest/external/v1/buffet/nemos", new OkHttpManager.HttpOtherCallBack() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                if (jsonArray != null && jsonArray.size() > 0) {
                    nemoList.clear();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Null entries are skipped, so the popup gets no null rows from this
                        // refill.
                        if (jsonObject != null) {
                            nemoList.add(jsonObject);
                        }
                    }
                    mNemoAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // The previous list is kept; the next 10000 event reloads it.
            }
        });
    }

    /**
     * Posts the user name and, on ret 1 with a non-empty videoConfs array, refills meetingList in
     * place. Any other reply, or a failure, keeps the previous rows.
     */
    private void getMeetingData() {
        List<Param> params1 = new ArrayList<>();
        params1.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
        OkHttpManager.getInstance().post(params1, RayChatConstant.URL_VIDEO_MEETING, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    if (jsonObject.containsKey("ret") && jsonObject.getInteger("ret") == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("videoConfs");
                        if (jsonArray != null && jsonArray.size() > 0) {
                            meetingList.clear();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                meetingList.add(jsonObject1);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    /**
     * Unregisters to match the registration in onActivityCreated, so the bus no longer delivers
     * events to this destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isEventBus()) {
            unRegistEventBus();
        }
    }

    /**
     * Drives the startup download chain on the thread that created the fragment. Message 0 fetches
     * departments only when the helper's list exists and is empty; message 1 loads contacts;
     * message 2 fetches call history only when the helper's stored list exists and is empty. With
     * both lists empty the order is departments, then contacts, then calls. If departments are
     * already cached, message 0 ends the chain there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (RayChatHelper.getInstance().getBumenInfo() != null && RayChatHelper.getInstance().getBumenInfo().size() <= 0) {
                    getBumenInfo();
                }
            } else if (1 == msg.what) {
                loadFriends();
            } else if (2 == msg.what) {
                if (RayChatHelper.getInstance().getPhoneDetail() != null && RayChatHelper.getInstance().getPhoneDetail().size() <= 0) {
                    getCallHistory();
                }
            }
        }
    };
}
