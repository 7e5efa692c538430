package com.draletro.play.api;

/**
 * 屏幕显示的方向
 * LANDSCAPE    - 横屏显示
 * PORTRAIT     - 竖屏显示
 */
public enum Orientation {
    /**
     * Declaration order fixes ordinal() values, and reordering changes them.
     */
    LANDSCAPE,
    PORTRAIT
}
