/*
 * Sorts entities by pinyin, placing those whose first pinyin letter is A–Z ahead of all others.
 */
package com.talvinor.raychat.ui;

import com.talvinor.raychat.domain.JobPosionEntity;

import java.util.Comparator;

public class PinyinComparator implements Comparator<JobPosionEntity>{
	@Override
	public int compare(JobPosionEntity lhs, JobPosionEntity rhs) {
		return sort(lhs, rhs);
	} 
	private int sort(JobPosionEntity lhs, JobPosionEntity rhs) {
		int lhs_ascii = lhs.getFirstPinYin().toUpperCase().charAt(0);
		int rhs_ascii = rhs.getFirstPinYin().toUpperCase().charAt(0);
		// 65 and 90 are 'A' and 'Z'; for example '#' against 'B' returns 1 so '#' sorts after, and
		// two non-letters compare equal.
		if (lhs_ascii < 65 || lhs_ascii > 90) 
			return (rhs_ascii < 65 || rhs_ascii > 90) ? 0 : 1;
		else if (rhs_ascii < 65 || rhs_ascii > 90) 
			return -1;
		else
			return lhs.getPinYin().compareTo(rhs.getPinYin());
	}
}
