/*
 * Date helpers for parsing and formatting with SimpleDateFormat, shifting a date by whole days
 * through Calendar, and listing the yyyy-MM-dd day strings between two dates. A new
 * SimpleDateFormat is built on every call because that class is not thread-safe.
 */
package com.huawei.devecospace.commoncbb.util;

import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.devecospace.commoncbb.exception.CodeServerException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DateUtil {
    private static final Logger log = LoggerFactory.getLogger(DateUtil.class);
    public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms. It is used as a fixed step, so a day lengthened or
     * shortened by a daylight-saving change is not accounted for.
     */
    private static final long TIME_ONE_DAY = 24 * 3600 * 1000L;

    private DateUtil() {
    }

    /**
     * Returns null after logging when the text cannot be parsed. The English locale keeps month
     * and day names independent of the JVM default.
     */
    public static Date toDate(String date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        Date result = null;
        try {
            result = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            log.error("to date error", e);
        }
        return result;
    }

    /**
     * Calendar is lenient by default, so overflowing the day field rolls into the next month. For
     * example, day 30 of a 31-day month plus 5 gives day 4 of the following month. Negative days
     * move backwards.
     */
    public static Date getDate(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + days);
        return calendar.getTime();
    }

    /**
     * Both ends are included when they line up. Starting at midnight of day D, an end at midnight
     * of D+2 yields D, D+1 and D+2, the last added by the equals check. An end at noon of D+2
     * yields the same three. A begin after the end gives an empty list.
     */
    public static List<String> getDateStringList(Date beginDate, Date endDate) {
        if (beginDate == null || endDate == null) {
            log.error("date can not be null");
            throw new CodeServerException(ErrorCode.INVALID_PARAMS.getErrorCode(), "date can not be null");
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_YYYY_MM_DD, Locale.ENGLISH);
        List<String> list = new ArrayList<>();
        // Working on a copy leaves the caller's Date unchanged.
        Date newBeginDate = new Date(beginDate.getTime());
        while (newBeginDate.before(endDate)) {
            list.add(simpleDateFormat.format(newBeginDate));
            newBeginDate = new Date(newBeginDate.getTime() + TIME_ONE_DAY);
        }
        if (newBeginDate.equals(endDate)) {
            list.add(simpleDateFormat.format(newBeginDate));
        }
        return list;
    }

    /**
     * A null or empty format falls back to yyyy-MM-dd HH:mm:ss, in the default locale and time
     * zone. A null dateL throws on unboxing.
     */
    public static String dateLongToString(Long dateL, String format) {
        SimpleDateFormat formater = null;
        if (StringUtils.isEmpty(format)) {
            formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            formater = new SimpleDateFormat(format);
        }
        Date date = new Date(dateL);
        return formater.format(date);
    }

    public static String dateDatetoString(Date date, String format) {
        SimpleDateFormat formater = null;
        if (StringUtils.isEmpty(format)) {
            formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            formater = new SimpleDateFormat(format);
        }
        return formater.format(date);
    }
}
