/*
 * Static helpers shared across the app. They cover date parsing, formatting and arithmetic on
 * SimpleDateFormat and Calendar, MD5 hex digests, collection emptiness checks, regex checks for
 * emails, mobile numbers and nicknames, and keyboard, layout-listener and touch-hit helpers for
 * views. They also map category strings for sights, lodging and food (anything else falls through)
 * to drawables, decorate subtitles, and crop a bitmap strip. The string-based date converters
 * parse through getDate and yield null when parsing fails. The only state kept between calls is
 * the two regex patterns, compiled on first use and then reused.
 */
package com.jalrarex.brinenex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    public static final String DATE_MIN_VALUE = "1970/01/01";
    public final static String DATE_FORMATTER = "yyyy/MM/dd";
    public final static String DATE_FORMATTER_DOT = "yyyy.MM.dd";
    public final static String DATE_FORMATTER_DOT_TIME = "yyyy.MM.dd HH:mm";
    public final static String DATE_FORMATTER_TIME = "yyyy/MM/dd HH:mm";
    public final static String DATE_FORMATTER_SHORT_TIME = "yy.MM.dd HH:mm";
    public final static String DATE_FORMATTER_LONG_TIME_NO_SECOND = "yyyy-MM-dd HH:mm";
    public final static String DATE_FORMATTER_LONG_TIME = "yyyy-MM-dd HH:mm:ss";
    public final static String TIME_FORMATTER = "HH:mm";
    public final static String DATE_FORMATTER_yyyyMMDD = "yyyyMMdd";
    public final static String DATE_FORMATTER_MINUS = "yyyy-MM-dd";
    /**
     * Middle dot and dash run that formatSubTitle joins around a subtitle.
     */
    public final static String LINK_CHAR = "·";
    public final static String LINK_DASH = "────";
    /**
     * Sunday-first labels; getWeekOfDate indexes them with Calendar.DAY_OF_WEEK minus one.
     */
    public final static String[] WEEK_DAYS = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Filled on the first call to validEmail or validNickname and reused afterwards.
     */
    private static Pattern mEmailValidator;
    private static Pattern mNicknameValidator;

    public static String MD5(String str) {
        MessageDigest md5 = null;
        String md5Str = "";
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes encodes with the platform default charset, so the digest depends on that
            // encoding for non-ASCII text.
            md5.update(str.getBytes());
            byte b[] = md5.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // A Java byte is signed, so adding 256 maps it to 0–255, and a leading zero pads
                // values below 16; byte -1 becomes 255 and "ff", byte 10 becomes "0a", giving 32
                // hex characters for the 16-byte digest.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            //32位加密
            md5Str = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            // On this path md5Str stays "", so callers get an empty string rather than an
            // exception.
            System.out.println(e);
        }
        return md5Str;

    }

    /**
     * Parses with the default locale and returns null instead of throwing when the text does not
     * fit the pattern.
     */
    public static Date getDate(String dateStr, String format) {

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        try {
            return sdf.parse(dateStr);
        } catch (ParseException e) {
        }
        return null;

    }

    public static Date getDateFromLong(long date, String format) {

        SimpleDateFormat simpledate = new SimpleDateFormat(format);

        // Formatting and reparsing with the same pattern drops every field the pattern lacks; with
        // DATE_FORMATTER the result is local midnight of that day.
        return getDate(simpledate.format(new Date(date)), format);
    }

    public static Date addDay(Date d, int cnt) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(d);
        // Calendar rolls over months and years, accepts negative counts, and keeps the wall-clock
        // time, whereas getPreviousDate and getNextDate add a fixed span of milliseconds.
        calendar.add(Calendar.DAY_OF_MONTH, cnt);
        return calendar.getTime();
    }

    public static String getDateStr(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMATTER_MINUS, Locale.getDefault());
        return sdf.format(date);
    }

    public static String getDateStr(Date date, String formatter) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatter, Locale.getDefault());
        return sdf.format(date);
    }

    public static String getTimeStr(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMATTER_LONG_TIME_NO_SECOND, Locale.getDefault());
        String str = sdf.format(date);
        String[] strs;
        // Keeps only the part after the space, so "yyyy-MM-dd HH:mm" output reduces to a time such
        // as "09:30".
        if (!StrUtils.isEmpty(str) && (strs = str.split(" ")) != null && strs.length > 1) {
            str = strs[1];
        }
        return str;
    }

    public static String getDateStr1(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMATTER, Locale.getDefault());
        return sdf.format(date);
    }

    public static String getDotDateStr(String dateStr, String srcFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMATTER_DOT, Locale.getDefault());
        Date date = getDate(dateStr, srcFormat);
        // Reformats into yyyy.MM.dd; input that srcFormat cannot parse yields null rather than an
        // exception.
        return date != null ? sdf.format(date) : null;
    }

    public static Date getDotDate(String dateStr, String srcFormat) {
        return getDate(dateStr, srcFormat);
    }

    public static Date getPreviousDate(String dateStr, String srcFormat) {
        Date date = getDate(dateStr, srcFormat);
        return date != null ? getPreviousDate(date) : null;
    }

    public static Date getNextDate(String dateStr, String srcFormat) {
        Date date = getDate(dateStr, srcFormat);
        return date != null ? getNextDate(date) : null;
    }

    public static Date getPreviousDate(Date date) {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one fixed day regardless of calendar shifts.
        return new Date(date.getTime() - (24 * 60 * 60 * 1000));
    }

    public static Date getNextDate(Date date) {
        return new Date(date.getTime() + (24 * 60 * 60 * 1000));
    }

    public static String getDateStr(String dateStr, String srcFormat, String destFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(destFormat, Locale.getDefault());
        Date date = getDate(dateStr, srcFormat);
        // General form of getDotDateStr: parse with srcFormat, print with destFormat, null when
        // parsing fails.
        return date != null ? sdf.format(date) : null;
    }

    public static String getWeekOfDate(Date date) {
        if (date == null) return null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so subtracting one gives indexes 0–6 into
        // WEEK_DAYS.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayOfWeek < 0) dayOfWeek = 0;
        return WEEK_DAYS[dayOfWeek];
    }

    /**
     * Both strings must match DATE_FORMATTER_TIME; a mismatch propagates ParseException. Returns
     * 1, -1 or 0 as the first is later, earlier or equal.
     */
    public static int compareDate(String dateStr1, String dateStr2) throws ParseException {
        DateFormat df = new SimpleDateFormat(DATE_FORMATTER_TIME);
        Date date1 = df.parse(dateStr1);
        Date date2 = df.parse(dateStr2);
        if (date1.getTime() > date2.getTime())
            return 1;
        else if (date1.getTime() < date2.getTime())
            return -1;
        else
            return 0;
    }

    public static int compareDate(String dateStr1, String dateStr2, String format) throws ParseException {
        DateFormat df = new SimpleDateFormat(format, Locale.getDefault());
        Date date1 = df.parse(dateStr1);
        Date date2 = df.parse(dateStr2);
        if (date1.getTime() > date2.getTime())
            return 1;
        else if (date1.getTime() < date2.getTime())
            return -1;
        else
            return 0;
    }

    public static int getDateDiff(Date date1, Date date2) {
        // Divides each epoch time by 86,400,000 before subtracting, so it counts UTC day
        // boundaries crossed; 3 and 1 whole days after the epoch give 2, and the sign follows
        // date1 minus date2.
        return (int) (date1.getTime() / (1000 * 3600 * 24) - date2.getTime() / (1000 * 3600 * 24));
    }

    public static boolean emptyCollection(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean outOfBounds(int index, Collection collection) {
        // True for a null or empty collection or any index outside 0 to size minus one, so a true
        // result means the index must not be used.
        return emptyCollection(collection) || index < 0 || index >= collection.size();
    }

    public static boolean emptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    public static String pickUuidNameFromUrl(String url) {
        // Returns the last "/"-separated segment cut before its first "!"; "a/b/c!x" gives "c", a
        // trailing slash is skipped because StringTokenizer drops empty tokens, and a URL made
        // only of slashes comes back unchanged.
        if(TextUtils.isEmpty(url)) return "";
        StringTokenizer tokenizer = new StringTokenizer(url, "/");
        String lastUuidName = null;
        while (tokenizer.hasMoreTokens()) {
            lastUuidName = tokenizer.nextToken();
        }
        if (lastUuidName != null) {
            int _index = lastUuidName.indexOf("!");
            // A "!" at position 0 is kept, since cutting there would leave an empty name.
            if (_index > 0) {
                lastUuidName = lastUuidName.substring(0, _index);
            }
            return lastUuidName;
        }
        return url;
    }

    public static boolean validEmail(String email) {
        if (TextUtils.isEmpty(email)) return false;

        if (mEmailValidator == null)
            mEmailValidator = Pattern.compile("^\\s*?(.+)@(.+?)\\s*$");

        final Matcher matcher = mEmailValidator.matcher(email);
        return matcher.matches();
    }

    public static boolean isMobile(String phoneNum) {
        // Exactly 11 digits, the first 1 and the second 3 to 9; phoneNum must be non-null because
        // matches is called on it.
        String regex = "[1][3456789]\\d{9}";
        return phoneNum.matches(regex);
    }

    public static boolean validNickname(String nickname) {
        if (TextUtils.isEmpty(nickname)) return false;

        if (mNicknameValidator == null)
            mNicknameValidator = Pattern.compile("[0-9a-zA-Z\\u4e00-\\u9fa5_-]{2,30}");

        final Matcher matcher = mNicknameValidator.matcher(nickname);
        return matcher.matches();
    }

    public static void showInputMethod(Context context, EditText editText) {
        // The soft keyboard is shown for the focused view, so focus is requested before asking the
        // input method manager.
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideInputMethod(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes through the window token, so any view in the same window would serve.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static boolean validCoordinate(double lat, double lng) {
        // Rejects an exact zero in either value and anything beyond ±90 latitude or ±180
        // longitude; NaN fails the range tests.
        return lat != 0.0 && lng != 0.0 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
    }

    public static boolean currentApiLevelEqualOrBiggerThan(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static void removeGlobalLayoutListenerOfView(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // removeOnGlobalLayoutListener exists from API 16; older devices only have the older
        // method name.
        if (currentApiLevelEqualOrBiggerThan(Build.VERSION_CODES.JELLY_BEAN)) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * Labels for ratings 1 to 5, lowest first.
     */
    private static final String[] mRatingLevelStr = {"很差", "较差", "一般", "好", "超赞"};

    public static String getRatingLevelText(int avgRating) {
        if (avgRating <= 0) return "暂未评星";

        // Shifts 1–5 to indexes 0–4 and clamps larger values to the last entry; a rating of 7
        // gives min(6, 4) = 4.
        avgRating = Math.min(Math.max(avgRating - 1, 0), mRatingLevelStr.length - 1);
        return mRatingLevelStr[avgRating];
    }

    public static boolean eventInView(MotionEvent ev, View v) {
        // getLeft/getTop are relative to the parent while getX/getY are relative to the view
        // receiving the event, so this holds when the event was dispatched to v's parent;
        // Rect.contains includes the left and top edges only.
        Rect rect = new Rect(v.getLeft(),v.getTop(),v.getRight(),v.getBottom());
        return rect.contains((int)ev.getX(),(int)ev.getY());
    }

    public static boolean eventInView2(MotionEvent ev, View v) {
        // Get the location of the view on the screen
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        // Check the rawX and rawY of the MotionEvent against the actual location of the view
        if (ev.getRawX() <= loc[0] ||
                ev.getRawX() >= loc[0] + v.getWidth() ||
                ev.getRawY() <= loc[1] ||
                ev.getRawY() >= loc[1] + v.getHeight()) {
            return false;
        }
        return true;
    }

    public static void setLeftDrawable(Context context, TextView textView, int resourceId){
        if (context != null){
            // Null context does nothing; otherwise every other compound slot is cleared, since
            // setCompoundDrawables replaces all four.
            Drawable drawable = context.getResources()
                    .getDrawable(resourceId);
            if (drawable != null){
                // setCompoundDrawables draws nothing without bounds, so the drawable is sized to
                // its minimum width and height first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                        .getMinimumHeight());
                textView.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    public static void setRighttDrawable(Context context, TextView textView, int resourceId){
        if (context != null){
            Drawable drawable = context.getResources()
                    .getDrawable(resourceId);
            if (drawable != null){
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                        .getMinimumHeight());
                textView.setCompoundDrawables(null, null, drawable, null);
            }
        }
    }

    public static void setTopDrawable(Context context, TextView textView, int resourceId){
        if (context != null){
            Drawable drawable = context.getResources()
                    .getDrawable(resourceId);
            if (drawable != null){
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                        .getMinimumHeight());
                textView.setCompoundDrawables(null, drawable, null, null);
            }
        }
    }

    public static void setDrawableNull(Context context, TextView textView){
        // The context is not used; all four compound drawables are removed.
        textView.setCompoundDrawables(null, null, null, null);
    }

    public static void showCategoryImage(ImageView view, String category){
        // Category text picks the icon; null or any unlisted category falls to the "more" icon, as
        // in the methods below.
        if ("景点".equals(category)) {
            view.setImageResource(R.drawable.location_category_sight_big);
        } else if ("住宿".equals(category)) {
            view.setImageResource(R.drawable.location_category_hotel_big);
        } else if ("美食".equals(category)) {
            view.setImageResource(R.drawable.location_category_food_big);
        } else {
            view.setImageResource(R.drawable.location_category_more_big);
        }
    }

    public static void showDarkCategoryImage(BaseSimpleDraweeView view, String category){
        int resId;
        if ("景点".equals(category)) {
            resId = R.drawable.location_category_sight_rec_v2;
        } else if ("住宿".equals(category)) {
            resId = R.drawable.location_category_hotel_rec_v2;
        } else if ("美食".equals(category)) {
            resId = R.drawable.location_category_food_rec_v2;
        } else {
            resId = R.drawable.location_category_more_rec_v2;
        }
        // Drawee views load through ImageUtil rather than setImageResource.
        ImageUtil.displayImage(resId, view);
    }

    public static void showLocationCategory(String category, ImageView imageView){
        if ("景点".equals(category)) {
            imageView.setImageResource(R.drawable.location_category_sight_small);
        } else if ("美食".equals(category)) {
            imageView.setImageResource(R.drawable.location_category_food_small);
        } else if ("住宿".equals(category)) {
            imageView.setImageResource(R.drawable.location_category_hotel_small);
        } else {
            imageView.setImageResource(R.drawable.location_category_more_small);
        }
    }

    public static void showLocationGreenCategory(String category, ImageView imageView){
        if ("景点".equals(category)) {
            imageView.setImageResource(R.drawable.location_category_sight_green);
        } else if ("美食".equals(category)) {
            imageView.setImageResource(R.drawable.location_category_food_green);
        } else if ("住宿".equals(category)) {
            imageView.setImageResource(R.drawable.location_category_hotel_green);
        } else {
            imageView.setImageResource(R.drawable.location_category_more_green);
        }
    }

    public static void showLocationCategory(BaseSimpleDraweeView imageView, String category){
        int resId;
        if ("景点".equals(category)) {
            resId = R.drawable.location_category_sight_small;
        } else if ("美食".equals(category)) {
            resId = R.drawable.location_category_food_small;
        } else if ("住宿".equals(category)) {
            resId = R.drawable.location_category_hotel_small;
        } else {
            resId = R.drawable.location_category_more_small;
        }
        ImageUtil.displayImage(resId, imageView);
    }

    public static void showGreenCategoryImage(BaseSimpleDraweeView view, String category){
        int resId;
        if ("景点".equals(category)) {
            resId = R.drawable.location_category_sight_green;
        } else if ("住宿".equals(category)) {
            resId = R.drawable.location_category_hotel_green;
        } else if ("美食".equals(category)) {
            resId = R.drawable.location_category_food_green;
        } else {
            resId = R.drawable.location_category_more_green;
        }
        ImageUtil.displayImage(resId, view);
    }

    public static void showBigCategoryImage(BaseSimpleDraweeView view, String category){
        int resId;
        if ("景点".equals(category)) {
            resId = R.drawable.location_default_sight;
        } else if ("住宿".equals(category)) {
            resId = R.drawable.location_default_hotel;
        } else if ("美食".equals(category)) {
            resId = R.drawable.location_default_food;
        } else {
            resId = R.drawable.location_default_more;
        }
        ImageUtil.displayImage(resId, view);
    }

    public static String formatSubTitle(String subTitle) {
        String s = "";
        if (!StrUtils.isEmpty(subTitle)) {
            // Produces "──── · subtitle · ────"; empty or null input gives "".
            s = LINK_DASH + " " + LINK_CHAR + " " + subTitle + " " + LINK_CHAR + " " + LINK_DASH;
        }
        return s;
    }

    public static String formatDestinations(String str) {
        String s = "";
        if (!StrUtils.isEmpty(str)) {
            // Each "、" separator becomes " · ", so "A、B" ends as "──── · A · B · ────" after
            // formatSubTitle.
            s = str.replaceAll("、", " · ");
        }
        if (!StrUtils.isEmpty(s)) {
            s = formatSubTitle(s);
        }
        return s;
    }

    public static Bitmap cropBitmap(Bitmap bitmap, boolean recycle,
            int maxHeight, int minusHeight, int rotation) {
        if (bitmap == null) return null;
        // ratio is the share of maxHeight left after removing minusHeight; 600 and 150 give 0.75.
        double ratio = (maxHeight - minusHeight) * 1.0 / maxHeight;
        Bitmap ret;
        int screenWidth = ViewUtils.getScreenWidth();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int offset;
        int value;
        // True when the bitmap is wider relative to its height than the screen width to maxHeight
        // box; then the kept strip is the bottom ratio share of its rows, e.g. 1080x400 with ratio
        // 0.75 keeps rows 100 to 400.
        if (maxHeight * bitmapWidth > screenWidth * bitmapHeight) {
            value = (int) (bitmapHeight * ratio);
            offset = bitmapHeight - value;
        } else {
            // Otherwise the bitmap is treated as fitted to screen width, and visibleHeight is
            // maxHeight in bitmap pixels centred vertically; with screen 1080, bitmap 540x2000,
            // maxHeight 600 and minusHeight 150, visibleHeight is 300, offset 225 + 850 = 1075 and
            // value 75.
            double screenRatio = (double) bitmapWidth / screenWidth;
            double visibleHeight = maxHeight * screenRatio;
            offset = (int) (visibleHeight * ratio + (bitmapHeight - visibleHeight) / 2);
            value = (int) (visibleHeight * (1 - ratio));
        }
        Matrix m = new Matrix();
        m.setRotate(rotation);
        // The matrix negates y, so the returned strip is mirrored top to bottom; createBitmap
        // moves the transformed region back to the origin.
        ret = Bitmap.createBitmap(bitmap, 0, offset, bitmap.getWidth(), value, getSymmetryXMap(bitmapHeight), true);
        // The source is recycled only when asked and when createBitmap returned a different
        // object, since recycling a shared result would break it.
        if (recycle && bitmap != ret && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return ret;
    }

    private static Matrix getSymmetryXMap(int bitmapHeight) {
        Matrix m = new Matrix();
        // Row-major 3x3 with y scale -1, a mirror across the x-axis, then shifted down by twice
        // the bitmap height.
        float[] mv = {1, 0, 0, 0, -1, 0, 0, 0, 1};
        m.setValues(mv);
        m.postTranslate(0, bitmapHeight*2);
        return m;
    }
}
