/*
 * Lets the signed-in user change their password either by typing the old one or, after switching
 * modes, with a phone number and a text-message code. The mode lives only in the visibility of the
 * old-password row: visible means old-password mode, gone means code mode, and both the save click
 * and updateInServer read it. Five text watchers recompute on every edit whether the save and
 * get-code buttons are enabled. The 60-second timer and the static onTick flag keep the get-code
 * button locked while a code is fresh, and a successful code request stores the server's code in
 * smsCode for the save check.
 */
package com.talvinor.raychat.main.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.utils.CountDownTimerUtils;

import java.util.ArrayList;
import java.util.List;

import weiweiwang.github.search.utils.StringUtils;

public class SecurityActivity extends BaseActivity {
    public static final int change_pwd = 0;

    private EditText et_id_newPwd;
    private EditText et_id_confirmPwd;
    private EditText et_id_oldPwd;
    private TextView tv_confirm_err, tv_id_saveTV, tv_smsCode, tv_pwd;
    private ImageView back;

    private RelativeLayout rl_phone;
    private RelativeLayout rl_smsCode;
    private LinearLayout ll_old_pwd;

    private EditText et_userTel;
    private EditText et_smsCode;
    private Button btn_getSmsCode;
    /**
     * Set only when a code request succeeds; static, so it is shared by every instance of this
     * screen and survives after the screen closes.
     */
    private static String smsCode = "";

    /**
     * True while the countdown runs; MyTextWatcher reads it so that typing cannot re-enable the
     * get-code button mid-countdown. Static like smsCode.
     */
    private static Boolean onTick = false;

    /**
     * Runs for 60000 ms with a tick every 1000 ms; onFinish restores the button label and enables
     * the button again.
     */
    CountDownTimerUtils timer = new CountDownTimerUtils(60000, 1000) {
        @Override
        public void onTick(long l) {      //计时过程显示
            // When the screen is closing, the countdown is cancelled and the flag cleared, so a
            // later instance does not inherit a true value that nothing would reset.
            if (isFinishing()) {
                timer.cancel();
                onTick = false;
            } else {
                onTick = true;
                // l is the remaining milliseconds, and integer division gives whole seconds; for
                // example, 45999 shows 45.
                btn_getSmsCode.setText(l / 1000 + "秒后可重新获取");
            }

        }

        @Override
        public void onFinish() {   //计时完毕时触发
            onTick = false;
            btn_getSmsCode.setEnabled(true);
            btn_getSmsCode.setText("获取验证码");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_activity_modify_password);
        et_id_newPwd = (EditText) findViewById(R.id.new_pwd);
        et_id_confirmPwd = (EditText) findViewById(R.id.confirm_pwd);
        et_id_oldPwd = (EditText) findViewById(R.id.old_pwd);
        tv_confirm_err = (TextView) findViewById(R.id.tv_confirm_err);
        tv_id_saveTV = (TextView) findViewById(R.id.tv_save);
        tv_smsCode = (TextView) findViewById(R.id.tv_smsCode);
        tv_pwd = (TextView) findViewById(R.id.tv_pwd);

        back = (ImageView) findViewById(R.id.local_back_modifypassword);

        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        rl_smsCode = (RelativeLayout) findViewById(R.id.rl_smsCode);
        ll_old_pwd = (LinearLayout) findViewById(R.id.ll_old_pwd);

        et_userTel = (EditText) findViewById(R.id.et_userTel);
        et_smsCode = (EditText) findViewById(R.id.et_smsCode);
        btn_getSmsCode = (Button) findViewById(R.id.btn_getSmsCode);

        // These give the phone and code fields text while their rows are hidden, because
        // MyTextWatcher enables save only when all five fields are non-empty, hidden ones
        // included.
        et_userTel.setText("1111");
        et_smsCode.setText("1111");

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Checks run in order: password match first, then, in code mode only, the entered code.
        // Either failure shows a toast and sends nothing.
        tv_id_saveTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String oldPwd = et_id_oldPwd.getText().toString().trim();
                String newPwd = et_id_newPwd.getText().toString().trim();
                String confirmPwd = et_id_confirmPwd.getText().toString().trim();

                if (!newPwd.equals(confirmPwd)) {
                    Toast.makeText(getApplicationContext(), "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A hidden old-password row means code mode, and only then must the entered code
                // equal the one stored by the last successful request.
                if (ll_old_pwd.getVisibility() != View.VISIBLE
                        && !et_smsCode.getText().toString().trim().equals(smsCode)) {
                    Toast.makeText(getApplicationContext(), "验证码错误！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // oldPwd is sent in both modes; in code mode it is whatever text the hidden field
                // holds.
                updateInServer(oldPwd, newPwd);

            }
        });

        //重置密码
        tv_smsCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Switches to code mode. The now-hidden old-password field gets text so it cannot
                // block save, and the fields the user must fill are cleared.
                et_id_oldPwd.setText("1111");
                et_id_newPwd.setText(null);
                et_id_confirmPwd.setText(null);

                // Each setText here fires MyTextWatcher, so the buttons are re-evaluated; save
                // ends up disabled because the new-password fields are empty.
                et_userTel.setText(null);
                et_smsCode.setText(null);

                //切换到手机验证码方式
                tv_smsCode.setVisibility(View.GONE);
                tv_pwd.setVisibility(View.VISIBLE);
                rl_phone.setVisibility(View.VISIBLE);
                rl_smsCode.setVisibility(View.VISIBLE);

                ll_old_pwd.setVisibility(View.GONE);

            }
        });

        tv_pwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reverse switch: the phone and code fields, hidden in this mode, get text so they
                // cannot block save, and the visible password fields are cleared.
                et_userTel.setText("1111");
                et_smsCode.setText("1111");

                et_id_oldPwd.setText(null);
                et_id_newPwd.setText(null);
                et_id_confirmPwd.setText(null);

                //切换到旧密码方式
                tv_smsCode.setVisibility(View.VISIBLE);
                tv_pwd.setVisibility(View.GONE);
                rl_phone.setVisibility(View.GONE);
                rl_smsCode.setVisibility(View.GONE);

                ll_old_pwd.setVisibility(View.VISIBLE);

            }
        });

        btn_getSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is enabled only when the trimmed phone is non-empty, but the text is
                // sent as typed, surrounding spaces included.
                getSmsCode(et_userTel.getText().toString(), "2");

            }
        });


        et_userTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the phone number empties the entered code, so a code typed for one
                // number is not carried over to another.
                et_smsCode.setText(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // All five fields share the same logic, so an edit to any of them re-evaluates both
        // buttons. et_userTel therefore has two watchers, and the one registered first clears the
        // code field.
        et_id_oldPwd.addTextChangedListener(new MyTextWatcher());
        et_id_newPwd.addTextChangedListener(new MyTextWatcher());
        et_id_confirmPwd.addTextChangedListener(new MyTextWatcher());

        et_userTel.addTextChangedListener(new MyTextWatcher());
        et_smsCode.addTextChangedListener(new MyTextWatcher());

    }

    /**
     * Ignores which field fired and recomputes both button states from the current text of all
     * five fields.
     */
    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            String userTel = et_userTel.getText().toString().trim();
            String smsCode = et_smsCode.getText().toString().trim();

            String oldPwd = et_id_oldPwd.getText().toString().trim();
            String newPwd = et_id_newPwd.getText().toString().trim();
            String confirmPwd = et_id_confirmPwd.getText().toString().trim();

            //验证码按钮是否启用
            btn_getSmsCode.setEnabled(!onTick && StringUtils.isNotEmpty(userTel));

            // All five must be non-empty, including the pair hidden in the current mode, which is
            // why mode switches fill the hidden fields. While any field is empty the mismatch
            // label stays hidden.
            if (StringUtils.isEmpty(oldPwd) || StringUtils.isEmpty(userTel)
                    || StringUtils.isEmpty(smsCode)
                    || StringUtils.isEmpty(newPwd)
                    || StringUtils.isEmpty(confirmPwd)) {
                tv_id_saveTV.setEnabled(false);
                tv_confirm_err.setVisibility(View.INVISIBLE);
            } else {
                // Example: new "abc" and confirm "ab" leave save disabled and show the mismatch
                // label; equal values enable save and hide the label.
                if (!newPwd.equals(confirmPwd)) {
                    tv_id_saveTV.setEnabled(false);
                    tv_confirm_err.setVisibility(View.VISIBLE);
                } else {
                    tv_id_saveTV.setEnabled(true);
                    tv_confirm_err.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Shows a dialog that an outside touch cannot dismiss, posts phone, app id and type, then
     * branches on the integer ret in the reply. The dialog is dismissed on every outcome.
     */
    private void getSmsCode(String tel, String type) {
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
                // A null reply, or one without ret, only closes the dialog and shows no message.
                if (jsonObject != null) {
                    if (jsonObject.containsKey("ret")) {
                        int code = jsonObject.getInteger("ret");
                        // On success the server's code is kept for the save check, the button is
                        // locked, focus moves to the code field and the countdown starts. Code 0
                        // shares the retry message with network failure, code 2 prefers the
                        // server's tip, and any other value shows a busy message.
                        if (code == 1) {
                            Toast.makeText(SecurityActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
                            smsCode = jsonObject.getString("smsCode");
                            btn_getSmsCode.setEnabled(false);

                            et_smsCode.setFocusable(true);
                            et_smsCode.setFocusableInTouchMode(true);
                            et_smsCode.requestFocus();

                            timer.start();
                        } else if (code == 0) {
                            Toast.makeText(SecurityActivity.this, "获取验证码失败，请重试", Toast.LENGTH_SHORT).show();
                        } else if (code == 2) {
                            if (jsonObject.containsKey("tip")) {
                                Toast.makeText(SecurityActivity.this, jsonObject.getString("tip"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SecurityActivity.this, "手机号不存在，请重新输入", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(SecurityActivity.this, "服务器繁忙请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }

            @Override
            public void onFailure(String errorMsg) {
                pd.dismiss();
                Toast.makeText(SecurityActivity.this, "获取验证码失败，请重试", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Posts the old and new passwords plus the account id. The id comes from the cached user JSON
     * or, when none is cached, from the current chat user name. The mode, read again from the row
     * visibility, picks the endpoint and decides whether phone and code are added.
     */
    private void updateInServer(String oldPwd, String newPwd) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提交...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        final JSONObject userJson = RayChatApplication.getInstance().getUserJson();

        List<Param> params = new ArrayList<Param>();

        params.add(new Param("oldpwd", oldPwd));
        params.add(new Param("newpwd", newPwd));
        if (userJson != null)
            params.add(new Param("raydaid", userJson.getString("raydaid")));
        else {
            params.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
        }
        // The text-code mode resets by phone and code, as the lost-password screen does
        boolean bySmsCode = ll_old_pwd.getVisibility() != View.VISIBLE;
        if (bySmsCode) {
            params.add(new Param("tel", et_userTel.getText().toString().trim()));
            params.add(new Param("smsCode", et_smsCode.getText().toString().trim()));
        }

        OkHttpManager.getInstance().post(params, bySmsCode ? RayChatConstant.URL_FORGET_PWD : RayChatConstant.URL_MODIFY_PWD, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                progressDialog.dismiss();
                if (jsonObject != null) {
                    // getIntValue gives 0 when ret is absent, so such a reply counts as a failure.
                    if (jsonObject.getIntValue("ret") == 1) {
                        //更新本地用户信息
                        if (userJson != null) {
                            // The password is cached only when a user JSON exists, but the result
                            // below is set in either case.
                            userJson.put("pwd", newPwd);
                            RayChatApplication.getInstance().setUserJson(userJson);
                        }
                        // The caller receives the new password in the value extra, with RESULT_OK,
                        // before the screen closes.
                        setResult(RESULT_OK, new Intent().putExtra("value", newPwd));
                        Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // On any other ret, the server's tip is preferred over the generic failure
                        // message.
                        if (jsonObject.containsKey("tip")) {
                            Toast.makeText(getApplicationContext(), jsonObject.getString("tip"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "密码修改失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "密码修改失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
