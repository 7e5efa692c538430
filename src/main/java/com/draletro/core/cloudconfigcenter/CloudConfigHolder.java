/*
 * Holds the process-wide cloud configuration and refreshes it from a remote config service. init
 * creates the CloudConfigManager and loads its fallback configuration. fetchConfig then arms a
 * request timer and an overall deadline timer that race to report to the stored callback.
 * Successful responses are parsed by the manager into cloudConfig, failures fall back to the
 * manager's cached configuration, and the accessors read whatever cloudConfig currently holds.
 */
package com.draletro.core.cloudconfigcenter;

import android.content.Context;

import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import app.net.HttpCallback;
import app.net.HttpResult;
import app.net.RetryHttpClient;
import e.c.b.d.timeout.TimeoutCallback;
import e.c.b.d.timeout.TimeoutConstants;
import e.c.b.d.timeout.TimeoutManager;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;

import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

import java.util.List;

public class CloudConfigHolder {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static CloudConfigHolder instance = null;

    /**
     * Replaced wholesale by loadConfig and by the HTTP callbacks; null until one of them has run.
     */
    private CloudJsonEntity cloudConfig = null;

    private ConfigCallback callback = null;//云控回调

    private CloudConfigManager configManager = null;

    private CloudConfigHolder() {}

    public static CloudConfigHolder getInstance(){
        if (instance == null) {
            synchronized (CloudConfigHolder.class) {
                if (instance == null) {
                    instance = new CloudConfigHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Once cleared, pending HTTP callbacks skip updating cloudConfig because they check
     * configManager for null, and loadConfig fails until init runs again.
     */
    public void releaseManager(){
        configManager = null;
    }

    /**
     * Must run before loadConfig, and before fetch results can be stored, since both depend on
     * configManager; it also drops any callback left from an earlier fetch.
     */
    public void init(Context context){
        configManager = new CloudConfigManager(context);
        callback = null;
        loadConfig();
    }

    /**
     * 云控回调设置
     * @param callback
     */
    public void setCallback(ConfigCallback callback) {
        this.callback = callback;
    }

    /**
     * 获取云控、
     * @param callback
     * @param timerMillis
     */
    public void fetchConfig(ConfigCallback callback, long timerMillis) {
        setCallback(callback);
        // Each firing of this timer sends a request. The inner handler cancels the deadline timer,
        // passes the result to the stored callback and clears it. It removes this timer only on
        // success, so after a failure the timer stays registered.
        TimeoutManager.getInstance().addTimer("timer_config_request_time", TimeoutConstants.timerDefaultMillis, TimeoutConstants.timerMaxRetries,
                new TimeoutCallback() {
                    @Override
                    public void onTimeout(String timerName, long currentTime) {
                        requestConfig(new ConfigCallback() {
                            @Override
                            public void onResult(boolean isSuccess, String msg) {
                                AppLogger.writeLog(9,"CloudCenter",String.format("get cloud config result:%b, msg:%s", isSuccess, msg));
                                TimeoutManager.getInstance().removeTimer("timer_config_time");
                                if (null != CloudConfigHolder.this.callback) {
                                    CloudConfigHolder.this.callback.onResult(isSuccess, msg);
                                }
                                CloudConfigHolder.this.callback = null;
                                if (isSuccess) {
                                    TimeoutManager.getInstance().removeTimer("timer_config_request_time");
                                }
                            }
                        });
                    }
                }
        ,true);

        // Deadline for the whole fetch: if it fires first, the caller is told false with a timeout
        // message; both paths null the callback after use, so whichever runs second finds nothing
        // to call.
        TimeoutManager.getInstance().addTimer("timer_config_time", timerMillis,
                new TimeoutCallback() {
                    @Override
                    public void onTimeout(String timerName, long currentTime) {
                        AppLogger.writeLog(9,"CloudCenter","get cloud config time out");
                        if (null != CloudConfigHolder.this.callback) {
                            CloudConfigHolder.this.callback.onResult(false, "get cloud config timeout");
                        }
                        CloudConfigHolder.this.callback = null;
                    }
                });
    }

    /**
     * 找节点
     * @return
     */
    public CloudJsonEntity.BodyBean.AddressBean findAddress(){
        // Returns the first non-null address whose access key equals the app's access key, or null
        // when the config, its body or the address list is missing or empty, or nothing matches.
        if (null == cloudConfig) {
            return null;
        }
        if (null == getCloudConfig().getBody()) {
            return null;
        }
        List<CloudJsonEntity.BodyBean.AddressBean> addressList = getCloudConfig().getBody().getAddress();
        if (null == addressList || 0 == addressList.size()) {
            return null;
        }
        for (int idx = 0; idx < addressList.size(); idx++) {
            if (null == addressList.get(idx)) {
                continue;
            }
            if (DataCenter.getInstance().getAppData().accessKey.equals(
                    addressList.get(idx).getAccessKey())) {
                return addressList.get(idx);
            }
        }
        return null;
    }

    /**
     * 获取云控config对象
     * @return CloudJsonEntity
     */
    public CloudJsonEntity getCloudConfig() {
        return cloudConfig;
    }

    /**
     * 获取配置数据对象
     * @return BodyBean
     */
    public CloudJsonEntity.BodyBean getBody()
    {
        if ((null == cloudConfig) || (null == cloudConfig.getBody())) {
            return null;
        }
        return cloudConfig.getBody();
    }

    /**
     * 加载本地配置
     */
    public void loadConfig() {
        cloudConfig = configManager.loadFallbackConfig();
    }

    private void requestConfig(final ConfigCallback callback) {
        String url;
        // The endpoint depends on the app channel: channels containing this substring use a test
        // or production path chosen by configEnv being 1, and all others use a separate default
        // host.
        if (DataCenter.getInstance().getAppData().channel.contains("migu")) {
            if (DataCenter.getInstance().getTestConfig().configEnv == 1) {
                url = "http://h5-config-zj.partner.example:18147/v1/config/groove/27/android-v2-test";
            } else {
                url = "http://h5-config-zj.partner.example:18147/v1/config/groove/26/android-v2";
            }
        } else {
            url = "http://api-cfg.vendor.example/v1/config/groove/20/android-v2";
        }

        // Each request is bounded by one retry and a three-second timeout set on RetryHttpClient,
        // apart from the outer timers.
        RetryHttpClient.Builder builder = new RetryHttpClient.Builder();
        builder.setMaxRetries(1);
        final int TIME_OUT_SECOND = 3;
        builder.setTimeoutSeconds(TIME_OUT_SECOND);
        RetryHttpClient client = builder.build();

        final String TAG = "CloudCenter";
        AppLogger.writeLog(9,TAG,String.format("request cloudCenter,url:%s", url));

        client.getAsync(url, null, new HttpCallback() {
            @Override
            public HttpResult getEventListener() {
                return null;
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // On failure the cached configuration replaces the current one, the caller gets
                // the error message, and the failure is reported with the config-download status
                // code.
                AppLogger.writeLog(6,"CloudCenter","config error:" + errMsg);
                if (null != configManager) {
                    cloudConfig = configManager.loadCacheConfig();
                }
                if (callback != null) {
                    callback.onResult(false, errMsg);
                }

                ErrorReporter.getInstance().report(StreamStatusCode.CODE_CONFIG_HTTP_FILE_FAILED, "error msg: " + errMsg);
            }

            @Override
            public void onSuccess(String data, long spendTime) {
                // The response body is parsed by the manager and becomes the current config; the
                // callback passed in here, not the field, is told of success.
                if (null != configManager) {
                    cloudConfig = configManager.loadConfig(data);
                }
                if (callback != null) {
                    callback.onResult(true, "successed");
                }
            }
        });
    }

    public interface ConfigCallback {
        void onResult(boolean isSuccess, String msg);
    }
}
