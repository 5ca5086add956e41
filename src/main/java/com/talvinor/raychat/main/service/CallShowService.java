/*
 * Shows a floating caller card for an incoming call to a virtual number. When the service starts
 * with the static context and phoneNumber already set and a logged-in user available, onCreate
 * records the start time and posts the user's own phone and the incoming number to the call-show
 * endpoint. A successful reply that has a user object stops CMDCallShowService, builds the overlay
 * in createFloatView, fills it from the reply, records the call through savePhone and saves the
 * caller as a frequent contact. Every other outcome sets RayChatConstant.isCallShowOpen to true
 * instead. The overlay is removed by its close button or by onDestroy, whichever runs first while
 * it is attached.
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
import com.talvinor.raychat.db.FrequentContactsDao;
import com.talvinor.raychat.db.TeleDetailDao;
import com.talvinor.raychat.domain.PhoneDetail;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.main.utils.PermissionUtils;
import com.talvinor.raychat.main.utils.TalvinorTelHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 来电展示Service
 */
public class CallShowService extends Service {

    /**
     * 根布局
     */
    private LinearLayout layoutShow;

    /**
     * 浮窗管理者
     */
    public WindowManager mWindowManger;

    /**
     * 电话类型
     */
    private String type = "";

    /**
     * 来电展示Context
     */
    public static Context context = null;

    /**
     * Incoming number, read only in onCreate, so it must be set before the service starts; if it
     * is null or empty, the service does nothing.
     */
    public static String phoneNumber = null;
    /**
     * Root of the inflated overlay; it exists even when it was never attached to the window
     * manager.
     */
    private View mFloatLayout;
    private WindowManager.LayoutParams  wmparams;
    /**
     * Set in onDestroy and checked before addView, so an HTTP reply that arrives after the service
     * stops does not attach a window. Being volatile makes the write visible to whichever thread
     * runs the callback.
     */
    private volatile boolean destroyed;

    /**
     * 头像
     */
    public ImageView imgavare;

    /**
     *  来电展示显示状态
     */
    public ImageView imgShow;

    /**
     * 蓝标
     */
    public ImageView imglog;

    /**
     * 关闭
     */
    public ImageView imgclose;

    /**
     * 瑞信号
     */
    private String ruixinhao = "";

    /**
     * 登录用户ID
     */
    private String toid;

    /**
     * 电话号码
     */
    public TextView phone;

    /**
     * 名称
     */
    public TextView name;

    /**
     * 省
     */
    public TextView sheng;

    /**
     * 市
     */
    public TextView city;

    /**
     * Formatted once in onCreate and stored twice per saved record, as both time and staretime.
     */
    private String starttime;

    /**
     * 部门
     */
    public TextView dept;

    /**
     * 岗位
     */
    public TextView job;

    /**
     * 姓名
     */
    public TextView callname;


    /**
     * 常用联系人点击
     */
    private final int LIKE = 1;


    /**
     * 查询常用联系人点击
     */
    private final int QUERYLIKE = 0;


    private final String KEY = "1111111111111111";

    /**
     * Nothing runs unless the static context was set beforehand, because the DAOs, Glide and the
     * stopService call in the reply handler all use it.
     */
    @Override
    public void onCreate() {
        super.onCreate();


        if(context != null){
            if (phoneNumber != null && !phoneNumber.equals("")) {
                String localPhone = "";
                // localPhone stays empty unless the user JSON has a "tel" value; toid comes from
                // its "raydaid" field.
                if (RayChatApplication.getInstance() != null && RayChatApplication.getInstance().getUserJson() != null) {
                    if (RayChatApplication.getInstance().getUserJson() != null) {
                        localPhone = RayChatApplication.getInstance().getUserJson().getString("tel");
                        toid = RayChatApplication.getInstance().getUserJson().getString("raydaid");
                    } else {
                        toid = RayChatHelper.getInstance().getCurrentUsernName();
                    }
                    Long times = System.currentTimeMillis();
                    // The pattern yyyy-MM-dd HH:mm:ss gives a 19-character local timestamp, which
                    // is later stored as text.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    starttime = format.format(times);
                    initCallShow(localPhone);
                }
            }
        }
    }


    /**
     * 初始化来电展示
     */
    private void initCallShow(String localPhone){
            Log.e("CallShowService", phoneNumber + " - " + RayChatConstant.dnis + " - " + RayChatConstant.dnis_vnum);
            callShow(localPhone, phoneNumber);
    }


    /**
     * 添加常用联系人
     */
    private int addFrequentContact(EaseUser user){

        // Returns whatever count the DAO reports. An empty username skips the lookup and goes
        // straight to the list scan in addFrequentContacts.
        int resultSize = 0;
        FrequentContactsDao dao = new FrequentContactsDao(context);
        String username = user.getUsername();
        if(null == username || "".equals(username)){
            resultSize =  addFrequentContacts(user);
        }else{
            /**
             * 先查询常用联系人中是否有该联系人，有就更新未没有就保存
             */
            EaseUser mEaseUser = dao.getFrequentContact(username);
            if(null != mEaseUser){
                boolean isEqual = true;
                // isEqual is fixed at true, so a contact that is found is always updated with LIKE
                // and never saved again.
                if(isEqual){
                    /**
                     * 添加到常用联系人
                     */
                    resultSize =  dao.updateFrequentContactLike(user, LIKE);
                }else{
                    /**
                     * 直接添加
                     */
                    resultSize = dao.saveFrequentContact(user, LIKE);
                }
            }
            else{
                resultSize =  addFrequentContacts(user);
            }
        }

        return resultSize;
    }


    /**
     * 添加常用联系人
     */
    private  int addFrequentContacts(EaseUser user){
        // Checks the list returned by getFrequentContacts(0, 0, 20) for a matching username. A
        // match updates that entry's like flag and no match saves a new entry. An empty or null
        // list also saves.
        int resultSize = 0;
        FrequentContactsDao dao = new FrequentContactsDao(context);
        List<EaseUser> users = dao.getFrequentContacts(0, 0, 20);
        if( null!= users && users.size()>0){
            boolean isEqual  = false;
            for (int i = 0; i < users.size(); i++) {
                EaseUser easeUser = users.get(i);
                // The comparison calls equals on the stored username, so a stored entry with a
                // null username would throw here.
                if(easeUser.getUsername().equals(user.getUsername())){
                    isEqual = true;
                    break;
                }
            }
            if(isEqual){
                /**
                 * 添加到常用联系人
                 */
                resultSize =  dao.updateFrequentContactLike(user, LIKE);
            }else{
                /**
                 * 直接添加
                 */
                resultSize = dao.saveFrequentContact(user, LIKE);
            }

        }else{
            /**
             * 直接添加
             */
            resultSize = dao.saveFrequentContact(user, LIKE);
        }
        return  resultSize;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so this service can only be used through startService and
        // stopService.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    /**
     * 创建浮窗
     */
    private void createFloatView(){

        wmparams = new WindowManager.LayoutParams();
        mWindowManger = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Not focusable, so key input keeps going to the window underneath while the card floats
        // over it.
        wmparams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        wmparams.format = PixelFormat.RGBA_8888;
        wmparams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmparams.x = 0;
        // With TOP gravity the card sits 200 px below the top edge. Its width is the screen width
        // minus 20, so a 1080 px screen gives 1060.
        wmparams.y = 200;
        wmparams.gravity = Gravity.TOP;
        RayChatModel model = RayChatHelper.getInstance().getModel();
        wmparams.width = model.getScreenWidth()-20;
        wmparams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mFloatLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.call_show_layout,null);
        // Without the overlay permission, or once the service is stopped, the view is still
        // inflated, bound and filled in, but never attached.
        if (!destroyed && PermissionUtils.hasPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            // Only this call attaches the view; every later removal checks isAttachedToWindow
            // first so that it never removes a view that was never added.
            mWindowManger.addView(mFloatLayout, wmparams);
        }
        /**
         * 绑定ID
         */
        imgclose = (ImageView)mFloatLayout.findViewById(R.id.close_id);
        imgavare = (ImageView)mFloatLayout.findViewById(R.id.call_show_img);
        imglog = (ImageView)mFloatLayout.findViewById(R.id.runxin_img);
        imgShow = (ImageView)mFloatLayout.findViewById(R.id.call_show_state);
        name = (TextView) mFloatLayout.findViewById(R.id.ruxintext);
        phone = (TextView) mFloatLayout.findViewById(R.id.call_show_phone);
        sheng = (TextView)mFloatLayout.findViewById(R.id.sheng_id);
        city = (TextView)mFloatLayout.findViewById(R.id.city_id);
        dept = (TextView)mFloatLayout.findViewById(R.id.dept_call_show_id);
        job = (TextView)mFloatLayout.findViewById(R.id.job_call_show_id);
        callname = (TextView)mFloatLayout.findViewById(R.id.name_call_show_id);
        layoutShow = (LinearLayout)mFloatLayout.findViewById(R.id.call_show_layout);

        /**
         * 关闭浮窗
         */
        imgclose.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Setting mWindowManger to null after removing the view makes the check in
                // onDestroy fail, so the view is never removed twice.
                if (mWindowManger != null && mFloatLayout != null && mFloatLayout.isAttachedToWindow()) {
                    stopService(new Intent(getApplicationContext(), CallShowService.class));
                    mWindowManger.removeView(mFloatLayout);
                    mWindowManger = null;
                }
            }
        });

        /**
         * 切换来电展示的显示状态
         */
        imgShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE collapses the detail panel and frees its space. The arrow icon flips so
                // that it shows the action the next tap will take.
                if(layoutShow.getVisibility() == View.VISIBLE){
                    layoutShow.setVisibility(View.GONE);
                    imgShow.setImageResource(R.drawable.icon_call_right);
                }else{
                    layoutShow.setVisibility(View.VISIBLE);
                    imgShow.setImageResource(R.drawable.icon_call_left);
                }
            }
        });

        // Measures the card at its natural size with no width or height limit.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Same guard as the close button. It is needed because the overlay may never have been
        // attached, either for lack of the overlay permission or because no reply arrived.
        if (mWindowManger != null && mFloatLayout != null && mFloatLayout.isAttachedToWindow()) {
            stopService(new Intent(getApplicationContext(), CallShowService.class));
            mWindowManger.removeView(mFloatLayout);
            mWindowManger = null;
        }
    }

    /**
     * 来电展示接口
     */
    private void callShow(String localnumer, String callshowphone){
        // Both values are sent as form parameters. The virtual number is the incoming phoneNumber
        // passed in from initCallShow.
        List<Param> params = new ArrayList<Param>();
        /**
         * 电话号码
         */
        params.add(new Param("localPhone",localnumer ));
        /**
         * 来电虚拟号码
         */
        params.add(new Param("virNum",callshowphone ));
        Log.e("CallShowService", "电话号码：" + localnumer + " - " + callshowphone);
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_CALL_SHOW_INFO, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                // Set before the reply is checked. Every saved record therefore gets call type
                // "1", which savePhone parses to a typeP of 1.
                type = "1";
                if(jsonObject != null){
                    if( jsonObject.containsKey("ret")){
                        if(jsonObject.getInteger("ret") == 1){
                            JSONObject object = jsonObject.getJSONObject("user");
                            if(object != null){
                                // A matched caller clears isCallShowOpen. Each failure path below
                                // (no reply, no "ret" key, a ret other than 1, or a network error)
                                // sets it to true. A ret of 1 with no user object changes nothing.
                                RayChatConstant.isCallShowOpen = false;

                                context.stopService(new Intent(context, CMDCallShowService.class));

                                /**
                                 * 创建浮窗
                                 */
                                createFloatView();

                                // The avatar field is appended to the base URL as it is. The app
                                // logo shows until the image loads, and Glide caches both the
                                // original and the transformed image on disk.
                                String avat = RayChatConstant.URL_AVATAR + object.getString("avatar");
                                Glide.with(context).load(avat).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.app_logo).into(imgavare);

                                phone.setText(object.getString("tel"));
                                sheng.setText(object.getString("province"));
                                city.setText(object.getString("city"));
                                dept.setText(object.getString("dept"));
                                job.setText(object.getString("job"));
                                callname.setText(object.getString("nickName"));
                                ruixinhao = object.getString("raydaid");
                                /**
                                 * 保存来电展示到数据库
                                 */
                                savePhone(object.getString("nickName"), starttime, type, object.getString("dept"),
                                        object.getString("job"),ruixinhao,ruixinhao,
                                        toid,starttime, callshowphone  );

                                // Looks up the caller's raydaid among the local contacts. Only a
                                // known contact is saved, straight through the DAO with LIKE,
                                // without the lookup done by addFrequentContact.
                                EaseUser user = RayChatHelper.getInstance().geContact(ruixinhao);
                                if(user != null){
                                    FrequentContactsDao frequentDao = new FrequentContactsDao(context);

                                    /**
                                     * 添加常用联系人
                                     */
                                    frequentDao.saveFrequentContact(user,LIKE);
                                }

                            }
                        }else{
                            RayChatConstant.isCallShowOpen = true;
                        }
                    }else{
                        RayChatConstant.isCallShowOpen = true;
                    }
                }else{
                    RayChatConstant.isCallShowOpen = true;
                }
            }


            @Override
            public void onFailure(String errorMsg) {
                RayChatConstant.isCallShowOpen = true;
                Log.i("CallShowService", "网络数据(error)："+errorMsg);
            }
        });
    }




    /**
     * 保存来电展示
     */
    private void savePhone(String name,String time,String type, String depts, String jobs,String ruixinid,
                           String fromraydaid, String torayadid,String staretime, String fromphone){
        PhoneDetail oh = new PhoneDetail();
        oh.setName(name);
        oh.setTime(time);
        oh.setCalltype(type);
        // A numeric type string is parsed, so "1" gives 1, while null or empty falls back to 1. A
        // non-numeric string would throw NumberFormatException.
        if(type != null && !"".equals(type)){
            oh.setTypeP(Integer.parseInt(type));
        }else{
            oh.setTypeP(1);
        }
        oh.setDepts(depts);
        oh.setJobs(jobs);
        oh.setRuixinID(ruixinid);
        oh.setFromraydaid(fromraydaid);
        oh.setFromphone(fromphone);
        oh.setStaretime(staretime);
        oh.setTorayadid(torayadid);
        // TalvinorTelHistory builds the stored detail, which is saved as a one-item list.
        TalvinorTelHistory phone = new TalvinorTelHistory(oh);
        PhoneDetail phoneDetail = phone.setPhoneDetail();
        List<PhoneDetail> phonelist = new ArrayList<PhoneDetail>();
        phonelist.add(phoneDetail);
        TeleDetailDao oDtoa = new TeleDetailDao(getApplicationContext());
        // The single record is written through the list-saving DAO method.
        oDtoa.saveTeleDetailList(phonelist);
    }


}
