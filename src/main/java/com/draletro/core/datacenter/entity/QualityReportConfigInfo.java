/*
 * Configuration for two quality reports, platform and detail, built from a JSON string.
 * ComposeFromJson parses it with Gson, logs it through the reflective toString and then calls
 * checkPermit, which may switch either report's enabled flag to 0. checkPermit first checks the
 * platform frequency. Then, for each enabled report, it asks checkMatched whether this device's
 * uuid or ip, read from DataCenter, matches that report's whitelist regexes. Any exception
 * disables both reports.
 */
package com.draletro.core.datacenter.entity;

import android.text.TextUtils;

import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.regex.Pattern;

/**
 * 上报配置的实例类
 */
public class QualityReportConfigInfo  {
    public static String TAG = "QualityReportConfigInfo";


    //平台质量上报服务开关
    public int PLATFORM_SYSTEM_ENABLED;
    //This quality platform report list,support regex
    public String PLATFORM_UUID_WHITE_LIST = "";
    /**
     * Keys missing from the JSON keep these "" initializers, because Gson builds the object
     * through its no-arg constructor; checkMatched treats an empty list as no match.
     */
    public String PLATFORM_IP_WHITE_LIST = "";

    public String PLATFORM_REPORT_URL = "";
    public String PLATFORM_REPORT_URL_DEBUG = "";
    public int PLATFORM_REPORT_FREQ_SEC;
    public int PLATFORM_SENDER_FAIL_MAXCOUNT;
    public String PLATFORM_VERSION = "";


    //详细质量上报服务开关
    public int DETAIL_SYSTEM_ENABLED;
    //This quality detail report list,support regex
    public String DETAIL_UUID_WHITE_LIST = "";
    public String DETAIL_IP_WHITE_LIST = "";
    public String DETAIL_REPORT_URL = "";
    public String DETAIL_REPORT_URL_DEBUG = "";
    public int DETAIL_REPORT_FREQ_SEC;
    public int DETAIL_SENDER_FAIL_MAXCOUNT;
    public String DETAIL_VERSION = "";


    public int FPS_LOW_MIN_PERCENT;
    public int FPS_DROP_MIN_PERCENT;

    //RTT保持心跳间隔,单位毫秒
    public int RTT_PING_INTERVAL_MS;
    //RTT超时时间,单位毫秒
    public int RTT_PING_TIMOUT_MS;
    public int RTT_MIN_MS;

    public int VIDEO_KA_MIN_MS;

    public int VIDEO_BLACK_MIN_TIME_MS;


    /**
     * customConfig must parse to an object: for null or empty input Gson yields null, and the
     * toString call in the log line then throws NullPointerException out of this method.
     */
    public static QualityReportConfigInfo ComposeFromJson(String customConfig){
        Gson gson = new Gson();
        Type JsonToConfigType=new TypeToken<QualityReportConfigInfo>(){}.getType();
        QualityReportConfigInfo infoConfig= gson.fromJson(customConfig,JsonToConfigType);

        AppLogger.writeLog(9, TAG ,"parse config:" + infoConfig.toString() );

        infoConfig.checkPermit();

        return infoConfig;
    }


    boolean checkMatched(String regex, String regex2,String debug_tag){
        boolean flag1=false;
        boolean flag2=false;

        // Both values are read fresh on each call, so the result follows whatever DataCenter holds
        // at parse time.
        String uuid = DataCenter.getInstance().getAppData().uuidText;
        String ip = DataCenter.getInstance().getHostData().ip;
        //1. 校验UUID
        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(regex)) {
            // Pattern.matches needs the whole uuid to match, so "123.*" matches "12345" but "123"
            // does not. An invalid regex throws PatternSyntaxException, which is caught in
            // checkPermit.
            flag1 = Pattern.matches(regex,uuid);
        }

        //2. 校验IP启用否
        if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(regex2)) {
            flag2 = Pattern.matches(regex2,ip);
        }

        // A match on either list is enough; with both lists empty, both flags stay false and the
        // caller turns the report off.
        if(flag1 || flag2){
            AppLogger.writeLog(9, TAG, String.format("[%s] match regex success! UUID:%s(%b), IP:%s(%b), UUID_LIST:%s, IP_LIST:%s",
                    debug_tag,uuid,flag1,ip,flag2,regex,regex2));
            return true;
        }

        AppLogger.writeLog(9, TAG, String.format("[%s] match regex fail! UUID:%s(%b), IP:%s(%b), UUID_LIST:%s, IP_LIST:%s",
                debug_tag,uuid,flag1,ip,flag2,regex,regex2));

        return false;
    }

    /**
     * Only ever lowers flags to 0; it never enables a report that the config left at 0.
     */
    public void checkPermit(){
        try {
            // Only the platform frequency is checked. A value outside the set, such as 90, throws
            // before any whitelist is consulted and disables both reports through the catch.
            if(PLATFORM_REPORT_FREQ_SEC != 60 && PLATFORM_REPORT_FREQ_SEC != 120
                    && PLATFORM_REPORT_FREQ_SEC != 300 && PLATFORM_REPORT_FREQ_SEC != 600)
                throw new Exception("PLATFORM_REPORT_FREQ_SEC format error,must be{60,120,300,600}:" + PLATFORM_REPORT_FREQ_SEC);

            //1. 校验平台上报启用否
            if(isPlatformEnabledSystem()){
                boolean succ = checkMatched(PLATFORM_UUID_WHITE_LIST, PLATFORM_IP_WHITE_LIST, "platform");
                // Example: with the flag at 1, uuid "12345" and PLATFORM_UUID_WHITE_LIST "123.*",
                // the flag stays 1; with list "9.*" and no ip match, it becomes 0.
                if(!succ) PLATFORM_SYSTEM_ENABLED = 0;
            }


            //2. 校验详细上报启用否
            if(isDetailEnabledSystem()){
                boolean succ = checkMatched(DETAIL_UUID_WHITE_LIST, DETAIL_IP_WHITE_LIST, "details");
                if(!succ) DETAIL_SYSTEM_ENABLED = 0;
            }
        }
        catch (Exception e){
            AppLogger.writeLog(6, TAG, "match regex exception:" + e.toString());
            PLATFORM_SYSTEM_ENABLED = 0;
            DETAIL_SYSTEM_ENABLED = 0;
        }

    }

    //==================== 报告开关 =======================
    public boolean isPlatformEnabledSystem(){
        // Any nonzero value counts as enabled, not just 1.
        return PLATFORM_SYSTEM_ENABLED != 0;
    }
    public boolean isDetailEnabledSystem() {
        return DETAIL_SYSTEM_ENABLED != 0;
    }
    public boolean isEnabledSystem(){ return isPlatformEnabledSystem() || isDetailEnabledSystem(); }

    @Override
    public String toString(){
        String info = "";
        try
        {
            // getFields returns only public fields, including the static TAG, in no guaranteed
            // order.
            Field[] fields = this.getClass().getFields();
            for(Field field : fields){
                // A null field, such as a string set to null by the JSON, throws here; the catch
                // then logs and the method returns only the fields appended so far.
                info += (field.getName() + "=" + field.get(this).toString() + "; ");
            }
        }
        catch (Exception e){
            AppLogger.writeLog(9, TAG, "toString exception:" +e.toString() );
        }
        return info;
    }
}
