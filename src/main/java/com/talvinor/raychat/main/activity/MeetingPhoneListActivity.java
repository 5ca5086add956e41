/*
 * Shows the signed-in user's phone conferences and keeps them current. onCreate registers with the
 * default EventBus, wires the views, shows the empty page and starts a fetch. The same fetch runs
 * again on pull-to-refresh and on a main-thread event of type 40000. getPhoneList posts the user
 * id, rebuilds phoneMeetingsList from the response's confs array and hands it to the adapter,
 * switching between list and error page. Tapping a row opens the conference screen with that
 * Meeting, and the create button opens the member picker with isVideoMeeting false.
 */
package com.talvinor.raychat.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.utils.MyListView;
import com.hyphenate.easeui.widget.EaseContactList;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.domain.EventModel;
import com.talvinor.raychat.domain.Meeting;
import com.talvinor.raychat.domain.MeetingMember;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.adapter.MeetingAdapter;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.widget.IEventBus;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * description: 电话会议列表界面
 */
public class MeetingPhoneListActivity extends BaseActivity implements IEventBus {
    private LinearLayout error_page_layout;
    private MyListView actualListView;
    private ImageView iv_back;// 返回
    private TextView tv_create;// 新建

    private EaseContactList pull_refresh_list;
    private MeetingAdapter meetingAdapterPhone; //登录用户的电话会议列表
    /**
     * Owned by this activity and given to the adapter; getPhoneList clears and refills it in
     * place, and whether it is empty decides if the list or the error page is shown.
     */
    private List<Meeting> phoneMeetingsList = new ArrayList<Meeting>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_meeting_list);

        // Paired with the unregistration in onDestroy; both are guarded by isEventBus, which
        // returns true here, so registration always happens.
        if (isEventBus()){
        	registEventBus();
        }

        initView();
        initContent();
        getPhoneList();// 获取电话会议列表
    }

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

    /**
     * Runs on the main thread, so the reload it triggers may touch views; only event type 40000
     * causes a reload and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEventMainThread(EventModel event) {
        // 重新加载电话会议列表
        if (40000 == event.getEventType()){
        	getPhoneList();
        }
    }

    /**
     * The handlers for the other delivery modes are empty: they receive each posted EventModel but
     * do nothing with it.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    @Override
    public void onEvent(EventModel event) {

    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    @Override
    public void onEventAsync(EventModel event) {

    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    @Override
    public void onEventBackgroundThread(EventModel event) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops further events from reaching a destroyed activity and lets the
        // default bus drop its reference to it.
        if (isEventBus()){
        	unRegistEventBus();
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_create = (TextView) findViewById(R.id.tv_create);
        error_page_layout = (LinearLayout) findViewById(R.id.error_page_layout);
        // 下拉刷新会议list
        pull_refresh_list = (EaseContactList)findViewById(R.id.pull_refresh_list);
        // Clicks and refreshes are handled on the inner list view of the EaseContactList, not on
        // the wrapper.
        actualListView = pull_refresh_list.getListView();
        actualListView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPhoneList();// 获取电话会议列表
            }
        });

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The adapter index is the click position minus one, so position 1 maps to the
                // first meeting; list positions run one ahead of the adapter's data.
                Meeting meeting = meetingAdapterPhone
                        .getItem(position - 1);
                if (meeting != null) {
                    //跳转到电话会议界面
                    Intent intent = new Intent(MeetingPhoneListActivity.this,
                            MeetingPhoneActivity.class);
                    // putExtra accepts the Meeting only because it is Serializable or Parcelable;
                    // the conference screen reads it back under the key "meeting".
                    intent.putExtra("meeting", meeting);
                    startActivity(intent);
                }
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingPhoneListActivity.this,
                        //跳转到电话会议发起界面
                        MeetingMembersActivity.class);
                // The member picker is opened with isVideoMeeting set to false for this phone
                // list.
                intent.putExtra("isVideoMeeting", false);
                startActivity(intent);
            }
        });
    }

    private void initContent() {
    	// initContent runs once from onCreate, before any fetch, so the adapter is built here
    	// while phoneMeetingsList is still empty, and the error page shows until the first
    	// response fills the list.
    	if (meetingAdapterPhone == null){
        meetingAdapterPhone = new MeetingAdapter(
                MeetingPhoneListActivity.this, phoneMeetingsList);
    	}
        actualListView.setAdapter(meetingAdapterPhone);

        // 加载不到数据显示错误页面
        if (phoneMeetingsList.size() <= 0) {
            pull_refresh_list.setVisibility(View.GONE);
            error_page_layout.setVisibility(View.VISIBLE);
        } else {
            pull_refresh_list.setVisibility(View.VISIBLE);
            error_page_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // 获取电话会议列表
    private void getPhoneList() {
        List<Param> params = new ArrayList<>();

        // The id comes from the stored user JSON when present, otherwise from the helper's current
        // user name.
        if(RayChatApplication.getInstance().getUserJson() != null){

			params.add(new Param("raydaid", RayChatApplication.getInstance().getUserJson().getString("raydaid")));
		} else {
		    params.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
		}
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_PHONE_MEETING, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The refresh spinner is stopped first in both callbacks, so it closes whatever
                // the response.
                actualListView.onRefreshComplete();
                if (jsonObject != null) {
                    // Only ret 1 updates the data; a null body or any other ret leaves
                    // phoneMeetingsList as it was, and the check at the end then shows the old
                    // list or the error page.
                    if (jsonObject.getInteger("ret") == 1) {

                        JSONArray confsJsonArray = jsonObject.getJSONArray("confs");
                        // A non-empty confs array replaces the whole list: it is cleared and
                        // refilled with one Meeting per entry, in server order.
                        if (confsJsonArray != null && confsJsonArray.size() > 0) {
                            pull_refresh_list.setVisibility(View.VISIBLE);
                            error_page_layout.setVisibility(View.GONE);
                            phoneMeetingsList.clear();
                            for (int i = 0; i < confsJsonArray.size(); i++) {
                                JSONObject confsJson = confsJsonArray.getJSONObject(i);
                                Meeting m = new Meeting();
                                m.setId(confsJson.getString("cId"));
                                m.setName(confsJson.getString("cName"));
                                m.setDesc(confsJson.getString("cMark"));
                                m.setType(confsJson.getString("type"));
                                m.setTypeName(confsJson.getString("typeName"));
                                m.setPassword(confsJson.getString("password"));
                                m.setExpectTime(confsJson.getString("expectTime"));
                                m.setUpdateTime(confsJson.getString("updateTime"));
                                m.setStartTime(confsJson.getString("startTime"));
                                m.setEndTime(confsJson.getString("endTime"));
                                m.setCreateTime(confsJson.getString("createTime"));
                                m.setCreater(confsJson.getString("creater"));
                                m.setStatus(confsJson.getString("status"));
                                // 1表示电话
                                m.setCateGory("1");

                                // A missing or empty members array leaves the meeting with no
                                // members; each member gets the meeting's cId as confId, tying it
                                // to its conference.
                                JSONArray memberJsonArray = confsJson.getJSONArray("members");
                                if (memberJsonArray != null && memberJsonArray.size()>0){
                                    for (int j=0; j<memberJsonArray.size(); j++){
                                        JSONObject memberJson = memberJsonArray.getJSONObject(j);
                                        MeetingMember mm = new MeetingMember();
                                        mm.setId(memberJson.getString("mId"));
                                        mm.setName(memberJson.getString("mName"));
                                        mm.setPhone(memberJson.getString("mPhone"));
                                        mm.setRemark(memberJson.getString("mMark"));
                                        mm.setRaydaid(memberJson.getString("raydaid"));
                                        mm.setAvatar(memberJson.getString("avatar"));
                                        mm.setConfId(m.getId());

                                        m.addMember(mm);
                                    }
                                }
                                phoneMeetingsList.add(m);
                            }
                            // The adapter receives the list only after every entry is built.
                            meetingAdapterPhone.updateAdapter(phoneMeetingsList);
                        } else {
                            // An empty or missing confs array shows the error page and returns
                            // before the final check; phoneMeetingsList keeps whatever it held
                            // before.
                            pull_refresh_list.setVisibility(View.GONE);
                            error_page_layout.setVisibility(View.VISIBLE);
                            return;
                        }

                    }
                }
                // Reached after a rebuild, when ret is not 1, or when the body is null; for
                // example, a ret 0 reply with 3 meetings already loaded keeps the list visible.
                if (phoneMeetingsList.size() <= 0) {
                    pull_refresh_list.setVisibility(View.GONE);
                    error_page_layout.setVisibility(View.VISIBLE);
                } else {
                    pull_refresh_list.setVisibility(View.VISIBLE);
                    error_page_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                actualListView.onRefreshComplete();
                // A failed request hides the list even when earlier data was loaded.
                pull_refresh_list.setVisibility(View.GONE);
                error_page_layout.setVisibility(View.VISIBLE);
            }
        });
    }
}
