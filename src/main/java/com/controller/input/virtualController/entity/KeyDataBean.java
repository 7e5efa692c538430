package com.controller.input.virtualController.entity;

import java.util.List;

/**
 * What a key is and sends: its view type (100 to 112, 300), label, description, icon names
 * (normal, pressed, centre) and command codes, with its press and move behaviour.
 */
public class KeyDataBean {
    /**
     * The fields stay 0 or null until something fills them.
     */
    public int viewType;
    public String name;
    public String desc;
    public String bgN;
    public String bgH;
    public String src;
    public List<Integer> cmd;
    public int pressMode;
    public int pressMoveAction;
    public int isScreenJoystick;
}
