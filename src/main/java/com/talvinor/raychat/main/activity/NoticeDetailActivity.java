package com.talvinor.raychat.main.activity;

import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告详情:显示传入的网页(url,title),有sid时上报已读
 */
public class NoticeDetailActivity extends RXSummaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sid = getIntent().getStringExtra("sid");
        if (sid == null || "".equals(sid)) {
            return;
        }
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
        params.add(new Param("sid", sid));
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_UPLOAD_READ, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.e("NoticeDetailActivity", "已读上报:" + jsonObject);
            }

            @Override
            public void onFailure(String errorMsg) {
                Log.e("NoticeDetailActivity", errorMsg);
            }
        });
    }
}
