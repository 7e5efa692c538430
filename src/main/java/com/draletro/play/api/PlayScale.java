/*
 * Turns a resolution preset into a two-element {width, height} array. The switch picks only the
 * height, and P720 gets the 720 default because it has no case. The width is then always
 * recomputed from that height as 16:9, except that 480 maps to 848. For example, P1440 gives 2560
 * by 1440.
 */
package com.draletro.play.api;

public enum PlayScale {
    P360,
    P480,
    P720,
    P1080,
    P1440,
    P4K;

    private static int widthForHeight(int height) {
        if (height == 480) {
            return 848;
        }

        return height * 16 / 9;
    }

    public int[] toResolution() {
        int width = 1280;
        int height = 720;

        switch(this) {
            case P360:
                width = 640;
                height = 360;
                break;
            case P480:
                width = 640;
                height = 480;
                break;
            case P1080:
                width = 1920;
                height = 1080;
                break;
            case P1440:
                width = 2560;
                height = 1440;
                break;
            case P4K:
                width = 3840;
                height = 2160;
                break;
        }

        // This replaces the width chosen by the switch, so P480 returns 848x480, not 640x480, and
        // P360 stays 640x360.
        width = widthForHeight(height);
        return new int[]{width, height};
    }
}
