/*
 * Converts between a server user JSON and EaseUser. Json2User keeps the full JSON in userInfo, so
 * User2Json can give it back later.
 */
package com.talvinor.raychat.main.utils;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.talvinor.raychat.utils.GsonUtil;

/**
 * 服务器用户JSON与EaseUser互转
 */
public class JSONUtil {

    /** 用户的原始JSON;没有deptId时补空串 */
    public static JSONObject User2Json(EaseUser user) {
        JSONObject json = user.getUserInfo() == null ? null : JSONObject.parseObject(user.getUserInfo());
        if (json == null) {
            json = new JSONObject();
        }
        if (json.getString("deptId") == null) {
            // Ensures deptId is present, so readers get an empty string instead of null.
            json.put("deptId", "");
        }
        return json;
    }

    public static EaseUser Json2User(JSONObject json) {
        // Without raydaid there is no username, so no user is built.
        if (json == null || json.getString("raydaid") == null) {
            return null;
        }
        EaseUser user = (EaseUser) GsonUtil.getInstance().StringToObject(json.toJSONString(), EaseUser.class);
        user.setUsername(json.getString("raydaid"));
        user.setUserInfo(json.toJSONString());
        EaseCommonUtils.setUserInitialLetter(user);
        return user;
    }

    public static JSONObject User2Jsontong(String json) {
        return JSONObject.parseObject(json);
    }
}
