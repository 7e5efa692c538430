/*
 * Sets the client IP in shared host data. requestCityIp posts to an external endpoint with one
 * retry and takes "cip" from the first JSON object found in the response text. On success it
 * stores the value in host data and caches it in preferences. A failed request, text without
 * braces, or an empty or absent cip falls back to applyCachedIp. That method uses the cached
 * preference value, or the host data default when nothing is cached. Both paths write through
 * DataCenter, which must already have a context in its app data.
 */
package stream.control;

import android.text.TextUtils;

import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import app.net.HttpCallback;
import app.net.HttpResult;
import app.net.RetryHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc  获取IP
 */

public class GetIpUtils {

    /**
     * 获取用户ip
     */
    public static void requestCityIp() {
        RetryHttpClient.Builder addr = new RetryHttpClient.Builder();
        //第一次请求后失败则使用缓存ip
        addr.setMaxRetries(1);
        RetryHttpClient hc = addr.build();
        hc.postAsync("http://pv.sohu.com/cityjson", "", new HttpCallback() {

            @Override
            public HttpResult getEventListener() {
                return null;
            }

            @Override
            public void onSuccess(String response, long time) {
                AppLogger.writeLog(9, "GetIpUtils", "response:" + response);
                try {
                    // Takes the first {...} object embedded in the response. A response without
                    // braces throws StringIndexOutOfBoundsException, which falls back to the cached
                    // value.
                    String substring = response.substring(response.indexOf("{"), response.indexOf("}") + 1);
                    if (substring != null) {
                        // optString returns an empty string when "cip" is absent, so a missing
                        // field falls through to the cached-IP fallback.
                        String cip = new JSONObject(substring).optString("cip");
                        if (!TextUtils.isEmpty(cip)) {
                            DataCenter.getInstance().getHostData().setClientIp(cip);
                            // Cached under "key_cip", the same key applyCachedIp reads, so a later
                            // failure can reuse this address.
                            PrefsHelper.putString(DataCenter.getInstance().getAppData().context, "key_cip", cip);
                            return;
                        }
                    }
                    // Reached when cip is empty, so a response with a valid object but no usable
                    // cip still ends with a client IP set.
                    applyCachedIp();
                } catch (JSONException e) {

                } catch (StringIndexOutOfBoundsException e) {
                    applyCachedIp();
                }
            }

            @Override
            public void onFailure(int responseCode, String errorMessage) {
                // Any request failure ends with the cached or default address rather than leaving
                // the client IP unset.
                applyCachedIp();
            }
        });
    }

    /**
     * 获取缓存ip
     */
    public static void applyCachedIp() {
        // An empty or missing cached value selects the host data default, so this method always
        // sets some client IP.
        String cip = PrefsHelper.getString(DataCenter.getInstance().getAppData().context, "key_cip");
        if (TextUtils.isEmpty(cip)) {
            //如果获取不到 则使用默认ip
            DataCenter.getInstance().getHostData().setClientIp(DataCenter.getInstance().getHostData()
                    .defaultIp);
        } else {
            DataCenter.getInstance().getHostData().setClientIp(cip);
        }
    }


}
