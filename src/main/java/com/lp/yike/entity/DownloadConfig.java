/*
 * Groups an AutoDownload setting, a selected strategy id and an array of Strategy entries;
 * accessors store and return the same objects without copying.
 */
package com.lp.yike.entity;

import java.util.Arrays;

public class DownloadConfig {

    private AutoDownload autoDownload;

    private int strategyID;

    private Strategy[] strategy;

    public AutoDownload getAutoDownload() {
        return this.autoDownload;
    }

    public Strategy[] getStrategy() {
        return this.strategy;
    }

    public int getStrategyID() {
        return this.strategyID;
    }

    public void setAutoDownload(AutoDownload paramAutoDownload) {
        this.autoDownload = paramAutoDownload;
    }

    public void setStrategy(Strategy[] paramArrayOfStrategy) {
        this.strategy = paramArrayOfStrategy;
    }

    public void setStrategyID(int paramInt) {
        this.strategyID = paramInt;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null array and otherwise each Strategy through its
        // own toString, e.g. "[Strategy{id=1, label='a', speed=0}]".
        return "DownloadConfig{autoDownload=" + this.autoDownload + ", strategyID=" + this.strategyID + ", strategy=" + Arrays.toString(this.strategy) + '}';
    }
}
