/*
 * Binds a list of moment posts, given as JSON objects, into rows with the current user's header at
 * position 0. Each post row shows the author, the text with its first web address made clickable,
 * an optional shared-link card, an image grid, relative time, and lists of likes and comments.
 * Liking, unliking, commenting and deleting first change the row's own JSONArray or the post list
 * and redraw it at once, then post the change to the server through OkHttpManager. Clickable spans
 * in the like and comment lists open a friend's moments page, or, for the current user's own
 * comments, a copy/delete dialog. The context must be a SocialMainActivity, because the pop menu
 * and comment input casts it to that type.
 */
package com.talvinor.raychat.main.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.db.SocialDao;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.activity.UserDetailsActivity;
import com.talvinor.raychat.main.moments.AddPopWindow;
import com.talvinor.raychat.main.moments.MyWebViewActivity;
import com.talvinor.raychat.main.moments.SocialFriendActivity;
import com.talvinor.raychat.main.moments.SocialMainActivity;
import com.talvinor.raychat.main.moments.SocialPreviewImageActivity;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.widget.CustomGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Row 0 is always the header, so getCount counts the whole list and the post stored at index 0 is
 * never drawn as a post.
 */
public class SocialListAdapter extends BaseAdapter {
	/**
	 * Shared post list; showPhotoDialog removes entries from it directly, so the caller's list
	 * changes too.
	 */
	private List<JSONObject> mJSONList;

	private Context mContext;
	/**
	 * Reassigned for every row that has images, so it only refers to the grid adapter of the row
	 * bound most recently.
	 */
	private SocialImageBaseAdapter mAdapter;
	/**
	 * Current user's id, nick and avatar: used for the header, to show delete on own posts, and to
	 * tag likes and comments the user adds.
	 */
	private String myuserID,myuserNick,myuserAvatar;

	public SocialListAdapter(Context mContext, List<JSONObject> mJSONList,String myuserID,String myuserNick,String myuserAvatar) {
		super();
		this.mContext = mContext;
		this.mJSONList = mJSONList;
		this.myuserID = myuserID;
		this.myuserNick=myuserNick;
		this.myuserAvatar=myuserAvatar;
	}

	@Override
	public int getCount() {
		return mJSONList.size();
	}

	@Override
	public Object getItem(int position) {
		return mJSONList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = null;
		// Position 0 gets the header layout with the current user's avatar and nick; every other
		// position is a post.
		if(position == 0){
			itemView = LayoutInflater.from(mContext).inflate(R.layout.fx_item_moments_header, null, false);
			ImageView iv_avatar=(ImageView) itemView.findViewById(R.id.iv_avatar);
			Glide.with(mContext).load(myuserAvatar).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.fx_default_useravatar).into(iv_avatar);
			TextView tv_nick=(TextView) itemView.findViewById(R.id.tv_nick);
			tv_nick.setText(myuserNick);
		}else{
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_social_list, parent,false);
			ViewHolder holder = (ViewHolder) itemView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				itemView = LayoutInflater.from(mContext).inflate(R.layout.item_social_list, parent,false);
				
				holder.sdv_image = (ImageView) itemView.findViewById(R.id.sdv_image);
				holder.tv_nick = (TextView) itemView.findViewById(R.id.tv_nick);
				holder.tv_content = (TextView) itemView.findViewById(R.id.tv_content);
				holder.tv_content_all = (TextView) itemView.findViewById(R.id.tv_content_all);
				holder.tv_location = (TextView) itemView.findViewById(R.id.tv_location);
				holder.tv_time = (TextView) itemView.findViewById(R.id.tv_time);
				holder.tv_delete = (TextView) itemView.findViewById(R.id.tv_delete);
				holder.iv_pop = (ImageView) itemView.findViewById(R.id.iv_pop);
				holder.hrefLayout=(LinearLayout) itemView.findViewById(R.id.hrefLayout);
				holder.hrefImage=(ImageView) itemView.findViewById(R.id.hrefImage);
				holder.hrefContent=(TextView) itemView.findViewById(R.id.hrefContent);
				holder.ll_goodmembers = (LinearLayout) itemView.findViewById(R.id.ll_goodmembers);
				holder.tv_goodmembers = (TextView) itemView.findViewById(R.id.tv_goodmembers);
				holder.tv_commentmembers = (TextView) itemView.findViewById(R.id.tv_commentmembers);
				holder.view_pop = (View) itemView.findViewById(R.id.view_pop);
				holder.gv_img = (CustomGridView) itemView.findViewById(R.id.gv_img);
				// Four columns with 5-pixel spacing; scrolling is left to the outer list.
				holder.gv_img.setNumColumns(4);
				holder.gv_img.setVerticalSpacing(5);
				holder.gv_img.setHorizontalSpacing(5);
				holder.gv_img.setGravity(Gravity.CENTER);
				holder.gv_img.setVerticalScrollBarEnabled(false);
				itemView.setTag(holder);
			}

			final ViewHolder viewHolder=holder;
			final JSONObject jsonObject = mJSONList.get(position);
			if (jsonObject != null) {
				final String userID = jsonObject.getString("userID");
				String nickName = jsonObject.getString("nickName");
				String content = "";
				if(jsonObject.containsKey("content")){
					content = jsonObject.getString("content");

				}
				String href = "";
				if(jsonObject.containsKey("href")){
					href = jsonObject.getString("href");

				}
				jsonObject.getString("contentType");
				jsonObject.getString("fileName");
				jsonObject.getString("fileTag");
				String imageStr = jsonObject.getString("imageStr");
				String location = jsonObject.getString("location");
				final String sID = jsonObject.getString("sID");
				String rel_time=jsonObject.getString("time");
				// Only the author sees the delete action on a post.
				if(userID.equals(myuserID)){
					holder.tv_delete.setVisibility(View.VISIBLE);
				}else{
					holder.tv_delete.setVisibility(View.GONE);
				}

				// The nick and avatar stored in the post are preferred; when the nick is empty,
				// the contact cache is asked by userID instead.
				if(nickName != null && !"".equals(nickName)) {
					holder.tv_nick.setText(nickName);
					Glide.with(mContext).load(RayChatConstant.URL_AVATAR+jsonObject.getString("avatar")).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.fx_default_useravatar).into(holder.sdv_image);
				}else{
					EaseUser user = RayChatHelper.getInstance().geContact(userID);
					if(user != null) {
						holder.tv_nick.setText(user.getNickName());
						Glide.with(mContext).load(RayChatConstant.URL_AVATAR+user.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.fx_default_useravatar).into(holder.sdv_image);
					}
				}

				if(location != null && !"".equals(location.trim())) {
					holder.tv_location.setVisibility(View.VISIBLE);
					holder.tv_location.setText(location);
				}else{
					holder.tv_location.setVisibility(View.GONE);
				}

				if(content != null && !"".equals(content)) {
					holder.tv_content.setVisibility(View.VISIBLE);
					setUrlTextView(content, holder.tv_content, holder.tv_content_all);
				}else{
					holder.tv_content.setVisibility(View.GONE);
				}

				// The link card shows the post's title and favicon and opens the address pulled
				// out of href, using the same scan as setUrlTextView.
				if(href != null && !"".equals(href)) {
					holder.hrefLayout.setVisibility(View.VISIBLE);
					holder.hrefContent.setText(jsonObject.getString("title"));
					Glide.with(mContext).load(jsonObject.getString("favicon")).into(holder.hrefImage);
					holder.hrefContent.setMovementMethod(LinkMovementMethod.getInstance());
					int start = 0, end = 0;
					String test = href;
					// A click target is set only when href holds one of the three prefixes;
					// otherwise the card is shown with no listener.
					if(href != null && (href.contains("http://") || href.contains("https://") || href.contains("www."))) {
						while(true) {
							if(test == null || test.startsWith("http://") || test.startsWith("https://")
									|| test.startsWith("www.")) {
								break;
							}
							test = test.substring(1);
							start++;
						}
						// end stays the index of the last character before the first CJK character
						// or space; with a prefix at index 0 and a space at index 9, end is 8 and
						// result is the first 9 characters.
						for(int i = 0; i< test.length(); i++) {
							char item = test.charAt(i);
							if(!isChinese(item) && item != 32) {
								end = i;
							}else {
								break;
							}
						}
						final String result = href.substring(start, start + end + 1);
						if(result != null) {
							holder.hrefLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mContext.startActivity(new Intent(mContext,MyWebViewActivity.class).putExtra("url", result));
								}
							});
							holder.hrefContent.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mContext.startActivity(new Intent(mContext,MyWebViewActivity.class).putExtra("url", result));
								}
							});
						}
					}
				}else{
					holder.hrefLayout.setVisibility(View.GONE);
				}

				// These arrays are the post's own objects, so later like and comment changes edit
				// the post's data in place and survive a rebind.
				final JSONArray goodArray=jsonObject.getJSONArray("good");
				JSONArray commentArray=jsonObject.getJSONArray("comment");

				// Only a first pass: setGoodTextClick sets the like row's visibility again right
				// after.
				if(goodArray.size()<=0){
					holder.ll_goodmembers.setVisibility(View.GONE);
				}else{
					holder.ll_goodmembers.setVisibility(View.VISIBLE);
				}
				if (commentArray.size()<=0){
					holder.tv_commentmembers.setVisibility(View.GONE);
				}else {
					holder.tv_commentmembers.setVisibility(View.VISIBLE);
				}
				//点赞的列表展示
				setGoodTextClick(holder.tv_goodmembers, goodArray, holder.ll_goodmembers,commentArray.size());

				// is_good ends false when the current user's id is already in the like list, so
				// the menu offers unlike instead of like.
				boolean is_good=true;
				for(int i=0;i<goodArray.size();i++){
					JSONObject json_good=goodArray.getJSONObject(i);
					if(json_good.getString("userID").equals(myuserID)){
						is_good=false;
					}
				}

				// setCommentTextClick also decides whether view_pop shows, which needs likes and
				// comments at once.
				if(commentArray!=null&&commentArray.size()!=0){
					holder.tv_commentmembers.setVisibility(View.VISIBLE);
					setCommentTextClick(holder.tv_commentmembers, commentArray, holder.view_pop,goodArray.size());
				}


				// The pop button's tag holds the current action ("like" or "cancel"); the menu
				// callback reads it and flips it after each toggle.
				String goodStr = "赞";
				if(!is_good){
					goodStr = "取消";
				}
				holder.iv_pop.setTag(goodStr);
				// Time is measured against the application's stored time string, not the device
				// clock.
				holder.tv_time.setText(getTime(rel_time,RayChatApplication.getInstance().getTime()));

				if(imageStr != null && !"".equals(imageStr)) {
					// Image names are joined by the literal word "split" in imageStr, so splitting
					// on it gives one file name per cell.
					String[] images = imageStr.split("split");
					holder.gv_img.setVisibility(View.VISIBLE);
					List<String> imgUrls = new ArrayList<String>();
					for(String picStr : images) {
						imgUrls.add(picStr);
					}
					mAdapter = new SocialImageBaseAdapter(mContext, imgUrls);
					holder.gv_img.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}else{
					holder.gv_img.setVisibility(View.GONE);
				}

				// The click rebuilds the full name list from imageStr, so the preview gets every
				// image even when the grid caps its cells at nine.
				holder.gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						Intent intent = new Intent(mContext, SocialPreviewImageActivity.class);
						intent.putExtra("index", pos);
						List<String> imgUrls = new ArrayList<String>();
						if(imageStr != null && !"".equals(imageStr)) {
							String[] images = imageStr.split("split");
							for(String picStr : images) {
								imgUrls.add(picStr);
							}
						}
						intent.putStringArrayListExtra("images", (ArrayList<String>) imgUrls);
						mContext.startActivity(intent);
					}
				});

				// Tapping the avatar opens the user's detail page, adding the contact's stored
				// info when the cache knows the user.
				holder.sdv_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						EaseUser user = RayChatHelper.getInstance().geContact(jsonObject.getString("userID"));
						final Intent intent = new Intent(mContext, UserDetailsActivity.class);
						intent.putExtra("raydaid", jsonObject.getString("userID"));
						if(user != null)
							intent.putExtra("userInfo", user.getUserInfo());
						mContext.startActivity(intent);
					}
				});

				// Tapping the nick opens that user's moments page.
				holder.tv_nick.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mContext.startActivity(new Intent(mContext,SocialFriendActivity.class).putExtra("friendID", jsonObject.getString("userID")));

					}
				});

				// The delete tap passes the row position so the confirm dialog can remove that
				// exact entry from mJSONList.
				holder.tv_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showPhotoDialog(position, jsonObject.getString("sID"));
					}
				});

				holder.iv_pop.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Menu type 1 toggles the like; any other type asks the activity to open
						// comment input for this row's views and comment array.
						AddPopWindow addPopWindow = new AddPopWindow((SocialMainActivity) mContext, viewHolder.iv_pop, new AddPopWindow.ClickCallBack() {
							@Override
							public void clicked(int type) {
								//点赞
								if(type==1){
									if(((String)viewHolder.iv_pop.getTag()).equals("赞")){
										setGood(sID, viewHolder.tv_goodmembers, goodArray,viewHolder.ll_goodmembers,commentArray.size());
										viewHolder.iv_pop.setTag("取消");
									}else{
										cancelGood(sID, viewHolder.tv_goodmembers, goodArray,viewHolder.ll_goodmembers,commentArray.size());
										viewHolder.iv_pop.setTag("赞");
									}
								}else{
									//评论
									((SocialMainActivity)mContext).showCommentEditText(position, sID, viewHolder.tv_commentmembers, commentArray, viewHolder.view_pop,goodArray.size());
								}
							}
						});
						addPopWindow.showPopupWindow(viewHolder.iv_pop);
					}
				});
			}
		}
		
		return itemView;
	}

	//计算发布时间距当前时间的描述
	@SuppressLint("SimpleDateFormat")
	private String getTime(String rel_time,String now_time){
		String backStr="";
		SimpleDateFormat   format   =   new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss"); 

		try {
			Date d1 = format.parse(rel_time);  
			Date d2 = format.parse(now_time);    
			//毫秒ms
			long diff = d2.getTime() - d1.getTime();   

			// The parts are remainders of larger units: a 90-minute gap gives diffDays 0,
			// diffHours 1, diffMinutes 30, so the label is "1 hour ago" and the minutes are
			// dropped.
			long diffMinutes = diff / (60 * 1000) % 60;
			long diffHours = diff / (60 * 60 * 1000) % 24;
			long diffDays = diff / (24 * 60 * 60 * 1000);

			// Whole days win first: 1 is "yesterday", 2 is "the day before", 3 to 29 is "N days
			// ago", and 30 or more is "long ago".
			if(diffDays!=0){
				if(diffDays<30){
					if(diffDays==1){
						backStr="昨天";
					}else if(diffDays==2){
						backStr="前天";
					}else{
						backStr=diffDays+"天前";
					}
				}else{
					backStr="很久以前";
				}
			}else{
				// With less than a day, hours are shown if any, then minutes, and under one minute
				// "just now".
				if(diffHours!=0){
					backStr=diffHours+"小时前";
				}else{
					if(diffMinutes!=0){
						backStr=diffMinutes+"分钟前";
					}else{
						backStr="刚刚";
					}
				}

			}


		} catch (Exception e) {
			e.printStackTrace();
		}  

		return backStr;

	} 

	/**
	 * 添加点赞
	 * @param sID
	 * @param tv_good
	 * @param jsons
	 * @param ll_goodmembers_temp 

	 */
	public void setGood(String sID,final TextView  tv_good,JSONArray jsons,LinearLayout ll_goodmembers_temp,int cSize){
		// Adds the current user's entry to the row's like array and redraws before the request, so
		// the list changes at once whatever the server replies.
		JSONObject json=new JSONObject();

		json.put("userID", myuserID);
		jsons.add(json);

		setGoodTextClick(tv_good,jsons,ll_goodmembers_temp,cSize);


		List<Param> params = new ArrayList<Param>();
		params.add(new Param("sid", sID));
		params.add(new Param("raydaid", myuserID));
		// The server returns "ret", 1 on success and 0 on failure; neither result nor a network
		// failure changes the local list.
		OkHttpManager.getInstance().post(params, RayChatConstant.URL_ADD_GOOD, new OkHttpManager.HttpCallBack() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				int code = 0;
				if(jsonObject != null && jsonObject.containsKey("ret")) {
					code = jsonObject.getIntValue("ret");
				}
				switch (code) {
					case 0:	//添加点赞失败
						break;
					case 1: //添加点赞成功
						break;
					default:
						break;
				}
			}

			@Override
			public void onFailure(String errorMsg) {

			}
		});
	}
	/**
	 * 取消点赞
	 * @param sID
	 * @param tv_good
	 * @param jsons
	 * @param ll_goodmembers_temp
	 */
	public void cancelGood(String sID, final TextView tv_good, JSONArray jsons,
			LinearLayout ll_goodmembers_temp,int cSize){
		// Drops the current user's entries from the like array, then redraws the like list from
		// what is left.
		for(int i=0;i<jsons.size();i++){
			JSONObject json= jsons.getJSONObject(i);
			if(json.getString("userID").equals(myuserID)){
				jsons.remove(i);
			}
		}

		setGoodTextClick(tv_good, jsons, ll_goodmembers_temp,cSize);

		List<Param> params = new ArrayList<Param>();
		params.add(new Param("sid", sID));
		params.add(new Param("raydaid", myuserID));
		OkHttpManager.getInstance().post(params, RayChatConstant.URL_CANCEL_GOOD, new OkHttpManager.HttpCallBack() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				int code = jsonObject.getIntValue("ret");
				switch (code) {
					case 0://取消点赞失败
						break;
					case 1:///取消点赞成功
						break;
					default:
						break;
				}
			}

			@Override
			public void onFailure(String errorMsg) {

			}
		});
	}

	/**
	 * 删除或复制评论
	 */
	private void showDeleteDialog(final String userID,final int postion,final String scID, final int type,
			final TextView ctextView,final JSONArray cjsons,final View view, final int goodSize) {
		// Dialog for one comment: the first button copies its trimmed text to the clipboard, the
		// second deletes it.
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.fx_dialog_social_main);
		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
		tv_paizhao.setText("复制");
		tv_paizhao.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(cjsons.getJSONObject(postion).getString("content").trim());
				dlg.cancel();
			}
		});


		TextView tv_xiangce = (TextView) window.findViewById(R.id.tv_content2);
		tv_xiangce.setText("删除");
		tv_xiangce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteComment(userID,postion,scID, type, ctextView,cjsons, view, goodSize);
				dlg.cancel();
			}
		});
	}

	/**
	 * 删除评论
	 * @param userID
	 * @param postion
	 * @param scID
	 * @param type
	 * @param ctextView
	 * @param cjsons
	 * @param view
	 * @param goodSize
     */
	private void deleteComment(final String userID, final int postion, String scID, int type,
			final TextView ctextView,final JSONArray cjsons,final View view, final int goodSize){

		// Comments added in this session may have no scID or tag; "LOCAL" and the current time in
		// milliseconds fill the request fields then.
		if(scID == null) {
			scID = "LOCAL";
		}
		String tag = cjsons.getJSONObject(postion).getString("tag");
		if(tag == null) {
			tag = String.valueOf(System.currentTimeMillis());
		}
		// The comment leaves the local array and the list is redrawn before the request, so the
		// entry is gone whatever the server replies.
		cjsons.remove(postion);
		setCommentTextClick(ctextView,cjsons,view,goodSize);

		List<Param> params = new ArrayList<Param>();
		params.add(new Param("scid", scID));
		params.add(new Param("tag", tag));
		params.add(new Param("raydaid", myuserID));

		OkHttpManager.getInstance().post(params, RayChatConstant.URL_DELETE_COMMENT, new OkHttpManager.HttpCallBack() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				int code = jsonObject.getIntValue("ret");
				switch (code) {
					case 0://删除评论失败
						break;
					case 1://删除评论成功
						break;
					default:
						break;
				}
			}

			@Override
			public void onFailure(String errorMsg) {

			}
		});
	}

	/**
	 * 隐藏评论输入框
	 */
	public void hideCommentEditText(){
		((SocialMainActivity)mContext).hideCommentEditText();
	}

	/**
	 * 提交评论
	 * @param sID
	 * @param comment
	 * @param tv_comment
	 * @param jsons
	 * @param view
	 * @param goodSize
	 */
	public void submitComment(String sID, final String comment, final TextView tv_comment, final JSONArray jsons, final View view, int goodSize){
		// The millisecond timestamp tag is stored in the local comment and sent to the server,
		// giving both copies the same tag for a later delete.
		final String tag = String.valueOf(System.currentTimeMillis());
		JSONObject json=new JSONObject();
		json.put("userID", myuserID);
		json.put("content", comment);
		json.put("tag", tag);
		// The comment is appended and drawn at once; only a reply with ret 1 makes the activity
		// reload the moments.
		jsons.add(json);
		setCommentTextClick(tv_comment,jsons,view,goodSize);

		List<Param> params = new ArrayList<Param>();
		params.add(new Param("sid", sID));
		params.add(new Param("content", comment));
		params.add(new Param("raydaid", myuserID));
		params.add(new Param("tag", tag));


		OkHttpManager.getInstance().post(params, RayChatConstant.URL_ADD_COMMENT, new OkHttpManager.HttpCallBack() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				int code = 0;
				if(jsonObject != null && jsonObject.containsKey("ret")) {
					code = jsonObject.getIntValue("ret");
				}
				switch (code) {
					case 0:
						break;
					case 1: ///成功
						refreshSocialMain();
						break;
					default:
						break;
				}
			}

			@Override
			public void onFailure(String errorMsg) {

			}
		});
	}

	/**
	 * Casts the context to SocialMainActivity, so the adapter only works inside that activity.
	 */
	private void refreshSocialMain(){
		((SocialMainActivity) mContext).refreshSocialMain();
	}

	/**
	 * 评论的列表展示
	 * @param textView
	 * @param data
     */
	private void setCommentTextClick(final TextView textView, final JSONArray data,View view,int goodSize) {
		// view_pop shows only when the post has likes and comments at once; with 2 likes and no
		// comments it stays hidden.
		if(goodSize > 0 && data.size() > 0) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
		if(data.size() == 0) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		int start = 0;
		for (int i = 0; i < data.size(); i++) {
			JSONObject json=data.getJSONObject(i);
			String userID_temp=json.getString("userID");
			// The name falls back to the raw userID when the local user table has no entry for it.
			String nick=userID_temp;
			if(userID_temp.equals(myuserID)){
				nick = myuserNick;
			}else{
				UserDao dao = new UserDao(mContext);
				EaseUser user = dao.getUser(userID_temp);
				if(user != null){
					nick = user.getNickName();
				}
			}

			String content = json.getString("content");
			String scID = json.getString("scID");
			String content_1 = ": " + content;
			String content_2 = ": " + content + "\n";
			// Every entry but the last ends in a newline; comments "hi" from A and "ok" from B
			// build "A: hi\nB: ok", with name spans at 0–1 and 6–7.
			if(i != data.size() - 1 && !(data.size()==1&&i==0)) {	
				ssb.append(nick + content_2);

			} else {
				ssb.append(nick + content_1);
				// content_2 is made equal to the text just appended, so the own-comment span below
				// does not reach past the end.
				content_2 = content_1;
			}

			// A type 1 span over the name opens that user's moments page.
			ssb.setSpan(new TextViewURLSpan(nick,userID_temp,1), start, start + nick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if(userID_temp.equals(myuserID)) {
				// Own comments also get a type 2 span over name and text, carrying the index and
				// array that the copy/delete dialog needs.
				ssb.setSpan(new TextViewURLSpan(nick,userID_temp, i, scID, 2, textView, data, view,goodSize), start, start + nick.length() + content_2.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// start moves to the end of the text so far, which is where the next entry's spans
			// begin.
			start = ssb.length();
		}
		textView.setText(ssb);
		textView.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**
	 * 点赞的列表展示
	 * @param textView
	 * @param data
	 */
	private void setGoodTextClick(final TextView textView, final JSONArray data,final LinearLayout ll_goodmembers,int cSize) {
		// A null or empty like list hides the whole like row and leaves the text view as it was.
		if(data == null || data.size() == 0) {
			ll_goodmembers.setVisibility(View.GONE);
		} else {
			ll_goodmembers.setVisibility(View.VISIBLE);
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			int start = 0;
			for (int i = 0; i < data.size(); i++) {
				String userID_temp=data.getJSONObject(i).getString("userID");
				String nick=userID_temp;
				// The current user's nick is used for their own entry; other ids look up the local
				// user table and fall back to nickname, then nick, then the raw id.
				if(userID_temp.equals(myuserID)){
					nick = myuserNick;
				}else{
					UserDao dao = new UserDao(mContext);
					EaseUser user = dao.getUser(userID_temp);
					if(user != null){
						if(user.getNickName() != null){
							nick = user.getNickName();
						}else if(user.getNick() != null){
							nick=user.getNick();
						}
					}
				}

				// An entry whose name is still null is skipped, so it adds no text and start does
				// not move.
				if(nick != null){
					// Names are joined by commas with none after the last one, so three likes read
					// "A,B,C".
					if(i != data.size() - 1 && data.size() > 1) {	
						ssb.append(nick + ",");
					} else {
						ssb.append(nick);
					}
					ssb.setSpan(new TextViewURLSpan(nick,userID_temp,0), start, start + nick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					start = ssb.length();
				}
			}
			textView.setText(ssb);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * 分享朋友圈时带的链接
	 * @param test_temp
	 * @param tv_content
     * @param tv_content_all
     */
	private void setUrlTextView(String test_temp, TextView tv_content, TextView tv_content_all) {
		// Marks the first web address in the post text as a link; text without one is shown with
		// smileys and clamped to four lines with a toggle.
		String test = test_temp;
		if(test_temp != null && (test_temp.contains("http://") || test_temp.contains("https://")
				|| test_temp.contains("www."))) {
			int start = 0, end = 0;
			while(true) {
				if(test == null || test.startsWith("http://") || test.startsWith("https://")
						|| test.startsWith("www.")) {
					break;
				}
				test = test.substring(1);
				start++;
			}
			// The address ends before the first CJK character or space; an address of 5 characters
			// followed by a space gives end 4.
			for(int i = 0; i< test.length(); i++) {
				char item = test.charAt(i);
				if(!isChinese(item) && item != 32) {
					end = i;
				} else {
					break;
				}
			}
			// The span covers start to start + end + 1, the first address only; any later address
			// in the text stays plain.
			String result = test_temp.substring(start, start + end + 1);
			if(result != null) {
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				ssb.append(test_temp);
				ssb.setSpan(new ContentURLSpan(result), start, start + end + 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_content.setText(ssb);
				tv_content.setMovementMethod(LinkMovementMethod.getInstance());
			}
		} else {
			Spannable span = EaseSmileUtils.getSmiledText(mContext, test_temp);
			tv_content.setText(span);
			// The line count is known only after layout, so it is read in a posted runnable.
			tv_content.post(new Runnable() {
				@Override
				public void run() {
					int cont = tv_content.getLineCount();
					// Past four lines the view is cut to four and the "full text" toggle shows;
					// each toggle listener keeps its own flag for its view.
					if(cont > 4) {
						tv_content.setLines(4);
						tv_content_all.setVisibility(View.VISIBLE);
						tv_content_all.setOnClickListener(new View.OnClickListener() {
							Boolean flag = true;
							@Override
							public void onClick(View view) {
								if(flag) {
									flag = false;
									tv_content_all.setText("收起");
									// Expanding lifts the four-line limit and the ellipsis and
									// sets the toggle to "collapse"; collapsing restores four
									// lines with an ellipsis at the end.
									tv_content.setEllipsize(null);
									tv_content.setSingleLine(flag);
								} else {
									flag = true;
									tv_content_all.setText("全文");
									tv_content.setEllipsize(TextUtils.TruncateAt.END);
									tv_content.setLines(4);
								}
							}
						});
					} else {
						tv_content_all.setVisibility(View.GONE);
					}
				}
			});

		}
	}

	/**
	 * True for CJK ideograph blocks, CJK punctuation, full- and half-width forms and general
	 * punctuation; the address scans use it, together with a space, to find where an address ends.
	 */
	private static boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
			return true;
		}
		return false;
	}

	/**
	 * Confirm dialog for deleting a post; cancel only closes it.
	 */
	private void showPhotoDialog(final int index, final String sID) {
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置布局文件
		window.setContentView(R.layout.fx_dialog_social_delete);
		TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		
		TextView tv_ok = (TextView) window.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The post leaves mJSONList and the list redraws before the request; only a reply
				// with ret 1 also deletes the cached copy through SocialDao.
				mJSONList.remove(index);
				SocialListAdapter.this.notifyDataSetChanged();
				List<Param> params = new ArrayList<Param>();
				params.add(new Param("sid", sID));
				OkHttpManager.getInstance().post(params, RayChatConstant.URL_DELETE_MOMENT, new OkHttpManager.HttpCallBack() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						int code = jsonObject.getIntValue("ret");
						switch (code) {
							case 0://删除失败
								break;
							case 1://删除成功
								SocialDao dao = new SocialDao(mContext);
								dao.deleteSocialInfo(sID);
								break;
							default:
								break;
						}
					}

					@Override
					public void onFailure(String errorMsg) {

					}
				});

				dlg.cancel();
			}
		});
	}
	

	/**
	 * Views of one post row, kept as the row view's tag.
	 */
	class ViewHolder{
		private View view_pop;
		private ImageView sdv_image;
		private TextView tv_nick;
		private TextView tv_content, tv_content_all;
		private TextView tv_location;
		private TextView tv_time,tv_delete;
		private ImageView iv_pop;
		private TextView tv_goodmembers,tv_commentmembers;
		private CustomGridView gv_img;
		private LinearLayout ll_goodmembers,hrefLayout;
		private ImageView hrefImage;
		private TextView hrefContent;
		
	}
	
	/**
	 * Grid adapter for a post's images; each name is loaded from the moments image URL base.
	 */
	class SocialImageBaseAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> imgUrls;
		public SocialImageBaseAdapter(Context mContent, List<String> imgUrls) {
			super();
			this.mContext = mContent;
			this.imgUrls = imgUrls;
		}
		
		private List<String> getImgUrls() {
			return imgUrls;
		}
		@Override
		public int getCount() {
			// At most nine cells: a post with 12 names shows nine.
			return imgUrls.size() <= 9 ? imgUrls.size() : 9;
		}

		@Override
		public Object getItem(int position) {
			return imgUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageViewHolder holder;
			// Reuses a recycled cell and its holder when the grid hands one back.
			if (convertView == null) {
				holder = new ImageViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_social_publish_picture, null);
				holder.mImageView = (ImageView) convertView.findViewById(R.id.item_social_publish_icon);
				convertView.setTag(holder);
			} else {
				holder = (ImageViewHolder)convertView.getTag();
			}
			String imgUrl = imgUrls.get(position);
			// Null or empty names are skipped, so such a cell keeps whatever image it had before.
			if(imgUrl != null  && !"".equals(imgUrl)) {
				Glide.with(mContext).load(RayChatConstant.URL_AVATAR_MOMENTS + imgUrl).into(holder.mImageView);
			}
			return convertView;
		}
		
		/**
		 * Null or empty input is ignored; otherwise the list is replaced in place and the grid
		 * redrawn.
		 */
		public void updateImageAdapter(List<String> imgUrls) {
			if(imgUrls != null && imgUrls.size() > 0) {
				this.imgUrls.clear();
				this.imgUrls.addAll(imgUrls);
				this.notifyDataSetChanged();
			}
		}
	}
	
	class ImageViewHolder {
		private ImageView mImageView;
	}
	
	/**
	 * Link span in post text that opens the web view activity with the address it holds.
	 */
	class ContentURLSpan extends ClickableSpan {
		private String url;

		public ContentURLSpan(String url) {
			this.url = url;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Leaves the text color alone and only removes the underline.
			ds.setUnderlineText(false);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(final View widget) {
			// Gray highlight on tap, cleared to transparent one second later through a Handler.
			if (widget instanceof TextView) {
				((TextView) widget).setHighlightColor(mContext.getResources()
						.getColor(android.R.color.darker_gray));
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						((TextView) widget).setHighlightColor(mContext
								.getResources().getColor(
										android.R.color.transparent));
					}
				}, 1000);
			}
			mContext.startActivity(new Intent(mContext,MyWebViewActivity.class).putExtra("url", url));
		}

	}
	
	
	/**
	 * Span on names and comments: type 0 for likes, 1 for comment names, 2 for the current user's
	 * own comment.
	 */
	class TextViewURLSpan extends ClickableSpan {
		private String userID;
		private int type = 0;
		private TextView ctextView;
		private JSONArray cjsons;
		private View view;
		private int goodSize;
		private int postion;
		private String scID;

		public TextViewURLSpan(String nick,String userID, int type) {
			this.userID = userID;
			this.type = type;
		}
		
		/**
		 * The type 2 form also holds the comment's index, scID, text view, array, view_pop and
		 * like count, so a delete can redraw the list.
		 */
		public TextViewURLSpan(String nick,String userID, int postion, String scID, int type, final TextView ctextView,final JSONArray cjsons,final View view, final int goodSize) {
			this.userID = userID;
			this.type = type;
			this.ctextView = ctextView;
			this.cjsons = cjsons;
			this.view = view;
			this.goodSize = goodSize;
			this.scID = scID;
			this.postion = postion;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Types 0 and 1 use text_color; type 2 keeps the view's default link color, and none
			// are underlined.
			if(type != 2) {
				ds.setColor(mContext.getResources().getColor(R.color.text_color));
			}
			ds.setUnderlineText(false);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(final View widget) {
			if (widget instanceof TextView) {
				((TextView) widget).setHighlightColor(mContext.getResources()
						.getColor(android.R.color.darker_gray));
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						((TextView) widget).setHighlightColor(mContext
								.getResources().getColor(
										android.R.color.transparent));
					}
				}, 1000);
			}
			// Type 2 opens the copy/delete dialog; any other type opens the user's moments page.
			if(type == 2) {
				showDeleteDialog(userID,postion,scID,type,ctextView,cjsons,view,goodSize);
			} else {
				mContext.startActivity(new Intent(mContext,SocialFriendActivity.class).putExtra("friendID", userID));
			}
		}

	}

}
