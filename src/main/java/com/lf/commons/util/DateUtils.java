package com.lf.commons.util;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import java.beans.Beans;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Collection of date utilities.
 */
public class DateUtils
{
    /**
     * Formatting identifier for a string in seconds, for example "413".
     */
    public static final int FORMAT_SECONDS = 1;
    
    /**
     * Formatting identifier for a string in minutes and seconds, for example "06:53".
     */
    public static final int FORMAT_MINUTES_SECONDS = 2;
    
    /**
     * Formatting identifier for a string in hours, minutes and seconds, for example "01:46:17".
     */
    public static final int FORMAT_HOURS_MINUTES_SECONDS = 3;

    /**
     * Dummy, prevents getting an instance.
     * @throws InstantiationException If an instance shall be created.
     */
    @Translations(entries = {@TranslationEntry(key = "AGO_ZERO_DAYS", defaultText = "Today"),
            @TranslationEntry(key = "AGO_ONE_DAY", defaultText = "Yesterday"),
            @TranslationEntry(key = "AGO_MULTIPLE_DAYS", defaultText = "%days% days ago")})
    public DateUtils() throws InstantiationException
    {
        if (!Beans.isDesignTime())
        {
            throw new InstantiationException("Do not use this constructor!");
        }
    }
    
    /**
     * Returns a string representation of the "elapsed time" between the given two dates.
     * @param dateFrom Beginning.
     * @param dateTo Now (or end).
     * @param format Identifier to return a string on a second, minute or hour basis.
     * @return String, for example "35", "06:53" or "00:00:35", or null.
     */
    public static String formatElapsed(final Date dateFrom, final Date dateTo, final int format)
    {
        // A dateTo earlier than dateFrom gives a negative span, so the result is null.
        return formatMillis(dateTo.getTime() - dateFrom.getTime(), format);
    }
    
    /**
     * Returns a string representation of the specified amount of milliseconds.
     * @param millis Milliseconds to convert.
     * @param format Identifier to return a string on a second, minute or hour basis.
     * @return String, for example "35", "06:53" or "00:00:35", or null.
     */
    public static String formatMillis(final long millis, final int format)
    {
        StringBuilder sb = new StringBuilder(0);
        // Negative input and an unknown format identifier both leave the builder empty, so the
        // caller gets null.
        if (millis >= 0)
        {
            // Whole seconds only; the sub-second remainder is dropped. Example: 413999 ms gives
            // 413 seconds.
            long seconds = (long)((double)millis / 1000);
            DecimalFormat decimalFormat = new DecimalFormat("00");
            if (format == FORMAT_SECONDS)
            {
                // Not zero-padded here, unlike the other two formats: 5 seconds gives "5".
                sb.append(seconds);
            }
            else if (format == FORMAT_MINUTES_SECONDS)
            {
                // Minutes are not capped at 59, so 3725 seconds gives "62:05" in this format.
                sb.append(decimalFormat.format((long)((double)seconds / 60)));
                sb.append(':');
                sb.append(decimalFormat.format((long)((double)seconds % 60)));
            }
            else if (format == FORMAT_HOURS_MINUTES_SECONDS)
            {
                // Example: 12345678 ms is 12345 s, which gives "03" hours, a rest of 1545 s, then
                // "25" minutes and "45" seconds, so "03:25:45".
                sb.append(decimalFormat.format((long)((double)seconds / 3600)));
                long rest = (long)((double)seconds % 3600);
                sb.append(':');
                sb.append(decimalFormat.format((long)((double)rest / 60)));
                sb.append(':');
                sb.append(decimalFormat.format((long)((double)rest % 60)));
            }
        }
        return (sb.length() > 0 ? sb.toString() : null);
    }
    
    /**
     * Returns the format identifier to use to display the given amount of milliseconds, optionally
     * restricted to the specified allowed formats.
     * @param millis Milliseconds to convert.
     * @param minAllowedFormat Allowed formats; if empty, any format may be returned.
     * @return Format identifier.
     */
    public static int chooseFormat(final long millis, final int ... minAllowedFormat)
    {
        // Picks the coarsest unit that is at least 1: one hour or more gives hours, else one
        // minute or more gives minutes, else seconds.
        long whole = (long)((double)millis / 1000);
        long hours = (long)((double)whole / 3600);
        long minutes = (long)((double)(whole % 3600) / 60);
        int format = FORMAT_SECONDS;
        if (hours >= 1)
        {
            format = FORMAT_HOURS_MINUTES_SECONDS;
        }
        else if (minutes >= 1)
        {
            format = FORMAT_MINUTES_SECONDS;
        }
        // With no allowed formats passed, the natural choice is returned unchanged.
        if (minAllowedFormat.length >= 1)
        {
            // The fallbacks run in this order: first narrow toward seconds, then widen back toward
            // hours. This lets any non-empty allowed set win out. Example: if only
            // FORMAT_HOURS_MINUTES_SECONDS is allowed and the span is 30 s, seconds becomes
            // minutes and then hours.
            if (format == FORMAT_HOURS_MINUTES_SECONDS && !Utils.arrayContains(FORMAT_HOURS_MINUTES_SECONDS, minAllowedFormat))
            {
                format = FORMAT_MINUTES_SECONDS;
            }
            if (format == FORMAT_MINUTES_SECONDS && !Utils.arrayContains(FORMAT_MINUTES_SECONDS, minAllowedFormat))
            {
                format = FORMAT_SECONDS;
            }
            // This step and the next are reached only when narrowing hit a format that is not
            // allowed, so the choice widens again.
            if (format == FORMAT_SECONDS && !Utils.arrayContains(FORMAT_SECONDS, minAllowedFormat))
            {
                format = FORMAT_MINUTES_SECONDS;
            }
            if (format == FORMAT_MINUTES_SECONDS && !Utils.arrayContains(FORMAT_MINUTES_SECONDS, minAllowedFormat))
            {
                format = FORMAT_HOURS_MINUTES_SECONDS;
            }
        }
        // If none of the three identifiers is in the allowed set, the last fallback leaves
        // FORMAT_HOURS_MINUTES_SECONDS.
        return format;
    }
    
    /**
     * Returns a string representation of the "remaining time" between the given two dates, estimated from the specified
     * percentage (of the total actions to do).
     * @param dateFrom Beginning.
     * @param dateTo Now (or end).
     * @param percentage Percentage of the total work that has been performed.
     * @param format Identifier to return a string on a second, minute or hour basis.
     * @return String, for example "00", "06:53" or "00:00:35", or null.
     */
    public static String formatRemaining(final Date dateFrom, final Date dateTo, final float percentage, final int format)
    {
        StringBuilder sb = new StringBuilder(0);
        long elapsed = dateTo.getTime() - dateFrom.getTime();
        // A percentage of 0 would divide by zero, and one above 100 would give a negative
        // remainder, so both yield null, as does a negative elapsed span.
        if (elapsed >= 0 && percentage > 0 && percentage <= 100)
        {
            // Scales the elapsed time to the share still to do. Example: 60000 ms elapsed at 25%
            // gives 75 * 60000 / 25 = 180000 ms, rounded to 180 s, so "03:00" in minute format.
            long remaining = Math.round((((100 - percentage) * (double)elapsed) / percentage) / 1000);
            DecimalFormat decimalFormat = new DecimalFormat("00");
            if (format == FORMAT_SECONDS)
            {
                // Unlike formatMillis, seconds are padded to at least two digits here, so 7 gives
                // "07".
                sb.append(decimalFormat.format(remaining));
            }
            else if (format == FORMAT_MINUTES_SECONDS)
            {
                sb.append(decimalFormat.format(remaining/60));
                sb.append(':');
                sb.append(decimalFormat.format(remaining%60));
            }
            else if (format == FORMAT_HOURS_MINUTES_SECONDS)
            {
                sb.append(decimalFormat.format(remaining/3600));
                sb.append(':');
                sb.append(decimalFormat.format((remaining%3600)/60));
                sb.append(':');
                sb.append(decimalFormat.format(remaining%60));
            }
        }
        return (sb.length() > 0 ? sb.toString() : null);
    }
    
    /**
     * Parses the given time string and returns the appropriate date. The time string
     * is expected to consist of exactly seven tokens separated by any of the delimiters ". $/:":
     * a leading token that is ignored, followed by year, month, day, hour, minute and second.
     * @param time Time string to parse.
     * @return Date, or the current date if an error occurred.
     */
    public static Date parseTime(final String time)
    {
        int pos, yyyy, mm, dd, hh, ss, msec;
        Date d = null;
        yyyy = mm = dd = hh = ss = msec = 0;
        boolean failed = false;
        // A null string skips parsing and falls through to the current date.
        if (time != null)
        {
            StringTokenizer st = new StringTokenizer(time, ". $/:");
            // pos counts every token, including the ignored first one and any beyond the sixth.
            // That makes the check below demand exactly seven tokens.
            for (pos = 0; st.hasMoreTokens(); pos++)
            {
                // Each token is consumed in every branch so pos stays aligned with the token
                // stream. A token that is not a number marks failure but still counts.
                switch (pos)
                {
                    case 1:
                        try
                        {
                            yyyy = Integer.parseInt(st.nextToken());
                        }
                        catch (Exception e)
                        {
                            failed = true;
                        }
                        break;
                    case 2:
                        try
                        {
                            mm = Integer.parseInt(st.nextToken());
                        }
                        catch (Exception e)
                        {
                            failed = true;
                        }
                        break;
                    case 3:
                        try
                        {
                            dd = Integer.parseInt(st.nextToken());
                        }
                        catch (Exception e)
                        {
                            failed = true;
                        }
                        break;
                    case 4:
                        try
                        {
                            hh = Integer.parseInt(st.nextToken());
                        }
                        catch (Exception e)
                        {
                            failed = true;
                        }
                        break;
                    case 5:
                        try
                        {
                            ss = Integer.parseInt(st.nextToken());
                        }
                        catch (Exception e)
                        {
                            failed = true;
                        }
                        break;
                    case 6:
                        try
                        {
                            msec = Integer.parseInt(st.nextToken());
                        }
                        catch (Exception e)
                        {
                            failed = true;
                        }
                        break;
                    default:
                        st.nextToken();
                        break;
                }
            }
            // Fewer or more than seven tokens, or any bad number, falls back to the current date
            // rather than returning null.
            if (pos == 7 && !failed)
            {
                // The month in the string is 1-based, while Calendar months are 0-based.
                d = new GregorianCalendar(yyyy, mm - 1, dd, hh, ss, msec).getTime();
            }
        }
        if (d == null)
        {
            d = new Date();
        }
        return d;
    }
    
    /**
     * Parses a Date from the the "DATE", "DATE_PATTERN" and "DATE_LOCALE" properties.
     * @param props Application properties.
     * @return Date, or null if parsing fails.
     */
    public static Date parseDateFromProperties(final Properties props)
    {
        return parseDateWithPattern(props.getProperty("DATE"), props.getProperty("DATE_PATTERN"), props.getProperty("DATE_LOCALE"));
    }
    
    /**
     * Parses a Date from the specifed text/format and locale.
     * @param text Text, for example "24.05.2006".
     * @param pattern Pattern, for example "dd.MM.yyyy".
     * @param locale Locale, for example "en".
     * @return Date, or null if parsing fails.
     */
    public static Date parseDateWithPattern(final String text, final String pattern, final String locale)
    {
        try
        {
            // The ParsePosition overload returns null on unparsable text instead of throwing. A
            // null pattern, locale or text throws, and that is caught below, also giving null.
            return new SimpleDateFormat(pattern, new Locale(locale)).parse(text, new ParsePosition(0));
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * Returns the absolute number of days between the given date objects, ignoring
     * the time of day.
     * @param date1 Date 1.
     * @param date2 Date 2.
     * @return Number of days, or -1 if an error occurred.
     */
    public static int daysBetween(final Date date1, final Date date2)
    {
        int days = -1;
        try
        {
            GregorianCalendar gcDate1 = new GregorianCalendar();
            gcDate1.clear();
            // Formatting to yyyyMMdd and parsing back, both in the default time zone, drops the
            // time of day, so only calendar days are compared.
            gcDate1.setTime((new SimpleDateFormat("yyyyMMdd")).parse((new SimpleDateFormat("yyyyMMdd")).format(date1)));
            GregorianCalendar gcDate2 = new GregorianCalendar();
            gcDate2.clear();
            gcDate2.setTime((new SimpleDateFormat("yyyyMMdd")).parse((new SimpleDateFormat("yyyyMMdd")).format(date2)));
            // Rounding absorbs days of 23 or 25 hours around daylight-saving changes, which would
            // otherwise truncate to one day less.
            days = (int)Math.round((gcDate1.getTimeInMillis() - gcDate2.getTimeInMillis()) / (24.0 * 60 * 60 * 1000));
            days = Math.abs(days);
        }
        catch (Exception e)
        {
            // Empty on purpose
        }
        // A null date throws inside the try, so -1 marks an error. It cannot be confused with a
        // real result, which is never negative.
        return days;
    }
    
    /**
     * Returns the absolute number of minutes between the given date objects.
     * @param date1 Date 1.
     * @param date2 Date 2.
     * @return Number of minutes, or -1 if an error occurred.
     */
    public static int minutesBetween(final Date date1, final Date date2)
    {
        int minutes = -1;
        try
        {
            // Rounds to the nearest minute: a difference of 90 s gives 2. A null date ends up as
            // -1.
            minutes = (int)Math.round((date1.getTime() - date2.getTime()) / (60.0 * 1000));
            minutes = Math.abs(minutes);
        }
        catch (Exception e)
        {
            // Empty on purpose
        }
        return minutes;
    }
    
    /**
     * Returns the absolute number of hours between the given date objects.
     * @param date1 Date 1.
     * @param date2 Date 2.
     * @return Number of hours, or -1 if an error occurred.
     */
    public static int hoursBetween(final Date date1, final Date date2)
    {
        int hours = -1;
        try
        {
            // Rounds to the nearest hour: 90 minutes gives 2.
            hours = (int)Math.round((date1.getTime() - date2.getTime()) / (60.0 * 60 * 1000));
            hours = Math.abs(hours);
        }
        catch (Exception e)
        {
            // Empty on purpose
        }
        return hours;
    }
    
    /**
     * Returns an identical date for which the day are increased by one.
     * @param sourceDate Source date.
     * @return Identical date incremented by one day, or null if an error occurred.
     * @throws NullPointerException If the source date is null.
     */
    public static Date nextDay(final Date sourceDate)
    {
        if (sourceDate == null)
        {
            throw new NullPointerException();
        }
        Date nextDate = null;
        try
        {
            GregorianCalendar gcDate = new GregorianCalendar();
            gcDate.clear();
            gcDate.setTime(sourceDate);
            // The calendar adds in the default time zone, so across a daylight-saving change the
            // result keeps the local clock time rather than adding exactly 24 hours.
            gcDate.add(Calendar.DAY_OF_MONTH, 1);
            nextDate = gcDate.getTime();
        }
        catch (Exception e)
        {
            // Empty on purpose
        }
        return nextDate;
    }
    
    /**
     * Returns an identical date for which the week are increased by one.
     * @param sourceDate Source date.
     * @return Identical date incremented by one week, or null if an error occurred.
     * @throws NullPointerException If the source date is null.
     */
    public static Date nextWeek(final Date sourceDate)
    {
        if (sourceDate == null)
        {
            throw new NullPointerException();
        }
        Date nextDate = null;
        try
        {
            GregorianCalendar gcDate = new GregorianCalendar();
            gcDate.clear();
            gcDate.setTime(sourceDate);
            gcDate.add(Calendar.WEEK_OF_YEAR, 1);
            nextDate = gcDate.getTime();
        }
        catch (Exception e)
        {
            // Empty on purpose
        }
        return nextDate;
    }

    /**
     * Returns an identical date for which the month is increased by one.
     * @param sourceDate Source date.
     * @return Identical date incremented by one month, or null if an error occurred.
     * @throws NullPointerException If the source date is null.
     */
    public static Date nextMonth(final Date sourceDate)
    {
        if (sourceDate == null)
        {
            throw new NullPointerException();
        }
        Date nextDate = null;
        try
        {
            GregorianCalendar gcDate = new GregorianCalendar();
            gcDate.clear();
            gcDate.setTime(sourceDate);
            // The calendar clamps to the target month's length: January 31 becomes the last day of
            // February.
            gcDate.add(Calendar.MONTH, 1);
            nextDate = gcDate.getTime();
        }
        catch (Exception e)
        {
            // Empty on purpose
        }
        return nextDate;
    }
    
    /**
     * Returns the given date where time fields (hour, minute, second and milliseconds) are
     * reset to midnight / 0.
     * @param date Date (any time).
     * @return Date truncated to the beginning of the day, or null if an error occurred.
     */
    public static Date truncateToDay(final Date date)
    {
        Date nextDate = null;
        try
        {
            // Midnight is taken in the default time zone. A null date throws, and that is caught,
            // giving null.
            nextDate = (new SimpleDateFormat("yyyyMMdd")).parse((new SimpleDateFormat("yyyyMMdd")).format(date));
        }
        catch (Exception e)
        {
            // Empty on purpose
        }
        return (nextDate);
    }
    
    /**
     * Returns an identical date where the time (hour, minute, second and milliseconds) are 
     * adopted from another date.
     * @param dateToAdopt Date (any time) from which the time value must be adopted.
     * @param sourceDate Date where time values have to be overwritten.
     * @return Date with new time values, or null if an error occured.
     */
    public static Date withTimeOf(final Date sourceDate, final Date dateToAdopt)
    {
        Date date = null;
        try
        {
            GregorianCalendar gcDate = new GregorianCalendar();
            gcDate.clear();
            gcDate.setTime(dateToAdopt);
            GregorianCalendar gcSourceDate = new GregorianCalendar();
            gcSourceDate.clear();
            gcSourceDate.setTime(sourceDate);
            // Only the time fields are copied; the year, month and day of sourceDate stay as they
            // are.
            gcSourceDate.set(Calendar.HOUR_OF_DAY, gcDate.get(Calendar.HOUR_OF_DAY));
            gcSourceDate.set(Calendar.MINUTE, gcDate.get(Calendar.MINUTE));
            gcSourceDate.set(Calendar.SECOND, gcDate.get(Calendar.SECOND));
            gcSourceDate.set(Calendar.MILLISECOND, gcDate.get(Calendar.MILLISECOND));
            date = gcSourceDate.getTime();
        }
        catch (Exception e)
        {
            // Empty on purpose
        }
        return(date);
    }
    
    /**
     * Truncates an absolute milliseconds value's millis (last 3 digits) to 000.
     * @param msec Milliseconds.
     * @return Truncated long value when processed as a string.
     */
    public static long truncateMillis(final long msec)
    {
        // Works on the decimal text, so values of fewer than four digits, such as 42, stay
        // unchanged. Example: 1234567 becomes 1234000, and -1234 becomes -1000.
        return Long.parseLong(String.valueOf(msec).replaceFirst("([0-9]{3}$)", "000"));
    }
    
    /**
     * Returns the days ago text for the specified number of days, properly localized with optional
     * design of the first letter using the lower or upper case version.
     * @param daysAgo Number of days, 0 or greater.
     * @param upperCaseFirstLetter If true: 'Today', else 'today'.
     * @return Naming.
     */
    public static String describeDaysAgo(final int daysAgo, final boolean upperCaseFirstLetter)
    {
        String text = null;
        if (daysAgo == 0)
        {
            text = CommonsCore.getText(DateUtils.class, "AGO_ZERO_DAYS");
        }
        else if (daysAgo == 1)
        {
            text = CommonsCore.getText(DateUtils.class, "AGO_ONE_DAY");
        }
        else
        {
            text = CommonsCore.getDefaultTextWithArgs(DateUtils.class, "AGO_MULTIPLE_DAYS", new String[] {"(%days%)"}, new String[] {
                    String.valueOf(daysAgo)});
        }
        // The text must not be empty when lower-casing is asked for, since its first character is
        // taken.
        if (!upperCaseFirstLetter)
        {
            text = text.substring(0, 1).toLowerCase() + text.substring(1);
        }
        return text;
    }
    
    /**
     * Test.
     * @param args Arguments: None.
     */
    public static void main(String[] args)
    {
        Date from = new Date();
        Date to = new Date(from.getTime() + 12345678L);
        System.out.println("[" + formatElapsed(from, to, DateUtils.FORMAT_SECONDS) + "]");
        System.out.println("[" + formatElapsed(from, to, DateUtils.FORMAT_MINUTES_SECONDS) + "]");
        System.out.println("[" + formatElapsed(from, to, DateUtils.FORMAT_HOURS_MINUTES_SECONDS) + "]");
    }
}
