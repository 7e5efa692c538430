/*
 * Holds an automatic download type code and a wait in seconds, both 0 until set.
 */
package com.lp.yike.entity;

public class AutoDownload {
    private int type;

    private int waitSec;

    public int getType() {
        return type;
    }

    public int getWaitSec() {
        return waitSec;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWaitSec(int waitSec) {
        this.waitSec = waitSec;
    }

    /**
     * Feeds DownloadConfig.toString, which embeds this text for its autoDownload field.
     */
    @Override
    public String toString() {
        return "AutoDownload{" +
                "type=" + type +
                ", waitSec=" + waitSec +
                '}';
    }
}
