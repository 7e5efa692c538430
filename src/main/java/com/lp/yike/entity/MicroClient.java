/*
 * Describes a client setup: a name, a Params flag set, a list of phone strings, an environment id
 * and two path strings. Values are stored and returned as handed in, with no copies or checks.
 */
package com.lp.yike.entity;

import java.util.Arrays;

public class MicroClient {
    private String microClientName;
    private Params params;
    private String[] phoneList;
    /**
     * Plain int, so 0 until setEnvid runs.
     */
    private int envid;
    private String gamePath;
    private String downloadPath;


    public String getDownloadPath() {
        return this.downloadPath;
    }

    public int getEnvid() {
        return this.envid;
    }

    public String getGamePath() {
        return this.gamePath;
    }

    public String getMicroClientName() {
        return this.microClientName;
    }

    public Params getParams() {
        return this.params;
    }

    /**
     * The phoneList accessors use a lower-case p, getphoneList and setphoneList, and callers must
     * use those exact names.
     */
    public String[] getphoneList() {
        return this.phoneList;
    }

    public void setDownloadPath(String paramString) {
        this.downloadPath = paramString;
    }

    public void setEnvid(int paramInt) {
        this.envid = paramInt;
    }

    public void setGamePath(String paramString) {
        this.gamePath = paramString;
    }

    public void setMicroClientName(String paramString) {
        this.microClientName = paramString;
    }

    public void setParams(Params paramParams) {
        this.params = paramParams;
    }

    public void setphoneList(String[] paramArrayOfString) {
        this.phoneList = paramArrayOfString;
    }

    @Override
    public String toString() {
        // Lists params last though it is declared second; a null phoneList prints as "null".
        return "MicroClient{microClientName='" + this.microClientName + '\'' + ", phoneList=" + Arrays.toString(this.phoneList) + ", envid=" + this.envid + ", gamePath='" + this.gamePath + '\'' + ", downloadPath='" + this.downloadPath + '\'' + ", params=" + this.params + '}';
    }
}
