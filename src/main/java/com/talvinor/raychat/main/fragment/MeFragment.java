/*
 * Shows the signed-in user's name, phone and department from the application's user JSON, read
 * once when the view is created. The four entries are routed by view id: three open their screens
 * and the logout button calls MainActivity.logout.
 */
package com.talvinor.raychat.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.main.activity.AboutActivity;
import com.talvinor.raychat.main.activity.SecurityActivity;
import com.talvinor.raychat.main.attendance.AttendanceClockActivity;

/**
 * 我:当前用户的姓名、手机、部门,修改密码、考勤、关于和退出登录
 */
public class MeFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        JSONObject user = RayChatApplication.getInstance().getUserJson();
        // With no user JSON the fields keep their layout defaults, and the values are read again
        // only when the view is recreated.
        if (user != null) {
            ((TextView) view.findViewById(R.id.tv_me_nick)).setText(user.getString("nickName"));
            ((TextView) view.findViewById(R.id.tv_me_tel)).setText(user.getString("tel"));
            ((TextView) view.findViewById(R.id.tv_me_dept)).setText(user.getString("dept"));
        }
        // The fragment itself handles clicks for all four views and tells them apart by id in
        // onClick.
        view.findViewById(R.id.tv_me_security).setOnClickListener(this);
        view.findViewById(R.id.tv_me_attendance).setOnClickListener(this);
        view.findViewById(R.id.tv_me_about).setOnClickListener(this);
        view.findViewById(R.id.btn_me_logout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_me_security:
                startActivity(new Intent(getActivity(), SecurityActivity.class));
                break;
            case R.id.tv_me_attendance:
                startActivity(new Intent(getActivity(), AttendanceClockActivity.class));
                break;
            case R.id.tv_me_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.btn_me_logout:
                ((MainActivity) getActivity()).logout();
                break;
            default:
                break;
        }
    }
}
