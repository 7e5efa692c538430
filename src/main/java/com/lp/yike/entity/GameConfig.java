/*
 * Describes one game: display name, package name, numeric gid, package address, a client type code
 * and an orientation code, all plain get/set properties with no checks.
 */
package com.lp.yike.entity;

public class GameConfig {
    private String gameName;
    private String packageName;
    /**
     * Numeric fields default to 0 and strings to null until a setter runs, so an unset gid reads
     * as 0.
     */
    private int gid;
    private String gamePackageUrl;
    private int gameClientType;
    private int orientation;

    public int getGameClientType() {
        return this.gameClientType;
    }

    public String getGameName() {
        return this.gameName;
    }

    public String getGamePackageUrl() {
        return this.gamePackageUrl;
    }

    public int getGid() {
        return this.gid;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setGameClientType(int paramInt) {
        this.gameClientType = paramInt;
    }

    public void setGameName(String paramString) {
        this.gameName = paramString;
    }

    public void setGamePackageUrl(String paramString) {
        this.gamePackageUrl = paramString;
    }

    public void setGid(int paramInt) {
        this.gid = paramInt;
    }

    public void setOrientation(int paramInt) {
        this.orientation = paramInt;
    }

    public void setPackageName(String paramString) {
        this.packageName = paramString;
    }

    @Override
    public String toString() {
        // Quotes the three string fields and prints null ones as 'null'; the numeric codes print
        // bare, in declaration order.
        return "GameConfig{gameName='" + this.gameName + '\'' + ", packageName='" + this.packageName + '\'' + ", gid=" + this.gid + ", gamePackageUrl='" + this.gamePackageUrl + '\'' + ", gameClientType=" + this.gameClientType + ", orientation=" + this.orientation + '}';
    }
}
