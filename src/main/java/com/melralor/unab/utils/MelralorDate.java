/*
 * Turns times into Spanish screen texts. getTimeAgo buckets the age of a millisecond timestamp,
 * and getDateTime converts between two given patterns. getDate and getTime go through
 * getDateTimeWithFormat and parseIso, which read UTC ISO 8601 text and print it in the device's
 * default time zone. Input that cannot be parsed is returned unchanged.
 */
package com.melralor.unab.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date texts for the screens. Dates from Office 365 come as ISO 8601 in UTC
 * ("2024-03-01T10:15:00Z", with or without fractions of a second).
 */
public class MelralorDate {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    /**
     * Output locale, so month and day names in patterns such as MMMM come out in Spanish; parsing
     * uses Locale.US instead.
     */
    private static final Locale LOCALE = new Locale("es");

    /**
     * How long ago the given time was, in Spanish ("hace 5 minutos").
     */
    public static String getTimeAgo(long time) {
        // A timestamp in the future gives a negative difference and so falls into the first
        // branch, "hace un momento".
        long diff = new Date().getTime() - time;
        if (diff < MINUTE) {
            return "hace un momento";
        } else if (diff < 2 * MINUTE) {
            return "hace un minuto";
        } else if (diff < HOUR) {
            return "hace " + diff / MINUTE + " minutos";
        } else if (diff < 2 * HOUR) {
            return "hace una hora";
        } else if (diff < DAY) {
            // Integer division rounds down: 150 minutes ago is 9,000,000 ms, and dividing by HOUR
            // gives 2, so the text is "hace 2 horas".
            return "hace " + diff / HOUR + " horas";
        } else if (diff < 2 * DAY) {
            return "ayer";
        }
        return "hace " + diff / DAY + " días";
    }

    /**
     * Rewrites a date from one pattern to another; a date that does not parse is returned as it is.
     */
    public static String getDateTime(Context context, String date, String inFormat, String outFormat) {
        if (date == null) {
            return "";
        }
        try {
            Date parsed = new SimpleDateFormat(inFormat, Locale.US).parse(date);
            return new SimpleDateFormat(outFormat, LOCALE).format(parsed);
        } catch (ParseException | IllegalArgumentException e) {
            return date;
        }
    }

    public static String getDateTimeWithFormat(Context context, String isoDate, String format) {
        Date date = parseIso(isoDate);
        // A null or unparseable input is returned as it is, so null gives null here, unlike
        // getDateTime, which gives an empty string.
        return date == null ? isoDate : new SimpleDateFormat(format, LOCALE).format(date);
    }

    public static String getDate(Context context, String isoDate, String format) {
        return getDateTimeWithFormat(context, isoDate, format);
    }

    public static String getTime(Context context, String isoDate) {
        return getDateTimeWithFormat(context, isoDate, "HH:mm");
    }

    private static Date parseIso(String isoDate) {
        if (isoDate == null) {
            return null;
        }
        // Drops fractions and turns Z into an offset the Z pattern reads:
        // "2024-03-01T10:15:00.123Z" becomes "2024-03-01T10:15:00+0000".
        String plain = isoDate.replaceAll("\\.\\d+", "").replace("Z", "+0000");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(plain);
        } catch (ParseException e) {
            return null;
        }
    }
}
