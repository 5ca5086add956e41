/*
 * Shows an About screen whose rows open AboutDetailActivity, and whose QR image, when tapped, asks
 * the version server for the current release and offers to download it. Every tap goes through
 * onClick. The detail rows go to showAboutDetail, and the QR image goes to downloadApk after a
 * network check. downloadApk posts to the version endpoint and builds a dialog from the reply. On
 * confirm, it queues the file with the system DownloadManager and stores the returned id in the
 * shared RayChatModel. initContent must run before any download, because it sets the
 * downloadManager and chatModel fields that the dialog's button uses.
 */
package com.talvinor.raychat.main.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.EaseConstant;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.service.MyVersionService;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import weiweiwang.github.search.utils.StringUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Titles passed to the detail screen as its "title" extra. Each row pairs one of these with
     * its own page URL in onClick.
     */
    private static final String ABOUT_JS = "公司官网";
    private static final String ABOUT_XY = "用户协议";//协议
    private static final String ABOUT_ZC = "版权政策";//版权政策
    private static final String ABOUT_WM = "关于我们";
    private ImageView local_back_about;
    private RelativeLayout re_js;
    private RelativeLayout re_wm;
    private RelativeLayout re_xy;
    private RelativeLayout re_zc;
    private ImageView about_zxing;

    /**
     * Set in initContent. The download button's listener relies on both this and chatModel being
     * non-null.
     */
    private DownloadManager downloadManager;
    /**
     * Id of the last queued download. Each confirmed download overwrites it.
     */
    private long downloadId;
    private RayChatModel chatModel;//存入APK downloadId值使用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // initView must run first, so that about_zxing is bound before initContent loads the image
        // into it.
        initView();
        initContent();

    }


    private void initView() {
        local_back_about = (ImageView) findViewById(R.id.local_back_about);
        about_zxing = (ImageView) findViewById(R.id.about_zxing);
        re_js = (RelativeLayout) findViewById(R.id.re_js);
        re_xy = (RelativeLayout) findViewById(R.id.re_xy);
        re_zc = (RelativeLayout) findViewById(R.id.re_zc);
        re_wm = (RelativeLayout) findViewById(R.id.re_wm);
        local_back_about.setOnClickListener(this);
        about_zxing.setOnClickListener(this);
        re_js.setOnClickListener(this);
        re_xy.setOnClickListener(this);
        re_zc.setOnClickListener(this);
        re_wm.setOnClickListener(this);
    }

    private void initContent() {
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);//获取系统下载任务服务
        chatModel = RayChatHelper.getInstance().getModel();
        // Loads the QR image with disk and memory caching both off, so each opening of the screen
        // fetches it again. The placeholder shows until it arrives.
        Glide.with(this)
                .load(EaseConstant.AssetsHost + "apk/RayChat_download_two-dimension_code.png")
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .placeholder(R.drawable.icon_zxing_zwt)
                .into(about_zxing);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_back_about://左上角返回按钮
                finish();
                break;
            case R.id.re_js:
                showAboutDetail("http://www.company.example/", ABOUT_JS);
                break;
            case R.id.re_xy:
                showAboutDetail(RayChatConstant.URL_YHXY, ABOUT_XY);
                break;
            case R.id.re_zc:
                showAboutDetail(RayChatConstant.URL_BQZC, ABOUT_ZC);
                break;
            case R.id.re_wm:
                showAboutDetail("http://www.company.example/lxwm.html", ABOUT_WM);
                break;
            // Tapping the QR image starts the version check only when MyVersionService reports a
            // usable network. Otherwise a toast is shown and no request is sent.
            case R.id.about_zxing:
                //判断网络是否可用
                if (!MyVersionService.isNetworkAvailable(this)) {
                    Toast.makeText(this, "当前网络不可用,请检查网络", Toast.LENGTH_SHORT).show();
                } else {
                    //2、检测版本，更新应用
                    downloadApk();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts AboutDetailActivity with the page URL and the screen title as the "url" and "title"
     * extras. Nothing else is passed.
     */
    private void showAboutDetail(String url, String title) {
        Intent intent = new Intent(AboutActivity.this, AboutDetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }


    /**
     * 检测更新服务器，查询版本信息
     */
    private void downloadApk() {
        // The request carries a single form field, level=1.
        List<Param> params = new ArrayList<>();
        params.add(new Param("level", String.valueOf(1)));

        OkHttpManager.getInstance().post(params, RayChatConstant.URL_CHECK_VERSION, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                // A null reply ends here with nothing shown. Only ret == 1 together with a
                // non-empty level builds the dialog; any other reply shows nothing.
                if (response == null) return;
                int ret = response.getInteger("ret");
                if (ret == 1) {
                    final String level = response.getString("level");
                    if (!StringUtils.isEmpty(level)) {
                        final String url = response.getString("url");//下载链接
                        String remark = response.getString("remark");//评论
                        final String version = response.getString("version");
                        LayoutInflater layoutInflater = LayoutInflater.from(AboutActivity.this);
                        View versionDialog = layoutInflater.inflate(R.layout.versionupdate_dialog, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
                        builder.setView(versionDialog);
                        TextView tvVersionTitle = (TextView) versionDialog.findViewById(R.id.tv_id_versionTitle);
                        TextView tvVersionName = (TextView) versionDialog.findViewById(R.id.tv_id_versionName);
                        TextView tvVersionRemark = (TextView) versionDialog.findViewById(R.id.tv_id_versionRemark);
                        TextView tvVersionRemarkNotice = (TextView) versionDialog.findViewById(R.id.tv_id_version_remark_notice);
                        TextView tvVersionRemarkPrompt = (TextView) versionDialog.findViewById(R.id.tv_id_version_remark_prompt);
                        TextView btnCancel = (TextView) versionDialog.findViewById(R.id.btn_id_cancelUpdate);
                        TextView btnUpdate = (TextView) versionDialog.findViewById(R.id.btn_id_versionUpdate);

                        // The notice line is shown whenever the active network is not Wi-Fi,
                        // including when there is no active network at all.
                        if (isWifi(AboutActivity.this)) {//判断网络状态
                            tvVersionRemarkNotice.setVisibility(View.GONE);
                        } else {
                            tvVersionRemarkNotice.setVisibility(View.VISIBLE);
                        }

                        if (level == null || "".equals(level)) {
                            tvVersionRemarkPrompt.setVisibility(View.GONE);
                        } else {
                            // The prompt appears only when the server's level, parsed as an
                            // integer, equals this app's versionCode. For example, level "12" with
                            // versionCode 12 shows it, while versionCode 11 hides it. If the
                            // version code could not be read, 0 is compared.
                            if (getAPPVersionCode() == Integer.parseInt(level)) {//判断版本是否相同
                                tvVersionRemarkPrompt.setVisibility(View.VISIBLE);
                            } else {
                                tvVersionRemarkPrompt.setVisibility(View.GONE);
                            }
                        }
                        tvVersionTitle.setText("下载锐信应用");
                        tvVersionName.setText("(v" + version + ")");
                        tvVersionRemark.setText(remark);
                        tvVersionRemark.setMovementMethod(ScrollingMovementMethod.getInstance());//支持滚动
                        btnCancel.setText("稍后下载");
                        btnUpdate.setText("立即下载");
                        // The dialog is created and shown before the button listeners are
                        // attached. Both buttons close it through this final reference.
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                        btnUpdate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //下载
                                File downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                // Creates the public Downloads folder if it is absent, before the
                                // request is pointed at it.
                                if (!downloadPath.exists() || !downloadPath.isDirectory()) {
                                    downloadPath.mkdirs();//创建文件夹创建目录以及目录下的文件
                                }
                                Uri uri = Uri.parse(url);
                                DownloadManager.Request download = new DownloadManager.Request(uri);
                                // The download may run over Wi-Fi or mobile data.
                                download.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                                download.setVisibleInDownloadsUi(true);
                                // The file name is the part of the URL after its last slash; for
                                // example, a URL ending in /apk/app.apk gives app.apk. It serves
                                // as title, description and saved file name. A URL with no slash
                                // yields the whole URL, since lastIndexOf returns -1 and the
                                // substring starts at 0.
                                String nFileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                                download.allowScanningByMediaScanner();
                                download.setTitle(nFileName);
                                download.setDescription(nFileName);
                                download.setMimeType("application/vnd.android.package-archive");
                                // The notification stays visible while downloading and after
                                // completion.
                                download.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                download.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, url.substring(url.lastIndexOf("/") + 1, url.length()));//设置文件名称和地址，以及名称
                                // enqueue returns the id without waiting for the transfer. The id
                                // is then handed to the shared chatModel as well as kept in this
                                // activity's field.
                                downloadId = downloadManager.enqueue(download);//开始执行下载任务downloadId为下载的ID
                                chatModel.setDownLoadAPKID(downloadId);
                                Log.e("AboutActivity", "我的下载文件号：" + downloadId);
                                alertDialog.dismiss();
                                Toast.makeText(AboutActivity.this, "开始下载...", Toast.LENGTH_LONG).show();
                            }
                        });

                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });

                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }


    /**
     * 判断当前网络类型是不是wifi网络
     */
    public boolean isWifi(Context context) {
        // Returns true only when there is an active network and its type is Wi-Fi. With no active
        // network it returns false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取当前app的版本号
     */
    private int getAPPVersionCode() {
        // Starts at 0, and 0 is returned if the package lookup throws, so callers get 0 rather
        // than an exception.
        int versionCode = 0;
        PackageManager packageManager;
        try {
            packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }
}
