/*
 * Gathers device and display facts from Build, a Context's display metrics and the DataCenter
 * stream and app settings, plus small string, time, random-token and host-lookup helpers.
 * getAdjustedScreenSize and getResolutionTier both go through getRealDisplayMetrics, which takes
 * its Context from DataCenter, so DataCenter's app data must hold a context before either is
 * called. buildDeviceInfoJson combines DeviceInfoManager fields with getScreenSize and
 * getResolutionString. resolveHostWithTimeout hands lookupHostAddresses to the network executor
 * and waits a bounded time for its answer.
 */
package app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.draletro.play.api.PlayScale;
import com.draletro.play.deviceInfo.DeviceInfoEntity;
import com.draletro.play.deviceInfo.DeviceInfoManager;

import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import app.net.AppExecutors;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {

    public static String getDisplayVersion() {
        return Build.DISPLAY;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getLocalhostAddress() {
        return "127.0.0.1";
    }

    public static String getMacAddress(Context ctx) {
        return "02:00:00:00:00:00";
    }

    /**
     * A JSONException stops filling at the failing key, and the object built so far is still
     * serialized and returned. The resolution value is height first, as "h*w".
     */
    public static String buildDeviceInfoJson(Context ctx) {
        DeviceInfoEntity entity = DeviceInfoManager.getInstance().getDeviceInfo();
        JSONObject obj = new JSONObject();
        try {
            obj.put("brand", entity.brand);
            obj.put("board", entity.board);
            obj.put("model", entity.model);
            obj.put("hardware", entity.hardware);
            obj.put("version", Build.VERSION.RELEASE);
            obj.put("screensize", getScreenSize(ctx));
            obj.put("resolution", "" + getResolutionString(ctx));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    public static String urlEncodeBase64(String text) {
        try {
            // Flag 0 is Base64.DEFAULT, which inserts line breaks into the output; URLEncoder then
            // percent-encodes those along with '+', '/' and '='. If UTF-8 is unavailable, the
            // input text is returned unchanged.
            return URLEncoder.encode(Base64.encodeToString(text.getBytes("UTF-8"), 0));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return text;
        }
    }

    public static String randomToken() {
        return randomString(10);
    }

    /**
     * Each character is picked uniformly from the 62 letters and digits with java.util.Random; a
     * count of 0 or less yields "".
     */
    public static String randomString(int count) {
        Random random = new Random();
        StringBuffer buffer = new StringBuffer();
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        for (int i = 0; i < count; i++) {
            int number = random.nextInt(62);
            buffer.append(chars.charAt(number));
        }
        return buffer.toString();
    }

    public static String sanitizeString(String text) {
        // Null and empty input both become "", so callers never pass null into flattenNewlines.
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        return flattenNewlines(text);
    }

    public static String flattenNewlines(String input) {
        // "\r\n" must be replaced before "\n", otherwise it would leave a stray "\r" behind; it
        // becomes two spaces, so a CRLF-joined string keeps its length, while lone "\n" and tabs
        // become one space and a lone "\r" is left as is.
        return input.replace("\r\n", "  ").replace("\n", " ").replace("\t", " ");
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long nanoTimeMillis() {
        // Based on the monotonic nanosecond clock, so the value is only meaningful for measuring
        // intervals, not as wall-clock time.
        return System.nanoTime() / 1000000;
    }

    public static boolean matchesScreenHeight(int targetHeight, Context ctx) {
        int diff = Math.abs(targetHeight - getScreenHeight(ctx));

        // A target within 5 pixels of the screen height matches, and so does any target whose
        // magnitude is below 5, so 0 matches every screen.
        if (diff < 5 || Math.abs(targetHeight) < 5) {
            return true;
        }
        return false;
    }

    public static boolean matchesScreenWidth(int targetWidth, Context ctx) {
        int diff = Math.abs(targetWidth - getScreenWidth(ctx));

        // Same rule as matchesScreenHeight, applied to the width: within 5 pixels, or a target
        // whose magnitude is below 5, counts as a match.
        if (diff < 5 || Math.abs(targetWidth) < 5) {
            return true;
        }

        return false;
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getScreenSize(Context ctx) {
        float dpiX = ctx.getResources().getDisplayMetrics().xdpi;
        float dpiY = ctx.getResources().getDisplayMetrics().ydpi;
        int widthPx = ctx.getResources().getDisplayMetrics().widthPixels;
        int heightPx = ctx.getResources().getDisplayMetrics().heightPixels;

        // Pixels divided by dots per inch gives inches on each axis, and the diagonal follows from
        // Pythagoras; e.g. 1080x2340 at 400 dpi gives 2.7 and 5.85 inches, sqrt(41.51) = 6.44,
        // formatted as "6.4".
        float widthInches = widthPx / dpiX;
        float heightInches = heightPx / dpiY;
        float diagonalInches = (float) Math.sqrt(
                (widthInches * widthInches) + (heightInches * heightInches));
        // With the "#.0" pattern, one decimal is always shown, but a value under 1 is written
        // without a leading zero, such as ".8".
        DecimalFormat formatter = new DecimalFormat("#.0");
        return formatter.format(diagonalInches);
    }

    // Keeps the configured height and widens the width to the real display's aspect ratio.
    public static int[] getAdjustedScreenSize() {
        int screenWidth = DataCenter.getInstance().getStreamData().screenWidth;
        int screenHeight = DataCenter.getInstance().getStreamData().screenHeight;

        // The configured size is returned untouched when adjustment is off, or when layout mode 1
        // is used outside fullscreen.
        if (!DataCenter.getInstance().getStreamData().adjustEnabled ||
                (DataCenter.getInstance().getAppData().getLayoutMode() == 1 &&
                        !DataCenter.getInstance().getAppData().isFullscreen())) {
            return new int[]{screenWidth, screenHeight};
        }

        DisplayMetrics dm = getRealDisplayMetrics();
        double ratio = 1;
        // The ratio is always long side over short side, so it is at least 1 whether the device is
        // held in portrait or landscape.
        if (dm.widthPixels < dm.heightPixels) {
            ratio = dm.heightPixels / (double) dm.widthPixels;
        } else {
            ratio = dm.widthPixels / (double) dm.heightPixels;
        }

        // E.g. a configured 1280x720 on a 2400x1080 display gives ratio 2.222 and width round(720
        // * 2.222) = 1600, so the result is 1600x720.
        int desiredWidth = (int) Math.round(screenHeight * ratio);

        AppLogger.writeLog(3, "ScreenSize", "ScreenSize w:" + dm.widthPixels + ", h: " + dm.heightPixels + ", DesiredSize w:" + desiredWidth + ", h: " + screenHeight);

        return new int[]{desiredWidth, screenHeight};
    }

    public static DisplayMetrics getRealDisplayMetrics() {
        Context ctx = DataCenter.getInstance().getAppData().context;
        WindowManager mWindowManager =
                (WindowManager) ctx.getSystemService(ctx.WINDOW_SERVICE);
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();

        // getRealMetrics exists from API 17 and reports the full panel including system bars;
        // older devices fall back to the configured stream size, which makes the ratio in
        // getAdjustedScreenSize the configured one.
        if (Build.VERSION.SDK_INT >= 17) {
            mWindowManager.getDefaultDisplay().getRealMetrics(realDisplayMetrics);
        } else {
            int screenWidth = DataCenter.getInstance().getStreamData().screenWidth;
            int screenHeight = DataCenter.getInstance().getStreamData().screenHeight;
            realDisplayMetrics.widthPixels = screenWidth;
            realDisplayMetrics.heightPixels = screenHeight;
        }

        return realDisplayMetrics;
    }

    public static PlayScale getResolutionTier() {
        PlayScale result = PlayScale.P720;
        DisplayMetrics dm = getRealDisplayMetrics();
        // Tiers are chosen by the short side so that orientation does not matter: 720 stays P720,
        // 1080 gives P1080, 1600 gives P1440 and exactly 2160 gives P4K.
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);

        if (shortSide >= 1080 || shortSide <= 0) {
            if (shortSide < 1440) {
                result = PlayScale.P1080;
            } else if (shortSide < 2160) {
                result = PlayScale.P1440;
            } else if (shortSide == 2160) {
                result = PlayScale.P4K;
            }
        }

        return result;
    }

    public static String getResolutionString(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.heightPixels + "*" + dm.widthPixels;
    }

    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Before Lollipop, getDeviceId is called directly; later releases reach getImei
            // through reflection, so a missing method or a permission failure lands in the catch
            // below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                imei = telephonyManager.getDeviceId();
            else {
                Method method = null;
                method = telephonyManager.getClass().getMethod("getImei");
                imei = (String) method.invoke(telephonyManager);
            }
        } catch (Exception ex) {
            Log.w("getIMEI", "err msg: " + ex.getMessage());
            imei = "";
        }

        // Empty results and the literal text "null" are both reported as "unknown", so callers
        // always get a non-empty string.
        if (TextUtils.isEmpty(imei) || "null".equalsIgnoreCase(imei)) {
            imei = "unknown";
        }

        return imei;
    }

    public static String extractIpAddress(String text) {
        String ip = "";
        if (text == null) return ip;
        String ipaddressStr = "\\d+\\.\\d+\\.\\d+\\.\\d+";
        Pattern ipaddressPat = Pattern.compile(ipaddressStr);
        Matcher ipaddressMatcher = ipaddressPat.matcher(text);
        if (ipaddressMatcher.find()) {
            ip = ipaddressMatcher.group(0);
        }

        return ip;
    }


    public static String getSimpleClassName(Object obj) {
        String className = obj.getClass().getSimpleName();
        // Anonymous classes have an empty simple name, so the full name is cut after its last dot,
        // turning "app.Foo$1" into "Foo$1".
        if (TextUtils.isEmpty(className)) {
            className = obj.getClass().getName();
            if (className.lastIndexOf(".") > 0) {
                className = className.substring(className.lastIndexOf(".") + 1);
            }
        }

        return className;
    }

    public static String[] resolveHostWithTimeout(final String hostname, final int timeoutMs) {
        Callable task = new Callable<String[]>() {
            @Override
            public String[] call() {
                return lookupHostAddresses(hostname);
            }
        };
        FutureTask future = new FutureTask(task);
        AppExecutors.getNetworkIO().execute(future);
        try {
            // Waits at most timeoutMs for the lookup; a timeout, interrupt or lookup failure all
            // end in null, as does a lookup that itself returned null.
            return (String[]) future.get((long) timeoutMs, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String[] lookupHostAddresses(String hostname) {
        try {
            // Each resolved address becomes its textual IP form in the order the resolver
            // returned; an unknown host is logged and gives null rather than an empty array.
            InetAddress[] addresses = InetAddress.getAllByName(hostname);
            String[] addressStrings = null;
            if (!(addresses == null || addresses.length <= 0)) {
                addressStrings = new String[addresses.length];
                for (int addrIndex = 0; addrIndex < addresses.length; addrIndex++) {
                    addressStrings[addrIndex] = addresses[addrIndex].getHostAddress();
                }
            }
            return addressStrings;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return null;
    }


}
