/*
 * Shows a checklist of the current user's groups fetched from the server and returns the checked
 * ones to the caller. Groups that were saved before are checked in advance. onCreate finds the
 * views, binds the adapter to the shared xzGroupItemList, then posts the group request. A
 * successful reply fills that list, marks rows whose ids are in the saved notification group code,
 * and redraws. Tapping a row's checkbox image flips the item's select flag. Confirming saves the
 * checked ids back to the settings model as a comma-separated string and sets a result, but only
 * after the groups have loaded.
 */
package com.talvinor.raychat.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.XZGroupMember;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.domain.XZGroupItem;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupCodeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back_group;
    private Button group_btn;
    private ListView group_id;
    /**
     * Built in selectOk as each checked group's id followed by a comma, e.g. ids g1 and g2 give
     * "g1,g2,". It starts empty, so the saved value comes only from groups checked here.
     */
    private String GroupCode ="";
    /**
     * Set only when the server answers with ret 1. Until then selectOk leaves without a result, so
     * the stored group code is not replaced by an empty one.
     */
    private boolean groupsLoaded = false;
    /**
     * The same list object is handed to the adapter, so rows appended in getData appear after
     * notifyDataSetChanged without rebinding.
     */
    private List<XZGroupItem> xzGroupItemList = new ArrayList<>();
    private GroupCodeAdapter mAdapter;
    /**
     * Holds the saved notification group code that initHasData reads and selectOk overwrites.
     */
    private RayChatModel settingsModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_code);
        // Fetched before getData so the response handler and selectOk have the model to read and
        // write.
        settingsModel = RayChatHelper.getInstance().getModel();
        // Order matters: initContent needs the list view found by initView, and the response in
        // getData needs the adapter set by initContent.
        initView();
        initContent();
        getData();
    }

    private void initView() {
        back_group = (ImageView) findViewById(R.id.back_group);
        group_btn = (Button) findViewById(R.id.group_btn);
        group_id = (ListView) findViewById(R.id.group_id);
        back_group.setOnClickListener(this);
        group_btn.setOnClickListener(this);
    }

    private void initContent() {
        // Creates the adapter only once, so calling this again just rebinds the same adapter.
        if (mAdapter == null) {
            mAdapter = new GroupCodeAdapter(this, xzGroupItemList);
        }
        group_id.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_group:
                finish();
                break;
            case R.id.group_btn:
                selectOk();
                break;
        }
    }

    private void selectOk() {
        // Without loaded groups the screen closes with no result set and the saved code untouched.
        if (!groupsLoaded) {
            finish();
            return;
        }
        // Collects the checked groups to send back. Each id gets a trailing comma, and initHasData
        // relies on that when it cuts at the last comma.
        ArrayList<XZGroupItem> selectList = new ArrayList<>();
        if (xzGroupItemList.size() > 0) {
            for (int i = 0; i < xzGroupItemList.size(); i++) {
                XZGroupItem item = xzGroupItemList.get(i);
                if (item.isSelect()) {
                    selectList.add(item);
                    // A checked item without a group id still goes back to the caller but is left
                    // out of the saved code.
                    if (item.getGroupid() != null) {
                        GroupCode += item.getGroupid() + ",";
                    }
                }
            }
        }
        // Saved even when nothing is checked, in which case the stored value becomes empty.
        settingsModel.setNotificationGroupCode(GroupCode);
        Bundle bundle = new Bundle();
        bundle.putSerializable("code", selectList);
        Intent intent = getIntent();
        intent.putExtras(bundle);
        // Result code 3, reusing the launching intent, with the selected items as a serializable
        // list under "code".
        this.setResult(3, intent);
        finish();
    }

    private void getData() {
        List<Param> params2 = new ArrayList<>();
        // Requests the group endpoint for the current user, passed as the "raydaid" parameter.
        params2.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
        OkHttpManager.getInstance().post(params2, RayChatConstant.URL_GROUP, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    // Only a ret of 1 counts as success. Any other ret shows a toast and leaves
                    // groupsLoaded false.
                    if(jsonObject.getInteger("ret")==1){
                    groupsLoaded = true;
                    JSONArray groupJsonArray = jsonObject.getJSONArray("groups");
                    if (groupJsonArray != null && groupJsonArray.size() > 0) {
                        for (int i = 0; i < groupJsonArray.size(); i++) {
                            JSONObject groupJsonObject = groupJsonArray.getJSONObject(i);
                            if (groupJsonObject != null) {
                                XZGroupItem item = new XZGroupItem();
                                // Each field is copied only when its key is present, so an absent
                                // key leaves the item's default value.
                                if (groupJsonObject.containsKey("id")) {
                                    item.setId(groupJsonObject.getInteger("id"));
                                }

                                if (groupJsonObject.containsKey("remark")) {
                                    item.setRemark(groupJsonObject.getString("remark"));
                                }

                                if (groupJsonObject.containsKey("updateTime")) {
                                    item.setUpdateTime(groupJsonObject.getString("updateTime"));
                                }

                                if (groupJsonObject.containsKey("name")) {
                                    item.setName(groupJsonObject.getString("name"));
                                }

                                if (groupJsonObject.containsKey("creater")) {
                                    item.setCreater(groupJsonObject.getString("creater"));
                                }

                                if (groupJsonObject.containsKey("groupid")) {
                                    item.setGroupid(groupJsonObject.getString("groupid"));
                                }

                                if (groupJsonObject.containsKey("members")) {
                                    JSONArray membersJsonArray = groupJsonObject.getJSONArray("members");
                                    List<XZGroupMember> members = new ArrayList<>();
                                    if (membersJsonArray != null && membersJsonArray.size() > 0) {
                                        for (int j = 0; j < membersJsonArray.size(); j++) {
                                            JSONObject memberJsonObject = membersJsonArray.getJSONObject(j);
                                            if (memberJsonObject != null) {
                                                XZGroupMember member = new XZGroupMember();

                                                if (memberJsonObject.containsKey("raydaid")) {
                                                    member.setRaydaid(memberJsonObject.getString("raydaid"));
                                                }

                                                if (memberJsonObject.containsKey("job")) {
                                                    member.setJob(memberJsonObject.getString("job"));
                                                }

                                                if (memberJsonObject.containsKey("city")) {
                                                    member.setCity(memberJsonObject.getString("city"));
                                                }

                                                if (memberJsonObject.containsKey("avatar")) {
                                                    member.setAvatar(memberJsonObject.getString("avatar"));
                                                }

                                                if (memberJsonObject.containsKey("cid")) {
                                                    member.setCid(memberJsonObject.getString("cid"));
                                                }

                                                if (memberJsonObject.containsKey("avatar_status")) {
                                                    member.setAvatar_status(memberJsonObject.getString("avatar_status"));
                                                }

                                                if (memberJsonObject.containsKey("nickName")) {
                                                    member.setNickName(memberJsonObject.getString("nickName"));
                                                }

                                                if (memberJsonObject.containsKey("dept")) {
                                                    member.setDept(memberJsonObject.getString("dept"));
                                                }

                                                if (memberJsonObject.containsKey("province")) {
                                                    member.setProvince(memberJsonObject.getString("province"));
                                                }

                                                members.add(member);
                                            }
                                        }
                                    }
                                }
                                xzGroupItemList.add(item);
                            }
                            // Runs inside the loop, once per parsed group, so the marks are redone
                            // over the rows added so far. The last pass covers the whole list
                            // before the final redraw.
                            initHasData();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else{
                        Toast.makeText(GroupCodeActivity.this, "已到底部,没有更多信息", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            // A failed request changes nothing: the list stays empty and groupsLoaded stays false.
            @Override
            public void onFailure(String errorMsg) {

            }
        });

    }

    /**
     * Marks the groups whose ids appear in the saved comma-separated group code list as selected.
     */
    private void initHasData() {
        List<String> groupCodeList = new ArrayList<>();
        if (!settingsModel.getNotificationGroupCode().equals("")) {
            String groupcodeall = settingsModel.getNotificationGroupCode();
            if (groupcodeall.length() > 0) {
                // Only a value containing a comma is parsed, and text after the last comma is
                // dropped. So "g1,g2," yields g1 and g2, while a lone id with no comma yields
                // nothing.
                if (groupcodeall.contains(",")) {
                    String cod[] = groupcodeall.substring(0, groupcodeall.lastIndexOf(",")).split(",");
                    for (int j = 0; j < cod.length; j++) {
                        groupCodeList.add(cod[j]);
                    }
                }
            }
        }

        // With no saved ids the select flags are left as they are. Otherwise every row is set to
        // match, so rows whose id is not listed are cleared.
        if (groupCodeList.size() > 0) {
            for (int n = 0; n < xzGroupItemList.size(); n++) {
                if (groupCodeList.contains(xzGroupItemList.get(n).getGroupid())) {
                    xzGroupItemList.get(n).setSelect(true);
                } else {
                    xzGroupItemList.get(n).setSelect(false);
                }
            }
        }
    }

    /**
     * Binds rows to the activity's group list. Each row shows a checkbox image from the item's
     * select flag and flips that flag when the image is tapped.
     */
    class GroupCodeAdapter extends BaseAdapter {

        private Context mContext;
        private List<XZGroupItem> xzGroupItemList;

        public GroupCodeAdapter(Context mContext, List<XZGroupItem> xzGroupItemList) {
            this.mContext = mContext;
            this.xzGroupItemList = xzGroupItemList;
        }

        @Override
        public int getCount() {
            return xzGroupItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return xzGroupItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder jobhodet;
            // Inflates a row only when there is none to recycle, and caches its two views in the
            // tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.power_list_item, null);
                jobhodet = new ViewHolder();
                jobhodet.groupname = (TextView) convertView.findViewById(R.id.power_kejian_id);
                jobhodet.img = (ImageView) convertView.findViewById(R.id.power_img_id);
                convertView.setTag(jobhodet);
            } else {
                jobhodet = (ViewHolder) convertView.getTag();
            }

            final XZGroupItem item = xzGroupItemList.get(position);

            if (item != null) {
                if (item.isSelect()) {
                    jobhodet.img.setImageResource(R.drawable.check_box_select);
                } else {
                    jobhodet.img.setImageResource(R.drawable.check_box_normal);
                }
                jobhodet.groupname.setText(item.getName());
            }

            // The listener is set on every bind, so a recycled row toggles the item it now shows,
            // not the one it was first built for.
            jobhodet.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isSelect()) {
                        item.setSelect(false);
                    } else {
                        item.setSelect(true);
                    }
                    // Redraws so the checkbox image follows the new flag. selectOk later reads
                    // these flags.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        class ViewHolder {
            public ImageView img;
            public TextView groupname;
        }

    }

}
