/*
 * Lets the user compose and send a moments post made of text, emoji, an optional location,
 * visibility codes and pictures. Each incoming picture, whether from the launching intent, the
 * gallery picker or the camera, passes through getTwoImage. That method writes two recompressed
 * JPEG copies and hands the smaller copy's path to the grid's list or adapter. Child screens for
 * location, visibility, gallery and camera report back through onActivityResult into fields that
 * startSocialPublishOk reads, together with the shared RayChatModel notification settings. Those
 * model settings are cleared after a successful post and again in onDestroy.
 */
package com.talvinor.raychat.main.moments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.model.EaseDefaultEmojiconDatas;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenu;
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenuBase;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.domain.JobAndDeptEntity;
import com.talvinor.raychat.domain.XZGroupItem;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.activity.PowerVisibleActivity;
import com.talvinor.raychat.main.adapter.SocialPublishPictureAdaper;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.morepictures.ImgFileListActivity;
import com.talvinor.raychat.morepictures.Util;
import com.talvinor.raychat.ui.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import weiweiwang.github.search.utils.StringUtils;

/**
 * 发布说说界面
 * 
 */
public class SocialPublishActivity extends BaseActivity implements
		View.OnClickListener {
	/** 权限选择 */
	private static final int PUBLISH_LOOK = 3;
	/** 地址选择 */
	private static final int PUBLISH_ADDRESS = 4;
	/** 权限列表选择 */
	private static final int PUBLISH_LOOK_USER = 5;
	/** 拍照成功 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	/** 选择本地 */
	private static final int PHOTO_REQUEST_GALLERY = 2;

	/**
	 * Post text. Emoji from the panel are appended here as rendered text, and its trimmed length
	 * decides, together with the pictures, whether a post may be sent.
	 */
	private EditText publish_content;
	/** 地址 */
	private TextView publish_address;
	/** 谁可以看 */
	private TextView publish_look;
	/** 图片选择器 */
	private GridView publish_gridview;
	/**
	 * Grid adapter, created in initPictureAdapter and rebuilt over imageList when the first
	 * picture arrives after start-up. Its getList() drives content_type, imageStr and the preview
	 * screen.
	 */
	private SocialPublishPictureAdaper mAdapter;
	/**
	 * Bottom picker for camera or gallery, built in showDialog; the camera and gallery buttons
	 * cancel it after starting their activity. The local ProgressDialog in startSocialPublishOk
	 * shadows this name.
	 */
	private Dialog dialog;

	/**
	 * Paths passed by the launching intent under imagePathList; may be null, in which case no
	 * picture is processed on start.
	 */
	private List<String> pictureList = new ArrayList<String>();

	private TextView publish_tv_title;

	private ImageView publish_iv_back;

	private TextView publish_btn_send;

	/**
	 * Emoji toggle icon; tapping it opens the emoji panel and hides this icon.
	 */
	private ImageView publish_emojicon;

	/**
	 * Keyboard toggle icon, visible while the emoji panel is open; tapping it closes the panel and
	 * asks for the soft keyboard.
	 */
	private ImageView publish_input;

	private EaseEmojiconMenu publish_emojicon_layout;

	/** 选择地址布局 */
	private LinearLayout publish_address_layout;

	/** 选择可见布局 */
	private LinearLayout publish_look_layout;

	/**
	 * Last list returned by the location screen; only its first entry is shown.
	 */
	private ArrayList<String> addressList;
	private List<EaseEmojiconGroupEntity> emojiconGroupList;
	/**
	 * Shared model holding the notification codes and logic flag read at send time; this screen
	 * clears them on success and in onDestroy.
	 */
	private RayChatModel settingsModel;
	private JSONObject userJson;

	/**
	 * Selections returned by the visibility screen; onActivityResult turns them into the
	 * comma-joined jobcode, deptcode and groupcode strings.
	 */
	private List<JobAndDeptEntity> joblist = new ArrayList<JobAndDeptEntity>();
	private List<JobAndDeptEntity> deptlist = new ArrayList<JobAndDeptEntity>();
	private List<XZGroupItem> grouplist = new ArrayList<XZGroupItem>();
	/**
	 * Sent as the logic parameter; startSocialPublishOk sets it to "and" or "or" from the model
	 * flag before each send.
	 */
	private String logic = "";
	/**
	 * Comma-joined codes sent as jobids, deptids and groupids, filled from the visibility result
	 * and possibly replaced from settingsModel at send time.
	 */
	private String jobcode = "";
	private String deptcode = "";
	private String groupcode = "";
	/**
	 * File name the camera is told to write to; onActivityResult joins it with the image directory
	 * to find the photo.
	 */
	private String imageName;
	private String type = "";

	@Override
	protected void onCreate(Bundle arg0) {
		// Pictures are processed before initView and initContent, so imageList already holds their
		// paths when initContent decides whether to show the grid and add the icon_add cell.
		super.onCreate(arg0);
		setContentView(R.layout.fx_activity_publish_moments);
		settingsModel = RayChatHelper.getInstance().getModel();
		// Replaces the field's initial empty list with the intent extra, which may be null.
		pictureList = getIntent().getStringArrayListExtra("imagePathList");
		if (pictureList != null) {
			for (String imagePath : pictureList) {
				// Each path is inserted at index 0 of imageList, so paths A then B end up as [B,
				// A].
				getTwoImage(imagePath, true);
			}
		}

		initView();
		initContent();
	}

	private void initView() {
		publish_iv_back = (ImageView) findViewById(R.id.publish_iv_back);
		publish_btn_send = (TextView) findViewById(R.id.publish_btn_send);
		publish_content = (EditText) findViewById(R.id.publish_content);
		publish_content.setVerticalScrollBarEnabled(true);
		publish_gridview = (GridView) findViewById(R.id.publish_gridview);
		publish_gridview.setNumColumns(4);
		publish_gridview.setVerticalSpacing(8);
		publish_gridview.setHorizontalSpacing(8);
		publish_gridview.setGravity(Gravity.CENTER);
		publish_gridview.setVerticalScrollBarEnabled(false);
		// 选择地址布局
		publish_address_layout = (LinearLayout) findViewById(R.id.publish_address_layout);
		// 选择可见布局
		publish_look_layout = (LinearLayout) findViewById(R.id.publish_look_layout);

		publish_address = (TextView) findViewById(R.id.publish_address);
		publish_look = (TextView) findViewById(R.id.publish_look);
		// The visibility label starts hidden; startDyanmicLook still writes text into it.
		publish_look.setVisibility(View.GONE);
		publish_emojicon = (ImageView) findViewById(R.id.publish_emojicon);
		publish_input = (ImageView) findViewById(R.id.publish_input);
		publish_emojicon_layout = (EaseEmojiconMenu) findViewById(R.id.publish_emojicon_layout);
		publish_tv_title = (TextView) findViewById(R.id.publish_tv_title);

		publish_iv_back.setOnClickListener(this);
		publish_btn_send.setOnClickListener(this);
		publish_address_layout.setOnClickListener(this);
		publish_look_layout.setOnClickListener(this);
		publish_input.setOnClickListener(this);
		publish_emojicon.setOnClickListener(this);
		publish_tv_title.setOnClickListener(this);
		// Touching the text field brings back the emoji icon and closes the emoji panel; returning
		// false lets the EditText still place the cursor and raise the keyboard.
		publish_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (publish_input.getVisibility() == View.VISIBLE) {
					publish_input.setVisibility(View.GONE);
					publish_emojicon.setVisibility(View.VISIBLE);
				} else {
					publish_emojicon.setVisibility(View.VISIBLE);
				}
				publish_emojicon_layout.setVisibility(View.GONE);
				return false;
			}
		});
	}

	/**
	 * Backing list for the grid: picture paths, the last added first, followed by the "icon_add"
	 * marker when pictures exist at start. The marker is filtered out before upload.
	 */
	private List<String> imageList = new ArrayList<String>();

	private void initContent() {
		// With no pictures the grid is hidden; otherwise the marker goes after the paths, e.g. [B,
		// A, icon_add].
		if (imageList.size() <= 0) {
			// A fresh list is assigned before initPictureAdapter, so the adapter is built over
			// this new instance.
			imageList = new ArrayList<String>();
			publish_gridview.setVisibility(View.GONE);
		} else {
			imageList.add("icon_add");
			publish_gridview.setVisibility(View.VISIBLE);
		}
		initPictureAdapter();
		initEmojicon();

		// Read after the views exist; showDialog checks it for null.
		userJson = RayChatApplication.getInstance().getUserJson();

		publish_emojicon_layout
				.setEmojiconMenuListener(new EaseEmojiconMenuBase.EaseEmojiconMenuListener() {

					@Override
					public void onExpressionClicked(EaseEmojicon emojicon) {
						// Big expressions are ignored; other emoji are appended at the end of the
						// text, not at the cursor.
						if (emojicon.getType() != EaseEmojicon.Type.BIG_EXPRESSION) {
							if (emojicon.getEmojiText() != null) {
								publish_content.append(EaseSmileUtils
										.getSmiledText(
												SocialPublishActivity.this,
												emojicon.getEmojiText()));
							}
						}
					}

					@Override
					public void onDeleteImageClicked() {
						if (!TextUtils.isEmpty(publish_content.getText()
								.toString())) {
							// Simulates a press of the delete key so the EditText removes the
							// character or emoji before the cursor as a keyboard would; skipped
							// when the text is empty.
							KeyEvent event = new KeyEvent(0, 0, 0,
									KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
							publish_content.dispatchKeyEvent(event);
						}
					}
				});
	}

	/**
	 * 加载表情
	 */
	private void initEmojicon() {
		if (publish_emojicon_layout != null) {
			// The group list is built once and reused if initEmojicon runs again.
			if (emojiconGroupList == null) {
				emojiconGroupList = new ArrayList<EaseEmojiconGroupEntity>();
				emojiconGroupList.add(new EaseEmojiconGroupEntity(
						R.drawable.ee_1, Arrays
								.asList(EaseDefaultEmojiconDatas.getData())));
			}
			publish_emojicon_layout.init(emojiconGroupList);
		}
	}

	/**
	 * 初始化图片适配器
	 */
	private void initPictureAdapter() {
		// An existing adapter is reused; callers that need a new one over imageList set mAdapter
		// to null first, as onActivityResult does.
		if (mAdapter == null) {
			mAdapter = new SocialPublishPictureAdaper(this, imageList);
		}
		publish_gridview.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_iv_back:
			hideKeyBorad();
			finish();
			break;

		// Tapping the title hides the keyboard, both toggle icons and the emoji panel, like a
		// touch that no view consumes.
		case R.id.publish_tv_title:
			// 隐藏软键盘
			hideKeyBorad();
			publish_input.setVisibility(View.GONE);
			publish_emojicon.setVisibility(View.GONE);
			publish_emojicon_layout.setVisibility(View.GONE);

			break;
		case R.id.publish_btn_send:
			startSocialPublishOk();
			break;
		case R.id.publish_emojicon:
			showEmojicon();
			break;
		case R.id.publish_input:
			showKeyBoard();
			break;
		case R.id.publish_address_layout:
			startDyanmicAddress();
			break;
		case R.id.publish_look_layout:
			startDyanmicLook();
			break;
		default:
			break;
		}
	}

	/**
	 * 发布动态
	 */
	private void startSocialPublishOk() {
		// Progress dialog shown for the whole request; every branch below dismisses it, including
		// the empty-post check.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("正在发布");
		dialog.show();

		// logic is overwritten here from the model flag, so a value stored from the visibility
		// screen result does not reach the request.
		if (settingsModel.getNotificationLogic()) {
			logic = "and";
		} else {
			logic = "or";
		}

		// An empty DeptCodeAll clears deptcode. Otherwise, when DeptCode is also non-empty, the
		// two are concatenated and the last character dropped, e.g. "A," + "B," gives "A,B". If
		// DeptCode is empty, the value from onActivityResult stays.
		if (settingsModel.getNotificationDeptCodeAll().equals("")) {
			deptcode = "";
		} else {
			if (!settingsModel.getNotificationDeptCode().equals("")) {
				deptcode = settingsModel.getNotificationDeptCodeAll()
						+ settingsModel.getNotificationDeptCode();
				if (deptcode != null && !"".equals(deptcode)) {
					deptcode = deptcode.substring(0, deptcode.length() - 1);
				}
			}
		}

		// Model job and group codes replace the visibility-screen values only when non-empty,
		// again minus their last character: "11,12," becomes "11,12".
		if (!settingsModel.getNotificationJobCode().equals("")) {
			jobcode = settingsModel.getNotificationJobCode();
			if (jobcode != null && !"".equals(jobcode)) {
				jobcode = jobcode.substring(0, jobcode.length() - 1);
			}
		}

		if (!settingsModel.getNotificationGroupCode().equals("")) {
			groupcode = settingsModel.getNotificationGroupCode();
			if (groupcode != null && !"".equals(groupcode)) {
				groupcode = groupcode.substring(0, groupcode.length() - 1);
			}
		}

		List<Param> params = new ArrayList<Param>();
		params.add(new Param("raydaid", RayChatHelper.getInstance()
				.getCurrentUsernName()));

		params.add(new Param("mContent", publish_content.getText().toString()));
		// The placeholder texts for an unchosen or hidden location are sent as an empty location,
		// as is an empty label.
		if (publish_address.getText().toString() != null
				&& !"".equals(publish_address.getText().toString())) {
			if (publish_address.getText().toString().equals("所在位置")
					|| publish_address.getText().toString().equals("不显示位置")) {
				params.add(new Param("location", ""));
			} else {
				params.add(new Param("location", publish_address.getText()
						.toString()));
			}
		} else {
			params.add(new Param("location", ""));
		}
		params.add(new Param("publishNum", "1"));
		// Built from the file names of adapter entries that exist on disk, each followed by
		// "split", e.g. "a.jpgsplitb.jpgsplit".
		params.add(new Param("imageStr", getUploadFileNames()));

		params.add(new Param("deptids", deptcode));
		params.add(new Param("jobids", jobcode));
		params.add(new Param("groupids", groupcode));
		params.add(new Param("logic", logic));
		// content_type is P when the adapter list has any entry and T otherwise.
		if (mAdapter.getList().size() > 0) {
			params.add(new Param("content_type", "P"));
		} else {
			params.add(new Param("content_type", "T"));
		}

		// iconList holds imageList entries except the "icon_add" marker; these paths are what
		// postMoments receives.
		ArrayList<String> iconList = new ArrayList<String>();
		for (int i = 0; i < imageList.size(); i++) {
			if ("icon_add".equals(imageList.get(i))) {

			} else {
				iconList.add(imageList.get(i));
			}
		}

		// A post needs at least one picture or non-blank text; otherwise a toast asks for content
		// and nothing is sent.
		if (iconList.size() > 0 || publish_content.getText().toString().trim().length()>0) {
			OkHttpManager.getInstance().postMoments(params, iconList,
					RayChatConstant.URL_PUBLISH_SOCIAL,
					new OkHttpManager.HttpCallBack() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							// A null reply, or one without ret, just closes the progress dialog
							// with no message.
							if (jsonObject == null
									|| !jsonObject.containsKey("ret")) {
								dialog.dismiss();
								return;
							}
							int code = jsonObject.getInteger("ret");
							dialog.dismiss();
							// ret 1 means success: the shared notification settings are reset so
							// the next post starts without them, and the screen closes. ret 0
							// shows a message about unsupported input-method emoji; any other ret
							// only closes the dialog.
							if (code == 1) {
								Toast.makeText(getApplicationContext(), "发布成功",
										Toast.LENGTH_SHORT).show();
								settingsModel.setNotificationDept(false);
								settingsModel.setNotificationJob(false);
								settingsModel.setNotificationLogic(false);
								settingsModel.setNotificationJobCode("");
								settingsModel.setNotificationDeptCode("");
								settingsModel.setNotificationDeptCodeAll("");
								settingsModel.setNotificationGroupCode("");

								finish();

							} else if (code == 0) {
								Toast.makeText(getApplicationContext(),
										"发布失败,暂不支持输入法表情",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(String errorMsg) {
							// On failure the screen stays open with its text and pictures, so the
							// user can send again.
							dialog.dismiss();
							Toast.makeText(getApplicationContext(),
									"发布超时,稍后请重新发送", Toast.LENGTH_SHORT)
									.show();
						}
					});
		} else {
			dialog.dismiss();
			Toast.makeText(this, "请输入政务圈内容或选择图片", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取要上传的文件
	 * 
	 */
	private List<File> getUploadFile() {
		// Builds File objects for adapter entries that exist on disk, skipping the others.
		List<File> filelist = new ArrayList<File>();

		for (String address : mAdapter.getList()) {
			File file = new File(address);
			if (file != null && file.exists()) {
				filelist.add(file);
			}
		}
		Log.i("SocialPublishActivity", "文件数量：" + filelist.size());
		return filelist;
	}

	/**
	 * 获取要上传的图片路径
	 * 
	 */
	private String getUploadFileAddress() {
		// Joins every non-empty adapter entry with a trailing "split", using full paths rather
		// than file names.
		String images = "";

		for (String address : mAdapter.getList()) {
			if (address != null && !"".equals(address)) {
				images += address + "split";
			}
		}
		Log.i("SocialPublishActivity", "文件地址：" + images);
		return images;
	}

	/**
	 * 获取要上传的文件
	 * 
	 */
	private List<String> getUploadFileNameList() {
		// Same filter as getUploadFile, but collects only the file names.
		List<String> filelist = new ArrayList<String>();

		for (String address : mAdapter.getList()) {
			File file = new File(address);
			if (file != null && file.exists()) {
				filelist.add(file.getName());
			}
		}
		Log.i("SocialPublishActivity", "文件数量：" + filelist.size());
		return filelist;
	}

	/**
	 * 获取要上传的文件的名字
	 * 
	 */
	private String getUploadFileNames() {
		// Feeds the imageStr parameter. Entries whose file is missing add nothing, so a list with
		// no existing files gives an empty string.
		String images = "";

		for (String address : mAdapter.getList()) {
			File file = new File(address);
			if (file != null && file.exists()) {
				images += file.getName() + "split";
			}
		}
		return images;
	}

	/**
	 * 点击键盘图标显示输入文本框
	 */
	private void showKeyBoard() {
		// 获取焦点
		publish_input.setFocusable(true);
		// 隐藏表情布局
		publish_emojicon_layout.setVisibility(View.GONE);
		// 显示表情图标
		publish_emojicon.setVisibility(View.VISIBLE);
		// 隐藏键盘
		publish_input.setVisibility(View.GONE);
		// 显示软键盘
		showKeyBorad();
	}

	/**
	 * 点击表情图标显示表情布局
	 */
	private void showEmojicon() {

		// 取消焦点
		publish_input.setFocusable(false);
		// 隐藏软键盘
		hideKeyBorad();

		// 显示表情布局
		publish_emojicon_layout.setVisibility(View.VISIBLE);
		// 隐藏表情图标
		publish_emojicon.setVisibility(View.GONE);
		// 显示键盘
		publish_input.setVisibility(View.VISIBLE);

	}

	/**
	 * 选择地址
	 */
	private void startDyanmicAddress() {
		// The result returns under PUBLISH_ADDRESS and fills publish_address.
		Intent intentLook = new Intent(this, SocialPublishAddressActivity.class);
		startActivityForResult(intentLook, PUBLISH_ADDRESS);
	}

	/**
	 * 选择共享权限
	 */
	private void startDyanmicLook() {

		// The result returns under PUBLISH_LOOK_USER with job, department and group selections and
		// a logic string.
		Intent intent = new Intent(this, PowerVisibleActivity.class);
		startActivityForResult(intent, PUBLISH_LOOK_USER);
		publish_look.setText("公开");
	}

	/**
	 * 隐藏软键盘
	 * 
	 */
	private void hideKeyBorad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hiding needs the window token of the focused view; with no focused view nothing happens.
		if (imm.isActive()) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 显示软键盘
	 * 
	 */
	private boolean showKeyBorad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returns whether the input method accepted the request; showKeyBoard ignores the result.
		boolean bool = imm.showSoftInput(publish_content,
				InputMethodManager.SHOW_IMPLICIT);
		return bool;
	}

	/**
	 * Receives touches that no child view consumed and closes the keyboard, both toggle icons and
	 * the emoji panel; returning false leaves the event unhandled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 隐藏软键盘
		hideKeyBorad();
		publish_input.setVisibility(View.GONE);
		publish_emojicon.setVisibility(View.GONE);
		publish_emojicon_layout.setVisibility(View.GONE);

		return false;
	}

	/**
	 * 选择图片上传
	 */
	public void showUploadPicture() {

		showDialog();
	}

	/**
	 * 显示图片
	 */
	public void showPreviewPicture(int position) {
		// Opens the preview at the tapped position over the adapter's current list; the cast
		// requires getList() to return an ArrayList.
		Intent intent = new Intent(this, SocialPreviewImageActivity.class);
		intent.putExtra("index", position);
		intent.putStringArrayListExtra("images",
				(ArrayList<String>) mAdapter.getList());
		startActivity(intent);
	}

	/**
	 * 从拍照还是从相册中选择
	 */
	private void showDialog() {

		if (userJson != null) {
			userJson.getString("raydaid");
		} else {
			RayChatHelper.getInstance().getCurrentUsernName();
		}

		View view = this.getLayoutInflater().inflate(
				R.layout.item_photo_select_popupwindow, null);

		Button camera = (Button) view
				.findViewById(R.id.item_photo_select_camera);// 拍照
		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new time-based name is chosen for each capture and kept in imageName for
				// onActivityResult, e.g. "031514253078.jpg"; the camera app writes the full photo
				// to that file.
				imageName = getNowTime() + ".jpg";
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Util.rayChatImagePath(), imageName)));
				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
				dialog.cancel();
			}
		});
		Button photo = (Button) view
				.findViewById(R.id.item_photo_select_photo);// 从相册中选取
		photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SocialPublishActivity.this,
						ImgFileListActivity.class);

				Bundle mBundle = new Bundle();
				// Remaining pick quota passed to the gallery: 9 minus the adapter count plus one,
				// so a count of 4 allows 6 more.
				mBundle.putInt("canChoseNum", 9 - mAdapter.getCount() + 1);
				intent.putExtras(mBundle);

				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				dialog.cancel();

			}
		});
		Button cancel = (Button) view.findViewById(R.id.item_photo_select_cancel);// 取消
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		// The dialog is created after the button listeners, which reach it through the dialog
		// field only when tapped.
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// wl.y is set to the display height in pixels and the width to match the parent;
		// onWindowAttributesChanged applies these before show.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * 获取当前时间 MMddHHmmssSS
	 */
	private String getNowTime() {
		Date date = new Date(System.currentTimeMillis());
		// SS prints milliseconds with at least two digits: 78 ms gives "78", 7 ms gives "07" and
		// 123 ms gives "123", so names run to 12 or 13 characters.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
		return dateFormat.format(date);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each branch handles one child screen by request code; only the camera branch checks
		// resultCode.
		if (requestCode == PUBLISH_LOOK_USER) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {

					// The casts expect the visibility screen to return lists of JobAndDeptEntity
					// and XZGroupItem under these keys.
					joblist = (List<JobAndDeptEntity>) bundle
							.getSerializable("jobcode");
					jobcode = "";
					for (int i = 0; i < joblist.size(); i++) {
						// Codes are rebuilt from the returned list, so a second selection
						// replaces the earlier string. The same holds for deptcode and
						// groupcode.
						jobcode = jobcode + joblist.get(i).getJobcode() + ",";
					}
					// The trailing comma is cut at its last index: codes 11 and 12 give "11,12,"
					// and then "11,12".
					if (jobcode.length() > 0 && jobcode.contains(",")) {
						jobcode = jobcode.substring(0,
								jobcode.lastIndexOf(","));
					}

					deptlist = (List<JobAndDeptEntity>) bundle
							.getSerializable("deptcode");
					deptcode = "";
					for (int j = 0; j < deptlist.size(); j++) {
						deptcode = deptcode + deptlist.get(j).getDeptcode()
								+ ",";
					}
					if (deptcode.length() > 0 && deptcode.contains(",")) {
						deptcode = deptcode.substring(0,
								deptcode.lastIndexOf(","));
					}

					grouplist = (List<XZGroupItem>) bundle
							.getSerializable("groupcode");
					groupcode = "";
					for (int k = 0; k < grouplist.size(); k++) {
						groupcode = groupcode + grouplist.get(k).getGroupid()
								+ ",";
					}

					if (groupcode.length() > 0 && groupcode.contains(",")) {
						groupcode = groupcode.substring(0,
								groupcode.lastIndexOf(","));
					}
					// This stored logic is later replaced by the model flag in
					// startSocialPublishOk.
					logic = bundle.getString("logic");

				}
			}
		} else if (requestCode == PUBLISH_ADDRESS) {
			if (data != null) {
				addressList = data.getStringArrayListExtra("address");
				// A null list shows the no-location text; an empty list leaves the label
				// unchanged; otherwise the first entry is shown.
				if (addressList != null) {
					if (addressList.size() > 0) {
						publish_address.setText(addressList.get(0));
					}
				} else {
					publish_address.setText("不显示位置");
				}
			}
		} else if (requestCode == PHOTO_REQUEST_GALLERY) {
			// Gallery results are processed without checking resultCode; a null intent is skipped.
			if (data != null) {
				ArrayList<String> imagePathList = data
						.getStringArrayListExtra("files");
				for (String imagePath : imagePathList) {
					// When the adapter list is empty, the first picture goes straight into
					// imageList and a new adapter is built over it; later pictures in the same
					// batch go through updateAdapter.
					if (mAdapter.getList().size() == 0) {
						getTwoImage(imagePath, true);
						mAdapter = null;
						initPictureAdapter();
					} else {
						getTwoImage(imagePath, false);
					}

				}

			}
		} else if (requestCode == PHOTO_REQUEST_TAKEPHOTO && resultCode == RESULT_OK) {
			// The photo path is rebuilt by plain concatenation of the image directory and
			// imageName.
			ArrayList<String> imagePathList = new ArrayList<String>();
			imagePathList.add(Util.rayChatImagePath() + imageName);
			for (String imagePath : imagePathList) {

				if (mAdapter.getList().size() == 0) {
					getTwoImage(imagePath, true);
					mAdapter = null;
					initPictureAdapter();
				} else {
					getTwoImage(imagePath, false);
				}

			}

		}

	}

	/**
	 * Writes two JPEG copies of the picture under a random 32-hex-character name: one prefixed
	 * big_ aimed at 200 KB and one aimed at 60 KB. The smaller copy's path goes to imageList at
	 * index 0 when is_first is true, or to the adapter otherwise. If either copy is missing, a
	 * toast is shown and nothing is added.
	 */
	private void getTwoImage(String imagePath, boolean is_first) {
		if (StringUtils.isEmpty(imagePath)) {
			Toast.makeText(getApplicationContext(), "添加图片失败,请重试",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The extension keeps its dot, so "a/b.png" gives ".png"; a path without a dot gives none.
		int dotIndex = imagePath.lastIndexOf(".");
		String extend = dotIndex >= 0 ? imagePath.substring(dotIndex) : "";
		String imageName_temp = UUID.randomUUID().toString()
				.replace("-", "")
				+ extend;
		// Both names keep the source's extension even though save writes JPEG bytes, so a ".png"
		// source yields JPEG data in a file named ".png".
		save(imagePath, 200, "big_" + imageName_temp);
		save(imagePath, 60, imageName_temp);
		// save deletes its file on an exception, so a failed copy shows up here as a missing file.
		if (!(new File(Util.rayChatImagePath() + imageName_temp).exists())
				|| !(new File(Util.rayChatImagePath() + "big_" + imageName_temp)
						.exists())) {
			Toast.makeText(getApplicationContext(), "添加图片失败,请重试",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!is_first) {
			mAdapter.updateAdapter(Util.rayChatImagePath() + imageName_temp);
		} else {
			imageList.add(0, Util.rayChatImagePath() + imageName_temp);
		}
	}

	/**
	 * 重新生成并且保存图片
	 */
	private void save(String filepath, int size, String saveName) {
		// Loads the picture through PictureUtil.getSmallBitmap, turns it upright from its EXIF
		// angle, then lowers JPEG quality until the bytes fit size KB or the quality steps run
		// out.
		File f = null;
		try {
			Bitmap bm = PictureUtil.getSmallBitmap(filepath);
			int degree = readPictureDegree(filepath);
			if (degree != 0) {

				// 旋转照片角度
				bm = rotateBitmap(bm, degree);

			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			f = new File(Util.rayChatImagePath(), saveName);
			FileOutputStream fos = new FileOutputStream(f);
			int options = 100;
			// Integer division means a 200 KB limit still passes up to 205,823 bytes. The first
			// loop pass re-encodes at quality 100, then 70, then 40; after that options is 10 and
			// the loop stops, so the result can stay above the limit.
			while (baos.toByteArray().length / 1024 > size && options > 10) {
				baos.reset();
				bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
				options -= 30;
			}

			// fos is closed even if the write fails; the outer catch then deletes the partial
			// file.
			try {
				fos.write(baos.toByteArray());
			} finally {
				fos.close();
			}
			baos.close();
		} catch (Exception e) {
			Log.e("save picture", e.getMessage(), e);
			if (f != null) {
				f.delete();
			}
		}
	}

	/**
	 * 读取图片的旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return 图片的旋转角度
	 */
	public static int readPictureDegree(String path) {
		// Orientation values other than the three plain rotations, including mirrored ones, and
		// any read error give 0, so save leaves such pictures unrotated.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照某个角度进行旋转
	 * 
	 * @param bm
	 *            需要旋转的图片
	 * @param degree
	 *            旋转角度
	 * @return 旋转后的图片，原图为空时返回空
	 */
	public static Bitmap rotateBitmap(Bitmap bm, int degree) {
		if (bm != null) {
			// 根据旋转角度，生成旋转矩阵
			Matrix matrix = new Matrix();
			// Positive degrees turn the picture clockwise; the filter flag smooths the resampled
			// pixels.
			matrix.postRotate(degree);
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		}
		return bm;
	}

	@Override
	protected void onDestroy() {
		// Clears the same shared notification settings as a successful post, so leaving without
		// sending does not carry them to the next compose.
		super.onDestroy();
		settingsModel.setNotificationDept(false);
		settingsModel.setNotificationJob(false);
		settingsModel.setNotificationLogic(false);
		settingsModel.setNotificationJobCode("");
		settingsModel.setNotificationDeptCode("");
		settingsModel.setNotificationDeptCodeAll("");
		settingsModel.setNotificationGroupCode("");
	}
}
