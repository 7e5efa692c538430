/*
 * Holds fourteen boolean switches, one per stream or session value, each with a plain getter and
 * setter. Every switch is false until set, so a freshly built Params has all of them off.
 */
package com.lp.yike.entity;

public class Params {
    /**
     * Fields keep their mixed casing, FPS, AVC, Loss, IP, and the accessor names follow it.
     */
    private boolean screen_resolution;

    private boolean FPS;

    private boolean bitrate;

    private boolean AVC;

    private boolean Loss;

    private boolean speed;

    private boolean port;

    private boolean IP;

    private boolean sdkVersion;

    private boolean lsVersion;

    private boolean flowid;

    private boolean vmid;

    private boolean uuid;

    private boolean ugid;

    /**
     * Boolean getters use the get prefix rather than is, e.g. getAVC and getScreen_resolution, so
     * callers must use these names as written.
     */
    public boolean getAVC() {
        return this.AVC;
    }

    public boolean getBitrate() {
        return this.bitrate;
    }

    public boolean getFPS() {
        return this.FPS;
    }

    public boolean getFlowid() {
        return this.flowid;
    }

    public boolean getIP() {
        return this.IP;
    }

    public boolean getLoss() {
        return this.Loss;
    }

    public boolean getLsVersion() {
        return this.lsVersion;
    }

    public boolean getPort() {
        return this.port;
    }

    public boolean getScreen_resolution() {
        return this.screen_resolution;
    }

    public boolean getSdkVersion() {
        return this.sdkVersion;
    }

    public boolean getSpeed() {
        return this.speed;
    }

    public boolean getUgid() {
        return this.ugid;
    }

    public boolean getUuid() {
        return this.uuid;
    }

    public boolean getVmid() {
        return this.vmid;
    }

    /**
     * Setters store the value directly, so calling one twice simply keeps the last value.
     */
    public void setAVC(boolean paramBoolean) {
        this.AVC = paramBoolean;
    }

    public void setBitrate(boolean paramBoolean) {
        this.bitrate = paramBoolean;
    }

    public void setFPS(boolean paramBoolean) {
        this.FPS = paramBoolean;
    }

    public void setFlowid(boolean paramBoolean) {
        this.flowid = paramBoolean;
    }

    public void setIP(boolean paramBoolean) {
        this.IP = paramBoolean;
    }

    public void setLoss(boolean paramBoolean) {
        this.Loss = paramBoolean;
    }

    public void setLsVersion(boolean paramBoolean) {
        this.lsVersion = paramBoolean;
    }

    public void setPort(boolean paramBoolean) {
        this.port = paramBoolean;
    }

    public void setScreen_resolution(boolean paramBoolean) {
        this.screen_resolution = paramBoolean;
    }

    public void setSdkVersion(boolean paramBoolean) {
        this.sdkVersion = paramBoolean;
    }

    public void setSpeed(boolean paramBoolean) {
        this.speed = paramBoolean;
    }

    public void setUgid(boolean paramBoolean) {
        this.ugid = paramBoolean;
    }

    public void setUuid(boolean paramBoolean) {
        this.uuid = paramBoolean;
    }

    public void setVmid(boolean paramBoolean) {
        this.vmid = paramBoolean;
    }

    @Override
    public String toString() {
        // Prints all fourteen flags in declaration order as true or false, e.g. a fresh object
        // prints screen_resolution=false through ugid=false.
        return "Params{screen_resolution=" + this.screen_resolution + ", FPS=" + this.FPS + ", bitrate=" + this.bitrate + ", AVC=" + this.AVC + ", Loss=" + this.Loss + ", speed=" + this.speed + ", port=" + this.port + ", IP=" + this.IP + ", sdkVersion=" + this.sdkVersion + ", lsVersion=" + this.lsVersion + ", flowid=" + this.flowid + ", vmid=" + this.vmid + ", uuid=" + this.uuid + ", ugid=" + this.ugid + '}';
    }
}
