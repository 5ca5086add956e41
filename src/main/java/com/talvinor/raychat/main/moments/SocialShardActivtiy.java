/*
 * Lets another app share an image or a piece of text into the chat app, and offers two places to
 * send it. onCreate builds the view, then initContent reads the incoming intent's MIME type and
 * extras. It fills shardType ("image" or "text") and shardContent (a file path or the text). The
 * click handlers use only those two fields: the friend and social-circle buttons pass them
 * unchanged as the "type" and "content" extras of the next activity. The back arrow and the exit
 * text both close the screen.
 */
package com.talvinor.raychat.main.moments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.ui.BaseActivity;

import java.io.File;

/**
 * 社交圈-分享
 */
public class SocialShardActivtiy extends BaseActivity implements View.OnClickListener {

    private RayChatModel chatModel;
    private ImageView shard_iv_back;
    private LinearLayout shard_layout_bg;// 透明背景布局
    private LinearLayout shard_layout;// 白色布局
    private TextView shard_friend;// 发送朋友
    private TextView shard_social;// 发表社交圈
    private TextView shard_exit;// 退出
    /**
     * Stays null when the intent has neither an image nor a text MIME type; otherwise it is
     * "image" or "text".
     */
    private String shardType;// 类型
    /**
     * For "image" this holds a local file path; for "text" it holds the shared text or the default
     * link.
     */
    private String shardContent;// 图片路径或文字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socail_shard);

        // Both steps run synchronously in onCreate, so the two fields are set before the user can
        // tap a button.
        initView();

        initContent();
    }

    private void initView() {
        chatModel = RayChatHelper.getInstance().getModel();
        shard_iv_back = (ImageView) findViewById(R.id.shard_iv_back);
        shard_layout_bg = (LinearLayout) findViewById(R.id.shard_layout_bg);
        shard_layout = (LinearLayout) findViewById(R.id.shard_layout);
        // Posted so the width is changed once the panel is attached; the white panel gets 75% of
        // the screen width, e.g. 1080 px gives (int) 810.0 = 810 px.
        shard_layout.post(new Runnable() {
            @Override
            public void run() {
                shard_layout.getLayoutParams().width = (int) (chatModel.getScreenWidth()*0.75);
            }
        });
        shard_friend = (TextView) findViewById(R.id.shard_friend);
        shard_social = (TextView) findViewById(R.id.shard_social);
        shard_exit = (TextView) findViewById(R.id.shard_exit);

        shard_iv_back.setOnClickListener(this);
        shard_friend.setOnClickListener(this);
        shard_social.setOnClickListener(this);
        shard_exit.setOnClickListener(this);
    }

    private void initContent() {
        Intent intent = getIntent();
        if (intent!=null){
            Bundle bundle = intent.getExtras();
            if (bundle!=null){
                // Only these five image MIME types take the image route; any other image subtype
                // falls through to the text check and, failing that, leaves both fields null.
                if ("image/*".equals(intent.getType()) || "image/jpg".equals(intent.getType())
                        || "image/jpeg".equals(intent.getType()) || "image/png".equals(intent.getType())
                        || "image/gif".equals(intent.getType())){
                    // 分享 图片
                    shardType = "image";
                    String srt = ""+bundle.get("android.intent.extra.STREAM");
                    if ( srt.contains(".jpg") || srt.contains(".jpeg")
                            || srt.contains(".png") || srt.contains(".gif")){
                        shardContent = Uri.parse(srt).getPath();
                    } else { // content://media/external/images/media/31
                        String path = "";
                        if((""+bundle.get("android.intent.extra.STREAM")).contains("content://")){
                            Uri mUri = Uri.parse(""+bundle.get("android.intent.extra.STREAM"));
                            if(mUri != null){
                                // Media-store URIs have no extension, so the path is looked up
                                // through the content provider; a null or empty result leaves
                                // shardContent unset.
                                path = getRealPathFromUri(this, mUri);
                                if(path != null && !"".equals(path)){
                                    shardContent = path;
                                }
                            }
                        }
                    }
                    // The path is kept as an image only if the file exists on disk. Otherwise the
                    // share becomes text, taking EXTRA_TEXT when it is non-empty and keeping the
                    // path string when it is not.
                    if (shardContent != null && !"".equals(shardContent)){
                        File uploadPreFile = new File(shardContent);
                        if (uploadPreFile != null && uploadPreFile.exists()){
                        } else {
                            shardType = "text";
                            if (bundle.getString("android.intent.extra.TEXT")!=null && !"".equals(bundle.getString("android.intent.extra.TEXT"))){
                                shardContent = bundle.getString("android.intent.extra.TEXT");
                            }
                        }
                    }
                } else if ("text/plain".equals(intent.getType()) || "text/*".equals(intent.getType())){
                    // 分享 文字
                    shardType = "text";
                    if (bundle.getString("android.intent.extra.TEXT")!=null && !"".equals(bundle.getString("android.intent.extra.TEXT"))){
                        shardContent = bundle.getString("android.intent.extra.TEXT");
                    } else {
                        // Text shares with no usable text fall back to the app's constant link, so
                        // shardContent is never null on this branch.
                        shardContent = RayChatConstant.hrefUrl;
                    }
                }

            }
        }
    }

    /**
     * Asks the content resolver for just the DATA column and returns its value from the first row
     * as a file path. It returns null when the query gives no cursor, no rows or no such column,
     * and the finally block closes the cursor on every exit.
     */
    public String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index < 0) {
                return null;
            }
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the DATA column of the first row the query returns; the finally block closes the
     * cursor before the path is returned.
     */
    public String getFilePathFromContentUri(Context context,Uri selectedVideoUri) {

        Cursor cursor = null;
        String filePath;
        try {
            String[] filePathColumn = {MediaStore.MediaColumns.DATA};

            cursor = context.getContentResolver().query(selectedVideoUri, filePathColumn, null, null, null);

            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filePath = cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shard_iv_back:
                finish();
                break;
            case R.id.shard_friend:
                shardFriends();
                break;
            case R.id.shard_social:
                shardSocial();
                break;
            case R.id.shard_exit:
                finish();
                break;
        }
    }

    /**
     * This screen is not finished after starting the next one, so going back from the publish
     * screen returns here.
     */
    private void shardFriends() {
        Intent intent = new Intent(this,FriendsPublishShardActivity.class);
        intent.putExtra("type",shardType);
        intent.putExtra("content",shardContent);
        startActivity(intent);
    }

    private void shardSocial() {
        Intent intent = new Intent(this,SocialPublishShardActivity.class);
        intent.putExtra("type",shardType);
        intent.putExtra("content",shardContent);
        startActivity(intent);
    }
}
