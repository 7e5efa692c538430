/*
 * Builds a vertical stack of horizontal key rows from a NewKeyboardEntry, and lets the user select
 * a combination of up to three keys. Each row's index selects the formula for its key width.
 * Clicking a key toggles it in selectedKeys. Mouse keys (ids 73 to 77) cannot be combined with
 * other keys. getSaveDataMap turns the selection into id -> (viewType -> first cmd). setScreenSize
 * and setNewKeyEnty must precede refresh, which discards and rebuilds every key view.
 * dispatchTouchEvent replaces a second finger landing inside the layout with a synthetic release
 * of the previous touch.
 */
package com.controller.newkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.controller.input.virtualController.entity.LineNumberBean;
import com.controller.input.virtualController.entity.NewKeyboardEntry;
import com.controller.keyboard.view.RenderOption;

import app.util.DensityUtils;

import app.gamepad.helper.GamePadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyboardLayout extends LinearLayout {
    /**
     * The last event that passed through dispatchTouchEvent; its position and times are used for
     * the synthetic ACTION_UP.
     */
    private MotionEvent lastTouchEvent;
    /**
     * The copy-on-write list lets listeners be added while other code iterates over it.
     */
    private final List<RenderOption> listeners = new CopyOnWriteArrayList<>();
    /**
     * Membership relies on LineNumberBean equality through contains and remove. The list is not
     * cleared by rebuildKeys.
     */
    private List<LineNumberBean> selectedKeys = new ArrayList<>();
    private HashMap<Integer, Map<Integer, Integer>> saveData = new HashMap<>();
    private NewKeyboardEntry entry;// 用来构建键盘的数据
    /**
     * Applied to every row except row 0. It stays 1 unless setScreenSize shrinks it.
     */
    private float scale = 1;
    /**
     * All widths are designed against 644 dp; scaled() maps design lengths onto this pixel width.
     */
    private int keyboardWidth = DensityUtils.dpToPx(644);

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(0, 0, 0, DensityUtils.dpToPx(12));
        setClipChildren(false);
        setClipToPadding(false);
        // Setting a click listener makes the layout clickable, so touches in the gaps between keys
        // are consumed here.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    // 按行号计算按键宽度
    private int keyWidth(int index, LineNumberBean item) {
        // Row 0 takes each item's own width in dp, unscaled.
        if (index == 0) {
            return DensityUtils.dpToPx(item.keyLayout.width);
        }
        if (index == 1) {
            // Row 1: id 73 is wide and the rest split the remainder four ways. With 644 dp = 1288
            // px (density 2), scaled(128) = 256 and 4 dp = 8 px, so (1288 - 256 - 8) / 4 = 256.
            if (item.id == 73) {
                return scaled(128);
            }
            return (int) (((keyboardWidth - scaled(128) - DensityUtils.dpToPx(4)) / 4) + 0.5f);
        }
        if (index == 2) {
            if (item.id == 1) {
                return scaled(56);
            }
            // At density 2: scaled(56) = 112 and 12 dp = 24 px, so each other key gets (1288 - 112
            // - 24) / 12 = 96.
            return (int) (((keyboardWidth - scaled(56) - DensityUtils.dpToPx(12)) / 12) + 0.5f);
        }
        if (index == 3 || index == 4) {
            if (item.id == 27 || item.id == 28) {
                return scaled(85);
            }
            // Rows 3 and 4 share one wide key. At density 2: scaled(85) = 170 and 13 dp = 26 px,
            // so (1288 - 170 - 26) / 13 = 84.
            return (int) (((keyboardWidth - scaled(85) - DensityUtils.dpToPx(13)) / 13) + 0.5f);
        }
        if (index == 5 || index == 6) {
            if (item.id == 41 || item.id == 53 || item.id == 54 || item.id == 66) {
                return scaled(85);
            }
            // Rows 5 and 6 reserve two wide keys. At density 2: (1288 - 340 - 24) / 11 = 84.
            return (int) (((keyboardWidth - scaled(85) * 2 - DensityUtils.dpToPx(12)) / 11) + 0.5f);
        }
        if (index == 7) {
            if (item.id == 67 || item.id == 68) {
                return scaled(56);
            }
            if (item.id == 69) {
                return scaled(314);
            }
            // Row 7 reserves two 56 keys and one 314 key. At density 2: (1288 - 224 - 628 - 10) /
            // 3 = 142.
            return (int) (((keyboardWidth - scaled(56) * 2 - scaled(314) - DensityUtils.dpToPx(5)) / 3) + 0.5f);
        }
        // Rows after 7 fall back to the item's own dp width.
        return DensityUtils.dpToPx(item.keyLayout.width);
    }

    private int keyHeight(int index, LineNumberBean item, int keyW) {
        if (index == 1) {
            // Row 1 keeps a 56:160 aspect ratio. At density 2, a width of 256 gives 112 * 256 /
            // 320 = 89 after integer division.
            return DensityUtils.dpToPx(56) * keyW / DensityUtils.dpToPx(160);
        }
        return DensityUtils.dpToPx(item.keyLayout.height);
    }

    private int scaled(int px) {
        // Converts a length on the 644 design scale into pixels of the current keyboardWidth,
        // rounded to the nearest pixel.
        return (int) (keyboardWidth * ratio(px) + 0.5f);
    }

    private void rebuildKeys() {
        // The new KeyViews start unhighlighted, so keys still in selectedKeys lose their highlight
        // after a rebuild.
        removeAllViews();
        if (entry == null || entry.keys == null) return;
        setGravity(Gravity.CENTER_HORIZONTAL);// 水平居中
        // 构建横向的，切分成几行
        for (int i = 0; i < entry.keys.size(); i++) {
            List<LineNumberBean> rowData = entry.keys.get(i);
            LinearLayout item = new LinearLayout(getContext());
            item.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            item.setOrientation(HORIZONTAL);
            for (Iterator<LineNumberBean> it = rowData.iterator(); it.hasNext(); ) {
                final LineNumberBean dataItem = it.next();
                final KeyView view = new KeyView(getContext());
                // 设置字体
                int textSize = dataItem.keyLayout.textsize;
                if (textSize > 0) {
                    view.setTextSize(1, textSize);
                }
                view.setOnClickListener(new KeyClickListener(view, dataItem, new KeyClickListener.ClickCallback() {
                    @Override
                    public void onKeyClicked(KeyView view, LineNumberBean item) {
                        // A second click on a selected key deselects it.
                        if (selectedKeys.contains(item)) {
                            // The background is switched only when the target drawable exists.
                            // Without this, onDraw would fall back to the bare outline.
                            if (view.backgroundDrawable != null) {
                                view.setBgHigh(false);
                            }
                            selectedKeys.remove(item);
                        } else {
                            // A fourth key is refused with a toast and the selection is left
                            // unchanged.
                            if (selectedKeys.size() < 3) {
                                // The mouse rule applies only when a key is already selected, so a
                                // mouse key can be chosen as the sole key.
                                if (selectedKeys.size() > 0) {
                                    // 第二次选择的时候，此时就不能再是点击鼠标了，否则报错
                                    if (isMouseKey(item.id)) {
                                        Toast.makeText(GamePadHelper.getInstance().getContext(), "鼠标不能和其他按键组合", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // 第一次选择的之前选择的是鼠标，那此时也不能选择其他的按键了
                                    if (isMouseKey(selectedKeys.get(0).id)) {
                                        Toast.makeText(GamePadHelper.getInstance().getContext(), "鼠标不能和其他按键组合", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                if (view.highlightDrawable != null) {
                                    view.setBgHigh(true);
                                }
                                selectedKeys.add(item);
                            } else {
                                Toast.makeText(GamePadHelper.getInstance().getContext(), "目前仅支持最多3个按键的组合", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }));

                view.bindKey(dataItem.keyData, false);
                // 尺寸和位置相关
                int wpx = keyWidth(i, dataItem);
                int hpx = keyHeight(i, dataItem, wpx);
                // For rows other than 0, both sizes are multiplied by scale and rounded: a width
                // of 256 at scale 0.8 becomes 205.
                if (i != 0) {
                    wpx = (int) (wpx * scale + 0.5F);
                    hpx = (int) (hpx * scale + 0.5f);
                }
                LayoutParams params = new LinearLayout.LayoutParams(wpx, hpx);
                int leftm = dataItem.keyLayout.left;
                // A left layout value of 0 or less still gets a 1 dp gap.
                params.leftMargin = leftm > 0 ? DensityUtils.dpToPx(leftm) : DensityUtils.dpToPx(1);
                params.topMargin = DensityUtils.dpToPx(1);
                view.setLayoutParams(params);
                item.addView(view);
            }
            addView(item);
        }
    }

    private float ratio(int pxW) {
        return pxW / 644.0f;
    }

    public void refresh() {
        rebuildKeys();
    }

    public void addListener(RenderOption option) {
        listeners.add(option);
    }

    // 判断当前选择的键位是不是鼠标
    public boolean isMouseKey(int id) {
        // Ids 73 to 77 count as mouse keys. Id 73 is also the wide key in row 1.
        int[] mouseKeys = {73, 74, 75, 76, 77};
        for (int key : mouseKeys) {
            if (key == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a second or later pointer going down is intercepted.
        if (ev.getPointerCount() > 1 && ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            float x = ev.getX(ev.getActionIndex());
            float y = ev.getY(ev.getActionIndex());
            // When the new pointer lands inside the layout and an earlier event exists, a
            // single-pointer ACTION_UP is sent at the earlier event's position and the
            // pointer-down is consumed. This completes the first finger's press, and the second
            // finger is never delivered.
            if (lastTouchEvent != null && x >= 0.0F && x < getWidth() && y >= 0.0F && y <= getHeight()) {
                // 多指按下时，先给上一次的触摸补发抬起事件
                MotionEvent cloned = MotionEvent.obtain(lastTouchEvent.getDownTime(), lastTouchEvent.getEventTime(),
                        MotionEvent.ACTION_UP, lastTouchEvent.getX(), lastTouchEvent.getY(), lastTouchEvent.getMetaState());
                super.dispatchTouchEvent(cloned);
                if (cloned != null) {
                    // obtain allocated the event, so it is recycled once dispatch returns.
                    cloned.recycle();
                }
                return true;
            }
        }
        // Every event that is not intercepted is stored before being passed on.
        lastTouchEvent = ev;
        return super.dispatchTouchEvent(ev);
    }

    // 获取标记要保存的值
    public HashMap<Integer, Map<Integer, Integer>> getSaveDataMap() {
        // The same map instance is cleared and refilled on each call, so a map returned earlier
        // changes on later calls.
        if (!saveData.isEmpty()) {
            saveData.clear();
        }
        for (LineNumberBean item : selectedKeys) {
            Map<Integer, Integer> maps = new HashMap<>();
            // 按键类型 -> 第一个输出码
            maps.put(item.keyData.viewType, item.keyData.cmd.get(0));
            // Each selected id gets one entry holding a single viewType -> command pair.
            saveData.put(item.id, maps);
        }
        return saveData;
    }

    public void setNewKeyEnty(NewKeyboardEntry entry) {
        this.entry = entry;
    }

    public void setScreenSize(int widthPixels) {
        // The width is reset to 644 dp on each call. At density 2 that is 1288 px; a 1400 px
        // screen is only 112 px wider, so scale becomes (1400 - 200) / 1288, about 0.93.
        keyboardWidth = DensityUtils.dpToPx(644);

        // Scaling applies when the screen is not at least 200 px wider than the keyboard; the
        // scale is (width - 200) / keyboardWidth. scale is never reset to 1 on a later call.
        if (widthPixels >= keyboardWidth && widthPixels - keyboardWidth >= 200) {
            // 整体宽度小于屏幕宽度的时候，不做任何处理
        } else {
            // 整体宽度大于屏幕宽度，则要进行适配，进行缩放
            scale = (float) (widthPixels - 200) / (float) keyboardWidth;
        }
    }

    /**
     * Carries the dialog's cancel and apply results, with the selection map produced by
     * getSaveDataMap.
     */
    public interface KeyboardListener {
        void onCancel();// 取消当前的设置

        void onSave(HashMap<Integer, Map<Integer, Integer>> maps);// 应用当前的设置
    }
}
