/*
 * Formats dates and builds a list of the thirty most recent calendar days as yyyy-MM-dd strings,
 * index 0 being today and index k being k days earlier. Each entry gets its own formatter and a
 * fresh Calendar.getInstance(), so every offset is counted from the current moment when that entry
 * is built, in the default time zone.
 */
package com.talvinor.raychat.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtil {
	/**
	 * Creates a new formatter on each call with the default locale, so pattern letters and digits
	 * follow that locale; a null date throws.
	 */
	public static String getDateFormatString(Date date, String dateFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
		return sdf.format(date);
	}
	/**
	 * Returns exactly thirty strings, one per day from today back to twenty-nine days ago.
	 */
	public static List<String> get30DayList(){
		List<String> strings = new ArrayList<>();
		// Today comes from the system clock and goes through getDateFormatString, the only entry
		// that passes an explicit locale.
		Date date = new Date(System.currentTimeMillis());
		String s0 = getDateFormatString(date, "yyyy-MM-dd");
		strings.add(s0);
		// From here on each formatter uses the constructor without a locale, which takes the
		// default format locale.
		SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c1 = Calendar.getInstance();
		// Adding to DAY_OF_WEEK shifts by whole days just as DATE does, so on the first of a month
		// this yields the last day of the previous month.
		c1.add(Calendar.DAY_OF_WEEK, -1);
		String s1= sdf01.format(c1.getTime());
		strings.add(s1);
		SimpleDateFormat sdf02 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c2 = Calendar.getInstance();
		// Two days back; Calendar carries the change across month and year ends, so on the first
		// day of a year this lands on the second-to-last day of the previous year.
		c2.add(Calendar.DAY_OF_WEEK, -2);
		String s2= sdf02.format(c2.getTime());
		strings.add(s2);
		SimpleDateFormat sdf03 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c3 = Calendar.getInstance();
		c3.add(Calendar.DAY_OF_WEEK, -3);
		String s3= sdf03.format(c3.getTime());
		strings.add(s3);
		SimpleDateFormat sdf04 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c4 = Calendar.getInstance();
		// From offset 4 on the field is Calendar.DATE; the arithmetic matches DAY_OF_WEEK above,
		// so the sequence stays one day apart.
		c4.add(Calendar.DATE, -4);
		String s4= sdf04.format(c4.getTime());
		strings.add(s4);
		SimpleDateFormat sdf05 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c5 = Calendar.getInstance();
		c5.add(Calendar.DATE, -5);
		String s5= sdf05.format(c5.getTime());
		strings.add(s5);
		SimpleDateFormat sdf06 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c6 = Calendar.getInstance();
		c6.add(Calendar.DATE, -6);
		String s6= sdf06.format(c6.getTime());
		strings.add(s6);
		SimpleDateFormat sdf07 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c7 = Calendar.getInstance();
		// Offset 7 is the same weekday as today, one week back.
		c7.add(Calendar.DATE, -7);
		String s7= sdf07.format(c7.getTime());
		strings.add(s7);
		SimpleDateFormat sdf08 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c8 = Calendar.getInstance();
		c8.add(Calendar.DATE, -8);
		String s8= sdf08.format(c8.getTime());
		strings.add(s8);
		SimpleDateFormat sdf09 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c9 = Calendar.getInstance();
		c9.add(Calendar.DATE, -9);
		String s9= sdf09.format(c9.getTime());
		strings.add(s9);
		SimpleDateFormat sdf10 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c10 = Calendar.getInstance();
		c10.add(Calendar.DATE, -10);
		String s10= sdf10.format(c10.getTime());
		strings.add(s10);
		SimpleDateFormat sdf11 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c11 = Calendar.getInstance();
		c11.add(Calendar.DATE, -11);
		String s11= sdf11.format(c11.getTime());
		strings.add(s11);
		SimpleDateFormat sdf12 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c12 = Calendar.getInstance();
		c12.add(Calendar.DATE, -12);
		String s12= sdf12.format(c12.getTime());
		strings.add(s12);
		SimpleDateFormat sdf13 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c13 = Calendar.getInstance();
		c13.add(Calendar.DATE, -13);
		String s13= sdf13.format(c13.getTime());
		strings.add(s13);
		SimpleDateFormat sdf14 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c14 = Calendar.getInstance();
		// Offset 14, two weeks back; the shift counts days, not months, so the result does not
		// depend on month length.
		c14.add(Calendar.DATE, -14);
		String s14= sdf14.format(c14.getTime());
		strings.add(s14);
		SimpleDateFormat sdf15 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c15 = Calendar.getInstance();
		c15.add(Calendar.DATE, -15);
		String s15= sdf15.format(c15.getTime());
		strings.add(s15);
		SimpleDateFormat sdf16 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c16 = Calendar.getInstance();
		c16.add(Calendar.DATE, -16);
		String s16= sdf16.format(c16.getTime());
		strings.add(s16);
		SimpleDateFormat sdf17 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c17 = Calendar.getInstance();
		c17.add(Calendar.DATE, -17);
		String s17= sdf17.format(c17.getTime());
		strings.add(s17);
		SimpleDateFormat sdf18 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c18 = Calendar.getInstance();
		c18.add(Calendar.DATE, -18);
		String s18= sdf18.format(c18.getTime());
		strings.add(s18);
		SimpleDateFormat sdf19 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c19= Calendar.getInstance();
		c19.add(Calendar.DATE, -19);
		String s19= sdf19.format(c19.getTime());
		strings.add(s19);
		SimpleDateFormat sdf20 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c20 = Calendar.getInstance();
		c20.add(Calendar.DATE, -20);
		String s20= sdf20.format(c20.getTime());
		strings.add(s20);
		SimpleDateFormat sdf21 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c21 = Calendar.getInstance();
		c21.add(Calendar.DATE, -21);
		String s21= sdf21.format(c21.getTime());
		strings.add(s21);
		SimpleDateFormat sdf22 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c22 = Calendar.getInstance();
		c22.add(Calendar.DATE, -22);
		String s22= sdf22.format(c22.getTime());
		strings.add(s22);
		SimpleDateFormat sdf23 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c23= Calendar.getInstance();
		c23.add(Calendar.DATE, -23);
		String s23= sdf23.format(c23.getTime());
		strings.add(s23);
		SimpleDateFormat sdf24 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c24= Calendar.getInstance();
		c24.add(Calendar.DATE, -24);
		String s24= sdf24.format(c24.getTime());
		strings.add(s24);
		SimpleDateFormat sdf25 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c25= Calendar.getInstance();
		c25.add(Calendar.DATE, -25);
		String s25= sdf25.format(c25.getTime());
		strings.add(s25);
		SimpleDateFormat sdf26 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c26= Calendar.getInstance();
		c26.add(Calendar.DATE, -26);
		String s26= sdf26.format(c26.getTime());
		strings.add(s26);
		SimpleDateFormat sdf27 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c27= Calendar.getInstance();
		c27.add(Calendar.DATE, -27);
		String s27= sdf27.format(c27.getTime());
		strings.add(s27);
		SimpleDateFormat sdf28 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c28 = Calendar.getInstance();
		c28.add(Calendar.DATE, -28);
		String s28= sdf28.format(c28.getTime());
		strings.add(s28);
		SimpleDateFormat sdf29 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c29 = Calendar.getInstance();
		// The last offset, 29, can cross two month ends when February is short: from the second
		// day of March in a common year it lands on the last day of January.
		c29.add(Calendar.DATE, -29);
		String s29= sdf29.format(c29.getTime());
		strings.add(s29);
		// The list is freshly allocated and mutable, so callers may add to or reorder it without
		// affecting later calls.
		return strings;
	}
}
