package com.controller.input.virtualController.entity;

import java.util.List;

/**
 * The full controller config fetched from the control URL: the pads of one game, the one shown
 * first, and the touch-mouse defaults.
 */
public class VirtualAllEntity {
    public int gid;
    /**
     * The snake-case names mirror the fetched config's keys. currentGroup picks an entry from
     * controller_list by its mode.
     */
    public List<VirtualGroupEntity> controller_list;
    public int default_mode;
    public int default_mouse_enable;
    public int default_mouse_mode;
    public float game_mouse_sensitivity;
}
