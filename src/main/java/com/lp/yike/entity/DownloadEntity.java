/*
 * Pairs a list of download limit strings with a nested DownloadConfig, each stored as handed in.
 */
package com.lp.yike.entity;

import java.util.Arrays;

public class DownloadEntity {
    private String[] downloadLimit;

    private DownloadConfig downloadConfig;


    public DownloadConfig getDownloadConfig() {
        return this.downloadConfig;
    }

    public String[] getDownloadLimit() {
        return this.downloadLimit;
    }

    public void setDownloadConfig(DownloadConfig paramDownloadConfig) {
        this.downloadConfig = paramDownloadConfig;
    }

    public void setDownloadLimit(String[] paramArrayOfString) {
        this.downloadLimit = paramArrayOfString;
    }

    @Override
    public String toString() {
        // Nests DownloadConfig's text, which nests AutoDownload and Strategy text in turn, so one
        // call prints the whole tree.
        return "DownloadEntity{downloadLimit=" + Arrays.toString(this.downloadLimit) + ", downloadConfig=" + this.downloadConfig + '}';
    }
}
