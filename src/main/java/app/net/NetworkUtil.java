/*
 * Static helpers that read Android's connectivity, Wi-Fi and telephony services to classify the
 * current connection, either as a NetworkType value or as a short string code. Several helpers
 * classify differently from one another: getNetworkType treats any non-mobile link as WIFI, while
 * getActiveNetworkType maps only Wi-Fi and mobile. getNetworkDetail combines the Wi-Fi band, the
 * mobile generation and the digit from getSimOperatorType into one code. The helpers that take no
 * context get the app context from the DataCenter singleton.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.datacenter.DataCenter;
import net.renvatec.NetConfig.NetworkType;

public class NetworkUtil {
    /**
     * Returns "0" without querying the operator when no SIM is present. Otherwise the SIM operator
     * code picks "3", "1" or "2" from three fixed groups; for example "46002" is in the second
     * group and yields "1", and any unlisted code yields "0".
     */
    public static String getSimOperatorType() {
        if (!hasSimCard(DataCenter.getInstance().getAppData().appContext))
            return "0";
        TelephonyManager telephonyManager = (TelephonyManager) DataCenter.getInstance().getAppData().appContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();

        String network_operator_type = "0";
        if ("46001".equals(operator) || "46006".equals(operator)|| "46009".equals(operator)){
            network_operator_type =  "3";
        } else if ("46000".equals(operator) || "46002".equals(operator)|| "46004".equals(operator) || "46007".equals(operator)){
            network_operator_type =  "1";
        } else if ("46003".equals(operator) || "46005".equals(operator)|| "46011".equals(operator)){
            network_operator_type =  "2";
        }else {
            network_operator_type =  "0";
        }
        return network_operator_type;
    }
    /**
     * A null context gives an empty string. Any non-mobile connection reported by getNetworkType,
     * including ethernet, reads "Wifi". Mobile keeps the carrier name, or "Phone" when that name
     * is empty, and no connection gives "Disconnect".
     */
    public static String getNetworkOperatorName(Context context) {
        String ret = "";
        if(context == null)
            return ret;
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        ret = telephonyManager.getNetworkOperatorName();
        NetworkType type = getNetworkType(context);
        if(type == NetworkType.NETWORK_WIFI){
            ret = "Wifi";
        }
        else if(type == NetworkType.NETWORK_MOBILE){
            // On API 21 and above getNetworkType also yields MOBILE when only mobile data is
            // connected.
            if(ret == null || ret.length() == 0)
                ret = "Phone";
        }
        else{
            ret = "Disconnect";
        }

        return ret;
    }

    /**
     * The bounds are exclusive: 2412 passes, while 2400 and 2500 do not.
     */
    public static boolean is24GHz(int freqMhz)
    {
        return (freqMhz > 2400) && (freqMhz < 2500);
    }

    /**
     * The bounds are exclusive: 5180 passes, while 4900 and 5900 do not.
     */
    public static boolean is5GHz(int freqMhz)
    {
        return (freqMhz > 4900) && (freqMhz < 5900);
    }

    /**
     * From API 21 the result is WIFI, MOBILE or NONE. Older releases check wifi, mobile and ethernet
     * separately.
     */
    public static NetworkType getNetworkType(final Context context) {
        // NETWORK_NONE is kept when nothing is connected, including when the network list is
        // empty.
        NetworkType type = NetworkType.NETWORK_NONE;
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
             /*
             * 获取当前连接网络类型
             */
            NetworkInfo networkInfo;
            // The loop stops at the first connected network that is not mobile.
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network:networks) {
                networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.isConnected()) {
                    // mobile counts only when no other connected network is found
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        type = NetworkType.NETWORK_MOBILE;
                        continue;
                    }
                    // Any connected transport other than mobile, such as ethernet, is reported as
                    // WIFI. Example: connected mobile then connected Wi-Fi gives WIFI, and mobile
                    // alone gives MOBILE.
                    type = NetworkType.NETWORK_WIFI;
                    break;
                }
            }
        }else{
            /*
             * 获取WIFI的连接信息
             */
            final NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // 判断是否已经连接到wifi网络
            boolean wifiConnected = false;
            if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
                wifiConnected = true;
                type = NetworkType.NETWORK_WIFI;
            }

            final NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // 判断是否已经连接到移动数据网络
            if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected() && !wifiConnected) {
                type = NetworkType.NETWORK_MOBILE;
            }

            final NetworkInfo eth0NetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            // Ethernet counts as WIFI and overrides a mobile result, so mobile plus ethernet gives
            // WIFI.
            if (eth0NetworkInfo != null && eth0NetworkInfo.isConnected()) {
                if(!wifiConnected){
                    type = NetworkType.NETWORK_WIFI;
                }
            }
        }

        return type;
    }

    /**
     * With no app context it returns true and treats the network as available, while a missing
     * ConnectivityManager returns false.
     */
    public static boolean isNetworkAvailable() {
        Context context = DataCenter.getInstance().getAppData().appContext;
        if(context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null)
            return false;

        // Returns true only when the active network both reports isConnected and is in state
        // CONNECTED.
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // 当前网络是连接的
        if (activeNetworkInfo != null
                && activeNetworkInfo.isConnected()) {
            // 当前所连接的网络可用
            if (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only the active network is checked, and only the Wi-Fi and mobile types are mapped. So an
     * active ethernet network yields NETWORK_NONE here, unlike in getNetworkType.
     */
    public static NetworkType getActiveNetworkType(Context context) {
        NetworkType type = NetworkType.NETWORK_NONE;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                type = NetworkType.NETWORK_WIFI;
            }
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                type = NetworkType.NETWORK_MOBILE;
            }
        }

        return type;
    }

    /**
     * Every mobile connection reads "4G" whatever its generation; NONE, and therefore an active
     * ethernet network, reads "other".
     */
    public static String getNetworkTypeName(Context context)
    {
        NetworkType type = getActiveNetworkType(context);
        if (type == NetworkType.NETWORK_WIFI) {
            return "wifi";
        }
        else if (type == NetworkType.NETWORK_MOBILE) {
            return "4G";
        }
        else {
            return "other";
        }
    }

    /**
     * Checks run in this order. No active network, or one that is not available, gives "0". An
     * active ethernet network gives "4". A Wi-Fi network that is connected or connecting gives a
     * band code. Otherwise the telephony network type gives a generation digit followed by the
     * getSimOperatorType digit.
     */
    public static String getNetworkDetail(Context context)
    {
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        String ret = "0";

        if (info == null)
        {
            return ret;
        }

        if (!info.isAvailable())
        {
            return ret;
        }

        if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "4";
        }

        // 判断wifi是否连接
        NetworkInfo ninfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (null != ninfo)
        {
            NetworkInfo.State wifi = ninfo.getState();
            if (null != wifi)
            {
                if ((wifi == NetworkInfo.State.CONNECTED) || (wifi == NetworkInfo.State.CONNECTING))
                {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                    // Below API 21 the frequency is not read and every Wi-Fi link gives "3". On
                    // API 21 and above, 5180 MHz gives "2", 2437 gives "1", and a frequency in
                    // neither range falls through to "3".
                    int freqMhz = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        freqMhz = wifiInfo.getFrequency();
                        if (is5GHz(freqMhz))
                        {
                            return "2";
                        }
                        else if (is24GHz(freqMhz))
                        {
                            return "1";
                        }
                    }

                    ret = "3";
                    return ret;
                }
            }
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int subType = tm.getNetworkType();
        // Example: LTE with SIM operator "46001" gives "4" then "3", that is "43"; with no SIM it
        // gives "40". Network types not listed here give a plain "0" with no operator digit.
        switch (subType)
        {
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                ret = "3" + getSimOperatorType();
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                ret = "3" + getSimOperatorType();
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                ret = "4" + getSimOperatorType();
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                ret = "5" + getSimOperatorType();
                break;
            default:
                ret = "0";
                break;
        }
        return ret;
    }

    /**
     * A SIM counts as present when getSimOperator returns a non-empty string.
     */
    private static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return !TextUtils.isEmpty(telephonyManager.getSimOperator());
    }
}
