package com.controller.input.virtualController.entity;

/**
 * One key of the keyboard editor (editkeyboard.json).
 */
public class LineNumberBean {
    /**
     * Looked up by this id across all rows in VirtualEntityManager.getLineNumberBean.
     */
    public int id;
    public VirtualLayoutEntity keyLayout;
    public KeyDataBean keyData;
}
