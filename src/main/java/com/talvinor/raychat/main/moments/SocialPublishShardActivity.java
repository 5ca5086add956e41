/*
 * Posts content shared from another app to moments. An image path is previewed, downscaled,
 * rotated when needed and uploaded; text is shown as a link whose title and icon are first fetched
 * from the server. onCreate picks the mode from the "type" extra and closes on anything else.
 * getTitleAndImage fills the title and favicon fields that publish later reads, and publish sends
 * through OkHttpManager, whose callbacks arrive on the main thread.
 */
package com.talvinor.raychat.main.moments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.morepictures.Util;
import com.talvinor.raychat.ui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 把其他应用分享来的图片(type image,content为路径)或文字/链接(type text)发表到社交圈
 */
public class SocialPublishShardActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Either "image" or "text"; any other value closes the screen in onCreate.
	 */
	private String shardType;
	private String shardContent;
	/**
	 * Both stay empty until the server reply arrives; publish then falls back to the shared text
	 * for the title.
	 */
	private String title = "";
	private String favicon = "";
	private EditText shard_social_content;
	private LinearLayout shard_social_href;
	private ImageView shard_social_favicon;
	private TextView shard_social_title;
	private ImageView shard_social_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_publish_shard);
		shardType = getIntent().getStringExtra("type");
		shardContent = getIntent().getStringExtra("content");
		shard_social_content = (EditText) findViewById(R.id.shard_social_content);
		shard_social_href = (LinearLayout) findViewById(R.id.shard_social_href);
		shard_social_favicon = (ImageView) findViewById(R.id.shard_social_favicon);
		shard_social_title = (TextView) findViewById(R.id.shard_social_title);
		shard_social_image = (ImageView) findViewById(R.id.shard_social_image);
		findViewById(R.id.shard_social_back).setOnClickListener(this);
		findViewById(R.id.shard_social_send).setOnClickListener(this);
		// Null content counts as unsupported even when the type matches.
		if ("image".equals(shardType) && shardContent != null) {
			shard_social_image.setVisibility(View.VISIBLE);
			Glide.with(this).load(new File(shardContent)).into(shard_social_image);
		} else if ("text".equals(shardType) && shardContent != null) {
			shard_social_href.setVisibility(View.VISIBLE);
			shard_social_title.setText(shardContent);
			// The raw text stays as the title until the fetch answers.
			getTitleAndImage();
		} else {
			Toast.makeText(this, "暂不支持该格式文件", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/** 链接的标题和图标 */
	private void getTitleAndImage() {
		List<Param> params = new ArrayList<Param>();
		params.add(new Param("content", shardContent));
		OkHttpManager.getInstance().post(params, RayChatConstant.URL_PUBLISH_IMG_TITLE, new OkHttpManager.HttpCallBack() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				// A screen left before the reply is gone, and Glide refuses a destroyed activity
				if (jsonObject != null && jsonObject.getString("title") != null && !isDestroyed()) {
					title = jsonObject.getString("title");
					// A missing favicon becomes an empty string, so the field never holds null.
					favicon = jsonObject.getString("favicon") == null ? "" : jsonObject.getString("favicon");
					shard_social_title.setText(title);
					Glide.with(SocialPublishShardActivity.this).load(favicon).placeholder(R.drawable.app_logo).into(shard_social_favicon);
				}
			}

			@Override
			public void onFailure(String errorMsg) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.shard_social_back:
				finish();
				break;
			case R.id.shard_social_send:
				publish();
				break;
			default:
				break;
		}
	}

	private void publish() {
		List<Param> params = new ArrayList<Param>();
		// Apart from the text and the media, every share sends the same fixed fields, either empty
		// or constant.
		params.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
		params.add(new Param("mContent", shard_social_content.getText().toString()));
		params.add(new Param("location", ""));
		params.add(new Param("publishNum", "1"));
		params.add(new Param("deptids", ""));
		params.add(new Param("jobids", ""));
		params.add(new Param("groupids", ""));
		params.add(new Param("logic", "or"));
		List<String> paths = new ArrayList<String>();
		if ("image".equals(shardType)) {
			// Compression writes a new file, so the upload never sends the shared original.
			String path = compress(shardContent);
			if (path == null) {
				Toast.makeText(this, "添加图片失败,请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			paths.add(path);
			// The image list is the file name with "split" appended; content_type is P for an
			// image and T for text.
			params.add(new Param("imageStr", new File(path).getName() + "split"));
			params.add(new Param("content_type", "P"));
		} else {
			params.add(new Param("imageStr", ""));
			params.add(new Param("href", shardContent));
			params.add(new Param("title", title.length() > 0 ? title : shardContent));
			params.add(new Param("favicon", favicon));
			params.add(new Param("content_type", "T"));
		}
		OkHttpManager.getInstance().postMoments(params, paths, RayChatConstant.URL_PUBLISH_SOCIAL, new OkHttpManager.HttpCallBack() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				// Only ret equal to 1 counts as success and closes the screen. A missing reply or
				// any other ret leaves the screen open for another try.
				if (jsonObject != null && jsonObject.getIntValue("ret") == 1) {
					Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "发布失败,暂不支持输入法表情", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				// Timeouts, network errors and unparsable replies all end up here.
				Toast.makeText(getApplicationContext(), "发布超时,稍后请重新发送", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 按发表社交圈的方式压缩并转正图片,存到图片文件夹,返回新路径 */
	private String compress(String imagePath) {
		try {
			// Any failure, such as an unreadable file, drops into the catch and returns null.
			Bitmap bm = PictureUtil.getSmallBitmap(imagePath);
			int degree = SocialPublishActivity.readPictureDegree(imagePath);
			if (degree != 0) {
				// Rotation is skipped when readPictureDegree reports 0.
				bm = SocialPublishActivity.rotateBitmap(bm, degree);
			}
			// The name is a random UUID with its hyphens removed (32 hex digits) plus .jpg, so
			// repeated shares get distinct files.
			File file = new File(Util.rayChatImagePath(), UUID.randomUUID().toString().replace("-", "") + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 80 shrinks the file further after downsampling.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}
}
