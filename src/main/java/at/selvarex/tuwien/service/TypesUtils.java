/*
 * Static helpers that turn scraped page text into numbers and dates and back, plus small display
 * conversions. The number parsers strip everything except digits (and dots, for floats) before
 * parsing and return -1 instead of throwing when nothing is left. The date helpers use the device
 * locale, return null when parsing fails and format a null date as "-".
 */
package at.selvarex.tuwien.service;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import at.selvarex.tuwien.R;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TypesUtils {
    private static final String TAG = "TypesMethods";

    public static final String DATE_STANDARD_FORMAT="dd.MM.yyyy, HH:mm";
    /**
     * Sentinel for an unlimited participant count; getParticipantsText shows it as the infinity
     * symbol resource.
     */
    public static final int PARTICIPANTS_MAX_INFINITE = -1;

    public static int parseInt(String input){
        // Logs an error when the input holds no digit.
        return parseInt(input,true);
    }

    /**
     * All non-digits are stripped first. "Room 12a3" gives 123, and a minus sign is dropped. With
     * no digits left the result is -1. logError only controls logging; nothing is thrown. A
     * digit run beyond int range still throws NumberFormatException.
     */
    public static int parseInt(String input, boolean logError){
        input = input.replaceAll("[^0-9]", "");
        int value;
        if (input.length()>0){
            value = Integer.parseInt(input);
        }else {
            if(logError)
                Log.e(TAG,"Cant parse \"" + input + "\" to int");
            value = -1;
        }
        return value;
    }

    public static float parseFloat(String input){
        return parseFloat(input,true);
    }

    private static float parseFloat(String input, boolean logError){
        // Dots are kept, so "1.2.3" survives stripping and Float.parseFloat throws
        // NumberFormatException; "3,5" becomes "35", since the comma is dropped.
        input = input.replaceAll("[^0-9.]", "");
        float value;
        if (input.length()>0){
            value = Float.parseFloat(input);
        }else {
            if(logError)
                Log.e(TAG,"Cant parse \"" + input + "\" to int");
            value = -1;
        }
        return value;
    }

    public static Date parseDate(String input, String format){
        // SimpleDateFormat is not thread-safe, and a fresh instance per call keeps concurrent
        // callers from sharing one.
        DateFormat df = new SimpleDateFormat(format, Locale.getDefault());
        Date d;
        try {
            // parse reads from the start of the input and may ignore trailing text; a
            // ParseException gives null, not an exception to the caller.
            d = df.parse(input);
        } catch (ParseException e) {
            Log.i(TAG,"Cant parse date " + input + " to " + format);
            d = null;
        }
        return d;
    }

    public static String deparseDate(Date date){
        return deparseDate(date, TypesUtils.DATE_STANDARD_FORMAT);
    }

    public static String deparseDate(Date date, String format){
        String out;

        if (date!=null) {
            DateFormat df = new SimpleDateFormat(format, Locale.getDefault());
            out = df.format(date);
        } else {
            out = "-";
        }

        return out;
    }

    public static boolean isSameSite(String a, String b){
        // Compares the parts before the first '?', so "x.xhtml?id=1" and "x.xhtml?id=2" count as
        // the same site; a null on either side gives false.
        return !(a==null || b==null) && a.split("\\?")[0].equals(b.split("\\?")[0]);
    }

    public static String getParticipantsText(Context context, int participants){
        if (participants == TypesUtils.PARTICIPANTS_MAX_INFINITE)
            return context.getResources().getString(R.string.symbol_infinite);
        else
            return participants + "";
    }

    public static float round(float value, int scale) {
        try {
            // Going through Float.toString rounds the shown decimal, not the binary value:
            // round(2.345f, 2) reads "2.345" and gives 2.35 with HALF_UP. NaN or infinity makes
            // the BigDecimal constructor throw, and that yields 0.
            return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
        } catch (Exception e) {

        }
        return 0;
    }

    public static int dpToPx(float dp, Context context) {
        // Scales by the screen's physical horizontal dpi over 160 rather than by the density
        // bucket: with xdpi 320, 10dp gives 20px.
        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
