/*
 * Static string helpers: emptiness checks, coordinate and relative-time formatting, stripping
 * <img> tags, star-rating labels and an expiry countdown. getFormatDate(String) calls isEmpty,
 * parses the text, then hands the Date to the relative-time overload; the other methods stand
 * alone.
 */
package com.jalrarex.brinenex.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StrUtils {

	/**
	 * DecimalFormat pattern that always gives six decimals, so 31.2 becomes "31.200000".
	 */
	public final static String GEOPOINT_FORMATTER = "0.000000";

	public static final String NULL_STRING = "null";

	/**
	 * 判断字符串是否为空
	 */
	public static boolean isEmpty(CharSequence text) {
		// Whitespace-only text and the literal word "null" also count as empty after trimming, so
		// " null " is empty.
		return text == null ||
				"".equals(text.toString().trim())
				|| NULL_STRING.equals(text.toString().trim());
	}

	public static String getGeopointStr(double value) {
		DecimalFormat formatter = new DecimalFormat(GEOPOINT_FORMATTER);
		return formatter.format(value);
	}

	public static String removeImageUrl(String description) {
		if (description != null) {
			// The pattern is non-greedy, so two tags on one line are removed separately and the
			// text between them is kept; without DOTALL, a tag whose content spans a line break is
			// not matched.
			String patternstr = "<img>.*?</img>";
			Pattern pattern = Pattern.compile(patternstr);
			Matcher matcher = pattern.matcher(description);
			List<String> imgUrls = new ArrayList<String>();
			while (matcher.find()) {
				imgUrls.add(matcher.group());
			}
			for (String imgurl : imgUrls) {
				description = description.replace(imgurl, "");
			}
		} else {
			description = "";
		}
		// Null input yields an empty string, and the result is always trimmed.
		return description.trim();
	}

	/***
	 * 评论列表中的日期获取
	 */
	public static String getFormatDate(String created_at) {
		if (isEmpty(created_at)) {
			return null;
		}
		// Text that Utils.getDate cannot read with this pattern gives null.
		Date date = Utils.getDate(created_at, "yyyy-MM-dd HH:mm:ss");
		if (date == null) {
			return null;
		}
		return getFormatDate(date);

	}

	public static String getFormatDate(Date created_at) {
		if (created_at == null) {
			return null;
		}
		Calendar now = Calendar.getInstance();
		Calendar compare = Calendar.getInstance();
		compare.setTimeInMillis(created_at.getTime());
		// Compares the year, then the month, day, hour and minute fields; a year or month mismatch
		// gives the plain yyyy.MM.dd date.
		int year = now.get(Calendar.YEAR) - compare.get(Calendar.YEAR);

		if (year != 0) {
			return Utils.getDateStr(created_at, "yyyy.MM.dd");
		} else {
			int month = now.get(Calendar.MONTH) - compare.get(Calendar.MONTH);
			if (month != 0) {
				return Utils.getDateStr(created_at, "yyyy.MM.dd");
			} else {
				int day = now.get(Calendar.DAY_OF_MONTH) - compare.get(Calendar.DAY_OF_MONTH);
				// In the same month, 1 to 3 days earlier gives for example "2天前", and the same day
				// 5 hours earlier gives "5小时前". Fields are compared, not elapsed time, so 10:59
				// seen at 11:01 gives "1小时前". A later day, hour or minute than now, or 4 or more
				// days back, gives the plain date.
				if (day >= 0 && day <= 3) {
					if (day != 0) {
						return day + "天前";
					}
					int hour = now.get(Calendar.HOUR_OF_DAY) - compare.get(Calendar.HOUR_OF_DAY);
					if (hour < 0) {
						return Utils.getDateStr(created_at, "yyyy.MM.dd");
					} else if (hour != 0) {
						return hour + "小时前";
					}
					int minute = now.get(Calendar.MINUTE) - compare.get(Calendar.MINUTE);
					if (minute < 0) {
						return Utils.getDateStr(created_at, "yyyy.MM.dd");
					} else if (minute > 0) {
						return minute + "分钟前";
					} else {
						return "刚刚";
					}
				} else {
					return Utils.getDateStr(created_at, "yyyy.MM.dd");
				}
			}
		}

	}

	public static String getFormatDataTime(String time) {
		// Turns "a.b.c" into "a/b/c"; a null argument throws.
		return time.replace(".", "/");

	}

	/**
	 * hotelClass must be 0–9; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public static String getHotelClass(int hotelClass) {
		String[] str = new String[] { "零星级", "一星级", "二星级", "三星级", "四星级", "五星级", "六星级", "七星级",
				"\u516b\u661f\u7ea7\u20e3\ufe0f", "\u20e3\u4e5d\u661f\u7ea7" };
		return str[hotelClass];
	}

	public static String getStopTime(String st) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		String result = "";
		try {
			Date expiryDate = formatter.parse(st);
			Date now = new Date(System.currentTimeMillis());
			// Integer division truncates, so 7.9 days left gives "7天后过期". More than 7 whole days
			// shows the input date followed by 过期. An unparsable date is caught and returns an
			// empty string.
			long dd = 1000 * 60 * 60 * 24;// 一天的毫秒数

			long diff = expiryDate.getTime() - now.getTime();

			long day = diff / dd;// 计算差多少天
			if (day > 7)
				result = st + "过期";
			else
				result = day + "天后过期";
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
