/*
 * Describes one server environment: ids, label, a server type string, a business type, an access
 * key, server addresses with a port and a token address. Accessors store and return values as
 * given, with no checks or copies.
 */
package com.lp.yike.entity;

import java.util.Arrays;

public class GameEnv {
    private String id;
    private String appId;
    private String label;
    /**
     * Compared by callers against the two constants below; the setter accepts any string.
     */
    private String serverType;
    private int BizType;
    private String Android_accessKey;
    private String[] serverIP;
    private int serverPort;
    private String tokenUrl;

    /**
     * The two serverType values named in this class; nothing here enforces that serverType holds
     * one of them.
     */
    public static final String SERVER_TYPE_DIRECT = "DIRECT";
    public static final String SERVER_TYPE_BE_UNION = "BE-UNION";

    /**
     * getAccessKey and setAccessKey read and write the field named Android_accessKey, so the
     * accessor and field names differ.
     */
    public String getAccessKey() {
        return this.Android_accessKey;
    }

    public String getAppId() {
        return this.appId;
    }

    public int getBizType() {
        return this.BizType;
    }

    public String getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * Returns the stored array itself, so changes made through it show in this object.
     */
    public String[] getServerIP() {
        return this.serverIP;
    }

    public int getServerPort() {
        return this.serverPort;
    }

    public String getServerType() {
        return this.serverType;
    }

    public String getTokenUrl() {
        return this.tokenUrl;
    }

    public void setAccessKey(String paramString) {
        this.Android_accessKey = paramString;
    }

    public void setAppId(String paramString) {
        this.appId = paramString;
    }

    public void setBizType(int paramInt) {
        this.BizType = paramInt;
    }

    public void setId(String paramString) {
        this.id = paramString;
    }

    public void setLabel(String paramString) {
        this.label = paramString;
    }

    public void setServerIP(String[] paramArrayOfString) {
        this.serverIP = paramArrayOfString;
    }

    public void setServerPort(int paramInt) {
        this.serverPort = paramInt;
    }


    public void setServerType(String paramString) {
        this.serverType = paramString;
    }

    public void setTokenUrl(String paramString) {
        this.tokenUrl = paramString;
    }

    @Override
    public String toString() {
        // Prints tokenUrl before serverIP, unlike declaration order, and writes the field names
        // BizType and Android_accessKey as they stand.
        return "GameEnv{id='" + this.id + '\'' + ", appId='" + this.appId + '\'' + ", label='" + this.label + '\'' + ", serverType='" + this.serverType + '\'' + ", BizType=" + this.BizType + ", Android_accessKey='" + this.Android_accessKey + '\'' + ", tokenUrl='" + this.tokenUrl + '\'' + ", serverIP=" + Arrays.toString(this.serverIP) + ", serverPort=" + this.serverPort + '}';
    }

}
