/*
 * Formats the current device time as fixed-width strings and parses such strings back. Each
 * formatting method reads a fresh Calendar in the default time zone, adds one to the zero-based
 * MONTH field and pads every part below 10 with a leading zero, so every part except the year has
 * two digits. The methods differ only in which parts they join and with what separators.
 * DateCompare and getTime go the other way, parsing text with SimpleDateFormat, which uses the
 * default locale and time zone.
 */
package syvomex.shangdao.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	/**
	 * Date only, as yyyy-MM-dd; for month 9 and day 3 the parts become 09 and 03.
	 */
	public static String CurrentTime() {
		Calendar c = Calendar.getInstance();
		int mYear;
		int mMonth;
		String mon;
		int mDay;
		String day;
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH) + 1;
		if (mMonth < 10) {
			mon = "0" + mMonth;
		} else {
			mon = "" + mMonth;
		}
		mDay = c.get(Calendar.DAY_OF_MONTH);
		if (mDay < 10) {
			day = "0" + mDay;
		} else {
			day = "" + mDay;
		}

		return new StringBuilder().append(mYear).append("-").append(mon)
				.append("-").append(day).toString();
	}

	/**
	 * Full timestamp with two spaces between date and time, yyyy-MM-dd  HH:mm:ss. HOUR_OF_DAY is
	 * the 24-hour field, so afternoon hours read 13 to 23.
	 */
	public static String StockTime() {
		// 获取当前时间
		int mYear;
		int mMonth;
		String mon;
		int mDay;
		String day;
		int mHour;
		String hour;
		int mMinute;
		String min;
		int mSecond;
		String sec;

		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR); // 获取当前年份
		mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
		if (mMonth < 10) {
			mon = "0" + mMonth;
		} else {
			mon = "" + mMonth;
		}
		mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		if (mDay < 10) {
			day = "0" + mDay;
		} else {
			day = "" + mDay;
		}

		mHour = c.get(Calendar.HOUR_OF_DAY);// 时
		if (mHour < 10) {
			hour = "0" + mHour;
		} else {
			hour = "" + mHour;
		}

		mMinute = c.get(Calendar.MINUTE);// 分
		if (mMinute < 10) {
			min = "0" + mMinute;
		} else {
			min = "" + mMinute;
		}

		mSecond = c.get(Calendar.SECOND);// 秒
		if (mSecond < 10) {
			sec = "0" + mSecond;
		} else {
			sec = "" + mSecond;
		}

		// 具体时间拼接
		return new StringBuilder().append(mYear).append("-").append(mon)
				.append("-").append(day).append("  ").append(hour).append(":")
				.append(min).append(":").append(sec).toString();
	}

	/**
	 * Time of day only, HH:mm:ss, built from the same fields StockTime uses.
	 */
	public static String StockTimes() {
		// 获取当前时间
		int mHour;
		String hour;
		int mMinute;
		String min;
		int mSecond;
		String sec;

		Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);// 时
		if (mHour < 10) {
			hour = "0" + mHour;
		} else {
			hour = "" + mHour;
		}

		mMinute = c.get(Calendar.MINUTE);// 分
		if (mMinute < 10) {
			min = "0" + mMinute;
		} else {
			min = "" + mMinute;
		}

		mSecond = c.get(Calendar.SECOND);// 秒
		if (mSecond < 10) {
			sec = "0" + mSecond;
		} else {
			sec = "" + mSecond;
		}

		// 具体时间拼接
		return new StringBuilder().append(hour).append(":")
				.append(min).append(":").append(sec).toString();
	}

	/**
	 * Hours and minutes only, HH:mm.
	 */
	public static String HourMinute() {
		// 获取当前时间
		int mHour;
		String hour;
		int mMinute;
		String min;

		Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);// 时
		if (mHour < 10) {
			hour = "0" + mHour;
		} else {
			hour = "" + mHour;
		}

		mMinute = c.get(Calendar.MINUTE);// 分
		if (mMinute < 10) {
			min = "0" + mMinute;
		} else {
			min = "" + mMinute;
		}

		// 具体时间拼接
		return new StringBuilder().append(hour).append(":").append(min).toString();
	}
	
	
	/**
	 * Labels how far apart two yyyy-MM-dd HH:mm:ss strings are, counting whole 24-hour periods
	 * rather than calendar days. Two times 23 hours apart across midnight give 0 and 今天, while 49
	 * hours gives 2 and 前天. Argument order does not matter because of Math.abs. Text not matching
	 * the pattern throws ParseException.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String DateCompare(String s1, String s2) throws Exception {
		String today = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = sdf.parse(s1);
		Date d2 = sdf.parse(s2);
		// Long division truncates toward zero, so any gap under 86,400,000 ms counts as 0; that
		// constant still fits in an int.
		if (Math.abs((d1.getTime() - d2.getTime()) / (24 * 3600 * 1000)) == 0) {
			today = "今天";
		} else if (Math.abs((d1.getTime() - d2.getTime())
				/ (24 * 3600 * 1000)) == 1) {
			today = "昨天";
		} else if (Math.abs((d1.getTime() - d2.getTime())
				/ (24 * 3600 * 1000)) == 2) {
			today = "前天";
		} else {
			// Any gap of three or more whole days ends up here.
			today = "两天前";
		}
		return today;
	}
	
	/**
	 * Same fields as StockTime, but every separator is a hyphen, yyyy-MM-dd-HH-mm-ss, so the text
	 * has no spaces or colons.
	 */
	public static String LogTime(){
		//获取当前时间
		int mYear;
		int mMonth;
		String mon;
		int mDay;
		String day;
		int mHour;
		String hour;
		int mMinute;
		String min;
		int mSecond;
		String sec;
		
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR); //获取当前年份
		mMonth = c.get(Calendar.MONTH) + 1;//获取当前月份
		if(mMonth<10){
			mon = "0"+mMonth;
		}else{
			mon = ""+mMonth;
		}
		mDay = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
		if(mDay<10){
			 day = "0"+mDay;
		}else{
			day = ""+mDay;
		}
		
		mHour = c.get(Calendar.HOUR_OF_DAY);//时 
		if(mHour<10){
			hour = "0"+mHour;
		}else{
			hour = ""+mHour;
		}
		
		mMinute =c.get(Calendar.MINUTE); //分
		if(mMinute<10){
			min = "0"+mMinute;
		}else{
			min = ""+mMinute;
		}
		
		mSecond = c.get(Calendar.SECOND);//秒
		if(mSecond <10){
			sec = "0"+mSecond;
		}else{
			sec = ""+mSecond;
		}
		
		//具体时间拼接
		return new StringBuilder().append(mYear).append("-").append(mon).append("-")
				.append(day).append("-").append(hour).append("-").append(min).append("-")
				.append(sec).toString();
	}
	
	/**
	 * Drops the year and the seconds, giving MM-dd HH:mm.
	 */
	public static String getLastTime(){
		//获取当前时间
		int mMonth;
		String mon;
		int mDay;
		String day;
		int mHour;
		String hour;
		int mMinute;
		String min;
		Calendar c = Calendar.getInstance();
		mMonth = c.get(Calendar.MONTH) + 1;//获取当前月份
		if(mMonth<10){
			mon = "0"+mMonth;
		}else{
			mon = ""+mMonth;
		}
		mDay = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
		if(mDay<10){
			 day = "0"+mDay;
		}else{
			day = ""+mDay;
		}
		
		mHour = c.get(Calendar.HOUR_OF_DAY);//时 
		if(mHour<10){
			hour = "0"+mHour;
		}else{
			hour = ""+mHour;
		}
		
		mMinute =c.get(Calendar.MINUTE); //分
		if(mMinute<10){
			min = "0"+mMinute;
		}else{
			min = ""+mMinute;
		}
		//具体时间拼接
		return new StringBuilder().append(mon).append("-").append(day).append(" ")
				.append(hour).append(":").append(min).toString();
	}
	
	// 将中文格式的时间转换为秒级时间戳字符串
	@SuppressLint("SimpleDateFormat")
	public static String getTime(String user_time){  
        String re_time = null;   
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");  
        Date d;  
        // Dividing by 1000 truncates the milliseconds. On a ParseException the method prints the
        // trace and returns the initial null, so callers must check for null.
        try {  
            d = sdf.parse(user_time);  
            long l = d.getTime();  
            String str = String.valueOf(l / 1000);  
            re_time = str;  
        } catch (ParseException e) {  
            e.printStackTrace();  
        }         
        return re_time;  
	}  

}
