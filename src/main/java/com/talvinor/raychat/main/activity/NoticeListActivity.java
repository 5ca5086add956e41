/*
 * Shows one notice category as a paged, pull-to-refresh list and opens a notice's detail screen on
 * tap. The category id, title and row color come from the launching intent. Each load posts the
 * current user name, page number and id to RayChatConstant.URL_NOTICE_LIST and merges the returned
 * rows into mList, which NoticeListAdapter displays. Pulling down reloads page 0 and pulling up
 * asks for the next page, with page tracking the last requested number. Leaving through the back
 * arrow returns the category id to the caller with result code NOTICE_RESULT.
 */
package com.talvinor.raychat.main.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.adapter.NoticeListAdapter;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @类名: NoticeListActivity
 * @包名： com.talvinor.raychat.main.activity
 * @描述：通知公告列表界面
 */
public class NoticeListActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Result code handed to setResult together with the category id when the back arrow is tapped.
     */
    private static final int NOTICE_RESULT = 1;

    private LinearLayout error_page_layout; //空布局

    private ImageView back_job_tongzhi; //返回按钮
    private TextView job_text_tongzhi; //标题
    private PullToRefreshListView pull_refresh_list; //下拉刷新
    private ListView actualListView;
    private NoticeListAdapter mAdapter;

    /**
     * Read from the "id" extra, sent as the id parameter on every request and returned to the
     * caller on exit.
     */
    private String noticeId; //通知类型id
    private String noticeTitle;//标题
    /**
     * Color resource id from the "colorId" extra, passed to NoticeListAdapter; incall_textOnHold
     * is used when the extra is absent.
     */
    private int colorId;

    /**
     * Rows given to NoticeListAdapter; getData clears the list for page 0 and appends otherwise,
     * then notifies the adapter.
     */
    private List<JSONObject> mList = new ArrayList<>();


    //分页加载
    private int page = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);

        noticeTitle = getIntent().getStringExtra("title");
        noticeId = getIntent().getStringExtra("id");
        colorId = getIntent().getIntExtra("colorId",R.color.incall_textOnHold);

        initView();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        error_page_layout = findViewById(R.id.error_page_layout);

        back_job_tongzhi = findViewById(R.id.back_job_tongzhi);
        job_text_tongzhi = findViewById(R.id.job_text_tongzhi);
        job_text_tongzhi.setText(noticeTitle);

        back_job_tongzhi.setOnClickListener(this);

        pull_refresh_list = findViewById(R.id.pull_refresh_list);

        // BOTH enables pull-from-start and pull-from-end, and the listener tells them apart
        // through getCurrentMode.
        pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:"
                        + new Date().toLocaleString());
                // A pull down resets page to 0 and a pull up advances it; after two pull-ups page
                // is 2 and the request sends num "2". The counter changes before the request and
                // keeps its value whatever the response.
                if (pull_refresh_list.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    page = 0;
                } else if (pull_refresh_list.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    page++;
                }
                getData(page);
            }
        });
        actualListView = pull_refresh_list.getRefreshableView();

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(NoticeListActivity.this, NoticeDetailActivity.class);

                // The tapped position is lowered by one before reading the adapter, so the row at
                // list position 1 maps to mList index 0; the detail extras come from that row's
                // hrefAdd, title and sID fields.
                intent.putExtra("url", ((JSONObject) mAdapter.getItem(position - 1)).getString("hrefAdd"));
                intent.putExtra("title", ((JSONObject) mAdapter.getItem(position - 1)).getString("title"));
                intent.putExtra("sid", ((JSONObject) mAdapter.getItem(position - 1)).getString("sID"));

                startActivity(intent);
            }
        });

        initContent();
    }

    /**
     * 列表初始化
     */
    private void initContent() {

        // Adapter made once; initContent then loads page 0, since page starts at 0.
        if (mAdapter == null) {
            mAdapter = new NoticeListAdapter(this, mList,colorId);
        }
        actualListView.setAdapter(mAdapter);

        getData(page);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_job_tongzhi){
            Intent intent = new Intent();
            intent.putExtra("noticeId",noticeId);
            setResult(NOTICE_RESULT,intent);
            finish();
        }
    }

    /**
     * 获取列表数据
     *
     * @param page_num 页码
     */
    private void getData(int page_num) {
        //创建一个dialog提示用户加载
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在加载，请稍候");
        // The dialog is shown only while the activity is not finishing; both callbacks dismiss it
        // and end the refresh animation.
        if (!isFinishing()){
            pd.show();
        }
        List<Param> params = new ArrayList<>();
        params.add(new Param("raydaid",RayChatHelper.getInstance().getCurrentUsernName()));
        // The page number is sent as a decimal string, so 0 becomes "0".
        params.add(new Param("num",page_num+""));
        params.add(new Param("id",noticeId));

        OkHttpManager

                .getInstance()
                .post(
                        params,
                        RayChatConstant.URL_NOTICE_LIST,
                        new OkHttpManager.HttpCallBack() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {

                                pull_refresh_list.onRefreshComplete();
                                pd.dismiss();


                                // A null response or one without sortDetails is ignored apart from
                                // the dismissals above, and so is any ret value other than 1 or 0.
                                if ((jsonObject != null) && jsonObject.containsKey("sortDetails")) {
                                    int code = jsonObject.getIntValue("ret");

                                    if (code == 1) {
                                        JSONArray users_temp = jsonObject
                                                .getJSONArray("sortDetails");

                                        if (users_temp != null && users_temp.size() > 0) {
                                            //有数据
                                            error_page_layout.setVisibility(View.GONE);
                                            pull_refresh_list.setVisibility(View.VISIBLE);

                                            String time = jsonObject
                                                    .getString("time");

                                            // The response's time string is stored on the
                                            // application object for every non-empty page.
                                            RayChatApplication.getInstance().setTime(time);

                                            // Page 0 replaces the list and later pages append, so
                                            // a pull-down after paging drops the older rows before
                                            // refilling.
                                            if (page_num == 0) {
                                                mList.clear();

                                                for (int i = 0; i < users_temp.size(); i++) {
                                                    JSONObject json = users_temp.getJSONObject(i);
                                                    mList.add(json);
                                                }
                                            } else {

                                                for (int i = 0; i < users_temp.size(); i++) {
                                                    JSONObject json = users_temp.getJSONObject(i);
                                                    mList.add(json);
                                                }
                                            }

                                            mAdapter.notifyDataSetChanged();

                                        } else if (users_temp == null || users_temp.size() == 0) {



                                            // An empty page keeps the list visible when earlier
                                            // rows exist and shows the empty layout otherwise,
                                            // then toasts that there is nothing more, even on page
                                            // 0.
                                            if (mList.size() > 0) {
                                                //列表有数据 显示列表
                                                error_page_layout.setVisibility(View.GONE);
                                                pull_refresh_list.setVisibility(View.VISIBLE);
                                            } else {
                                                //列表无数据 显示空布局
                                                error_page_layout.setVisibility(View.VISIBLE);
                                                pull_refresh_list.setVisibility(View.GONE);
                                            }

                                            Toast.makeText(NoticeListActivity.this, "已到底部,没有更多信息", Toast.LENGTH_SHORT).show();

                                        }


                                    } else if (code == 0) {

                                        // ret 0 is handled like an empty page, with the same
                                        // visibility choice and the same toast.
                                        if (mList.size() > 0) {
                                            //列表有数据 显示列表
                                            error_page_layout.setVisibility(View.GONE);
                                            pull_refresh_list.setVisibility(View.VISIBLE);
                                        } else {
                                            //列表无数据 显示空布局
                                            error_page_layout.setVisibility(View.VISIBLE);
                                            pull_refresh_list.setVisibility(View.GONE);
                                        }

                                        Toast.makeText(NoticeListActivity.this, "已到底部,没有更多信息", Toast.LENGTH_SHORT).show();

                                    }
                                }

                            }

                            @Override
                            public void onFailure(String errorMsg) {
                                // On failure the list and layouts stay as they were, and page
                                // keeps any increment made by the pull that started this request.
                                pull_refresh_list.onRefreshComplete();
                                pd.dismiss();
                                Toast.makeText(NoticeListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();

                            }
                        });
    }

}
