package com.controller.input.virtualController.entity;

/**
 * Key of one key view in KeyEntityRouter. Each instance stands for its own view, so keys of one
 * type all move together.
 */
public class DragEntity {
    public final int type;

    /**
     * There is no equals or hashCode override, so lookups go by identity.
     */
    public DragEntity(int type) {
        this.type = type;
    }
}
