/*
 * Turns JSON configuration into a CloudJsonEntity, choosing among freshly supplied text, a cached
 * file on disk and a literal compiled into the class. loadConfig accepts the supplied text only if
 * its ret code is 0, its address list is non-empty and some address carries the access key held in
 * DataCenter's app data. An accepted entity is re-serialized, written to the config path and
 * returned. Any rejection, or an exception while persisting, hands off to loadFallbackConfig,
 * which prefers the cached file when it also contains that key and otherwise parses the built-in
 * literal. Outcomes are reported as status codes through ErrorReporter.
 */
package com.draletro.core.cloudconfigcenter;

import android.content.Context;

import app.net.FileUtils;
import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Instances hold only the Context. Each method builds its own Gson and keeps no parsed config
 * between calls, so every load re-reads or re-parses its source. containsAccessKey is the
 * acceptance test shared by the fresh and cached paths.
 */
public class CloudConfigManager {

    /**
     * Used only to locate the config file through FileUtils.hasConfig and FileUtils.getConfigPath.
     * The file that loadConfig writes and the file that loadCacheConfig reads are both resolved
     * from this one Context.
     */
    private Context context;

    /**
     * The Context is not checked here. It is first used when loadConfig writes the config file or
     * loadCacheConfig looks for and reads it.
     */
    public CloudConfigManager(Context context) {
        this.context = context;
    }

    // Default configuration bundled with the SDK, used when no valid remote or cached config exists.
    public CloudJsonEntity loadBuiltinConfig() {
        // Starts null so that a parse failure below leaves null to be reported as
        // CODE_CONFIG_LOCAL_FILE_FAILED and returned. loadFallbackConfig passes that null straight
        // through, so callers of either method must handle a null entity.
        CloudJsonEntity cloudJsonEntity = null;
        // The try covers only parsing. The status report after it runs whether or not parsing
        // threw.
        try {
            // A new Gson per call. Gson maps JSON keys onto the entity's declared fields, so keys
            // in the literal that have no matching field are skipped silently instead of failing
            // the parse.
            Gson gson = new Gson();
            // The literal mirrors a full response. It has a ret object whose code is 0, and a body
            // holding the address list, one entry per access key with appId, bizId, isUnion and
            // reporting endpoints. The body also holds a decoder block list, two numeric settings,
            // logOpen, per-key qosReportConfig entries and an empty compatibaleKeyboardCmd array.
            // The access key test applied to fresh and cached configs is not applied to this
            // literal, so it is returned even when none of its addresses matches the app's key.
            String config = "{\n" +
                    "    \"ret\": {\n" +
                    "        \"code\": 0,\n" +
                    "        \"msg\": \"success\",\n" +
                    "        \"info\": \"\"\n" +
                    "    },\n" +
                    "    \"body\": {\n" +
                    "            \"address\": [\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_01\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_01\",\n" +
                    "                    \"appId\": \"tenant_a\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_tv\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report-zj.cloud-a.example:15051/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"union-access-zj.cloud-a.example:18108\",\n" +
                    "                    \"water_url\": \"http://pl-report-zj.cloud-a.example:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_02\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_02\",\n" +
                    "                    \"appId\": \"tenant_a\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_android\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report-zj.cloud-a.example:15051/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"union-access-zj.cloud-a.example:18108\",\n" +
                    "                    \"water_url\": \"http://pl-report-zj.cloud-a.example:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_03\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_03\",\n" +
                    "                    \"appId\": \"tenant_a_paas\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_android\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report-zj.cloud-a.example:15051/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"union-access-zj.cloud-a.example:18108\",\n" +
                    "                    \"water_url\": \"http://pl-report-zj.cloud-a.example:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_04\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_04\",\n" +
                    "                    \"appId\": \"tenant_a_paas\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_android\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report-zj.cloud-a.example:15051/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"union-access-zj.cloud-a.example:18108\",\n" +
                    "                    \"water_url\": \"http://pl-report-zj.cloud-a.example:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_05\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_05\",\n" +
                    "                    \"appId\": \"tenant_a\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_tvbox\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report-zj.cloud-a.example:15051/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"union-access-zj.cloud-a.example:18108\",\n" +
                    "                    \"water_url\": \"http://pl-report-zj.cloud-a.example:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_06\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_06\",\n" +
                    "                    \"appId\": \"tenant_a_beta\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_android\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report-zj.cloud-a.example:15041/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"tunion-access-zj.cloud-a.example:18108\",\n" +
                    "                    \"water_url\": \"http://tpl-report-zj.cloud-a.example:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_07\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_07\",\n" +
                    "                    \"appId\": \"tenant_a_beta\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_tv\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report-zj.cloud-a.example:15041/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"tunion-access-zj.cloud-a.example:18108\",\n" +
                    "                    \"water_url\": \"http://tpl-report-zj.cloud-a.example:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_08\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_08\",\n" +
                    "                    \"appId\": \"tenant_a_paas_beta\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_android\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report-zj.cloud-a.example:15041/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"tunion-access-zj.cloud-a.example:18108\",\n" +
                    "                    \"water_url\": \"http://tpl-report-zj.cloud-a.example:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_09\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_09\",\n" +
                    "                    \"appId\": \"tenant_a_beta\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_tv\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report-zj.cloud-a.example:15041/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"tunion-access-zj.cloud-a.example:18108\",\n" +
                    "                    \"water_url\": \"http://tpl-report-zj.cloud-a.example:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_10\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_10\",\n" +
                    "                    \"appId\": \"tenant_a_beta\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_tvbox\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report-zj.cloud-a.example:15041/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"tunion-access-zj.cloud-a.example:18108\",\n" +
                    "                    \"water_url\": \"http://tpl-report-zj.cloud-a.example:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_11\",\n" +
                    "                    \"accessSecret\": \"ACCESS_KEY_11\",\n" +
                    "                    \"appId\": \"tenant_b\",\n" +
                    "                    \"bizId\": \"lightplay_sdk\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report.cloud-b.example/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"10.86.0.105:18108\",\n" +
                    "                    \"water_url\": \"http://10.86.0.105:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_12\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_12\",\n" +
                    "                    \"appId\": \"tenant_a\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_sc_iptv\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report-sciptv-zj.cloud-a.example:18128/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"sciptv-zj.cloud-a.example:18108\",\n" +
                    "                    \"water_url\": \"http://pl-report-sciptv-zj.cloud-a.example:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_13\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_13\",\n" +
                    "                    \"appId\": \"tenant_c\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_android\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report.cloud-c.example/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"union-access.cloud-c.example:18108\",\n" +
                    "                    \"water_url\": \"http://pl-report.cloud-c.example:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_14\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_14\",\n" +
                    "                    \"appId\": \"tenant_c\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_tv\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report.cloud-b.example/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"union-access.cloud-c.example:18108\",\n" +
                    "                    \"water_url\": \"http://10.86.0.105:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_15\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_15\",\n" +
                    "                    \"appId\": \"tenant_c_beta\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_android\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report.cloud-c.example/v1/logger?name=hb-mg\",\n" +
                    "                    \"union_url\": \"203.0.113.1:18108\",\n" +
                    "                    \"water_url\": \"http://203.0.113.1:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_16\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_16\",\n" +
                    "                    \"appId\": \"tenant_c_beta\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_tv\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report.cloud-c.example/v1/logger?name=hb-mg\",\n" +
                    "                    \"union_url\": \"203.0.113.1:18108\",\n" +
                    "                    \"water_url\": \"http://203.0.113.1:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_17\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_17\",\n" +
                    "                    \"appId\": \"tenant_c\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_sc_iptv\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://203.0.113.2:18128/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"203.0.113.2:18108\",\n" +
                    "                    \"water_url\": \"http://203.0.113.2:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_18\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_18\",\n" +
                    "                    \"appId\": \"tenant_c\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_js_iptv\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://203.0.113.3:18128/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"203.0.113.3:18108\",\n" +
                    "                    \"water_url\": \"http://203.0.113.3:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_19\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_19\",\n" +
                    "                    \"appId\": \"tenant_c\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_gd_iptv\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://203.0.113.4:18128/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"203.0.113.4:18108\",\n" +
                    "                    \"water_url\": \"http://203.0.113.4:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_20\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_20\",\n" +
                    "                    \"appId\": \"tenant_d\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_tv_public\",\n" +
                    "                    \"isUnion\": false,\n" +
                    "                    \"log_url\": \"http://203.0.113.5:17080/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"203.0.113.6:18084\",\n" +
                    "                    \"water_url\": \"\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_21\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_21\",\n" +
                    "                    \"appId\": \"tenant_d\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_tv_private\",\n" +
                    "                    \"isUnion\": false,\n" +
                    "                    \"log_url\": \"http://10.254.254.10:17080/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"10.254.254.10:18084\",\n" +
                    "                    \"water_url\": \"\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_22\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_22\",\n" +
                    "                    \"appId\": \"tenant_e\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_android\",\n" +
                    "                    \"isUnion\": false,\n" +
                    "                    \"log_url\": \"http://report.cloud-b.example/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"access.cloud-d.example:18084\",\n" +
                    "                    \"water_url\": \"http://pl-report.cloud-d.example:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_23\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_23\",\n" +
                    "                    \"appId\": \"tenant_e\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_tv\",\n" +
                    "                    \"isUnion\": false,\n" +
                    "                    \"log_url\": \"http://report.cloud-b.example/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"access.cloud-d.example:18084\",\n" +
                    "                    \"water_url\": \"http://pl-report.cloud-d.example:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_24\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_24\",\n" +
                    "                    \"appId\": \"tenant_f\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_android\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report.cloud-b.example/v1/logger?name=lpa-sdk-tenant-f1v3\",\n" +
                    "                    \"union_url\": \"203.0.113.7:18108\",\n" +
                    "                    \"water_url\": \"http://203.0.113.7:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_25\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_25\",\n" +
                    "                    \"appId\": \"tenant_g\",\n" +
                    "                    \"authUrl\": \"http://203.0.113.8:18108/v1/api/authenticate\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_android\",\n" +
                    "                    \"isAuth\": true,\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report.cloud-b.example/v1/logger?name=lpa-sdk-tenant-g\",\n" +
                    "                    \"union_url\": \"203.0.113.8:18108\",\n" +
                    "                    \"water_url\": \"http://203.0.113.8:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_26\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_26\",\n" +
                    "                    \"appId\": \"tenant_h\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_android\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://203.0.113.9:17080/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"203.0.113.9:18108\",\n" +
                    "                    \"water_url\": \"http://203.0.113.9:17080//v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_27\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_27\",\n" +
                    "                    \"appId\": \"tenant_h\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_tv_public\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://203.0.113.9:17080/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"203.0.113.9:18108\",\n" +
                    "                    \"water_url\": \"http://203.0.113.9:17080//v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_28\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_28\",\n" +
                    "                    \"appId\": \"tenant_h\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_tv_private\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://192.168.34.81:17080/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"192.168.34.81:18108\",\n" +
                    "                    \"water_url\": \"http://192.168.34.81:17080//v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_29\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_29\",\n" +
                    "                    \"appId\": \"tenant_i\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_android\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://203.0.113.10:17080/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"203.0.113.10:18108\",\n" +
                    "                    \"water_url\": \"http://203.0.113.10:17080//v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_30\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_30\",\n" +
                    "                    \"appId\": \"tenant_i\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_tv_public\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://203.0.113.10:17080/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"203.0.113.10:18108\",\n" +
                    "                    \"water_url\": \"http://203.0.113.10:17080//v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_31\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_31\",\n" +
                    "                    \"appId\": \"tenant_i\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_tv_private\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://203.0.113.11:17080/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"203.0.113.11:18108\",\n" +
                    "                    \"water_url\": \"http://203.0.113.11:17080//v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_32\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_32\",\n" +
                    "                    \"appId\": \"tenant_j\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_android\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://203.0.113.12:17080/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"203.0.113.12:18108\",\n" +
                    "                    \"water_url\": \"http://203.0.113.12:17080//v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_33\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_33\",\n" +
                    "                    \"appId\": \"tenant_j\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_tv_public\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://203.0.113.12:17080/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"203.0.113.12:18108\",\n" +
                    "                    \"water_url\": \"http://203.0.113.12:17080//v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_34\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_34\",\n" +
                    "                    \"appId\": \"tenant_h\",\n" +
                    "                    \"bizId\": \"lightplay_sdk_tv_private\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://203.0.113.12:17080/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"203.0.113.12:18108\",\n" +
                    "                    \"water_url\": \"http://203.0.113.12:17080//v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_35\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_35\",\n" +
                    "                    \"appId\": \"tenant_a\",\n" +
                    "                    \"bizId\": \" lightplay_sdk_gd_iptv\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report-gdiptv-zj.cloud-a.example:18128/v1/logger?name=lpa-sdk\",\n" +
                    "                    \"union_url\": \"gdiptv-zj.cloud-a.example:18108\",\n" +
                    "                    \"water_url\": \"http://pl-report-gdiptv-zj.cloud-a.example:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_36\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_36\",\n" +
                    "                    \"appId\": \"tenant_k\",\n" +
                    "                    \"bizId\": \" lightplay_sdk_android\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report.cloud-e.example:38099/v1/logger?name=lpa-sdk-tenant-k\",\n" +
                    "                    \"union_url\": \"union-access.cloud-e.example:18108\",\n" +
                    "                    \"water_url\": \"http://pl-report.cloud-e.example:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_37\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_37\",\n" +
                    "                    \"appId\": \"tenant_l_beta\",\n" +
                    "                    \"bizId\": \" lightplay_sdk_android\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://beta-02-report.cloud-e.example:38099/v1/logger?name=lpa-sdk-tenant-l\",\n" +
                    "                    \"union_url\": \"beta-02-union-access.cloud-e.example:18108\",\n" +
                    "                    \"water_url\": \"http://beta-02-pl-report.cloud-e.example:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_38\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_38\",\n" +
                    "                    \"appId\": \"tenant_l\",\n" +
                    "                    \"bizId\": \" lightplay_sdk_android\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report.cloud-e.example:38099/v1/logger?name=lpa-sdk-tenant-k\",\n" +
                    "                    \"union_url\": \"union-access.cloud-e.example:18108\",\n" +
                    "                    \"water_url\": \"http://pl-report.cloud-e.example:18094/v1/client/report\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"accessKey\": \"ACCESS_KEY_39\",\n" +
                    "                    \"accessSecret\": \"ACCESS_SECRET_39\",\n" +
                    "                    \"appId\": \"tenant_a\",\n" +
                    "                    \"bizId\": \" lightplay_sdk_micro\",\n" +
                    "                    \"isUnion\": true,\n" +
                    "                    \"log_url\": \"http://report.cloud-e.example:38099/v1/logger?name=lpa-sdk-tenant-k\",\n" +
                    "                    \"union_url\": \"10.86.0.105:28174\",\n" +
                    "                    \"investigate_url\":\"203.0.113.7:18223\",\n" +
                    "                    \"water_url\": \"http://pl-report.cloud-e.example:18094/v1/client/report\"\n" +
                    "                }\n" +
                    "            ],\n" +
                    "            \"decoderBlockList\": [\n" +
                    "                \"Skyworth-8H20_G2A-bigfish-hi3751\",\n" +
                    "                \"HiDPT-Konka Android TV 551-bigfish-hi3751\",\n" +
                    "                \"Skyworth-8H18Z_E388A-bigfish-hi3751\",\n" +
                    "                \"Skyworth-8H52 G3-bigfish-hi3751\",\n" +
                    "                \"Skyworth-8H20_F5-bigfish-hi3751\",\n" +
                    "                \"Skyworth-8H48_G20-bigfish-hi3751\",\n" +
                    "                \"Skyworth-8H53_F6A-bigfish-hi3751\",\n" +
                    "                \"Skyworth-8H29_G320-bigfish-hi3751\",\n" +
                    "                \"Skyworth-8H46_V20-bigfish-hi3751\",\n" +
                    "                \"Skyworth-8H29_E33A-bigfish-hi3751\",\n" +
                    "                \"Skyworth-8H67 V1-bigfish-hi3751\",\n" +
                    "                \"Skyworth-8H52 G3-bigfish-hi3751\",\n" +
                    "                \"Skyworth-8H23_M7SH-bigfish-hi3751\",\n" +
                    "                \"Fiberhome-HG680-KA-Hi3798MV310-bigfish\",\n" +
                    "                \"Skyworth-n311-n311-amlogic\",\n" +
                    "                \"Skyworth-8H55 M7S-bigfish-hi3751\",\n" +
                    "                \"HiSTBAndroidV6-CM201-2-Hi3798MV300-bigfish\",\n" +
                    "                \"Mstar-TT358K512-persimmon-mainz\",\n" +
                    "                \"Fiberhome-HG680-KA-Hi3798MV300-bigfish\",\n" +
                    "                \"haier-HRA962X2_2G_ALI6G-HRA962X2_2G_ALI6G-amlogic\",\n" +
                    "                \"SKYWORTH-M301H_CW0_AH-Hi3798MV300-bigfish\",\n" +
                    "                \"SKYWORTH-M301H_CW9-Hi3798MV300-bigfish\",\n" +
                    "                \"Hisense-VIDAA_TV-msd938_STB-maserati\",\n" +
                    "                \"SKYWORTH-8H18Z_E388A-bigfish-hi3751\",\n" +
                    "                \"BAOFENG_TV-BAOFENG_TV AML_T962-p392_2g_8g-amlogic\",\n" +
                    "                \"Philips-8H94A_P6132-bigfish-hi3751\",\n" +
                    "                \"KONKA-Konka Android TV 553-bigfish-hi3751\",\n" +
                    "                \"Hisense-VIDAA_TV-hisense848-m7221\"\n" +
                    "            ],\n" +
                    "            \"exchangeResourceTime\": 10,\n" +
                    "            \"logOpen\": false,\n" +
                    "            \"maxDecodeBlockTime\": 10,\n" +
                    "            \"qosReportConfig\": [{\n" +
                    "                \"accessKey\": \"ACCESS_KEY_02\",\n" +
                    "                \"periodReportEnable\": true,\n" +
                    "                \"detailReportEnable\": true,\n" +
                    "                \"uuidLists\": [5, 137, 2152788],\n" +
                    "                \"lagLevel\": [100, 200, 500],\n" +
                    "                \"period\": 60,\n" +
                    "                \"detailReportUrl\": \"http://fsd-report-zj.cloud-a.example:18096/v1/client/report\",\n" +
                    "                \"periodReportUrl\": \"http://fsf-report-zj.cloud-a.example:18095/v1/client/report\"\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"accessKey\": \"ACCESS_KEY_01\",\n" +
                    "                \"periodReportEnable\": true,\n" +
                    "                \"detailReportEnable\": true,\n" +
                    "                \"uuidLists\": [5, 137, 2152788],\n" +
                    "                \"lagLevel\": [100, 200, 500],\n" +
                    "                \"period\": 60,\n" +
                    "                \"detailReportUrl\": \"http://fsd-report-zj.cloud-a.example:18096/v1/client/report\",\n" +
                    "                \"periodReportUrl\": \"http://fsf-report-zj.cloud-a.example:18095/v1/client/report\"\n" +
                    "                }],\n" +
                    "            \"compatibaleKeyboardCmd\": []\n" +
                    "        },\n" +
                    "        \"key_name\": \"客户端配置中心\"\n" +
                    "}";
            // The anonymous TypeToken subclass captures CloudJsonEntity as a reflective Type.
            // Because this class is not generic, it describes the same type as
            // CloudJsonEntity.class. The nested bean types are resolved from the entity's field
            // declarations.
            Type dtoType = new TypeToken<CloudJsonEntity>() {
            }.getType();
            // Any malformed JSON in the literal makes Gson throw here and sends control to the
            // catch, leaving cloudJsonEntity null. Examples are an unescaped quote or a missing
            // comma between address entries added while editing.
            cloudJsonEntity = gson.fromJson(config, dtoType);
        } catch (Exception e) {
            // Both the stack trace and an AppLogger line are emitted, so a broken literal is
            // visible through the platform error stream as well as the app's logger.
            e.printStackTrace();
            // The exception message is appended directly after the fixed prefix with no separator.
            AppLogger.writeLog(9, "CloudConfigManager", "config parse error" + e.getMessage());
        }
        // The report depends only on whether parsing produced an object, not on its contents. A
        // literal that parses but has no address list still counts as
        // CODE_CONFIG_LOCAL_FILE_SUCCESS.
        if (cloudJsonEntity != null) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_CONFIG_LOCAL_FILE_SUCCESS);
        } else {
            // Reached when the parse threw. The failure is reported, no exception escapes, and
            // null is returned.
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_CONFIG_LOCAL_FILE_FAILED);
        }

        // Returned as-is. loadFallbackConfig forwards this value without substituting anything for
        // a null.
        return cloudJsonEntity;
    }

    /**
     * Takes raw JSON text and returns it as an entity only when it passes every check; otherwise
     * it returns whatever loadFallbackConfig yields. Worked cases: ret.code 0 with an address
     * carrying the app's key returns the parsed entity. A ret.code of 1, a missing ret, an empty
     * address list or no matching key each end at loadFallbackConfig, and so does an exception
     * while writing the cache.
     */
    public CloudJsonEntity loadConfig(String data) {
        // The same Gson instance serves both the parse and the re-serialization below.
        Gson gson = new Gson();
        // Stays null when parsing throws. Gson also returns null for null or empty input, so those
        // inputs reach the fallback through the first check below rather than through an
        // exception.
        CloudJsonEntity body = null;
        try {
            // Gson accepts any well-formed JSON object here, including one with none of the
            // expected keys. Such an object yields an entity whose ret and body are null, so the
            // checks below, not the parse, decide acceptance.
            body = gson.fromJson(data, new TypeToken<CloudJsonEntity>() {
            }.getType());
        } catch (Exception e) {
            // The exception is swallowed after logging so that malformed text falls through to the
            // fallback path like any other rejected input.
            AppLogger.writeLog(9, "CloudConfigManager", "entity inflect exception");
        }
        // First gate: the text must have parsed and carry ret.code 0. With code 0 the else branch
        // validates the payload. Any other code, for example 500, skips to loadFallbackConfig
        // without writing the cache.
        if (body == null || body.getRet() == null || body.getRet().getCode() != 0) {
            // This branch rejects the input but only logs. Control continues past the if/else to
            // loadFallbackConfig.
            AppLogger.writeLog(3, "CloudConfigManager", "loadSuccess: ");
        } else {
            // Second gate: the payload needs a body, at least one address and an address whose
            // access key matches the app's own. The key match is checked by containsAccessKey. The
            // conditions short-circuit left to right, so size() is only called on a non-null list
            // and containsAccessKey only runs once the list is known to be non-empty.
            if (body.getBody() == null || body.getBody() == null || body.getBody().getAddress() == null || body.getBody().getAddress().size() == 0 || !containsAccessKey(body)) {
                // The rejected entity is not written, so any previously cached config stays on
                // disk for the fallback to use.
                AppLogger.writeLog(9, "CloudConfigManager", "params error" + body.toString());
            } else {
                // This is the only branch that writes the config file. A config therefore reaches
                // disk only after passing both gates.
                try {
                    // The entity is serialized back instead of writing the raw input. The cached
                    // file holds only fields that CloudJsonEntity declares: keys the entity does
                    // not model are dropped, and Gson omits null fields by default.
                    String jsonstr = gson.toJson(body);
                    // Success is reported before the write is attempted, so this status reflects
                    // an accepted config rather than a persisted one.
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_CONFIG_NEW_FILE_SUCCESS);
                    // The write result is only logged. A false return does not change the outcome,
                    // and the accepted body is still returned.
                    boolean isSuccess = FileUtils.writeFileAppend(jsonstr, FileUtils.getConfigPath(context), false);
                    AppLogger.writeLog(9, "CloudConfigManager", isSuccess ? "write config file success" : "write config file failed");
                    // Returning inside the try means a write that reports false still returns the
                    // fresh entity. An exception thrown by toJson, the reporter or the write lands
                    // in the catch and ends at the fallback instead.
                    return body;
                } catch (Exception e) {
                    // After this log, control leaves the if/else and continues to
                    // loadFallbackConfig, so the caller receives the cached or built-in config
                    // even though the fresh one passed validation. If the exception came from the
                    // write, CODE_CONFIG_NEW_FILE_SUCCESS has already been reported.
                    AppLogger.writeLog(9, "CloudConfigManager", "write failed:" + e.getMessage());
                }
            }
        }
        // Every path that did not return above arrives here: a parse failure, a non-zero code,
        // failed payload checks and exceptions during persistence. The fallback returns null only
        // if the built-in literal also fails to parse.
        body = loadFallbackConfig();

        return body;
    }

    /**
     * Returns true as soon as one address entry's accessKey equals the key stored in DataCenter's
     * app data. Returns false for a null entity, a missing body, or a null or empty address list.
     * loadConfig uses it to accept fresh config and loadFallbackConfig uses it to accept the
     * cache; the built-in config is never passed through it in this class.
     */
    public boolean containsAccessKey(CloudJsonEntity body) {
        // Short-circuit order matters: each getter is only called once the previous one returned
        // non-null, so a partial entity returns false instead of throwing.
        if (body == null || body.getBody() == null || body.getBody() == null || body.getBody().getAddress() == null || body.getBody().getAddress().size() == 0) {
            // An entity without addresses can never match a key, so it is rejected rather than
            // accepted by default.
            return false;
        }
        // Only accessKey is compared. The appId and bizId of the matching entry play no part in
        // the decision.
        List<CloudJsonEntity.BodyBean.AddressBean> addressBeans = body.getBody().getAddress();
        // Linear scan in list order, and the first match ends the loop, so duplicate keys in the
        // list are harmless. A key held by the third entry returns true after three comparisons.
        for (int i = 0; i < addressBeans.size(); i++) {
            // The app's key is the receiver of equals, so the comparison is exact and
            // case-sensitive, and an entry whose accessKey is null does not match. A stray space
            // in either value makes the keys differ.
            if (DataCenter.getInstance().getAppData().accessKey.equals(addressBeans.get(i).getAccessKey())) {
                // The key itself is masked in the log line, so only the fact of a match is
                // recorded.
                AppLogger.writeLog(9, "CloudConfigManager", "find entity accessKey:***");
                return true;
            }
        }
        // Reached only after every entry was compared without a match. The callers decide what to
        // load instead.
        AppLogger.writeLog(6, "CloudConfigManager", "could not find entity accessKey,loadLocal");
        return false;
    }

    /**
     * Reads the config file that loadConfig writes and parses it. Returns null when the file is
     * absent or its contents do not parse. It performs no ret or access key check;
     * loadFallbackConfig applies containsAccessKey to the result.
     */
    public CloudJsonEntity loadCacheConfig() {
        // Checking existence first means a missing file returns null without calling readFile or
        // Gson. loadFallbackConfig treats that null the same as an unparseable file.
        if (!FileUtils.hasConfig(context)) return null;
        // The same path that loadConfig writes to, since both are derived from the stored Context.
        String filePath = FileUtils.getConfigPath(context);
        // The content goes to Gson unchecked. Gson returns null for null or empty text, so such
        // content ends as a null result, just like a missing file.
        String data = FileUtils.readFile(filePath);
        Gson gson = new Gson();
        // Remains null if parsing throws, so the method's null return covers both a missing file
        // and a corrupt one.
        CloudJsonEntity cloudJsonEntity = null;
        try {
            // Nothing is memoized, so every call re-reads and re-parses the file and reflects its
            // current contents.
            cloudJsonEntity = gson.fromJson(data, new TypeToken<CloudJsonEntity>() {
            }.getType());
        } catch (Exception e) {
            // The error is logged and swallowed. A corrupt cache is not deleted here; it stays on
            // disk until loadConfig writes a newly accepted config to the same path.
            e.printStackTrace();
            AppLogger.writeLog(9, "CloudConfigManager", "config parse error" + e.getMessage());
        }
        // Returned without any validity check beyond having parsed.
        return cloudJsonEntity;
    }

    /**
     * Chooses the cache when it parses and contains the app's access key, and the built-in literal
     * otherwise. Worked cases: no cache file gives the built-in config. A cache whose addresses
     * lack the key gives the built-in config after a log line. A cache with the key gives the
     * cached entity and reports CODE_CONFIG_CACHE_FILE_SUCCESS.
     */
    public CloudJsonEntity loadFallbackConfig() {
        // loadCacheConfig is called afresh for this check, again for containsAccessKey and a third
        // time for the return. The file is therefore read and parsed up to three times, and each
        // call yields a separate object.
        if (loadCacheConfig() != null) {
            if (containsAccessKey(loadCacheConfig())) {
                // Only the cache path reports here; the built-in path reports its own status
                // inside loadBuiltinConfig.
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_CONFIG_CACHE_FILE_SUCCESS);
                // The returned entity comes from a new read. It has the same content as the one
                // just checked as long as the file does not change between the calls.
                return loadCacheConfig();
            } else {
                // A cache that parses but lacks the app's key is not deleted. It is bypassed for
                // the built-in literal on this call and checked again on the next.
                AppLogger.writeLog(9, "CloudConfigManager", "cache data error");
                // loadBuiltinConfig reports its own success or failure status, so this path emits
                // no cache status code.
                return loadBuiltinConfig();
            }
        }
        // Reached when the cache file is missing or does not parse. The built-in config is
        // returned without an access key check.
        return loadBuiltinConfig();
    }

}
