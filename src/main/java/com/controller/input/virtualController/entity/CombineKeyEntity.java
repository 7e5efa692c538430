package com.controller.input.virtualController.entity;

import java.util.List;

/**
 * One key pressed by a combined key or offered by a round menu.
 */
public class CombineKeyEntity {
    /**
     * These are public fields with no defaults, so cmd and name start as null.
     */
    public int viewType;
    public List<Integer> cmd;
    public String name;
}
