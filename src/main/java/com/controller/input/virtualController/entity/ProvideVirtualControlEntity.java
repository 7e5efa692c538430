package com.controller.input.virtualController.entity;

/**
 * The pad to show: its mode (-1 is the local pad) and name.
 */
public class ProvideVirtualControlEntity {
    /**
     * Uses the same -1 convention as VirtualEntityManager's virtualType, which selects the local
     * pad.
     */
    private int mode;
    private String name;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }
}
