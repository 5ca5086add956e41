/*
 * Shows a floating caller card over other apps for the current call. The card is for the contact
 * in RayChatConstant.talvinorId. onCreate goes on only when the static context and phoneNumber are
 * set and a logged-in user JSON exists. It then looks the id up in the local user database, or,
 * when no row is found, queries the server (goCallShow). Either path calls createFloatView first,
 * which inflates the card and binds the view fields, and then fills those fields. The destroyed
 * flag and the nulling of mWindowManger keep the HTTP callback, the close button and onDestroy
 * from building or removing the window twice.
 */
package com.talvinor.raychat.main.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.domain.EaseUser;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.db.TeleDetailDao;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.PhoneDetail;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.main.utils.PermissionUtils;
import com.talvinor.raychat.main.utils.TalvinorTelHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GoCallShowService extends Service {
    public TextView name;
    public TextView phone, sheng, city, dept, job;
    public ImageView imgShow, imglog, imgclose, imgavare;
    public TextView callname;
    private LinearLayout layoutShow;
    private WindowManager.LayoutParams wmparams;
    public WindowManager mWindowManger;
    private View mFloatLayout;

    /**
     * Never assigned in this class; onCreate shows nothing unless both this and context are set
     * before the service starts and this is non-empty.
     */
    public static String phoneNumber;
    public static Context context;
    private String type;
    /**
     * Start of the call, formatted as yyyy-MM-dd HH:mm:ss in onCreate.
     */
    private String starttime;
    private String fromTalvinorId;
    /**
     * Written by onDestroy and read by the HTTP callback; volatile makes the write visible if the
     * callback runs on another thread, so a late response after destruction builds no window.
     */
    private volatile boolean destroyed;

    @Override
    public void onCreate() {
        super.onCreate();
        // The user JSON check stands in for "logged in"; with no user, neither the database nor
        // the network is queried.
        if (context != null && !(phoneNumber == null || phoneNumber.equals(""))) {
            if (RayChatApplication.getInstance() != null && RayChatApplication.getInstance().getUserJson() != null) {
                Long times = System.currentTimeMillis();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                starttime = format.format(times);
                getLocalEaseUserInfo();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    /**
     * Must run before any view field is touched, because the findViewById calls here are the only
     * place those fields get assigned.
     */
    private void createFloatView() {
        wmparams = new WindowManager.LayoutParams();
        //获取WindowManager服务
        mWindowManger = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        //设置WindowManager服务
        wmparams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        wmparams.format = PixelFormat.RGBA_8888;
        //设置图片格式，背景透明
        wmparams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmparams.x = 0;
        wmparams.y = 200;
        // With TOP gravity, y = 200 is an offset in pixels down from the top of the screen, and x
        // = 0 starts it at the left edge.
        wmparams.gravity = Gravity.NO_GRAVITY | Gravity.TOP;
        // 设置悬浮窗口长宽数据
        RayChatModel model = RayChatHelper.getInstance().getModel();
        int width = model.getScreenWidth();
        // Leaves a 20 px margin in total, e.g. a 1080 px screen gives a 1060 px wide card.
        wmparams.width = width - 20;
        wmparams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        //获取浮动窗口视图所在布局
        mFloatLayout = inflater.inflate(R.layout.go_call_show_layout, null);
        // Without the overlay permission the layout is still inflated and its views still bound,
        // so the later setText and Glide calls work on a view that is never shown.
        if (PermissionUtils.hasPermission(GoCallShowService.this,Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            //添加mFloatLayout
            mWindowManger.addView(mFloatLayout, wmparams);
        }
        //浮动窗口按钮
        imgclose = (ImageView) mFloatLayout.findViewById(R.id.close_id);
        imgavare = (ImageView) mFloatLayout.findViewById(R.id.call_show_img);
        imglog = (ImageView) mFloatLayout.findViewById(R.id.runxin_img);
        imgShow = (ImageView) mFloatLayout.findViewById(R.id.call_show_state);
        name = (TextView) mFloatLayout.findViewById(R.id.ruxintext);
        phone = (TextView) mFloatLayout.findViewById(R.id.call_show_phone);
        sheng = (TextView) mFloatLayout.findViewById(R.id.sheng_id);
        city = (TextView) mFloatLayout.findViewById(R.id.city_id);
        dept = (TextView) mFloatLayout.findViewById(R.id.dept_call_show_id);
        job = (TextView) mFloatLayout.findViewById(R.id.job_call_show_id);
        callname = (TextView) mFloatLayout.findViewById(R.id.name_call_show_id);
        layoutShow = (LinearLayout) mFloatLayout.findViewById(R.id.call_show_layout);

        imgclose.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onClick(View v) {
                // The isAttachedToWindow check keeps removeView from being called on a card that
                // was never added. Nulling mWindowManger makes the onDestroy triggered by
                // stopService skip a second removal.
                if (mWindowManger != null) {
                    if (mFloatLayout != null && mFloatLayout.isAttachedToWindow()) {
                        Intent intent = new Intent(getApplicationContext(), GoCallShowService.class);
                        GoCallShowService.this.stopService(intent);//停止服务
                        mWindowManger.removeView(mFloatLayout);
                        mWindowManger = null;
                    }
                }
            }
        });
        //详细信息
        imgShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the details section and swaps the arrow icon to match, left when
                // expanded and right when collapsed.
                if (layoutShow.getVisibility() == View.VISIBLE) {
                    layoutShow.setVisibility(View.GONE);
                    imgShow.setImageResource(R.drawable.icon_call_right);
                } else {
                    layoutShow.setVisibility(View.VISIBLE);
                    imgShow.setImageResource(R.drawable.icon_call_left);
                }


            }
        });
        // Measures the card with unconstrained specs so it has measured sizes right after
        // creation.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onDestroy() {
        super.onDestroy();
        // Set before anything else, so a network response still pending cannot attach a new card
        // after this point.
        destroyed = true;
        // Clears the shared id so a later card does not show this caller.
        RayChatConstant.talvinorId = "";
        if (mWindowManger != null) {

            if (mFloatLayout != null && mFloatLayout.isAttachedToWindow()) {
                Intent intent = new Intent(getApplicationContext(), GoCallShowService.class);
                this.stopService(intent);//停止服务
                mWindowManger.removeView(mFloatLayout);
                mWindowManger = null;
            }
        }
    }


    /**
     * Posts the id as "raydaid" to the query URL. The card is built only when the response has ret
     * == 1 and the service is still alive. A null response, a missing "ret", any other ret value
     * or a failure leaves nothing on screen; a failure only logs.
     */
    private void goCallShow() {
        List<Param> params = new ArrayList<>();
        params.add(new Param("raydaid", RayChatConstant.talvinorId));
        Log.e("CallShowService", "电话号码：" + RayChatConstant.talvinorId);
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_QUERY_BY_RAYID,
                new OkHttpManager.HttpCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Set on every response, whatever its ret value.
                        type = "1";
                        if (response != null && response.containsKey("ret")) {
                            int ret = response.getInteger("ret");
                            if (ret == 1 && !destroyed) {
                                createFloatView();
                                String avat = response.getString("avatar");
                                // The server returns a relative avatar path, which is joined to
                                // the avatar base URL, the same way the local-database path does
                                // it.
                                avat = RayChatConstant.URL_AVATAR + avat;
                                Glide.with(context).load(avat)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .placeholder(R.drawable.app_logo)
                                        .into(imgavare);
                                phone.setText(response.getString("raydaid"));
                                sheng.setText(response.getString("province"));
                                city.setText(response.getString("city"));
                                dept.setText(response.getString("dept"));
                                job.setText(response.getString("job"));
                                callname.setText(response.getString("nickName"));
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        Log.e("CallShowService", "网络数据(error)：" + msg);
                    }
                });
    }

    /**
     * Local data comes first. An empty or null talvinorId shows nothing; a known user is filled from
     * the database, and an unknown one falls back to the network.
     */
    private void getLocalEaseUserInfo() {
        // A null or empty id skips both the database and the network, so no card appears.
        if (RayChatConstant.talvinorId != null && !("").equals(RayChatConstant.talvinorId)) {
            UserDao userDao = new UserDao(context);
            EaseUser user = userDao.getUser(RayChatConstant.talvinorId);
            if (user != null) {
                createFloatView();
                String avat = RayChatConstant.URL_AVATAR + user.getAvatar();
                Glide.with(context).load(avat)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.app_logo)
                        .into(imgavare);
                phone.setText(user.getUsername());
                dept.setText(user.getDept());
                job.setText(user.getJob());
                callname.setText(user.getNickName());
                // Province and city live only inside the user's stored JSON. Either key can be
                // absent, which leaves that field with the layout's default text.
                String json = user.getUserInfo();
                if (json != null && !("").equals(json)) {
                    JSONObject jso = JSONObject.parseObject(json);
                    if (jso != null) {
                        if (jso.containsKey("province")) {
                            sheng.setText(jso.getString("province"));
                        }
                        if (jso.containsKey("city")) {
                            city.setText(jso.getString("city"));
                        }
                    }
                }
            } else {
                goCallShow();
            }
        }
    }

    /**
     * Values are stored by the mapping below, not by parameter name: talvinorId goes to name,
     * invitationId to time, phone to ruixinID, name to fromraydaid, ruixinId to fromphone and
     * email to torayadid.
     */
    private void savePhone(String talvinorId, String invitationId, String type, String dept, String job, String phone, String name, String email, String conferenceTime, String ruixinId) {
        PhoneDetail phoneDetails = new PhoneDetail();

        phoneDetails.setName(talvinorId);
        phoneDetails.setTime(invitationId);
        phoneDetails.setCalltype(type);
        if (type == null || "".equals(type)) {
            phoneDetails.setTypeP(0);
        } else {
            phoneDetails.setTypeP(Integer.parseInt(type));
        }
        phoneDetails.setDepts(dept);
        phoneDetails.setJobs(job);
        phoneDetails.setRuixinID(phone);
        phoneDetails.setFromraydaid(name);
        phoneDetails.setFromphone(ruixinId);
        phoneDetails.setStaretime(conferenceTime);
        phoneDetails.setTorayadid(email);

        TalvinorTelHistory teleDetailItems = new TalvinorTelHistory(phoneDetails);
        PhoneDetail phoneDetailsAllUrl = teleDetailItems.setPhoneDetail();
        List<PhoneDetail> list = new ArrayList<>();
        list.add(phoneDetailsAllUrl);
        TeleDetailDao teleDetailDao = new TeleDetailDao(getApplicationContext());
        teleDetailDao.saveTeleDetailList(list);
    }
}
