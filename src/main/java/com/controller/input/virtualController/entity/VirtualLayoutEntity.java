package com.controller.input.virtualController.entity;

/**
 * A key's place and size in dp. A non-zero right or bottom anchors the key to that edge.
 */
public class VirtualLayoutEntity {
    public int left;
    public int top;
    public int right;
    public int bottom;
    /**
     * These two are the only layout fields copied when a keyboard key becomes a pad key.
     */
    public int width;
    public int height;
    public int fontSize;
    public int textsize;
}
