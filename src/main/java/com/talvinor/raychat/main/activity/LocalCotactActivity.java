/*
 * Reads the device's phone entries through the contacts content provider and turns each row into a
 * Phoneinfo with name, number, photo URI, pinyin and the pinyin's upper-cased first letter.
 */
package com.talvinor.raychat.main.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.talvinor.raychat.domain.Phoneinfo;
import com.talvinor.raychat.utils.ToPinYin;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯录:getData读出姓名、号码、拼音和头像
 */
public class LocalCotactActivity extends Activity {

	public List<Phoneinfo> getData(Context context) {
		List<Phoneinfo> list = new ArrayList<Phoneinfo>();
		// This queries phone-number rows, so a contact with two numbers becomes two Phoneinfo
		// entries with the same name.
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI}, null, null, null);
		// A null cursor gives an empty list instead of an error.
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			Phoneinfo info = new Phoneinfo();
			String name = cursor.getString(0);
			info.setName(name);
			info.setPhone(cursor.getString(1));
			// A contact without a photo gets an empty string rather than null.
			info.setUri(cursor.getString(2) == null ? "" : cursor.getString(2));
			String pinyin = "#";
			try {
				// An empty name, or an exception from the pinyin conversion, leaves the pinyin as
				// "#", which also becomes its first letter.
				pinyin = name == null || name.length() == 0 ? "#" : ToPinYin.getPinYin(name);
			} catch (Exception e) {
			}
			info.setPinYin(pinyin);
			// For pinyin "zhangsan" the first letter is "Z".
			info.setFirstPinYin(pinyin.substring(0, 1).toUpperCase());
			list.add(info);
		}
		cursor.close();
		return list;
	}
}
