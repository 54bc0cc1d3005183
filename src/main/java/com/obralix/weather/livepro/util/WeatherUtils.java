/*
 * Static helpers shared across a weather app's screens: dialog and progress display, time and date
 * formatting in a given time zone, mapping forecast values to drawables and localized strings,
 * unit conversion, image loading, and a reversible gzip-and-Base64 string encoding. Most methods
 * are independent and keep no state. The shared state is a single tracked progress dialog,
 * replaced by showProgress and cleared by dismissProgressDialog, plus the mutable statics that
 * hold the chosen background and other app-wide values. Time helpers take epoch seconds and
 * multiply by 1000, except getDayPeriod, which takes milliseconds.
 */
package com.obralix.weather.livepro.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.utility.Logger;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.wallpaper.Photo;
import com.obralix.weather.livepro.data.models.weather.DataDay;
import com.obralix.weather.livepro.data.models.weather.DataHour;
import com.obralix.weather.livepro.ui.lockscreen.LockScreen;
import com.obralix.weather.livepro.ui.widget.view.WidgetProvider;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class WeatherUtils {
    /**
     * The one progress dialog tracked across calls. Only showProgress sets it and only
     * dismissProgressDialog clears it; the dialogs returned by the other show methods are not
     * stored here.
     */
    private static ProgressDialog progressDialog;
    public static String lastDisplayLanguage = "";
    public static int addressCountWithoutAds = 1;
    /**
     * Drawable id picked by chooseRandomBackground; it stays 0 until that method has run once.
     */
    public static int backgroundRes = 0;

    public static boolean isDebugEnabled() {
        return false;
    }

    /**
     * Builds the dialog but does not show it; the caller adds content and calls show. Returns null
     * if building throws, so callers must check before use.
     */
    public static MaterialDialog createOkDialog(final Context context) {
        MaterialDialog alertDialog = null;
        try {
            alertDialog = new MaterialDialog.Builder(context)
                    .cancelable(true)
                    .positiveText(context.getString(R.string.lbl_ok))
                    .build();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return alertDialog;
    }

    public static void showProgress(Context context, String message) {
        // Dismisses any earlier tracked dialog first, so repeated calls never leave an older
        // dialog on screen and unreachable.
        dismissProgressDialog();
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static ProgressDialog showProgressDialog(Context context) {
        // This local shadows the static field, so the dialog is not tracked and the caller must
        // keep the returned reference to dismiss it. Returns null if creating or showing throws.
        ProgressDialog progressDialog;
        try {
            progressDialog = new ProgressDialog(context);
            // The transparent window background lets the custom layout set below supply the whole
            // visible look.
            if (progressDialog.getWindow() != null)
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // setContentView is called before show, which replaces the default message layout with
            // the custom one.
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            progressDialog = null;
        }
        return progressDialog;
    }

    public static ProgressDialog showProgressDialogWithMessage(Context context, String message) {
        // Like showProgressDialog, the dialog is kept only in this local, so the caller owns
        // dismissing it; null means it could not be shown.
        ProgressDialog progressDialog;
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception e) {
            progressDialog = null;
        }
        return progressDialog;
    }

    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The field is cleared even when the dialog was already hidden, so the next
                // showProgress starts fresh.
                progressDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Compares fully qualified class names against every service the system reports as running;
     * Integer.MAX_VALUE asks for the whole list, with no cap.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Logger.logMessage(service.service.getClassName() + " is running");
                return true;
            }
        }
        return false;
    }

    /**
     * Takes epoch seconds, not milliseconds. A null zone keeps the device default; an unknown zone
     * ID falls back to GMT, as TimeZone.getTimeZone does.
     */
    public static String formatTime12(long timeseconds, String timezone) {
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
        if (timezone != null)
            format.setTimeZone(TimeZone.getTimeZone(timezone));
        return format.format(timeseconds * 1000);
    }

    /**
     * Returns the hour as a number: 0–23 in 24-hour mode, 1–12 otherwise, because "hh" prints
     * midnight and noon as 12.
     */
    public static int formatHour(long timeseconds, String timezone, boolean format24) {
        SimpleDateFormat format = new SimpleDateFormat("HH");
        if (!format24) {
            format = new SimpleDateFormat("hh");
        }
        if (timezone != null)
            format.setTimeZone(TimeZone.getTimeZone(timezone));
        // The formatter prints two digits such as "07", which parseInt turns into 7.
        return Integer.parseInt(format.format(timeseconds * 1000));
    }

    /**
     * Same zone handling as formatHour, but returns the zero-padded text with minutes, for example
     * "07:05". The 12-hour form carries no AM/PM marker.
     */
    public static String formatHourMinute(long timeseconds, String timezone, boolean format24) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        if (!format24) {
            format = new SimpleDateFormat("hh:mm");
        }
        if (timezone != null)
            format.setTimeZone(TimeZone.getTimeZone(timezone));

        return format.format(timeseconds * 1000);
    }

    public static String formatDayMonth(long timeseconds, String timezone) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd");
        if (timezone != null)
            format.setTimeZone(TimeZone.getTimeZone(timezone));
        return format.format(timeseconds * 1000);
    }

    /**
     * Maps the weekday in the given zone (device zone if null) to a localized name. The switch
     * covers all seven Calendar days, so the empty default is only a fallback.
     */
    public static String getDayName(long timeseconds, String timezone, Context context) {
        String day = "";
        Calendar calendar = new GregorianCalendar();
        if (timezone != null)
            calendar = new GregorianCalendar(TimeZone.getTimeZone(timezone));
        calendar.setTimeInMillis(timeseconds * 1000);
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                day = context.getString(R.string.day_sunday);
                break;
            case Calendar.MONDAY:
                day = context.getString(R.string.day_monday);
                break;
            case Calendar.THURSDAY:
                day = context.getString(R.string.day_thursday);
                break;
            case Calendar.WEDNESDAY:
                day = context.getString(R.string.day_wednesday);
                break;
            case Calendar.TUESDAY:
                day = context.getString(R.string.day_tuesday);
                break;
            case Calendar.FRIDAY:
                day = context.getString(R.string.day_friday);
                break;
            case Calendar.SATURDAY:
                day = context.getString(R.string.day_saturday);
                break;
        }
        return day;
    }

    /**
     * Returns four consecutive period names, starting with the period that contains the given time
     * and wrapping from night round to over night. For 14:00, period 3 gives afternoon, evening,
     * night, over night.
     */
    public static String[] getDayPeriodNames(long timeMillis, String timezone, Context context) {
        String[] dayNames = new String[0];
        // getDayPeriod only returns 0–5, so one of the cases always fills the array; the empty
        // array is just the starting value.
        int dayPeriod = getDayPeriod(timeMillis, timezone);
        switch (dayPeriod) {
            case 0:
                dayNames = new String[]{context.getString(R.string.txt_over_night), context.getString(R.string.txt_early_morning), context.getString(R.string.txt_morning), context.getString(R.string.txt_afternoon)};
                break;
            case 1:
                dayNames = new String[]{context.getString(R.string.txt_early_morning), context.getString(R.string.txt_morning), context.getString(R.string.txt_afternoon), context.getString(R.string.txt_evening)};
                break;
            case 2:
                dayNames = new String[]{context.getString(R.string.txt_morning), context.getString(R.string.txt_afternoon), context.getString(R.string.txt_evening), context.getString(R.string.txt_night)};
                break;
            case 3:
                dayNames = new String[]{context.getString(R.string.txt_afternoon), context.getString(R.string.txt_evening), context.getString(R.string.txt_night), context.getString(R.string.txt_over_night)};
                break;
            case 4:
                dayNames = new String[]{context.getString(R.string.txt_evening), context.getString(R.string.txt_night), context.getString(R.string.txt_over_night), context.getString(R.string.txt_early_morning)};
                break;
            case 5:
                dayNames = new String[]{context.getString(R.string.txt_night), context.getString(R.string.txt_over_night), context.getString(R.string.txt_early_morning), context.getString(R.string.txt_morning)};
                break;
        }
        return dayNames;
    }

    // 0 over night, 1 early morning, 2 morning, 3 afternoon, 4 evening, 5 night
    public static int getDayPeriod(long timeMillis, String timezone) {
        int result = 3;
        SimpleDateFormat format = new SimpleDateFormat("HH");
        if (timezone != null)
            format.setTimeZone(TimeZone.getTimeZone(timezone));
        int hour = Integer.parseInt(format.format(timeMillis));
        // Hour bands are 0–3, 4–7, 8–12, 13–17, 18–20 and 21–23. The later tests can skip their
        // lower bound because the earlier branches have already excluded smaller hours; for
        // example, hour 19 lands in band 4.
        if (0 <= hour && hour <= 3) {
            result = 0;
        } else if (hour <= 7) {
            result = 1;
        } else if (hour <= 12) {
            result = 2;
        } else if (12 < hour && hour <= 17) {
            result = 3;
        } else if (17 < hour && hour <= 20) {
            result = 4;
        } else {
            result = 5;
        }
        return result;
    }

    /**
     * Maps a condition icon code to a large drawable when isDetail is true and a small one
     * otherwise. Unknown codes fall back to the cloudy drawable of the matching size. A null code
     * throws, because switch on a null String throws NullPointerException.
     */
    public static int getWeatherIconRes(String icon, boolean isDetail) {
        int iconRes = R.drawable.cloudy_mini;
        switch (icon) {
            case "clear-day":
                iconRes = isDetail ? R.drawable.sun_detail : R.drawable.sun_mini;
                break;
            case "clear-night":
                iconRes = isDetail ? R.drawable.sleep_detail : R.drawable.sleep_mini;
                break;
            case "rain":
                iconRes = isDetail ? R.drawable.rain_detail : R.drawable.rain_mini;
                break;
            case "snow":
                iconRes = isDetail ? R.drawable.snow_detail : R.drawable.snow_mini;
                break;
            case "wind":
                iconRes = isDetail ? R.drawable.windy_detail : R.drawable.windy_mini;
                break;
            case "fog":
                iconRes = isDetail ? R.drawable.fog_detail : R.drawable.fog_mini;
                break;
            case "cloudy":
                iconRes = isDetail ? R.drawable.cloudy_detail : R.drawable.cloudy_mini;
                break;
            case "partly-cloudy-day":
                iconRes = isDetail ? R.drawable.partly_day_detail : R.drawable.partly_day_mini;
                break;
            case "partly-cloudy-night":
                iconRes = isDetail ? R.drawable.partly_night_detail : R.drawable.partly_night_mini;
                break;
            default:
                if (isDetail) {
                    iconRes = R.drawable.cloudy_detail;
                }
                break;
        }
        return iconRes;
    }

    /**
     * Formats the current moment in the given Joda zone ID. A null ID uses the default zone; an
     * unrecognized ID makes forID throw IllegalArgumentException.
     */
    public static String formatDate(String timezone, String pattern) {
        DateTime dt = new DateTime();
        DateTimeZone dateTimeZone = DateTimeZone.forID(timezone);
        dt = dt.withZone(dateTimeZone);
        return dt.toString(DateTimeFormat.forPattern(pattern));
    }

    /**
     * Divides by miles per kilometre; for example, 10 miles gives about 16.09 km.
     */
    public static double milesToKm(double miles) {
        return miles / 0.62137;
    }

    /**
     * Checks the two-byte gzip header. The magic constant is stored low byte first, so its low
     * byte is compared with byte 0 and its high byte with byte 1. The array must hold at least two
     * bytes.
     */
    private static boolean isGzipped(byte[] toCheck) {
        return (toCheck[0] == (byte) (GZIPInputStream.GZIP_MAGIC)) && (toCheck[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8));
    }

    /**
     * Returns "" for null or empty input and for any failure, including a one-byte array that
     * makes isGzipped index out of range.
     */
    private static String decompressGzip(byte[] response) {
        String result = "";
        try {
            if (response == null || response.length == 0) {
                return result;
            } else if (!isGzipped(response)) {
                // Input without the gzip header is decoded as-is, using the platform default
                // charset rather than UTF-8.
                return new String(response);
            }

            GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(response));
            BufferedReader br = new BufferedReader(new InputStreamReader(gis, "UTF-8"));
            StringBuffer sb = new StringBuffer();
            String line;
            // readLine drops line terminators, so decompressed text with several lines comes back
            // joined with no newlines.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * Returns null if writing fails. The buffer's starting size is only a capacity hint taken from
     * the string's length.
     */
    private static byte[] gzipCompress(String uncompressedData) {
        try {
            ByteArrayOutputStream bos;
            GZIPOutputStream gzipOS;
            bos = new ByteArrayOutputStream(uncompressedData.length());
            gzipOS = new GZIPOutputStream(bos);
            gzipOS.write(uncompressedData.getBytes("UTF-8"));
            // The stream must be closed before reading the buffer, because closing writes the gzip
            // trailer; reading earlier would give incomplete output.
            gzipOS.close();
            byte[] compressedData = bos.toByteArray();
            bos.close();
            return compressedData;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Produces the format that decodeCompressed takes apart: gzip, Base64, five random characters
     * inserted after the first ten Base64 characters, five more at each end, line breaks stripped,
     * then URL-encoding. For example, Base64 text "ABCDEFGHIJKLMN" with inserted code "xxxxx"
     * becomes "ABCDEFGHIJxxxxxKLMN" before the outer padding is added.
     */
    public static String encodeCompressed(String src) {
        // Compress data
        byte[] compData = gzipCompress(src);

        //To Base64
        String base64Data = Base64.encodeToString(compData, Base64.DEFAULT);

        //Generate random string code with 5 characters
        String randomCode = randomString(5);
        //Add random string to encoded string
        String newBase64Str = base64Data.substring(0, 10) + randomCode + base64Data.substring(10);

        //Generate random string and encode UTF8
        String paddedBase64Str = randomString(5) + newBase64Str + randomString(5);
        // Base64.DEFAULT wraps lines, so the newlines are removed before URL-encoding to keep the
        // result on one line.
        return WeatherUtils.urlEncode(paddedBase64Str.replace("\n", ""));
    }

    /**
     * Reverses the layout built by encodeCompressed: it strips the last five characters, then the
     * first five, removes the five characters at positions 10–14, Base64-decodes, unzips, and
     * finally URL-decodes the unzipped text. Input shorter than 25 characters makes a substring
     * call throw, which is caught and gives null; null or empty input also gives null.
     */
    public static String decodeCompressed(String source) {
        if (source != null && !source.isEmpty()) {
            try {
                String encodedStr = source.substring(0, source.length() - 5);
                String unpaddedStr = encodedStr.substring(5);
                // For "ABCDEFGHIJxxxxxKLMN", keeping the first ten characters and everything from
                // index 15 restores "ABCDEFGHIJKLMN".
                String base64Data = unpaddedStr.substring(0, 10) + unpaddedStr.substring(15);
                byte[] compData = Base64.decode(base64Data, Base64.DEFAULT);
                String realStr = decompressGzip(compData);
                return urlDecode(realStr);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A null input passes through as null, and a failed encoding returns the input unchanged.
     * URLEncoder turns spaces into '+' and other reserved characters into %XX escapes.
     */
    public static String urlEncode(String src) {
        if (src != null) {
            try {
                return URLEncoder.encode(src, "utf-8");
            } catch (Exception e) {
            }
        }
        return src;
    }

    /**
     * Mirror of urlEncode: null passes through, and a malformed escape returns the input unchanged
     * instead of throwing.
     */
    public static String urlDecode(String src) {
        if (src != null) {
            try {
                return URLDecoder.decode(src, "utf-8");
            } catch (Exception e) {
            }
        }
        return src;
    }

    /**
     * Draws each character uniformly from the 62 letters and digits using SecureRandom; these
     * strings only serve as padding in encodeCompressed.
     */
    private static String randomString(int length) {
        char[] chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Expects a percentage from 0 to 100, not a fraction, so 0.5 maps to the lowest icon. Bands
     * are closed at the top: for example, 35 falls in (30, 40] and gives water_30, and exactly 100
     * or more gives water_100. A negative value fails the first test but passes the second, so it
     * gives water_10.
     */
    public static int getWaterIconRes(double chanceRain) {
        int rainIcon = R.drawable.water_100;
        if (0 <= chanceRain && chanceRain <= 10) {
            rainIcon = R.drawable.water_0;
        } else if (chanceRain <= 20) {
            rainIcon = R.drawable.water_10;
        } else if (chanceRain <= 30) {
            rainIcon = R.drawable.water_20;
        } else if (chanceRain <= 40) {
            rainIcon = R.drawable.water_30;
        } else if (chanceRain <= 50) {
            rainIcon = R.drawable.water_40;
        } else if (chanceRain <= 60) {
            rainIcon = R.drawable.water_50;
        } else if (chanceRain <= 70) {
            rainIcon = R.drawable.water_60;
        } else if (chanceRain <= 80) {
            rainIcon = R.drawable.water_70;
        } else if (chanceRain <= 90) {
            rainIcon = R.drawable.water_80;
        } else if (chanceRain < 100) {
            rainIcon = R.drawable.water_90;
        } else {
            rainIcon = R.drawable.water_100;
        }
        return rainIcon;
    }

    /**
     * Builds the host's static JPEG address from the photo's farm, server, id and secret fields in
     * that order. A null photo gives "", so callers can treat an empty string as "no image".
     */
    public static String buildPhotoUrl(Photo photo) {
        if (photo == null) return "";
        StringBuilder builder = new StringBuilder();
        builder.append("https://farm").append(photo.farm);
        builder.append(".staticflickr.com/").append(photo.server);
        builder.append("/").append(photo.id);
        builder.append("_").append(photo.secret);
        builder.append(".jpg");
        return builder.toString().trim();
    }

    /**
     * Each new address gets a fresh time-plus-random id from generateUniqueId; creation time and
     * priority are left unset here, so sortAddresses sees their default values until they are set
     * elsewhere.
     */
    public static Address createAddress(String name, String country, double lat, double lng) {
        Address address = new Address();
        address.realmSet$id(WeatherUtils.generateUniqueId());
        address.realmSet$formattedAddress(name);
        address.realmSet$latitude(lat);
        address.realmSet$longitude(lng);
        address.realmSet$country(country);
        return address;
    }

    /**
     * The id is the current epoch milliseconds, an underscore, then 20 characters from a
     * 36-character set of capital letters and digits. The timestamp prefix keeps ids from
     * different milliseconds distinct, and the random suffix separates ids made in the same
     * millisecond.
     */
    public static String generateUniqueId() {
        StringBuilder randomStringBuilder = new StringBuilder();
        long time = System.currentTimeMillis();
        randomStringBuilder.append(time).append("_");
        for (int i = 0; i < 20; i++) {
            // A new Random is created for each character; each draws an index into the alphabet.
            int rndCh = new Random().nextInt("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".length());
            char ch = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(rndCh);
            randomStringBuilder.append(ch);
        }
        return randomStringBuilder.toString();
    }

    /**
     * Translates the listed English condition texts into localized strings. Any other text is
     * returned unchanged. A null condition throws inside the try and gives "", as does a null
     * context.
     */
    public static String getConditionText(String condition, Context context) {
        if (context == null) return "";
        String realCondition = condition;
        try {
            switch (condition) {
                case "Partly Cloudy":
                    realCondition = context.getString(R.string.txt_partly_cloudy);
                    break;
                case "Overcast":
                    realCondition = context.getString(R.string.txt_overcast);
                    break;
                case "Clear":
                    realCondition = context.getString(R.string.txt_clear);
                    break;
                case "Mostly Cloudy":
                    realCondition = context.getString(R.string.txt_mostly_cloudy);
                    break;
                case "Drizzle":
                    realCondition = context.getString(R.string.txt_drizzle);
                    break;
                case "Light Rain":
                    realCondition = context.getString(R.string.txt_light_rain);
                    break;
                case "Heavy Rain":
                    realCondition = context.getString(R.string.heavy_rain);
                    break;
                case "Rain and Breezy":
                    realCondition = context.getString(R.string.txt_rain_breezy);
                    break;
                case "Rain":
                    realCondition = context.getString(R.string.txt_rain);
                    break;
            }
        } catch (Exception e) {
            Logger.logException(e);
            realCondition = "";
        }
        return realCondition;

    }

    /**
     * Splits the compass into 16 sectors of 22.5° starting at north. Adding 11.25 centres each
     * sector on its heading: 350° gives (361.25/22.5) = 16, and 16 % 16 = 0, which is north. 100°
     * gives 4, which is east.
     */
    public static String getWindDirection(double direction, Context context) {
        if (context == null) return "";
        String directions[] = {
                context.getString(R.string.direction_north),
                context.getString(R.string.direction_north_north_east),
                context.getString(R.string.direction_north_east),
                context.getString(R.string.direction_east_north_east),
                context.getString(R.string.direction_east),
                context.getString(R.string.direction_east_south_east),
                context.getString(R.string.direction_south_east),
                context.getString(R.string.direction_south_south_east),
                context.getString(R.string.direction_south),
                context.getString(R.string.direction_south_south_west),
                context.getString(R.string.direction_south_west),
                context.getString(R.string.direction_west_south_west),
                context.getString(R.string.direction_west),
                context.getString(R.string.direction_west_north_west),
                context.getString(R.string.direction_north_west),
                context.getString(R.string.direction_north_norh_west)
        };
        // The modulo wraps angles of 348.75° and above back to north. Inputs below -11.25° give a
        // negative index, so the direction is expected to be non-negative.
        return directions[(int) ((11.25 + direction) / 22.5) % 16];
    }

    @SuppressLint("NewApi")
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }

    /**
     * Returns false for a null context or when there is no active network. The active network is
     * queried twice, so a change between the two calls is possible.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;

        if (context != null) {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            connected = connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isConnected();
        }

        return connected;
    }

    /**
     * Reports only whether the GPS provider is switched on, not whether a fix is available;
     * context must not be null.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager service = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        // For example, 212 °F gives (212 - 32) / 1.8 = 100 °C.
        return (fahrenheit - 32) / 1.8;
    }

    /**
     * Expects a phase from 0 to 1. The exact values 0, 0.25, 0.5, 0.75 and 1 get their own icons
     * and the open ranges between them get the others; 0 and 1 share an icon. Values outside [0,
     * 1] return 0, which is not a drawable id.
     */
    public static int getMoonPhaseIcon(double moonPhase) {
        int moonIcon = 0;
        if (moonPhase == 0) {
            moonIcon = R.drawable.moon_8;
        } else if (0 < moonPhase && moonPhase < 0.25) {
            moonIcon = R.drawable.moon_3;
        } else if (moonPhase == 0.25) {
            moonIcon = R.drawable.moon_2;
        } else if (0.25 < moonPhase && moonPhase < 0.5) {
            moonIcon = R.drawable.moon_1;
        } else if (moonPhase == 0.5) {
            moonIcon = R.drawable.moon_4;
        } else if (0.5 < moonPhase && moonPhase < 0.75) {
            moonIcon = R.drawable.moon_7;
        } else if (moonPhase == 0.75) {
            moonIcon = R.drawable.moon_6;
        } else if (0.75 < moonPhase && moonPhase < 1) {
            moonIcon = R.drawable.moon_5;
        } else if (moonPhase == 1) {
            moonIcon = R.drawable.moon_8;
        }
        return moonIcon;
    }

    /**
     * Uses the same phase boundaries as getMoonPhaseIcon; phases outside [0, 1] return null, so
     * callers must check the result before display.
     */
    public static String getMoonPhaseName(double moonPhase, Context context) {
        String moonPhaseName = null;
        if (moonPhase == 0) {
            moonPhaseName = context.getString(R.string.txt_new_moon);
        } else if (0 < moonPhase && moonPhase < 0.25) {
            moonPhaseName = context.getString(R.string.txt_waxing_crescent);
        } else if (moonPhase == 0.25) {
            moonPhaseName = context.getString(R.string.txt_first_quarter);
        } else if (0.25 < moonPhase && moonPhase < 0.5) {
            moonPhaseName = context.getString(R.string.txt_waxing_gibbous);
        } else if (moonPhase == 0.5) {
            moonPhaseName = context.getString(R.string.txt_full_moon);
        } else if (0.5 < moonPhase && moonPhase < 0.75) {
            moonPhaseName = context.getString(R.string.txt_waning_gibbous);
        } else if (moonPhase == 0.75) {
            moonPhaseName = context.getString(R.string.txt_third_quarter);
        } else if (0.75 < moonPhase && moonPhase < 1) {
            moonPhaseName = context.getString(R.string.txt_waning_crescent);
        } else if (moonPhase == 1) {
            moonPhaseName = context.getString(R.string.txt_dark_moon);
        }
        return moonPhaseName;
    }

    /**
     * For example, 1 inch gives 1 / 0.03937 ≈ 25.4001, shown as "25.400". Separators follow the
     * default locale.
     */
    public static String formatInchesAsMm(double inches) {
        //0.03937 inches = 1mm
        return new DecimalFormat("#0.000").format(inches / 0.03937);
    }

    /**
     * Copies the query results into a plain ArrayList so they can be re-sorted in memory; the list
     * holds the same objects the results return.
     */
    public static ArrayList<Address> toSortedList(RealmResults<Address> realmList) {
        ArrayList<Address> addresses = new ArrayList<Address>();
        for (int i = 0; i < realmList.size(); i++) {
            addresses.add(realmList.get(i));
        }
        sortAddresses(addresses);
        return addresses;
    }

    /**
     * Two passes of Collections.sort, which is stable: the second pass orders by priority and
     * keeps the creation order from the first pass among equal priorities, so priority is the main
     * key and creation time breaks ties. Both keys are compared as their decimal text, not as
     * numbers.
     */
    public static void sortAddresses(ArrayList<Address> addressList) {
        Collections.sort(addressList, new Comparator<Address>() {
            @Override
            public int compare(Address address, Address anotherAddress) {
                return String.valueOf(address.realmGet$created()).compareTo(
                        String.valueOf(anotherAddress.realmGet$created()));
            }
        });

        Collections.sort(addressList, new Comparator<Address>() {
            @Override
            public int compare(Address address, Address anotherAddress) {
                return String.valueOf(address.realmGet$priority()).compareTo(
                        String.valueOf(anotherAddress.realmGet$priority()));
            }
        });
    }

    /**
     * Does nothing when the path is empty or the context is null, so the callback is never invoked
     * in that case; callers relying on it must handle that.
     */
    public static void loadImageWithCallback(Context context, String path, int defImg, ImageView view, com.squareup.picasso.Callback callback) {
        if (path != null && !path.isEmpty() && context != null) {
            try {
                Picasso.with(context).load(path).placeholder(defImg).into(view,callback);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public static void loadImage(Context context, ImageView view, String path, int defImg) {
        // With no path or no context, falls back to showing the placeholder resource through
        // loadImageRes, which itself does nothing when context is null.
        if ((path == null || path.isEmpty()) || context == null) {
            loadImageRes(context, defImg, view);
            return;
        }
        try {
            Glide.with(context).load(path).centerCrop().placeholder(defImg).error(defImg)
                    .crossFade().into(view);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Decodes the image as a bitmap into the given target rather than a view; it returns silently
     * when the path is empty or the context is null.
     */
    public static void loadImageTarget(Context context, String path, int defImg, com.bumptech.glide.request.target.SimpleTarget target) {
        if (path == null || path.isEmpty() || context == null) return;
        try {
            Glide.with(context).load(path).asBitmap()
                    .centerCrop().placeholder(defImg).error(defImg).into(target);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The resource is also used as placeholder and error image, so the view shows it whatever
     * happens while loading.
     */
    public static void loadImageRes(Context context, int resId, ImageView view) {
        if (context != null) {
            try {
                Glide.with(context).load(resId).centerCrop().placeholder(resId).error(resId)
                        .into(view);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Sizes the view as a share of the full display; -1 leaves that dimension as it is. The view
     * must already have layout params. Integer division truncates: a 1080-pixel-wide screen at 33%
     * gives 356.
     */
    public static void setViewSizePercent(Context context, View view, int percentWidth, int percentHeight) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        if (percentHeight != -1) {
            view.getLayoutParams().height = height * percentHeight / 100;
        }
        if (percentWidth != -1) {
            view.getLayoutParams().width = width * percentWidth / 100;
        }

    }

    /**
     * Returns a new modifiable list holding the same day objects in order; a null or empty list
     * gives an empty list, never null.
     */
    public static ArrayList<DataDay> copyDays(RealmList<DataDay> realmList) {
        ArrayList<DataDay> days;
        if (realmList == null || realmList.isEmpty()) {
            days = new ArrayList<>();
        } else {
            days = new ArrayList<>();
            for (DataDay day : realmList) {
                days.add(day);
            }
        }
        return days;
    }

    /**
     * Same as copyDays for hourly entries: a new list with the same objects, empty for null or
     * empty input.
     */
    public static ArrayList<DataHour> toHourList(RealmList<DataHour> realmList) {
        ArrayList<DataHour> hours;
        if (realmList == null || realmList.isEmpty()) {
            hours = new ArrayList<>();
        } else {
            hours = new ArrayList<>();
            for (DataHour hour : realmList) {
                hours.add(hour);
            }
        }
        return hours;
    }


    // Averages the precipitation intensity of the first 16 entries in four groups of four; a
    // shorter list gives no averages
    public static List<Double> getPrecipitationAverages(List<DataHour> hourList) {
        // The list must not be null. Entries after the sixteenth are ignored; for example,
        // intensities 0, 0.2, 0.4 and 0.2 in the first group average to 0.2.
        List<Double> averageList = new ArrayList<>();
        if (hourList.size() >= 16) {
            double utc0 = (hourList.get(0).realmGet$precipIntensity()
                    + hourList.get(1).realmGet$precipIntensity()
                    + hourList.get(2).realmGet$precipIntensity()
                    + hourList.get(3).realmGet$precipIntensity())
                    / 4.0;

            double utc6 = (hourList.get(4).realmGet$precipIntensity()
                    + hourList.get(5).realmGet$precipIntensity()
                    + hourList.get(6).realmGet$precipIntensity()
                    + hourList.get(7).realmGet$precipIntensity())
                    / 4.0;

            double utc12 = (hourList.get(8).realmGet$precipIntensity()
                    + hourList.get(9).realmGet$precipIntensity()
                    + hourList.get(10).realmGet$precipIntensity()
                    + hourList.get(11).realmGet$precipIntensity())
                    / 4.0;

            double utc18 = (hourList.get(12).realmGet$precipIntensity()
                    + hourList.get(13).realmGet$precipIntensity()
                    + hourList.get(14).realmGet$precipIntensity()
                    + hourList.get(15).realmGet$precipIntensity())
                    / 4.0;
            averageList.add(utc0);
            averageList.add(utc6);
            averageList.add(utc12);
            averageList.add(utc18);
        }

        return averageList;
    }

    /**
     * Stores the pick in the static backgroundRes instead of returning it, so every screen that
     * reads the field sees the same background until this is called again.
     */
    public static void chooseRandomBackground() {
        List<Integer> backgroundList = new ArrayList<>();
        backgroundList.add(R.drawable.background1);
        backgroundList.add(R.drawable.background2);
        backgroundList.add(R.drawable.background3);
        backgroundList.add(R.drawable.background4);
        backgroundList.add(R.drawable.background5);
        backgroundRes = backgroundList.get(new Random().nextInt(backgroundList.size()));
    }

    /**
     * Stops the lock screen service only if it is currently running; any failure is ignored so
     * callers never see an exception.
     */
    public static void stopLockScreen(Context context) {
        try {
            if (isServiceRunning(context, LockScreen.class)) {
                context.stopService(new Intent(context, LockScreen.class));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends the standard widget update broadcast straight to the provider with every widget id it
     * currently owns, so its update handling runs for each placed widget. Failures are logged, not
     * thrown.
     */
    public static void updateWidgets(Context context) {
        try {
            Intent pushIntent = new Intent(context, WidgetProvider.class);
            pushIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(
                    new ComponentName(context, WidgetProvider.class));
            pushIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(pushIntent);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows the no-network dialog unless the given one is already showing, and returns the dialog
     * on screen, for the caller to pass in next time.
     */
    public static MaterialDialog showWifiDialog(final Context context, MaterialDialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new MaterialDialog.Builder(context)
                    .content(context.getString(R.string.lbl_alert_not_connect))
                    .negativeText(context.getString(R.string.lbl_cancel))
                    .positiveText(context.getString(R.string.lbl_turn_on))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction action) {
                            Intent intentWifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            // An Activity launches settings for a result, so its result handler is
                            // called when the user returns; any other context just starts the
                            // settings screen.
                            if (context instanceof Activity) {
                                ((Activity) context).startActivityForResult(intentWifi, 800);
                            } else {
                                context.startActivity(intentWifi);
                            }
                        }
                    })
                    .build();
            try {
                // Showing can fail if the context's window is no longer valid; the built dialog is
                // still returned so the caller keeps the reference.
                dialog.show();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return dialog;
    }

    /**
     * Reads the platform's own boolean resource by name; false when the resource is absent.
     */
    public static boolean hasNavigationBar(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * Tries the store app's own URI scheme first; if no app can handle it, falls back to the
     * store's web page in a browser.
     */
    public static void openPlayStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.obralix.weather.livepro")));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.obralix.weather.livepro")));
        }
    }

    /**
     * Maps val onto 0–100 between min and max, rounding to the nearest integer: val 30 with min 10
     * and max 50 gives 20 / 0.4 = 50. Values at or above max are capped at 100, but values below
     * min give a negative result.
     */
    public static int calcPercent(long val, long max, long min) {
        int percent = 0;
        if (val >= max) {
            percent = 100;
        } else {
            percent = (int) Math.round((double) (val - min) / ((double) (max - min) / 100));
        }
        return percent;
    }

    public static void showToast(Context context, String msg) {
        // Empty messages are skipped so no blank toast appears; the message must not be null.
        if (!msg.isEmpty()) {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            // Centred on screen, then shifted down by a fixed pixel offset.
            toast.setGravity(Gravity.CENTER, 0, 230);
            toast.show();
        }
    }

    /**
     * Pads only 0–9 to two digits: 7 gives "07", while 12 and -3 are returned unchanged.
     */
    public static String padNumber(int number) {
        String result = String.valueOf(number);
        if (number < 10 && number >= 0)
            result = "0" + number;
        return result;
    }

    /**
     * Same padding rule as the int version, for long values such as minutes or seconds read from
     * timestamps.
     */
    public static String padNumber(long number) {
        String result = String.valueOf(number);
        if (number < 10 && number >= 0)
            result = "0" + number;
        return result;
    }


}
