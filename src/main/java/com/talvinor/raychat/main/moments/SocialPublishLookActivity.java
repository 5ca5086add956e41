/*
 * Offers three post visibility rows and returns the chosen label and any picked users to the
 * caller. Tapping a row marks it and stores its label. The row whose label matches a fixed string
 * also opens PowerVisibleActivity to pick users. onActivityResult updates the user list and the
 * marked row. The back arrow and the back key both return the same extras under result code 3.
 */
package com.talvinor.raychat.main.moments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talvinor.raychat.R;
import com.talvinor.raychat.main.activity.PowerVisibleActivity;
import com.talvinor.raychat.main.adapter.SocialPublishLookAdaper;
import com.talvinor.raychat.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SocialPublishLookActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{

	
	private ListView publish_look_listView;
	private ImageView publish_look_back;
	/**
	 * Each row is [label, description, marker]; marker "1" marks the chosen row, so row 0 starts
	 * chosen.
	 */
	private List<List<String>> lookList= new ArrayList<>();
	/**
	 * Label of the last tapped row, returned as "type"; stays empty if no row was tapped.
	 */
	private String currentString="";
	private SocialPublishLookAdaper mAdapter;
	private static final int PUBLISH_LOOK = 3;
	/**
	 * Request code for the user picker.
	 */
	private static final int PUBLISH_LOOK_USER = 4;
	/**
	 * Users returned by the picker under "lookuser"; sent back to the caller under the same key.
	 */
	ArrayList<String> lookUsers=new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_publish_look);
		initView();
		initContent();
	}

	protected void initView() {
		publish_look_listView=(ListView) findViewById(R.id.publish_look_listView) ;
		publish_look_back = (ImageView)findViewById(R.id.publish_look_back);
		publish_look_listView.setOnItemClickListener(this);
		publish_look_back.setOnClickListener(this);
	}

	protected void initContent() {
		initPublishLookData();
		initPublishLook();
	}
	
	private void initPublishLook(){
		 if(mAdapter == null){
			 mAdapter = new SocialPublishLookAdaper(this, lookList);
		 }
		 publish_look_listView.setAdapter(mAdapter);
	}
	
	private void initPublishLookData(){
		List<String>openLook = new ArrayList<>();
		// Row order matters: onActivityResult marks index 1 when users exist and index 0
		// otherwise.
		openLook.add("\u516c\u5f00");
		openLook.add("\u6240\u6709\u7528\u6237\u53ef\u89c1");
		openLook.add("1");
		lookList.add(openLook);
		
		List<String>sectionLook = new ArrayList<>();
		sectionLook.add("\u90e8\u5206\u53ef\u89c1");
		sectionLook.add("\u9009\u4e2d\u7684\u670b\u53cb\u53ef\u89c1");
		sectionLook.add("2");
		lookList.add(sectionLook);
		
		List<String>privateLook = new ArrayList<>();
		privateLook.add("\u79c1\u5bc6");
		privateLook.add("\u4ec5\u81ea\u5df1\u53ef\u89c1");
		privateLook.add("2");
		lookList.add(privateLook);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_look_back:
			// Same extras as onKeyDown, then the activity finishes.
			Intent intent = new Intent();
			intent.putStringArrayListExtra("lookuser", lookUsers);
			intent.putExtra("type", currentString);
			setResult(PUBLISH_LOOK, intent);
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		List<String>strs = (List<String>) mAdapter.getItem(position);
		// The marker moves, and currentString is set, even when the picker is launched.
		updateAdapter(position);
		if(strs !=null && strs.size()>0){
			// Only the row with this exact label starts the picker.
			if("\u90e8\u5206\u53ef\u89c1".equals(strs.get(0))){
				Intent intent = new Intent(this, PowerVisibleActivity.class);
				startActivityForResult(intent, PUBLISH_LOOK_USER);
			}
			currentString=strs.get(0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-empty returned list replaces lookUsers, and a null or empty answer keeps the
		// earlier users. If users remain, row 1 is marked; if none remain, row 0 is marked and its
		// label becomes the type.
		if(requestCode == PUBLISH_LOOK_USER){
			if(data != null){
				ArrayList<String> lookUserList= data.getStringArrayListExtra("lookuser");
				if(lookUserList != null){
					if(lookUserList.size() > 0){
						lookUsers.clear();
						lookUsers.addAll(lookUserList);
						if(lookUsers.size() > 0){
							updateAdapter(1);
						}else{
							updateAdapter(0);
							List<List<String>> lists = mAdapter.getmList();
							if(lists !=null && lists.size() >0){
								currentString=lists.get(0).get(0);
							}
						}
					}
				}else{
					if(lookUsers.size() > 0){
						updateAdapter(1);
					}else{
						updateAdapter(0);
						List<List<String>> lists = mAdapter.getmList();
						if(lists !=null && lists.size() >0){
							currentString=lists.get(0).get(0);
						}
					}
				}
			}else{
				if(lookUsers.size() > 0){
					updateAdapter(1);
				}else{
					updateAdapter(0);
					List<List<String>> lists = mAdapter.getmList();
					if(lists !=null && lists.size() >0){
						currentString=lists.get(0).get(0);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("lookuser", lookUsers);
			intent.putExtra("type", currentString);
			setResult(PUBLISH_LOOK, intent);
		}
		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * Uses add at index 2, so each call inserts a new marker there and pushes earlier ones one
	 * place later. Each row grows by one string per call: the chosen row gets "1" and the others
	 * get "2".
	 */
	private void updateAdapter(int position) {
		List<List<String>> lists = mAdapter.getmList();
		if(lists != null && lists.size()>0){
			for(int i=0;i<lists.size();i++){
				List<String> strs = lists.get(i);
				if(strs !=null && strs.size()>0){
					if(i==position){
						strs.add(2, "1");
					}else{
						strs.add(2, "2");
					}
				}
				
			}
		}
		 // The same row lists are handed back to the adapter.
		 mAdapter.updateAdapter(lists);
	}
}
