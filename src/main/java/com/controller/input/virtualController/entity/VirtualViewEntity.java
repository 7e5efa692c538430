package com.controller.input.virtualController.entity;

import java.util.List;

/**
 * One key of a pad: what it does (keyData), where it sits in dp (keyLayout), the size it is added
 * with (keyRealLayout) and, for combined keys, the keys it presses (childKeyData).
 */
public class VirtualViewEntity {
    /**
     * Unique within a layout: getNextHandleKeyId hands out one above the largest. The stick
     * lookups return this id.
     */
    public int id;
    public KeyDataBean keyData;
    public VirtualLayoutEntity keyLayout;
    public VirtualLayoutEntity keyRealLayout;
    /**
     * Null for plain keys. For a created combined key, each child's cmd holds exactly one command.
     */
    public List<CombineKeyEntity> childKeyData;
}
