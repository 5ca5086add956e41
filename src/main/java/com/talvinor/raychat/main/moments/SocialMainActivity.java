/*
 * Shows the signed-in user's moments feed in a pull-to-refresh list and lets them start a new post
 * or comment on one. Posts are fetched page by page from the moments endpoint through
 * OkHttpManager into jsonObjects, the one list the SocialListAdapter renders. Page 0 rebuilds that
 * list and caches it with SocialDao, later pages are appended, and a failed request falls back to
 * the cache. A camera shot or gallery pick ends in SocialPublishActivity with the chosen paths.
 * The comment bar is opened by showCommentEditText, which binds its send button to one post, and
 * closed by hideCommentEditText, which list touches, the camera button and onPause call.
 */
package com.talvinor.raychat.main.moments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.db.SocialDao;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.adapter.SocialListAdapter;
import com.talvinor.raychat.main.fragment.MainActivity;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.morepictures.ImgFileListActivity;
import com.talvinor.raychat.morepictures.Util;
import com.talvinor.raychat.utils.ComparatorUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SocialMainActivity extends SocialBaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell a camera shot from a gallery pick.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private RelativeLayout ll_msg;
    /**
     * Read by the back button and the back key; neither path in this class assigns it.
     */
    private String isfristcode;
    private List<JSONObject> articles = new ArrayList<>();
    /**
     * Backing list of the adapter: it begins with a placeholder object that holds only a time,
     * followed by fetched or cached posts. It is changed in place and the adapter is then
     * notified, except in the cache fallback, which builds a new adapter.
     */
    private List<JSONObject> jsonObjects = new ArrayList<>();
    private ImageView backage;
    private PullToRefreshListView pull_refresh_list;
    private LinearLayout re_edittext;
    private EditText et_comment;
    private ImageView iv_avatar;
    private ImageView my_aver_img;
    private ImageView msg_avatar;
    private TextView msg_text;
    private TextView tv_nick;
    private TextView btn_send;
    private String userID;

    /**
     * Index of the last page requested: pull-down sets it to 0, pull-up increments it, and a
     * failed request undoes the increment.
     */
    private int page = 0;
    private JSONObject jsonObject;
    private SocialListAdapter mAdapter;
    private ListView actualListView;
    private Boolean isfrist = false;
    /**
     * File name of the pending camera shot. It is kept in the saved state so the result can still
     * find the file if the activity is recreated while the camera is open.
     */
    private String imageName;
    List<Object> lopLevelist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Restored before the early finish below, so a recreated activity still knows the camera
        // file.
        if (arg0 != null) {
            imageName = arg0.getString("imageName");
        }
        setContentView(R.layout.fx_activity_social_main);
        userID = RayChatHelper.getInstance().getCurrentUsernName();
        jsonObject = RayChatApplication.getInstance().getUserJson();
        // Without the user profile there is no nickname or avatar for the adapter, so the screen
        // closes before any view is set up.
        if (jsonObject == null) {
            finish();
            return;
        }
        initView();
        initContent();
    }
    private List<String> sIDs = new ArrayList<String>();
    private void initView() {
        ll_msg = (RelativeLayout) findViewById(R.id.ll_msg);
        re_edittext = (LinearLayout) findViewById(R.id.re_edittext);
        et_comment = (EditText) findViewById(R.id.et_comment);
        my_aver_img = (ImageView) findViewById(R.id.my_aver_img);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        msg_avatar = (ImageView) findViewById(R.id.msg_avatar);
        msg_text = (TextView) findViewById(R.id.msg_text);
        btn_send = (TextView) findViewById(R.id.btn_send);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        // Focus drives the keyboard: showCommentEditText requests focus to open it, and
        // hideCommentEditText clears focus to close it.
        et_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //获得焦点
                if (hasFocus) {
                    showKeyBoard(et_comment);
                } else {
                    hideKeyBoard(et_comment);
                }
            }
        });
        pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down from the top and pull-up from the bottom; the handler below tells
        // them apart by the current mode.
        pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:"
                        + new Date().toLocaleString());
                // Pull-down resets to page 0, which rebuilds the list. Pull-up moves to the next
                // page. The counter is advanced before the request; it is rolled back if the
                // request fails, but not if the page comes back empty.
                if (pull_refresh_list.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    page = 0;
                } else if (pull_refresh_list.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    page++;
                }
                getData(page);
            }
        });
        backage = (ImageView) findViewById(R.id.iv_back);
        backage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Finishes on its own only when MainActivity.instanse and isfristcode are both
                // non-null; otherwise it starts MainActivity before finishing.
                if (MainActivity.instanse != null && isfristcode != null) {
                    finish();
                } else {
                    Intent intent = new Intent(SocialMainActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });


        actualListView = pull_refresh_list.getRefreshableView();
        // The adapter is built once around jsonObjects with the user's nickname and full avatar
        // URL. The placeholder goes in first, so the list is non-empty before any fetch returns.
        if (mAdapter == null) {
            JSONObject jsonZero = new JSONObject();
            jsonZero.put("time", "2100-00-00 12:00:00");
            jsonObjects.add(jsonZero);
            mAdapter = new SocialListAdapter(SocialMainActivity.this, jsonObjects, userID, jsonObject.getString("nickName"), RayChatConstant.URL_AVATAR + jsonObject.getString("avatar"));
        }
        actualListView.setAdapter(mAdapter);
        // Any touch on the list closes the comment bar. Returning false leaves the event to the
        // list, so scrolling and clicks still work.
        actualListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isfrist = true;
                hideCommentEditText();
                return false;
            }
        });
        ImageView iv_camera = (ImageView) findViewById(R.id.iv_camera);
        iv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCommentEditText();
                showPhotoDialog();
            }
        });
    }

    private void initContent() {
        // The header shows the user's avatar, cached on disk by Glide, with a default image until
        // it loads.
        Glide.with(this).load(RayChatConstant.URL_AVATAR + jsonObject.getString("avatar")).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.fx_default_useravatar).into(iv_avatar);

        tv_nick.setText(jsonObject.getString("nickName"));
    }

    /**
     * 打开键盘
     *
     * @param mEditText 输入框
     */
    private void showKeyBoard(EditText mEditText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, 0);
    }

    private void hideKeyBoard(EditText mEditText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    private boolean isOpenKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // InputMethodManager.isActive() reports whether some view is active for the input method.
        boolean isOpen = imm.isActive();// isOpen若返回true则表示输入法打开
        return isOpen;
    }

    //显示拍照对话框
    private void showPhotoDialog() {
        // The dialog is shown before its window gets the custom layout, so that layout replaces
        // what the dialog installs on show. Both rows cancel the dialog after launching their
        // activity.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口里的布局
        window.setContentView(R.layout.fx_dialog_social_main);
        // 拍照
        TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
        tv_paizhao.setText("拍照");
        tv_paizhao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                // A time-stamped name, for example 0305140709123.jpg from 5 March 14:07:09.123, is
                // stored in the field so onActivityResult can rebuild the same path.
                imageName = getNowTime() + ".jpg";
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera write the image to this file, so the result is
                // read from the file, not from the returned intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                        Util.rayChatImagePath(), imageName)));
                startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
                dlg.cancel();
            }
        });
        // 相册
        TextView tv_xiangce = (TextView) window.findViewById(R.id.tv_content2);
        tv_xiangce.setText("相册");
        tv_xiangce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SocialMainActivity.this, ImgFileListActivity.class);
                Bundle bundle = new Bundle();
                // Lets the picker select at most nine images; the chosen paths come back in the
                // files extra.
                bundle.putInt("canChoseNum", 9);
                intent.putExtras(bundle);
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                dlg.cancel();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageName", imageName);
    }

    private String getNowTime() {
        Date date = new Date(System.currentTimeMillis());
        // Month, day, hour, minute, second and milliseconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
        return dateFormat.format(date);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result clears isfrist. Only RESULT_OK goes on, so a cancelled camera or picker does
        // nothing.
        isfrist = false;
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> pathlist = new ArrayList<String>();
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO:
                    // Rebuilt from the imageName that was set when the camera was launched.
                    pathlist.add(Util.rayChatImagePath() + imageName);
                    break;
                case PHOTO_REQUEST_GALLERY:
                    // A gallery result without data leaves pathlist empty, so nothing is
                    // published.
                    if (data != null) {
                        pathlist = data.getStringArrayListExtra("files");
                    }
                    break;

                default:
                    break;
            }

            // A non-empty path list opens SocialPublishActivity to compose the post with those
            // images.
            if (pathlist.size() > 0) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("imagePathList", pathlist);
                intent.setClass(this, SocialPublishActivity.class);
                startActivity(intent);
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void hideCommentEditText() {
        // Does nothing when the bar is already hidden. Otherwise it drops unsent text, and
        // clearing focus lets the focus listener hide the keyboard.
        if (re_edittext != null && re_edittext.getVisibility() == View.VISIBLE) {
            et_comment.setText("");
            re_edittext.setVisibility(View.GONE);
            et_comment.clearFocus();
        }
    }

    /**
     * 显示评论的展示框
     *
     * @param position   当前滑动的位置
     */

    public void showCommentEditText(final int position, final String sID, final TextView tv_comment, final JSONArray jsons, final View view, final int goodSize) {
        // Opening the bar rebinds send to this call's post, so the most recent opening decides
        // which post gets the comment.
        if (re_edittext == null || re_edittext.getVisibility() != View.VISIBLE) {
            re_edittext = (LinearLayout) findViewById(R.id.re_edittext);
            re_edittext.setVisibility(View.VISIBLE);
            et_comment.setFocusable(true);
            et_comment.setFocusableInTouchMode(true);
            et_comment.requestFocus();
            //发布评论
            btn_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String comment = et_comment.getText().toString().trim();
                    // Blank or whitespace-only input only shows a toast and leaves the bar open.
                    if (TextUtils.isEmpty(comment)) {
                        Toast.makeText(SocialMainActivity.this, "请输入评论", Toast.LENGTH_SHORT).show();
                    } else {
                        // The adapter submits the comment and updates the given post's views; the
                        // bar then closes and discards the typed text.
                        mAdapter.submitComment(sID, comment,tv_comment,jsons,view,goodSize);
                        hideCommentEditText();
                    }
                }
            });
        } else {
            // With the bar already open, only the keyboard is shown again, and the send button
            // keeps the post it was bound to earlier.
            if (re_edittext != null && re_edittext.getVisibility() == View.VISIBLE) {
                showKeyBoard(et_comment);
            }
        }
    }

    /**
     * Requests one page of moments for the current user. "num" is the page index and "scope" is
     * all; "friendid" is the friend SocialFriendActivity shows, none here.
     */
    private void getData(final int page_num) {
        List<Param> params = new ArrayList();
        params.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
        params.add(new Param("num", "" + page_num));
        params.add(new Param("scope", "all"));
        params.add(new Param("friendid", getIntent().getStringExtra("friendID")));
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_QUERY_MOMENTS, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The spinner stops on every response, including a null one or one without ret.
                pull_refresh_list.onRefreshComplete();
                if(null!=jsonObject && jsonObject.containsKey("ret")){
                    Log.e("SocialMainActivity", jsonObject.toJSONString());
                    int code = jsonObject.getIntValue("ret");
                    // ret 1 with data updates the list, and ret 1 with an empty array means there
                    // are no more pages. ret 0 shows an error toast, and other values are ignored.
                    if (code == 1) {
                        JSONArray users_temp = jsonObject.getJSONArray("data");
                        if (users_temp != null && users_temp.size() > 0) {
                            // The server time from the response is stored in the application.
                            String time = jsonObject.getString("time");
                            RayChatApplication.getInstance().setTime(time);
                            // Page 0 replaces everything: the placeholder first, then the posts.
                            // That set is written to SocialDao as the offline cache.
                            if (page_num == 0) {
                                jsonObjects.clear();
                                JSONObject jsonZero = new JSONObject();
                                jsonZero.put("time", "2100-00-00 12:00:00");
                                jsonObjects.add(jsonZero);
                                for (int i = 0; i < users_temp.size(); i++) {
                                    JSONObject json = users_temp.getJSONObject(i);
                                    jsonObjects.add(json);
                                }
                                SocialDao dao = new SocialDao(SocialMainActivity.this);
                                dao.saveSocialInfos(jsonObjects);
                            } else {
                                for (int i = 0; i < users_temp.size(); i++) {
                                    JSONObject json = users_temp.getJSONObject(i);
                                    // Later pages skip posts already present, compared by
                                    // JSONObject equality, so overlapping pages don't duplicate
                                    // rows.
                                    if (!jsonObjects.contains(json)) {
                                        jsonObjects.add(json);
                                    }
                                }
                            }
                            // After every merge, ComparatorUtil decides where the new posts and
                            // the placeholder sit, not the order they arrived in.
                            Collections.sort(jsonObjects, new ComparatorUtil());

                            mAdapter.notifyDataSetChanged();
                        }else{
                            Toast.makeText(SocialMainActivity.this, "已到底部,没有更多信息", Toast.LENGTH_SHORT).show();
                        }
                    } else if (code == 0) {
                        Toast.makeText(SocialMainActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                pull_refresh_list.onRefreshComplete();
                // Undoes the pull-up increment only while page still holds the failed index. If
                // page 3 fails, page goes back to 2; if a pull-down reset page to 0 in the
                // meantime, it stays 0.
                if (page_num > 0 && page == page_num) {
                    page--;
                }
                // The list contents are replaced from the cache when it holds any posts, and a new
                // adapter is built around the same list.
                List<JSONObject> cached = getFromDB();
                // A null or empty cache leaves the current list as it is.
                if (cached != null && cached.size() > 0) {
                    jsonObjects.clear();
                    jsonObjects.addAll(cached);
                    Collections.sort(jsonObjects, new ComparatorUtil());
                    mAdapter = new SocialListAdapter(SocialMainActivity.this, jsonObjects, userID, jsonObject.getString("nickName"), RayChatConstant.URL_AVATAR + jsonObject.getString("avatar"));
                    actualListView.setAdapter(mAdapter);
                }
            }


        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the current page on every resume: the first one after onCreate (page 0) and
        // returns from the camera, picker or publish screen. When page is above 0, only that page
        // is fetched and merged.
        getData(page);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen closes the comment bar and discards its text.
        if (re_edittext.getVisibility() == View.VISIBLE) {
            hideCommentEditText();
        }
    }

    private List<JSONObject> getFromDB() {
        // Each call opens a new SocialDao and returns what it has stored for the feed.
        SocialDao dao = new SocialDao(this);
        return dao.querySocialInfos();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back follows the same rule as the iv_back button. Only the back key is consumed; other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (MainActivity.instanse != null && isfristcode != null) {
                finish();
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // No view id is handled; every click returns.
        switch (v.getId()) {
            default:
                return;
        }
    }

    /**
     * Restarts from page 0, which rebuilds the list and rewrites the cache.
     */
    public void refreshSocialMain() {
        this.page = 0;
        getData(this.page);
    }
}
