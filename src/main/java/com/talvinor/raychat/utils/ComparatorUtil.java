/*
 * Orders JSON objects newest first by their "time" field, parsed as yyyy-MM-dd HH:mm:ss into epoch
 * milliseconds.
 */
package com.talvinor.raychat.utils;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class ComparatorUtil implements Comparator<JSONObject> {
	@Override
	public int compare(JSONObject lhs, JSONObject rhs) {
		long hlsTime = stringToLong(lhs.getString("time"), "yyyy-MM-dd HH:mm:ss");
		long rhsTime = stringToLong(rhs.getString("time"), "yyyy-MM-dd HH:mm:ss");
		// Returns only the sign of the long difference, since compare must give an int; if rhs is
		// later the result is 1, so lhs sorts after it.
		return rhsTime - hlsTime > 0 ? 1 : (rhsTime - hlsTime < 0 ? -1 : 0);
	}

	//将字符串转为日期
	public Date stringToDate(String strTime,String formatType) {
		SimpleDateFormat formatter = new SimpleDateFormat(formatType);
		Date date = null;
		try {
			date = formatter.parse(strTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public long stringToLong(String strTime, String formatType) {
		Date date = stringToDate(strTime, formatType); // String类型转成date类型
		// A missing or unparseable time yields 0, so such objects sort last.
		if (date == null) {
			return 0;
		} else {
			long currentTime = dateToLong(date); // date类型转成long类型
			return currentTime;
		}
	}

	public long dateToLong(Date date) {
		return date.getTime();
	}

}
