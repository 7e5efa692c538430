package com.draletro.play.api;

/**
 * Single-method interface, so a lambda can implement it.
 */
public interface PlayDataListener {
    /**
     * 数据的byte回调
     * @param data  二进制数据
     */
    void onData(byte[] data);
}
