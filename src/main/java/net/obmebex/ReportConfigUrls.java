/*
 * Picks the remote-config URL by the app's channel from a fixed map. DEF_URL is used when the
 * channel has no entry, maps to an empty string, or the lookup throws.
 */
package net.obmebex;

import android.text.TextUtils;

import app.datacenter.DataCenter;

import java.util.HashMap;

public class ReportConfigUrls {


    public  static   final String  DEF_URL = "http://report-settings.example/v1/config/groove/29/config_release";
    public  static   final String  ALT_URL="http://report-settings-alt.example:18147/v1/config/groove/29/config_release";


    /**
     * Double-brace initialization makes an anonymous HashMap subclass; the map is public and
     * mutable, so a put elsewhere changes what getConfigUrl returns.
     */
    public static final HashMap<String,String> configUrlsByChannel = new HashMap<String,String>(){{
        put("migu",ALT_URL);
        put("kwai",DEF_URL);
        put("ralmevex_kwai",DEF_URL);
    }};


    public  static  String getConfigUrl(){

        try{
            // A null channel is a legal HashMap key; with no entry for it the result is null,
            // which falls back to DEF_URL.
            String url = configUrlsByChannel.get(DataCenter.getInstance().getAppData().channel);
            if(TextUtils.isEmpty(url)){
                return DEF_URL;
            }
            return  url;
        }catch (Exception e){
            return DEF_URL;
        }

    }

    public enum ReportTrigger {
        FORE_ALWAYS,
        BACK_ALWAYS,
        FORE_AND_BACK,
        NONE
    }



}
