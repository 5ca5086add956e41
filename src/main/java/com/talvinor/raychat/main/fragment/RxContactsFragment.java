/*
 * Shows the user's frequent contacts as a sorted list, loading them page by page from
 * FrequentContactsDao and letting a long press remove one. The fragment owns contactsUser and
 * hands it to RxContactsAdapter, so each merge, sort or removal on that list is followed by
 * notifyDataSetChanged and a refresh of the empty-data label. onResume reloads the first page,
 * each pull-to-refresh moves the offset on by pageSize and fetches the next page, and onDestroy
 * empties the list and resets the offset.
 */
package com.talvinor.raychat.main.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.MyListView;
import com.hyphenate.easeui.widget.EaseContactList;
import com.talvinor.raychat.R;
import com.talvinor.raychat.db.FrequentContactsDao;
import com.talvinor.raychat.main.activity.AddFrequentContactActivity;
import com.talvinor.raychat.main.activity.UserDetailsActivity;
import com.talvinor.raychat.main.adapter.RxContactsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RxContactsFragment extends Fragment implements View.OnClickListener{
	private EaseContactList pull_refresh_list;
	private MyListView actualListView;
	private RxContactsAdapter mAdapter;
	/**
	 * Shared by reference with mAdapter, so changes here show up once the adapter is notified;
	 * entries are added only when not already contained, so EaseUser equality decides what counts
	 * as a duplicate.
	 */
	private List<EaseUser> contactsUser = new ArrayList<EaseUser>();
	private ImageView rx_contacts_add;
	private TextView tv_havenodata;
	private final int LIKE = 10;
	private final int DELETESUCCESS = 1;
	/**
	 * Row offset passed to the DAO, stepped by pageSize: 0, then 20, 40 and so on.
	 */
	private int page = 0;
	private int pageSize = 20;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.rx_contacts_fragment, container, false);
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pull_refresh_list = (EaseContactList) getActivity().findViewById(
				R.id.pull_refresh_list);
		actualListView = pull_refresh_list.getListView();
		actualListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The offset moves before the fetch, so the first pull after a resume at offset 0
				// asks for the rows starting at 20.
				page = page + pageSize;
				List<EaseUser> users = getContactsUser();
				
				if(users != null && users.size() > 0){
					for(EaseUser user : users){
						if(user != null && !contactsUser.contains(user)){
							contactsUser.add(user);
						}
					}
				}
				// Orders by initial letter with "#" placed last, then by nickname when initials
				// match; for initials A, #, B the order becomes A, B, #.
				Collections.sort(contactsUser, new Comparator<EaseUser>() {
					@Override
					public int compare(EaseUser lhs, EaseUser rhs) {
						if (lhs.getInitialLetter().equals(
								rhs.getInitialLetter())) {
							return lhs.getNickName().compareTo(
									rhs.getNickName());
						} else {
							if ("#".equals(lhs.getInitialLetter())) {
								return 1;
							} else if ("#"
									.equals(rhs.getInitialLetter())) {
								return -1;
							}
							return lhs.getInitialLetter().compareTo(
									rhs.getInitialLetter());
						}
					}
				});
				// Ends the pull indicator and redraws the rows before the empty label is set from
				// the merged size.
				actualListView.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
				if(contactsUser.size() <= 0){
					tv_havenodata.setVisibility(View.VISIBLE);
				}else{
					tv_havenodata.setVisibility(View.GONE);
				}
			}

		});
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one so that list position 1 maps to adapter row 0; the user's id and
				// info go to the details screen under the keys "raydaid" and "userInfo".
				EaseUser user = (EaseUser) mAdapter.getItem(position - 1);
				if (user != null) {
					Intent intent = new Intent(getActivity(), UserDetailsActivity.class);
					intent.putExtra("raydaid", user.getUsername());
					intent.putExtra("userInfo", user.getUserInfo());
					startActivity(intent);
				}
			}
		});
		actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				EaseUser user = (EaseUser) mAdapter.getItem(position - 1);
				if (user != null && user.getUsername() != null) {
					showPhotoDialog(user);
				}
				// Returns true even when no dialog opens, so the long press is always consumed and
				// no click follows it.
				return true;
			}
		});
		// Reuses an adapter kept from an earlier view of this fragment, which still wraps the same
		// contactsUser list.
		if(mAdapter == null){
			mAdapter = new RxContactsAdapter(getActivity(), contactsUser);
		}
		actualListView.setAdapter(mAdapter);
		
		rx_contacts_add = (ImageView) getActivity().findViewById(R.id.rx_contacts_add);
		rx_contacts_add.setOnClickListener(this);
		tv_havenodata = (TextView) getActivity().findViewById(R.id.tv_nodata);
		// The label is set here for the list as it stands; onResume runs after this and sets it
		// again from the reloaded list.
		if(contactsUser.size() <= 0){
			tv_havenodata.setVisibility(View.VISIBLE);
		}else{
			tv_havenodata.setVisibility(View.GONE);
		}
	}

	
    @Override
	public void onResume() {
		super.onResume();
		// Runs on each return to the fragment, after onActivityCreated has created mAdapter and
		// tv_havenodata, which initContactsUser uses.
		initContactsUser();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rx_contacts_add:
			Intent intent = new Intent(getActivity(), AddFrequentContactActivity.class);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private void showPhotoDialog(final EaseUser user) {
		// The dialog must be shown before its window content is replaced, so show comes first and
		// setContentView follows.
		final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,fx_dialog_social_main.xml文件中定义view内容
		window.setContentView(R.layout.fx_dialog_social_main);
		// 为移除按钮添加事件,执行移除常用联系人操作
		TextView tv_one = (TextView) window.findViewById(R.id.tv_content1);
		tv_one.setText("移除");
		tv_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list entry is dropped only when the DAO reports at least one deleted row;
				// the dialog closes whatever the result.
				if(deleteFrequentContact(user.getUsername()) >= 1){
					Toast.makeText(getActivity(), "常用联系人移除成功", Toast.LENGTH_SHORT).show();
					if(contactsUser.contains(user)){
			    		contactsUser.remove(user);
			    		mAdapter.notifyDataSetChanged();
			    		if(contactsUser.size() <= 0){
							tv_havenodata.setVisibility(View.VISIBLE);
						}else{
							tv_havenodata.setVisibility(View.GONE);
						}
			    	}
				}	
				dlg.cancel();
			}
		});

		// 隐藏第二个选项
		TextView tv_two = (TextView) window.findViewById(R.id.tv_content2);
		tv_two.setVisibility(View.GONE);
	}
	
    //移除常用联系人
	private int deleteFrequentContact(String username){
		FrequentContactsDao dao = new FrequentContactsDao(getActivity());
		// Returns the DAO's count of deleted rows, which the remove option treats as success when
		// it is 1 or more.
		return dao.deleteFrequentContact(username);
	}


	/**获取常用联系人列表
	 */
	private List<EaseUser> getContactsUser(){
		FrequentContactsDao dao = new FrequentContactsDao(getActivity());
		// Reads one page of pageSize rows at the current offset; LIKE is passed through unchanged.
		return dao.getFrequentContacts(LIKE, page, pageSize);
	}
	
	private void initContactsUser(){
		// contactsUser is not cleared, so each resume merges the first page into what is already
		// shown without duplicating entries. The offset is put back, so later pulls continue
		// after the rows already shown.
		int loaded = page;
		page = 0;
		List<EaseUser> users = getContactsUser();
		page = loaded;
		if(users != null && users.size() > 0){
			for(EaseUser user : users){
				if(user != null && !contactsUser.contains(user)){
					contactsUser.add(user);
				}
			}
		}
		Collections.sort(contactsUser, new Comparator<EaseUser>() {
			@Override
			public int compare(EaseUser lhs, EaseUser rhs) {
				if (lhs.getInitialLetter().equals(
						rhs.getInitialLetter())) {
					return lhs.getNickName().compareTo(
							rhs.getNickName());
				} else {
					if ("#".equals(lhs.getInitialLetter())) {
						return 1;
					} else if ("#"
							.equals(rhs.getInitialLetter())) {
						return -1;
					}
					return lhs.getInitialLetter().compareTo(
							rhs.getInitialLetter());
				}
			}
		});
		mAdapter.notifyDataSetChanged();
		if(contactsUser.size() <= 0){
			tv_havenodata.setVisibility(View.VISIBLE);
		}else{
			tv_havenodata.setVisibility(View.GONE);
		}
	}
	
	Handler  handler =new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	    }
	};



	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared list before releasing the reference and puts the paging offset back to
		// zero.
		if(contactsUser != null){
			contactsUser.clear();
		}
		contactsUser = null;
		page = 0;
	}

}
