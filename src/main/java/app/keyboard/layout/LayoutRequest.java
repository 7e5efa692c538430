/*
 * Carries the layout type that LayoutRepository providers compare against their fixed type.
 */
package app.keyboard.layout;

import java.util.List;

/**
 * 代表一次布局查找请求
 */
class LayoutRequest {
    final LayoutType layoutType;

    public LayoutRequest(LayoutType layoutType, List<KeyEntry> numberLayout) {
        this.layoutType = layoutType;
    }
}
