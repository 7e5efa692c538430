/*
 * Holds two byte values in public mutable fields, set together by the constructor.
 */
package com.controller.keyboard.view;

public class BytePair {
    // 第一个字节
    public byte firstByte;
    // 第二个字节
    public byte secondByte;

    public BytePair(byte firstByte, byte secondByte) {
        this.firstByte = firstByte;
        this.secondByte = secondByte;
    }
}
