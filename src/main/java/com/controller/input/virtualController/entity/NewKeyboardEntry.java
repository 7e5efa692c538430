package com.controller.input.virtualController.entity;

import java.util.List;

/**
 * The keyboard editor's rows of keys (editkeyboard.json).
 */
public class NewKeyboardEntry {
    /**
     * Outer list holds the rows; each inner list holds one row's keys in order.
     */
    public List<List<LineNumberBean>> keys;
}
