/*
 * Converts between timestamp strings and epoch milliseconds with SimpleDateFormat, mainly the
 * compact yyyyMMddHHmmss form and yyyy-MM-dd HH:mm:ss. The parsing helpers share the static
 * dateFormat, while the others build a new formatter on each call. Parse failures are printed and
 * the method falls back to its input, a zero value or a fixed default string instead of throwing.
 */
package com.ralneza.waller.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class FileNameUtils {
    
    /**
     * Built once at class load with the default locale, using the default time zone in effect
     * then.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale
            .getDefault());
    
    /**
     * 从文件名获取时间
     * 
     * @param timeString 格式：yyyyMMddHHmmss，如20111201153030
     * @return 月 日 年 格式的时间，解析失败时返回原字符串
     */
    public static String formatCompactTimestamp(String timeString) {
        // Returns the input unchanged when parsing fails, since the ParsePosition overload returns
        // null instead of throwing.
        String chineseTime = timeString;
        try {
            SimpleDateFormat compactFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            ParsePosition position = new ParsePosition(0);
            Date time = compactFormat.parse(timeString, position);
            if (time != null) {
                // Date.toString() has the fixed layout "EEE MMM dd HH:mm:ss zzz yyyy", so fields
                // 1, 2 and 5 give month, day and year, as in "MMM dd yyyy".
                String timeStrs[] = time.toString().split(" ");
                chineseTime = timeStrs[1] + " " + timeStrs[2] + " " + timeStrs[5];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return chineseTime;
    }
    
    public static String currentTimestamp() {
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        // Local time in the same compact form that formatCompactTimestamp parses.
        return dateFormat.format(date);
    }
    
    public static long parseTimeMillis(String dateTime) {
        // Returns 0 when the text does not match, which cannot be told apart from the epoch
        // itself; a null argument throws NullPointerException, which is not caught.
        long timeInMillis = 0;
        
        try {
            Date date = dateFormat.parse(dateTime);
            timeInMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        return timeInMillis;
    }
    
    public static String parseTimeMillisString(String dateTime) {
        // Same as parseTimeMillis but returns decimal text, with "0" on any failure, null
        // included.
        String timeInMilliStr = "0";
        
        try {
            Date date = dateFormat.parse(dateTime);
            timeInMilliStr = date.getTime() + "";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return timeInMilliStr;
    }
    
    public static String formatMillisToDateTime(String timeInMilli) {
        // Expects epoch millis as decimal text; non-numeric input makes Long.parseLong throw and
        // the fixed default string is returned.
        String time = "2014-12-12 18:18:18";
        try {
            Date date = new Date(Long.parseLong(timeInMilli));
            time = dateFormat.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return time;
    }
    
    public static String formatHourMinute(long timeInMilli) {
        Date date = new Date(timeInMilli);
        // 24-hour clock in the default time zone.
        SimpleDateFormat simpleDataFormat = new SimpleDateFormat("HH:mm", Locale
                .getDefault());
        
        return simpleDataFormat.format(date);
    }
    
    public static String formatDateTime(long timeInMilli) {
        SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale
                .getDefault());
        
        // format(Object) receives the boxed long as a Number, which DateFormat treats as epoch
        // millis.
        return simpleDataFormat.format(timeInMilli);
    }
    
    /**
     * UTC 时间转换为本地时间datetime
     * 
     * @param dateTime
     * @return String localDateTime
     */
    public static String convertUtcToLocal(String dateTime) {
        String localDateTime = dateTime;
        
        try {
            SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale
                    .getDefault());
            TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
            simpleDataFormat.setTimeZone(utcTimeZone);
            // The text is read as UTC, and the instant is then formatted in the default zone,
            // shifting the clock time by the zone offset; e.g. 12:00:00 becomes 20:00:00 in a
            // UTC+8 zone. On failure the input comes back unchanged.
            Date date = simpleDataFormat.parse(localDateTime);
            localDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale
                    .getDefault()).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return localDateTime;
    }
    
    /**
     * 转换日期时间格式为日期格式
     * 
     * @param dateTime
     * @return String date yyyy-MM-dd
     */
    public static String formatDateOnly(String dateTime) {
        String date = dateTime;
        try {
            // Input lacking the time part does not match the shared full pattern, so it is
            // returned as it is.
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(dateFormat
                    .parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        return date;
    }
}
