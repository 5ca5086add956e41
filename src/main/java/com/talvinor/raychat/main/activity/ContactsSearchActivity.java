/*
 * Shows a searchable list of contacts taken from the local contact store. initView creates the
 * empty lists and fills `list` through intData, which calls getCloudContacts. getCloudContacts
 * reads users through UserDao and EaseActivity and turns each user that has a nickname into a
 * Contactss of type "B". The adapter is built on that same `list`, and each text change runs the
 * adapter's filter. If `list` is still empty when text changes, the data is loaded again first.
 * The keyboard is hidden when the search field gets one of two key codes or when the list is
 * touched.
 */
package com.talvinor.raychat.main.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.EaseUser;
import com.talvinor.raychat.main.utils.JSONUtil;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.adapter.ContactsSearchAdapter;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.Contactss;
import com.talvinor.raychat.domain.JobPosionEntity;
import com.talvinor.raychat.domain.Phoneinfo;
import com.talvinor.raychat.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ContactsSearchActivity extends Activity {

	private EditText search ;
	TextView back ;
	ImageView clear ;
	ListView listView ;
	ContactsSearchAdapter adapter ;
	List<EaseUser> contactList ;
	Map<String, EaseUser> contactsMap ;
	List<Phoneinfo> localPhone ;
	List<JobPosionEntity> jobPosionEntities ;
	List<Contactss> list ;
	 protected InputMethodManager inputMethodManager;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_contacts_search);
    	inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	initView();
    }
	
	
	/**
	 * Hides the keyboard only when the window's soft input mode is not already "hidden" and some
	 * view has focus, because the window token comes from the focused view.
	 */
	protected void hideSoftKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	private void intData() {
		// 云通讯录
		getCloudContacts();
	}
	private void initView() {
		contactList = new ArrayList<EaseUser>() ;
		localPhone = new ArrayList<Phoneinfo>() ;
		 jobPosionEntities = new ArrayList<JobPosionEntity>() ;
		list = new ArrayList<Contactss>() ;
		search = (EditText) findViewById(R.id.query);
        back = (TextView) findViewById(R.id.local_back);
        clear = (ImageView) findViewById(R.id.search_clear);
		// Loading happens here, before the adapter exists, so the adapter is created over a `list`
		// that is already filled.
		intData() ;
		listView = (ListView) findViewById(R.id.list_content01);
		initSearch() ;
		adapter = new ContactsSearchAdapter(this, list);
		listView.setAdapter(adapter);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish() ;
			}
		});
		clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				search.getText().clear();
			}
		});
		search.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// The key action is not checked, so both the down and up events of these two key
				// codes are consumed.
				if (keyCode == 84 || keyCode == 66) {
					hideSoftKeyboard();
					handled = true;
				}
				return handled;
			}
		});
		  //隐藏虚拟键盘
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                hideSoftKeyboard();
                // Returning false lets the touch continue to the ListView, so scrolling and item
                // clicks still work after the keyboard is hidden.
                return false;
            }

        });
	}
	private void initSearch() {
		search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// When nothing was loaded earlier, the contacts are fetched again and the
				// refreshed list is given to the adapter through setList2 before filtering.
				// Because `list` is empty at this point, the reload cannot add duplicates.
				if (list == null || list.size() < 1) {
					//重新获取数据
					intData() ;
					adapter.setList2(list);
					adapter.getFilter().filter(s);
					 if (s.length() > 0) {
				            clear.setVisibility(View.VISIBLE);
						} else {
				            clear.setVisibility(View.GONE);
						}
					return ;
				}
				adapter.getFilter().filter(s);
				 if (s.length() > 0) {
			            clear.setVisibility(View.VISIBLE);
					} else {
			            clear.setVisibility(View.GONE);
					}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
     * 获取本地联系人
     */
    private void getLocalContacts() {
    	LocalCotactActivity local = new LocalCotactActivity() ;
		localPhone = local.getData(this);
		
		// Sorting by PinyinComparator happens before conversion, so the type "A" entries are
		// appended to `list` in that order.
		Collections.sort(localPhone, new PinyinComparator());
		for(final Phoneinfo phone:localPhone){
			// Phone entries with a null name are skipped.
			if (phone.getName() != null) {
				Contactss contac = new Contactss() ;
				contac.setName(phone.getName());
				contac.setNumber(phone.getPhone());
				contac.setPhonety(phone.getPhone());
				contac.setPinyin(phone.getPinYin());
				contac.setType("A");
				list.add(contac) ;
			}
		}
    }
    /**
   	 * 获取云通讯录联系人
   	 */
   	private void getCloudContacts() {
   		UserDao dao = new UserDao(this);
   		Map<String, EaseUser> contacts = dao.getContactList();
   		// The map from UserDao is stored in the field, and that field, not the local variable, is
   		// what EaseActivity.getContactList receives.
   		setContactsMap(contacts);
   		EaseActivity ease = new EaseActivity();
   		ease.getContactList(contactList, contactsMap);
   		
   		for (EaseUser users : contactList) {
   			// Users without a nickname are left out of the searchable list.
   			if (users.getNickName()!=null) {
				Contactss contact = new Contactss();
   				// pname, dept and job are not read from direct getters here. The user is converted
   				// to JSON and those fields are read by key.
   				JSONObject json = JSONUtil.User2Json(users);
   				String pname = json.getString("pname");
   				String depts = json.getString("dept");
   				String job = json.getString("job");
				contact.setPname(pname);
				contact.setDepts(depts);
				contact.setJob(job);
				contact.setName(users.getNickName());
				contact.setPhonety(users.getPhone());
				contact.setNumber(users.getTypephone());
				contact.setPinyin(users.getPinyin());
				contact.setRaydaid(users.getUsername());
				contact.setType("B");
				list.add(contact) ;
			}
   			
		}
   	}
   	public void setContactsMap(Map<String, EaseUser> contactsMap) {
   		this.contactsMap = contactsMap;
   	}
   	
   	
    
   	/**
     * 获取岗位
     */
    private void getJobContacts() {
    	// Replaces the field with the helper's current position list. Entries with a null name are
    	// skipped, and the rest are added as type "C".
    	jobPosionEntities  = RayChatHelper.getInstance().getJobPosionEntity() ;
		for (JobPosionEntity job:jobPosionEntities) {
			if (job.getName() != null) {
				Contactss contactss =  new Contactss() ;
				contactss.setName(job.getName());
				contactss.setNumber(job.getPhone());
				contactss.setPhonety(job.getPhone());
				contactss.setPinyin(job.getPinYin());
				contactss.setType("C");
				list.add(contactss) ;
			}
		}
    }
    
}
