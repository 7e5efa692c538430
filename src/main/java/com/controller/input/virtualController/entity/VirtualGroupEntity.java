package com.controller.input.virtualController.entity;

import java.util.List;

/**
 * One pad layout: its keys, its mode (the pad type) and its name. Saved as a user's edited layout
 * and bundled as simple.json, simple-nodesc.json and addkey.json.
 */
public class VirtualGroupEntity {
    public List<VirtualViewEntity> keys;
    /**
     * Compared with VirtualEntityManager.virtualType to pick the pad that is shown.
     */
    public int mode;
    public String name;
}
