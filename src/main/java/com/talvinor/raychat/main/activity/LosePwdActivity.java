/*
 * Resets a forgotten password in two network steps. Tapping the code button posts the phone number
 * with type "2" to the SMS endpoint. On success, the code returned in the response is kept in the
 * static smsCode field, the button is disabled and a 60-second countdown starts. Every edit to the
 * four inputs reruns TextChange, which enables submit only when all fields are filled, the typed
 * code equals the stored one and both passwords match. Submitting posts phone, new password and
 * code, and the screen closes when the server answers ret 1.
 */
package com.talvinor.raychat.main.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.talvinor.raychat.R;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.utils.CountDownTimerUtils;

import java.util.ArrayList;
import java.util.List;

import weiweiwang.github.search.utils.StringUtils;

/**
 * description: 找回密码页面
 */
public class LosePwdActivity extends BaseActivity {
    private EditText et_id_userTel;//用户手机号
    private EditText et_id_smsCode;//验证码
    private Button btn_id_getSmsCode;//获取验证码按钮
    private EditText et_id_new_pwd;//新密码
    private EditText et_id_confirm_pwd;//新密码确认
    private Button btn_id_submit;// 提交新密码
    /**
     * Static, so it is shared by every instance of this screen; it is true while the countdown
     * runs and keeps TextChange from re-enabling the code button.
     */
    private static Boolean onTick = false;
    private TextView tv_id_input_err;//弹出提示信息
    /**
     * Replaced by the smsCode value of each successful code response; TextChange compares the
     * typed code with it, and being static it outlives a single instance of the screen.
     */
    private static String smsCode="ABCD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_activity_lose_pwd);
        et_id_userTel = (EditText) findViewById(R.id.et_id_userTel);
        et_id_smsCode = (EditText) findViewById(R.id.et_id_smsCode);
        btn_id_getSmsCode = (Button) findViewById(R.id.btn_id_getSmsCode);
        et_id_new_pwd = (EditText) findViewById(R.id.et_id_new_pwd);
        et_id_confirm_pwd = (EditText) findViewById(R.id.et_id_confirm_pwd);
        btn_id_submit = (Button) findViewById(R.id.btn_id_submit);
        tv_id_input_err = (TextView) findViewById(R.id.tv_id_input_err);

        // All four fields share the same validation, so any edit re-evaluates both buttons and the
        // error text from the current contents of every field.
        et_id_userTel.addTextChangedListener(new TextChange());
        et_id_smsCode.addTextChangedListener(new TextChange());
        et_id_new_pwd.addTextChangedListener(new TextChange());
        et_id_confirm_pwd.addTextChangedListener(new TextChange());
        //获取验证码按钮
        btn_id_getSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the code field fires TextChange, which disables submit until a code is
                // typed again for the new request.
                et_id_smsCode.setText(null);
                getSmsCode(et_id_userTel.getText().toString(),"2");//type=2表示忘记密码
            }
        });
        //提交
        btn_id_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit is only enabled after TextChange has checked the code and the password
                // match, so no further check is made here; the new password is sent as typed,
                // while the match check compared trimmed text.
                forgetPwd(et_id_userTel.getText().toString(),et_id_new_pwd.getText().toString());
            }
        });

    }

    //忘记密码重新设置
    private void forgetPwd(String tel,String newpwd){
        // The dialog ignores outside touches and is closed in both callbacks, so it stays up until
        // the request ends.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在保存");
        pd.show();
        List<Param> params = new ArrayList<>();
        params.add(new Param("tel", tel));
        params.add(new Param("newpwd", newpwd));
        params.add(new Param("smsCode", et_id_smsCode.getText().toString().trim()));
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_FORGET_PWD, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                pd.dismiss();
                // A null body or one without ret only closes the dialog, with no message shown.
                if (jsonObject != null && jsonObject.containsKey("ret")) {

                    int code = jsonObject.getInteger("ret");
                    // ret 1 closes the screen, ret 0 shows the server's cause text, and any other
                    // value shows a generic busy message; for example ret 3 shows the busy toast.
                    if (code == 1) {
                        finish();
                    } else if (code == 0) {
                        String cause = jsonObject.getString("cause");
                        Toast.makeText(LosePwdActivity.this, cause, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LosePwdActivity.this, "服务器繁忙请重试...", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                pd.dismiss();
                Toast.makeText(LosePwdActivity.this, "重置密码失败，请重试...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取验证码
     *
     * @param tel 手机号
     *
     * @param type 操作类型 type=2表示忘记密码
     */

    private void getSmsCode(String tel,String type) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.loading_smsCode));
        pd.show();
        List<Param> params = new ArrayList<>();
        params.add(new Param("tel", tel));
        params.add(new Param("appid", "YOUR_APP_ID"));
        params.add(new Param("type", type));
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_SMS_CODE, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                pd.dismiss();
                if (jsonObject != null && jsonObject.containsKey("ret")) {

                    // ret 1 means the code was sent, 0 that sending failed and 2 that the number
                    // is unknown; any other value shows a busy message.
                    int code = jsonObject.getInteger("ret");
                    if (code == 1) {//发送成功

                        Toast.makeText(LosePwdActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
                        // The code from the response becomes the value that TextChange checks
                        // typed input against; a later request replaces it.
                        smsCode=jsonObject.getString("smsCode");


                        //更新密码界面
                        btn_id_getSmsCode.setEnabled(false);
                        // Makes the code field focusable and moves the cursor there so the
                        // received code can be typed directly.
                        et_id_smsCode.setFocusable(true);
                        et_id_smsCode.setFocusableInTouchMode(true);
                        et_id_smsCode.requestFocus();
                        // Starts the countdown that sets onTick and rewrites the button text each
                        // second until onFinish re-enables the button.
                        timer.start();
                    } else if (code == 0) {//发送失败

                        Toast.makeText(LosePwdActivity.this, "获取验证码失败，请重试", Toast.LENGTH_SHORT).show();
                    } else if(code == 2){//手机号不存在

                        // The server may send its own tip text; otherwise a default unknown-number
                        // message is shown.
                        if (jsonObject.containsKey("tip")) {
                            Toast.makeText(LosePwdActivity.this, jsonObject.getString("tip"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LosePwdActivity.this, "手机号不存在，请重新输入", Toast.LENGTH_SHORT).show();
                        }

                    } else{//异常

                        Toast.makeText(LosePwdActivity.this, "服务器繁忙请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                pd.dismiss();
                Toast.makeText(LosePwdActivity.this, "获取验证码失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void back(View view) {
        // Closes the screen without any request; a running countdown sees isFinishing on its next
        // tick and cancels itself.
        finish();
    }


    // 验证码60s倒计时
    CountDownTimerUtils timer = new CountDownTimerUtils(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // If the screen is finishing, the timer cancels itself and clears onTick, so a later
            // instance does not start with the code button locked by the static flag.
            if (LosePwdActivity.this.isFinishing()) {
                timer.cancel();
                onTick = false;
            } else {
                onTick = true;
                // Shows whole seconds left, rounded down: 59500 ms left displays 59.
                btn_id_getSmsCode.setText(millisUntilFinished / 1000 + "秒后可重新获取");
            }
        }

        @Override
        public void onFinish() {
            // Clearing onTick lets TextChange again base the button state only on whether the
            // phone field is empty.
            onTick = false;
            btn_id_getSmsCode.setEnabled(true);
            btn_id_getSmsCode.setText("获取验证码");
        }
    };


    // EditView输入监听
    class TextChange implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            // Every field is read fresh and trimmed on each edit, whichever one changed, so spaces
            // alone count as empty. The code button is then enabled only when no countdown runs
            // and the phone is non-empty.
            String userTel = et_id_userTel.getText().toString().trim();
            String smsCodeStr = et_id_smsCode.getText().toString().trim();
            String newPwd = et_id_new_pwd.getText().toString().trim();
            String confirmPwd = et_id_confirm_pwd.getText().toString().trim();

            //无计时任务且手机号不为空
            btn_id_getSmsCode.setEnabled(onTick || StringUtils.isEmpty(userTel) ? false : true);
            // Submit needs all four fields non-empty. The code check comes before the password
            // check, so a wrong code hides any password mismatch message.
            if (!StringUtils.isEmpty(userTel) && !StringUtils.isEmpty(smsCodeStr) &&
                    !StringUtils.isEmpty(newPwd) && !StringUtils.isEmpty(confirmPwd)) {
                if(!smsCodeStr.equals(smsCode)){
                    btn_id_submit.setEnabled(false);
                    tv_id_input_err.setVisibility(View.VISIBLE);
                    tv_id_input_err.setText("*验证码输入不正确");
                }else {
                    // Submit is disabled first and turned back on only when both passwords are
                    // equal: "abc" and "abc" enable it, while "abc" and "abd" show the mismatch
                    // text.
                    btn_id_submit.setEnabled(false);
                    tv_id_input_err.setVisibility(View.GONE);
                    if (!newPwd.equals(confirmPwd)) {
                        tv_id_input_err.setVisibility(View.VISIBLE);
                        tv_id_input_err.setText("*两次输入的密码不一致");
                        btn_id_submit.setEnabled(false);
                    } else {
                        tv_id_input_err.setVisibility(View.GONE);
                        btn_id_submit.setEnabled(true);
                    }
                }
            } else {
                // With any field empty, submit is off and no error shows, so a half-filled form
                // gives no message.
                btn_id_submit.setEnabled(false);
                tv_id_input_err.setVisibility(View.GONE);
            }
        }

    }
}
