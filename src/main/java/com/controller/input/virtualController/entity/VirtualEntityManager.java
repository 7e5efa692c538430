package com.controller.input.virtualController.entity;

import com.google.gson.Gson;

import app.gamepad.helper.GamePadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the virtual pad's state for the session: the fetched config, the shown pad type, the
 * touch-mouse settings, the user and game the layouts are saved for, and the layout being edited.
 */
public class VirtualEntityManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final VirtualEntityManager instance = new VirtualEntityManager();

    public int mouseMode;
    /**
     * -1 means the local pad (defaultJsonEntity). Any other value is matched against a group's
     * mode.
     */
    public int virtualType = -1;
    public float game_mouse_sensitivity;
    private String gid;
    private String userId;
    private boolean mouseEnable = true;
    private boolean pinchMouseScrollOpen = true;
    private boolean inEditHandleMode;
    private VirtualGroupEntity currentEditEntity;
    private VirtualGroupEntity defaultJsonEntity;
    private VirtualAllEntity virtualAllEntity;

    public static VirtualEntityManager getInstance() {
        return instance;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getVirtualType() {
        return virtualType;
    }

    public void setVirtualType(int virtualType) {
        this.virtualType = virtualType;
    }

    public void setMouseMode(int mouseMode) {
        this.mouseMode = mouseMode;
    }

    public boolean isMouseEnable() {
        return mouseEnable;
    }

    public void setMouseEnable(boolean mouseEnable) {
        this.mouseEnable = mouseEnable;
    }

    public void setGame_mouse_sensitivity(float sensitivity) {
        this.game_mouse_sensitivity = sensitivity;
    }

    public boolean isPinchMouseScrollOpen() {
        return pinchMouseScrollOpen;
    }

    /**
     * Descriptions are shown in place of names in description mode.
     */
    public boolean isDisplayDesc() {
        return GamePadHelper.getInstance().isGamePadEnabled();
    }

    public boolean isInEditHandleMode() {
        return inEditHandleMode;
    }

    public void setInEditHandleMode(boolean inEditHandleMode) {
        this.inEditHandleMode = inEditHandleMode;
    }

    public VirtualGroupEntity getCurrentEditEntity() {
        return currentEditEntity;
    }

    public void setCurrentEditEntity(VirtualGroupEntity currentEditEntity) {
        this.currentEditEntity = currentEditEntity;
    }

    public VirtualGroupEntity getDefaultJsonEntity() {
        return defaultJsonEntity;
    }

    public void setDefaultJsonEntity(VirtualGroupEntity defaultJsonEntity) {
        this.defaultJsonEntity = defaultJsonEntity;
    }

    public VirtualAllEntity getVirtualAllEntity() {
        return virtualAllEntity;
    }

    public void setVirtualAllEntity(VirtualAllEntity virtualAllEntity) {
        this.virtualAllEntity = virtualAllEntity;
    }

    /**
     * The pad of the shown type: the local one for -1, else the fetched group of that mode.
     */
    private VirtualGroupEntity currentGroup() {
        // Falls back to the local pad also when no config is set, so stick ids still resolve.
        if (virtualType == -1 || virtualAllEntity == null || virtualAllEntity.controller_list == null) {
            return defaultJsonEntity;
        }
        for (VirtualGroupEntity group : virtualAllEntity.controller_list) {
            if (group.mode == virtualType) {
                return group;
            }
        }
        // A type with no matching group gives null, which screenStickId treats as having no stick.
        return null;
    }

    /**
     * Id of the shown pad's stick that a touch spawns (isScreenJoystick 1 on the left half, 2 on
     * the right); 0 when it has none.
     */
    private int screenStickId(int side) {
        VirtualGroupEntity group = currentGroup();
        if (group == null || group.keys == null) {
            return 0;
        }
        for (VirtualViewEntity key : group.keys) {
            // The first key on that side wins. Keys without keyData are skipped.
            if (key.keyData != null && key.keyData.isScreenJoystick == side) {
                return key.id;
            }
        }
        return 0;
    }

    public int getLeftId() {
        return screenStickId(1);
    }

    public int getRightId() {
        return screenStickId(2);
    }

    /**
     * A round trip through JSON gives a copy that shares no nested lists or layouts with the
     * source. Fields that Gson skips are not copied.
     */
    public VirtualViewEntity deepClone(VirtualViewEntity entity) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(entity), VirtualViewEntity.class);
    }

    /**
     * One above the largest key id of the layout being edited.
     */
    public int getNextHandleKeyId() {
        // Starts at 0, so an empty or missing layout yields 1. For example, ids 3, 7 and 5 give 8.
        // Gaps are never reused.
        int max = 0;
        if (currentEditEntity != null && currentEditEntity.keys != null) {
            for (VirtualViewEntity key : currentEditEntity.keys) {
                max = Math.max(max, key.id);
            }
        }
        return max + 1;
    }

    /**
     * One key pressing the chosen keys together. keyMap holds, per chosen key id, its view type and
     * first command. Keyboard keys become a multi key (109) sending each code; pad keys a combined
     * key (110) pressing each child.
     */
    public VirtualViewEntity createCombineKeyEntity(HashMap<Integer, Map<Integer, Integer>> keyMap, boolean fromKeyboard, String name) {
        // keyMap is a HashMap, so its values come in no fixed order. cmd and childKeyData still
        // line up with each other, but not with the order the keys were chosen.
        VirtualViewEntity entity = new VirtualViewEntity();
        entity.id = getNextHandleKeyId();
        entity.keyData = new KeyDataBean();
        entity.keyData.viewType = fromKeyboard ? 109 : 110;
        // A null or empty name falls back to the default label. desc copies it, so description
        // mode shows the same text.
        entity.keyData.name = name == null || name.isEmpty() ? "组合键" : name;
        entity.keyData.desc = entity.keyData.name;
        entity.keyData.cmd = new ArrayList<>();
        entity.childKeyData = new ArrayList<>();
        for (Map<Integer, Integer> key : keyMap.values()) {
            for (Map.Entry<Integer, Integer> typeAndCode : key.entrySet()) {
                // Each command goes both into cmd and into its own child, so cmd[i] equals
                // childKeyData[i].cmd[0].
                entity.keyData.cmd.add(typeAndCode.getValue());
                CombineKeyEntity child = new CombineKeyEntity();
                child.viewType = typeAndCode.getKey();
                child.cmd = new ArrayList<>();
                child.cmd.add(typeAndCode.getValue());
                entity.childKeyData.add(child);
            }
        }
        // The new key is 60 by 60 with no position set; left and top stay 0.
        entity.keyLayout = new VirtualLayoutEntity();
        entity.keyLayout.width = 60;
        entity.keyLayout.height = 60;
        return entity;
    }

    /**
     * id must not be null, because it is unboxed for the compare; entry.keys must not be null
     * either. Returns null when no key matches.
     */
    public LineNumberBean getLineNumberBean(Integer id, NewKeyboardEntry entry) {
        for (List<LineNumberBean> row : entry.keys) {
            for (LineNumberBean bean : row) {
                if (id == bean.id) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * A pad key sending one keyboard key, shaped like that key.
     */
    public VirtualViewEntity creatVirtualViewEntity(LineNumberBean bean) {
        // A null bean gives null, so a failed getLineNumberBean lookup passes straight through.
        if (bean == null) {
            return null;
        }
        // id and position stay 0. Only width and height come from the keyboard key.
        VirtualViewEntity entity = new VirtualViewEntity();
        // keyData is copied through JSON, so editing the pad key leaves the keyboard bean
        // unchanged.
        entity.keyData = new Gson().fromJson(new Gson().toJson(bean.keyData), KeyDataBean.class);
        entity.keyLayout = new VirtualLayoutEntity();
        entity.keyLayout.width = bean.keyLayout.width;
        entity.keyLayout.height = bean.keyLayout.height;
        return entity;
    }
}
