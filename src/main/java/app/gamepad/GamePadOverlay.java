/*
 * Lays a touch overlay and a pad of virtual keys over the stream view and turns screen touches
 * into key presses or mouse input for the remote session. attachToHost must run first: it reads
 * the host view, activity and context from StreamFacade, inserts a RelativeLayout with a full-size
 * touch layer, builds the GamePadView and loads its config, and most other methods return early
 * while activity is still null. onTouch either spawns a floating key on the touched half of the
 * screen and forwards the gesture to it, or, when the mouse is enabled, sends absolute, touch or
 * relative mouse events according to the mouse mode. editGamePad, the toolbar callbacks and the
 * dialogs edit the current key group; onApply writes it as JSON to a per-user file named from the
 * gid and virtual type, and onRecover deletes that file. Shared state lives in the
 * VirtualEntityManager, GamePadHelper and MouseSendEventManager singletons, and detachFromHost
 * resets it so a later attach starts fresh.
 */
package app.gamepad;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.controller.input.virtualController.entity.LineNumberBean;
import com.controller.input.virtualController.entity.NewKeyboardEntry;
import com.controller.input.virtualController.entity.ProvideVirtualControlEntity;
import com.controller.input.virtualController.entity.VirtualAllEntity;
import com.controller.input.virtualController.entity.VirtualEntityManager;
import com.controller.input.virtualController.entity.VirtualGroupEntity;
import com.controller.input.virtualController.entity.VirtualLayoutEntity;
import com.controller.input.virtualController.entity.VirtualViewEntity;
import com.controller.newkeyboard.KeyboardDialog;
import com.controller.newkeyboard.KeyboardLayout;
import com.controller.ui.AddKeyDialog;
import com.controller.ui.ConfirmDialog;
import com.controller.ui.EditHandleLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.PlayScale;
import com.draletro.play.api.PlayTouchListener;

import app.gamepad.controller.IdRes;
import app.gamepad.controller.LayoutRes;
import app.datacenter.DataCenter;
import app.core.ViewDependent;
import app.input.overlay.EditableKeyView;
import app.input.overlay.GamePadView;
import app.input.overlay.KeyEntityRouter;
import app.input.overlay.ModeListener;
import app.input.overlay.VirtualControllerConfig;
import app.listener.Trigger;
import app.gamepad.helper.GamePadHelper;
import app.stream.api2.StreamFacade;
import app.util.DensityUtils;
import app.util.FileUtils;
import app.util.ScreenUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * attachToHost registers this object as the touch listener of the touch layer and as the channel
 * listener of the play view, and editGamePad registers it as the action listener of the edit
 * toolbar.
 */
public class GamePadOverlay implements ViewDependent, EditHandleLayout.EditHandleListener, View.OnTouchListener, PlayTouchListener
{
    /**
     * Built only by attachToHost while null, and set back to null by detachFromHost, so each new
     * attach builds the pad again and reloads its config.
     */
    private GamePadView padView;
    private ViewGroup parentLayout;
    /**
     * Inserted into the host view just after the FrameLayout tagged "container", or at index 0
     * when no such child exists.
     */
    private RelativeLayout overlayLayout;
    /**
     * Built on the first editGamePad call and reused after that; onApply and deleteLayoutFile hide
     * it again when leaving edit mode.
     */
    private EditHandleLayout editToolbar;
    private Context context;
    private Activity activity;
    /**
     * A plain view that fills the overlay and gets the raw touches handled in onTouch;
     * refreshLayout gives it a new size and centres it.
     */
    private View touchLayer;

    /**
     * The last display mode seen; onDisplayModeChanged compares against it and skips repeated
     * values. attachToHost first sets it from StreamFacade.isConnected().
     */
    boolean landscape;
    private LightPlayView playView;
    /**
     * Size of the touch area, computed by updateLayoutSize and applied to the touch layer by
     * refreshLayout.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Position of the previous touch event, used to work out the relative mouse delta on each
     * move.
     */
    float lastX = 0;
    float lastY = 0;
    /**
     * Position at ACTION_DOWN; mouse mode 2 compares the lift point against it to detect a tap.
     */
    float downX = 0;
    float downY = 0;
    /**
     * Mirrors the GamePadView mode: the listener maps states 100, 101 and 102 to 0, 1 and 2 and
     * passes the value to MouseSendEventManager.setMode.
     */
    private int pressMode = 0;
    /**
     * True from attachToHost until detachFromHost; the pause, stop and resume callbacks do nothing
     * while it is false.
     */
    private boolean started = false;
    /**
     * Set on every ACTION_UP when the mouse is enabled; in mouse mode 2 the next move sends a
     * release instead of a move and then clears it.
     */
    private boolean mouseReleasePending = false;

    /**
     * Values for touchState: no floating key is active, or one was spawned from the left or the
     * right half of the screen.
     */
    int stateNone = 0;
    int stateLeft = 1;
    int stateRight = 2;
    int touchState = 0;
    /**
     * Id given to every floating key spawned by placeKeyAt; on ACTION_UP onTouch sets the
     * controller flag for this id.
     */
    public int bodyKeyId = 999;




    /**
     * The child of the host view tagged "container"; the overlay takes its layout params when it
     * is found.
     */
    View containerView = null;

    /**
     * The floating key view that receives the forwarded events while touchState is not stateNone.
     */
    EditableKeyView activeView;
    /**
     * Distance between the first two pointers, taken when the second pointer goes down; pinch
     * handling divides by it when a pointer lifts.
     */
    private double pinchBaseDistance;
    /**
     * The path that onApply wrote to last.
     */
    private String layoutFilePath;
    private float pinchScale;

    /**
     * Straight-line distance between pointers 0 and 1, so the event must carry at least two
     * pointers. Example: pointers at (0,0) and (30,40) give 50.
     */
    private double pointerDistance(MotionEvent e) {
        float dx = Math.abs(e.getX(0) - e.getX(1));
        float dy = Math.abs(e.getY(0) - e.getY(1));
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Spawns a floating copy of key `id` centred on the raw touch point. The copy comes from the
     * default group when the virtual type is -1, otherwise from the group of that mode. It returns
     * false, and adds nothing, when the id is absent or that key has isScreenJoystick == 0.
     */
    private boolean placeKeyAt(float rx, float ry, int id) {
        VirtualAllEntity allEntity = VirtualEntityManager.getInstance().getVirtualAllEntity();
        int sel = VirtualEntityManager.getInstance().getVirtualType();
        VirtualViewEntity found = null;
        // Virtual type -1 takes the key from the default group. The loop does not stop at the
        // first match, so if an id occurs twice the last match is used, and a match with
        // isScreenJoystick 0 ends the call with false.
        if (sel == -1) {
            VirtualGroupEntity g = VirtualEntityManager.getInstance().getDefaultJsonEntity();
            for (int i = 0; i < g.keys.size(); i++) {
                if (id == g.keys.get(i).id) {
                    if (g.keys.get(i).keyData.isScreenJoystick == 0) {
                        StreamFacade.getInstance().logDebug("GamePadManager", "isScreenJoystick is 0，config error");
                        return false;
                    }
                    found = VirtualEntityManager.getInstance().deepClone(g.keys.get(i));
                }
            }
        } else {
            VirtualGroupEntity g = null;
            // Without a break, the last group whose mode equals the virtual type is used. If none
            // matches, g stays null, the key loop below is skipped and the call returns false at
            // the null check.
            for (VirtualGroupEntity group : allEntity.controller_list) {
                if (group.mode == sel) {
                    g = group;
                }
            }
            for (int i = 0; g != null && i < g.keys.size(); i++) {
                if (id == g.keys.get(i).id) {
                    if (g.keys.get(i).keyData.isScreenJoystick == 0) {
                        StreamFacade.getInstance().logDebug("GamePadManager", "isScreenJoystick is 0，config error");
                        return false;
                    }
                    found = VirtualEntityManager.getInstance().deepClone(g.keys.get(i));
                }
            }
        }
        if (found == null) {
            StreamFacade.getInstance().logDebug("GamePadManager", "not find id entity");
            return false;
        }
        // Raw touch pixels are divided by the display density to get dp, and half the key size is
        // subtracted so the key is centred on the finger. Example: rx 600 at density 2 gives 300
        // dp, and a key width of 80 gives left 260.
        WindowManager wm = (WindowManager) StreamFacade.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        VirtualLayoutEntity layout = found.keyLayout;
        int left = (int) (rx / density) - layout.width / 2;
        int top = (int) (ry / density) - layout.height / 2;
        layout.left = left;
        layout.top = top;
        // Set to 0 in the same way as addKeyEntity does for keys it places, so left and top give
        // the position.
        layout.right = 0;
        layout.bottom = 0;
        // The spawned key takes bodyKeyId in place of its own id, so onTouch can address it later
        // through setControllerFlag.
        found.id = bodyKeyId;
        // When this returns true, onTouch reads padView.getLastKeyView() straight away to get the
        // view that this call added.
        VirtualControllerConfig.addKeyView(padView, activity, found);
        return true;
    }

    @Override
    public void onCancel() {
        if (activity == null) {
            return;
        }
        ConfirmDialog confirmDialog = ConfirmDialog.getInstance();
        confirmDialog.setContext(activity);
        confirmDialog.setMessage2("确定放弃对虚拟手柄的编辑？");
        confirmDialog.setPositiveText("确定放弃");
        confirmDialog.setNegativeText("继续编辑");
        confirmDialog.setNegativeListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        confirmDialog.setPositiveListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteLayoutFile(false);
            }
        });
        confirmDialog.show();
    }

    /**
     * 刷新手柄
     *
     * @param index : 手柄模式
     */
    public void setPadIndex(int index) {
        if (padView != null) {
            // Clears the hidden flag before showing the pad; hideGamePad returns early while that
            // flag is set, so it must match what is on screen.
            GamePadHelper.getInstance().setHideController(false);
            padView.showPad(index);
        }
    }

    /**
     * In landscape the touch area matches the overlay's measured size, which is 0 until the
     * overlay has been laid out; attachToHost calls refreshLayout from a posted runnable for that
     * reason. Otherwise the size comes from MouseSendEventManager, adjusted for the 720p
     * resolution ratio.
     */
    private void updateLayoutSize(boolean landscape) {
        if (landscape) {
            // When there is no overlay yet, viewWidth and viewHeight keep their earlier values.
            if (overlayLayout == null) {
                return;
            }
            viewHeight = overlayLayout.getHeight();
            viewWidth = overlayLayout.getWidth();
        } else {
            viewHeight = MouseSendEventManager.getInstance().getAdjustedHeight(ScreenUtils.getResolutionRatio(PlayScale.P720));
            viewWidth = MouseSendEventManager.getInstance().getAdjustedWidth(ScreenUtils.getResolutionRatio(PlayScale.P720));
        }
    }

    @Override
    public void onAdd(Button v) {
        if (VirtualEntityManager.getInstance().getCurrentEditEntity().keys.size() >= 100) {
            Toast.makeText(context.getApplicationContext(),
                "已达到可添加按键数上限。",
                Toast.LENGTH_SHORT).show();
            return;
        }
        View dialogView = LayoutInflater.from(activity).inflate(LayoutRes.pop_ralmevex_show, null);
        // The popup and its content must be focusable so that the key listener below receives
        // BACK; touches outside the popup do not dismiss it.
        dialogView.setFocusable(true);
        dialogView.setFocusableInTouchMode(true);
        final PopupWindow popupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        dialogView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialogView.findViewById(IdRes.text_handle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showAddKeyMenu();
            }
        });
        dialogView.findViewById(IdRes.text_keyboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showKeyboardEditor();
            }
        });
        // Moves the popup 53 dp to the left of the button and 20 px below it.
        int xOff = -DensityUtils.dpToPx(53);
        popupWindow.showAsDropDown(v, xOff, 20);
    }

    public void setVirtualControl(ProvideVirtualControlEntity entity) {
        // The hide-before-loading flag is cleared even when the switch is refused below.
        StreamFacade.getInstance().logDebug("GamePadManager", "setVirtualControlType");
        GamePadHelper.getInstance().setHideBeforeLoadingControl(false);
        // Switching pads is refused while the editor is open, because the group being edited
        // belongs to the current type.
        if (VirtualEntityManager.getInstance().isInEditHandleMode()) {
            Toast.makeText(context.getApplicationContext(),
                "编辑模式下不可切换手柄", Toast.LENGTH_SHORT)
                .show();
        } else {
            if (entity == null) {
                StreamFacade.getInstance().logError("GamePadManager", "input ProvideVirtualControlEntity null");
                return;
            }
            StreamFacade.getInstance().setActive(false);
            // The new virtual type is stored before the pad is shown, so later file paths and key
            // lookups use it.
            VirtualEntityManager.getInstance().setVirtualType(entity.getMode());
            if (activity != null) {
                GamePadHelper.getInstance().setHideController(false);
                setPadIndex(entity.getMode());
            }
        }
    }

    /**
     * modify is true for single keys: the key takes its real layout size and a fresh id from
     * getNextHandleKeyId. Combined keys pass false and keep the id they were created with.
     */
    public void addKeyEntity(VirtualViewEntity keyEntity, boolean modify) {
        if (activity == null) {
            return;
        }
        DisplayMetrics metrics = ScreenUtils.getDisplayMetrics2(activity);
        VirtualGroupEntity groupEntity = VirtualEntityManager.getInstance().getCurrentEditEntity();
        if (modify) {
            VirtualLayoutEntity keyLayout = keyEntity.keyLayout;
            if (keyLayout != null && keyEntity.keyRealLayout != null) {
                keyLayout.width = keyEntity.keyRealLayout.width;
                keyLayout.height = keyEntity.keyRealLayout.height;
            }
            keyEntity.id = VirtualEntityManager.getInstance().getNextHandleKeyId();
        }
        VirtualLayoutEntity keyLayout = keyEntity.keyLayout;
        // Centres the key on the screen in dp. The cast covers the whole difference before the
        // integer division by 2. Example: 2400 px at density 3 is 800 dp, and a width of 100 gives
        // (int)700 / 2 = 350.
        keyLayout.left = (int) (metrics.widthPixels / metrics.density - keyLayout.width) / 2;
        keyLayout.top = (int) (metrics.heightPixels / metrics.density - keyLayout.height) / 2;
        keyLayout.bottom = 0;
        keyLayout.right = 0;
        // The key joins the group being edited, so onApply saves it; a view for it is added only
        // when the pad exists.
        groupEntity.keys.add(keyEntity);
        if (padView != null) {
            VirtualControllerConfig.addKeyView(padView, activity, keyEntity);
        }
        VirtualEntityManager.getInstance().setCurrentEditEntity(groupEntity);
    }

    public void attachToHost(Trigger trigger) {
        // started is set before the null check on the host view, so the lifecycle callbacks act
        // even when attaching stops early.
        started = true;
        parentLayout = StreamFacade.getInstance().getView();
        activity = StreamFacade.getInstance().getActivity();
        context = StreamFacade.getInstance().getContext();
        playView = StreamFacade.getInstance().getPlayerView();
        GamePadHelper.getInstance().setContext(context);
        if (parentLayout == null) {
            return;
        }
        MouseSendEventManager.getInstance().setContext(activity);
        int findIndex = 0;
        // The last FrameLayout tagged "container" wins. The overlay goes in just after it, so it
        // is drawn above it and gets touches before it; with no match the index stays 0.
        for (int i = 0; i < this.parentLayout.getChildCount(); i++) {
            View layout = this.parentLayout.getChildAt(i);
            if ((layout instanceof FrameLayout) && "container".equals(layout.getTag())) {
                containerView = layout;
                findIndex = parentLayout.indexOfChild(layout) + 1;
            }
        }
        StreamFacade.getInstance().logDebug("GamePadManager", "find relativeLayout index :" + findIndex);
        overlayLayout = new RelativeLayout(context);
        if (containerView == null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            overlayLayout.setLayoutParams(params);
        } else {
            // Takes the container's layout params so that the overlay follows the same size rules
            // as the stream container.
            overlayLayout.setLayoutParams(containerView.getLayoutParams());
        }
        parentLayout.addView(overlayLayout, findIndex);
        touchLayer = new View(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        touchLayer.setLayoutParams(params);
        // Added as the first child, so any view added to the overlay later lies above the touch
        // layer in both drawing and touch order.
        overlayLayout.addView(touchLayer);
        touchLayer.setOnTouchListener(this);
        playView.setOnChannelListener(this);
        if (padView == null) {
            padView = new GamePadView(overlayLayout, activity);
            // States other than 100, 101 and 102 leave pressMode as it was, and the unchanged
            // value is still sent to MouseSendEventManager.
            padView.setModeListener(new ModeListener() {
                @Override
                public void onModeChanged(int state, int mode) {
                    if (state == 100) {
                        pressMode = 0;
                    } else if (state == 101) {
                        pressMode = 1;
                    } else if (state == 102) {
                        pressMode = 2;
                    }
                    MouseSendEventManager.getInstance().setMode(pressMode);
                }
            });
            String configUrl = DataCenter.getInstance().getCoreData().controllerGamePadUrl;
            // The gid used in saved layout file names comes from StreamFacade.getBufferSize(),
            // converted to a string.
            VirtualEntityManager.getInstance().setGid(String.valueOf(StreamFacade.getInstance().getBufferSize()));
            VirtualEntityManager.getInstance().setUserId(StreamFacade.getInstance().getUserId());
            // Creates the per-user folder that onApply later writes into, before the config is
            // loaded.
            FileUtils.getOrCreateDir(context, StreamFacade.getInstance().getUserId() + "");
            padView.loadConfig(configUrl, trigger);
            padView.setPadState(GamePadHelper.getInstance().getControllerAlpha());
        }
        GamePadHelper.getInstance().setHideController(false);
        if (overlayLayout != null) {
            // Runs after the overlay has been laid out, so its width and height are real values
            // when they become the mouse design size and when refreshLayout sizes the touch layer.
            overlayLayout.post(new Runnable() {
                public void run() {
                    MouseSendEventManager.getInstance().setDesignSize(overlayLayout.getWidth(), overlayLayout.getHeight());
                    landscape = StreamFacade.getInstance().isConnected();
                    MouseSendEventManager.getInstance().setFullScreen(landscape);
                    refreshLayout(landscape);
                }
            });
        }
    }

    @Override
    public void onDisplayModeChanged(boolean isLandscape) {
        // Skips repeated reports so the touch layer is resized only when the mode really changes.
        if (landscape == isLandscape) {
            return;
        }
        landscape = isLandscape;
        MouseSendEventManager.getInstance().setFullScreen(isLandscape);
        refreshLayout(isLandscape);
    }

    @Override
    public void onApply() {
        if (activity == null) {
            return;
        }
        VirtualEntityManager.getInstance().setInEditHandleMode(false);
        editToolbar.setVisibility(View.GONE);
        VirtualGroupEntity groupEntity = VirtualEntityManager.getInstance().getCurrentEditEntity();
        int virtualType = VirtualEntityManager.getInstance().getVirtualType();
        String gid = VirtualEntityManager.getInstance().getGid();
        String jsonDir = FileUtils.getOrCreateDir(activity, VirtualEntityManager.getInstance().getUserId());
        if (virtualType == -1) {
            layoutFilePath = jsonDir + File.separator + gid + "_-1.json";
        } else {
            layoutFilePath = jsonDir + File.separator + gid + "_" + virtualType + ".json";
        }
        // The group is serialised in full with Gson, so every field the entity classes carry ends
        // up in the file.
        String json = new Gson().toJson(groupEntity);
        boolean success = FileUtils.writeTextAppend(json, layoutFilePath, false);
        if (success) {
            StreamFacade.getInstance().logInfo("GamePadManager", "write file success");
        } else {
            StreamFacade.getInstance().logInfo("GamePadManager", "write file failed");
        }
    }

    public void refreshLayout(boolean landscape) {
        // Needs the touch layer that attachToHost creates; the layer becomes viewWidth by
        // viewHeight, centred in the overlay.
        updateLayoutSize(landscape);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        touchLayer.setLayoutParams(lp);
    }

    @Override
    public void onRecover() {
        if (activity == null) {
            return;
        }
        ConfirmDialog confirmDialog = ConfirmDialog.getInstance();
        confirmDialog.setContext(activity);
        confirmDialog.setMessage2("确定恢复默认键位布局吗？");
        confirmDialog.setPositiveText("确定");
        confirmDialog.setNegativeText("取消");
        confirmDialog.setNegativeListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        confirmDialog.setPositiveListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteLayoutFile(true);
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onPause() {
        // hideGamePad still refuses to hide while the editor is open.
        if (started) {
            hideGamePad();
        }

    }

    @Override
    public void onStop() {
        if (started) {
            hideGamePad();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        // Resuming shows again the pad of the current virtual type, which onPause hid.
        if (started) {
            setVirtualControl(buildLocalControl());
        }
    }

    /**
     * recover chooses whether the saved file is deleted. Both paths leave edit mode, hide the
     * toolbar and show the pad of the current virtual type again.
     */
    private void deleteLayoutFile(boolean recover) {
        if (activity == null) {
            return;
        }
        VirtualEntityManager.getInstance().setInEditHandleMode(false);
        editToolbar.setVisibility(View.GONE);
        if (recover) {
            String filePath = buildLayoutFilePath();
            if (FileUtils.deleteFile(filePath)) {
                StreamFacade.getInstance().logInfo("GamePadManager", "delete success");
            } else {
                StreamFacade.getInstance().logInfo("GamePadManager", "delete failed");
            }
        }
        setPadIndex(VirtualEntityManager.getInstance().virtualType);
    }

    /**
     * Must give the same path that onApply writes, gid_type inside the user's folder, or recover
     * will not find the saved file. Returns "" when there is no activity.
     */
    private String buildLayoutFilePath() {
        if (activity == null) {
            return "";
        }
        int virtualType = VirtualEntityManager.getInstance().getVirtualType();
        String userId = VirtualEntityManager.getInstance().getUserId();
        String gid = VirtualEntityManager.getInstance().getGid();
        String fileName;
        if (virtualType == -1) {
            fileName = gid + "_-1";
        } else {
            fileName = gid + "_" + virtualType;
        }
        String filePath = FileUtils.getJsonFilePath(activity, userId, fileName);
        return filePath;
    }

    public void showAddKeyMenu() {
        AddKeyDialog dialog = AddKeyDialog.create(activity);
        dialog.setListener(new AddKeyDialog.AddKeyListener() {
            // A single chosen key is added with modify true, so it takes its real size and a new
            // id.
            @Override
            public void onKeySelected(VirtualViewEntity keyEntity) {
                addKeyEntity(keyEntity, true);
            }

            @Override
            public void onKeysSelected(HashMap<Integer, Map<Integer, Integer>> keyMap) {
                // A set of keys becomes one combined key entity, added without a new id.
                VirtualViewEntity keyEntity = VirtualEntityManager.getInstance().createCombineKeyEntity(keyMap, false, "");
                addKeyEntity(keyEntity, false);
            }
        });
        dialog.show();
    }

    public void showKeyboardEditor() {
        // The asset is read and parsed on a worker thread, and the dialog is built on the UI
        // thread through runOnUiThread. A missing or empty asset, or a parse failure, leaves the
        // editor unshown with no message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = FileUtils.readAssetText("editkeyboard.json", context);
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    final NewKeyboardEntry entry = new Gson().fromJson(json, new TypeToken<NewKeyboardEntry>() {
                    }.getType());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardDialog dialog = new KeyboardDialog(activity, entry);
                            dialog.setListener(new KeyboardLayout.KeyboardListener() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onSave(HashMap<Integer, Map<Integer, Integer>> keyMap) {
                                    // Two or more keys saved together become one combined key.
                                    if (keyMap.size() > 1) {
                                        VirtualViewEntity keyEntity = VirtualEntityManager.getInstance()
                                            .createCombineKeyEntity(keyMap, true, "");
                                        addKeyEntity(keyEntity, false);
                                        return;
                                    }
                                    // A single key is looked up in the parsed keyboard entry and
                                    // added as its own key; the loop runs once here, a null entity
                                    // is skipped, and an empty map adds nothing.
                                    if (!keyMap.isEmpty()) {
                                        for (Integer keyCode : keyMap.keySet()) {
                                            LineNumberBean bean = VirtualEntityManager.getInstance()
                                                .getLineNumberBean(keyCode, entry);
                                            VirtualViewEntity keyEntity = VirtualEntityManager.getInstance().creatVirtualViewEntity(bean);
                                            if (keyEntity != null) {
                                                addKeyEntity(keyEntity, true);
                                            }
                                        }
                                    }
                                }
                            });
                            dialog.show();
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Starts as mode -1 named "本地手柄". When the manager holds the full key set, the last group
     * whose mode equals the current virtual type supplies the mode and name; if none matches, mode
     * -1 is returned.
     */
    public ProvideVirtualControlEntity buildLocalControl() {
        ProvideVirtualControlEntity controlEntity = new ProvideVirtualControlEntity();
        controlEntity.setMode(-1);
        controlEntity.setName("本地手柄");
        VirtualAllEntity mVirtualAllEntity = VirtualEntityManager.getInstance().getVirtualAllEntity();
        if (mVirtualAllEntity == null) {
            return controlEntity;
        }
        for (int i = 0; i < mVirtualAllEntity.controller_list.size(); i++) {
            if (VirtualEntityManager.getInstance().getVirtualType() == mVirtualAllEntity.controller_list.get(i).mode) {
                VirtualGroupEntity groupEntity = mVirtualAllEntity.controller_list.get(i);
                controlEntity.setMode(groupEntity.mode);
                controlEntity.setName(groupEntity.name);
            }
        }
        return controlEntity;
    }

    public void hideGamePad() {
        // When the stream is not playing, the hide-before-loading flag is set before the edit-mode
        // check, so it is set even when the hide below is refused.
        if (!StreamFacade.getInstance().isPlaying()) {
            GamePadHelper.getInstance().setHideBeforeLoadingControl(true);
        }
        if (VirtualEntityManager.getInstance().isInEditHandleMode()) {
            Toast.makeText(context.getApplicationContext(),
                "编辑模式下不可隐藏手柄",
                Toast.LENGTH_SHORT).show();
            return;
        }
        // Already hidden, so the pad is not hidden a second time; setPadIndex clears this flag
        // when the pad is shown again.
        if (GamePadHelper.getInstance().isHideController()) {
            StreamFacade.getInstance().logDebug("GamePadManager", "current gamePad status is hide ,so return");
            return;
        }
        StreamFacade.getInstance().logDebug("GamePadManager", "call hide gamePad");
        if (padView != null) {
            padView.hidePad();
        }
        GamePadHelper.getInstance().setHideController(true);
    }

    @Override
    public void onControlDisabled() {
        hideGamePad();
    }

    /**
     * Opens the layout editor on the pad shown: its keys are dragged instead of pressed and the
     * toolbar offers recover, add, apply and cancel. The editor works on a copy, so cancel leaves
     * the pad as it was.
     */
    public void editGamePad() {
        // Nothing happens without an activity or without a group to edit.
        if (activity == null || VirtualEntityManager.getInstance().getCurrentEditEntity() == null) {
            return;
        }
        Gson gson = new Gson();
        VirtualGroupEntity shown = VirtualEntityManager.getInstance().getCurrentEditEntity();
        VirtualEntityManager.getInstance().setCurrentEditEntity(gson.fromJson(gson.toJson(shown), VirtualGroupEntity.class));
        VirtualEntityManager.getInstance().setInEditHandleMode(true);
        // The toolbar is made once and centred horizontally at the top of the overlay, so
        // attachToHost must already have built the overlay.
        if (editToolbar == null) {
            editToolbar = new EditHandleLayout(activity);
            editToolbar.setOnActionClickListener(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            overlayLayout.addView(editToolbar, params);
        }
        editToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the overlay off the host view; attachToHost builds it again.
     */
    public void detachFromHost() {
        if (overlayLayout != null && parentLayout != null) {
            parentLayout.removeView(overlayLayout);
        }
        // Clears the key router and leaves edit mode, so that after the next attach
        // setVirtualControl and hideGamePad are not refused because of an editor left open.
        KeyEntityRouter.getInstance().clear();
        MouseSendEventManager.getInstance().setContext(null);
        VirtualEntityManager.getInstance().setInEditHandleMode(false);
        overlayLayout = null;
        // Clearing the pad makes the next attachToHost build it and load its config again;
        // clearing started makes the lifecycle callbacks do nothing until then.
        padView = null;
        editToolbar = null;
        containerView = null;
        started = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Returning false at ACTION_DOWN tells Android this view does not want the gesture, so the
        // rest of that gesture does not reach this listener.
        if (!StreamFacade.getInstance().hasControlPermission()) {
            StreamFacade.getInstance().logInfo("GamePadManager", "no control permission");
            return false;
        }
        if (!StreamFacade.getInstance().isLandscape()) {
            StreamFacade.getInstance().logInfo("GamePadManager", "current no landscape");
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Half the screen width splits the touch into a left and a right side; each side
                // spawns its configured key id, and an id of 0 means that side has no key.
                int largeScreenWidth = ScreenUtils.getScreenWidth(StreamFacade.getInstance().getContext()) / 2;
                if (e.getX() < largeScreenWidth) {
                    //left
                    if (VirtualEntityManager.getInstance().getLeftId() != 0
                        && placeKeyAt(e.getRawX(), e.getRawY(), VirtualEntityManager.getInstance().getLeftId())) {
                        // The spawned key is pressed, and the event is moved into the key's own
                        // coordinates by subtracting the key's left and top before it is
                        // forwarded. Example: a touch at x 300 on a key with left 260 reaches the
                        // key at x 40.
                        touchState = stateLeft;
                        activeView = padView.getLastKeyView();
                        activeView.setPressed(true);
                        e.setLocation(e.getX() - activeView.getLeft(), e.getY() - activeView.getTop());
                        VirtualControllerConfig.setControllerFlag(VirtualEntityManager.getInstance().getLeftId(), padView, true);
                        return activeView.onTouchEvent(e);
                    }
                } else {
                    if (VirtualEntityManager.getInstance().getRightId() != 0
                        && placeKeyAt(e.getRawX(), e.getRawY(), VirtualEntityManager.getInstance().getRightId())) {
                        touchState = stateRight;
                        activeView = padView.getLastKeyView();
                        activeView.setPressed(true);
                        e.setLocation(e.getX() - activeView.getLeft(), e.getY() - activeView.getTop());
                        VirtualControllerConfig.setControllerFlag(VirtualEntityManager.getInstance().getRightId(), padView, true);
                        return activeView.onTouchEvent(e);
                    }
                }
                // With the mouse disabled the touch is still consumed, but nothing is sent.
                if (!VirtualEntityManager.getInstance().isMouseEnable()) {
                    return true;
                }
                lastX = e.getX();
                lastY = e.getY();
                downX = e.getX();
                downY = e.getY();
                // The design size is sent again on each touch in case the overlay was resized.
                if (overlayLayout != null)
                    MouseSendEventManager.getInstance().setDesignSize(overlayLayout.getWidth(), overlayLayout.getHeight());
                // Mode 4 sends an absolute event for pointer 0. Mode 3 sends a touch down only
                // when the relative mouse is off. Mode 0 always sends a touch down, and other
                // modes send nothing on down.
                if (VirtualEntityManager.getInstance().mouseMode == 4) {//////////////ABSOLUTE
                    MouseSendEventManager.getInstance().sendAbsoluteEvent(0, e.getX(), e.getY());
                } else if (VirtualEntityManager.getInstance().mouseMode == 3) {/////////RELATIVE
                    if (StreamFacade.getInstance().isRelativeMouse()) {
                    } else {
                        MouseSendEventManager.getInstance().sendTouchDown((int) lastX, (int) lastY);
                    }
                } else if (VirtualEntityManager.getInstance().mouseMode == 0) {
                    MouseSendEventManager.getInstance().sendTouchDown((int) lastX, (int) lastY);
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                // While a floating key is active, every move goes to that key in its own
                // coordinates and nothing reaches the mouse.
                if (touchState != stateNone) {
                    e.setLocation(e.getX() - activeView.getLeft(), e.getY() - activeView.getTop());
                    return activeView.onTouchEvent(e);
                }
                if (!VirtualEntityManager.getInstance().isMouseEnable()) {
                    return true;
                }
                // The delta comes from the previous event and is cut to an int when sent. Example:
                // lastX 100 and x 112.7 give deltaX 12.7, sent as 12.
                float deltaX = e.getX() - lastX;
                float deltaY = e.getY() - lastY;
                lastX = e.getX();
                lastY = e.getY();
                if (VirtualEntityManager.getInstance().mouseMode == 4) {//////////////ABSOLUTE
                    // Absolute mode reports every pointer under its own id, so several fingers can
                    // be tracked at once.
                    for (int i = 0; i < e.getPointerCount(); i++) {
                        int pointerId = e.getPointerId(i);
                        MouseSendEventManager.getInstance().sendAbsoluteEventChecked(pointerId, e.getX(i), e.getY(i));
                    }
                } else if (VirtualEntityManager.getInstance().mouseMode == 3) {///////RELATIVE
                    // With the relative mouse on, the delta is sent as a relative move; with it
                    // off, the absolute position is sent as a touch move.
                    if (StreamFacade.getInstance().isRelativeMouse()) {
                        if (StreamFacade.getInstance().isRelativeMouse()) {
                            MouseSendEventManager.getInstance().sendRelativeMove((int) deltaX, (int) deltaY);
                        }
                    } else {
                        MouseSendEventManager.getInstance().sendTouchMove((int) e.getX(), (int) e.getY());
                    }
                } else if (VirtualEntityManager.getInstance().mouseMode == 0) {
                    MouseSendEventManager.getInstance().sendTouchMove((int) e.getX(), (int) e.getY());
                } else if (VirtualEntityManager.getInstance().mouseMode == 1) {
                    MouseSendEventManager.getInstance().sendRelativeMove((int) deltaX, (int) deltaY);
                } else if (VirtualEntityManager.getInstance().mouseMode == 2) {
                    // Mode 2 sends relative moves, but the first move after a lift sends a release
                    // instead and clears the pending flag.
                    if (!mouseReleasePending) {
                        MouseSendEventManager.getInstance().sendRelativeMove((int) deltaX, (int) deltaY);
                    } else {
                        MouseSendEventManager.getInstance().sendRelease();
                        mouseReleasePending = false;
                    }
                }
                int count = e.getPointerCount();
            }
            break;

            case MotionEvent.ACTION_UP: {
                // The floating key is released and gets the lift in its own coordinates. The flag
                // for the side's id is cleared, the flag for bodyKeyId is set, and the state
                // returns to none.
                if (touchState == stateLeft || touchState == stateRight) {
                    activeView.setPressed(false);
                    e.setLocation(e.getX() - activeView.getLeft(), e.getY() - activeView.getTop());
                    boolean found = activeView.onTouchEvent(e);
                    VirtualControllerConfig.setControllerFlag(touchState == stateLeft ?
                        VirtualEntityManager.getInstance().getLeftId() : VirtualEntityManager.getInstance().getRightId(), padView, false);
                    VirtualControllerConfig.setControllerFlag(bodyKeyId, padView, true);
                    touchState = stateNone;
                    return found;
                }
                if (!VirtualEntityManager.getInstance().isMouseEnable()) {
                    return true;
                }
                mouseReleasePending = true;
                if (VirtualEntityManager.getInstance().mouseMode == 4) {//////////////ABSOLUTE
                    MouseSendEventManager.getInstance().sendClampedEvent(e.getPointerId(0), e.getX(), e.getY());
                } else if (VirtualEntityManager.getInstance().mouseMode == 3) {///////RELATIVE
                    if (!StreamFacade.getInstance().isRelativeMouse()) {
                        MouseSendEventManager.getInstance().sendTouchUp((int) e.getX(), (int) e.getY());
                    }
                } else if (VirtualEntityManager.getInstance().mouseMode == 0) {
                    MouseSendEventManager.getInstance().sendTouchUp((int) e.getX(), (int) e.getY());
                } else if (VirtualEntityManager.getInstance().mouseMode == 2) {
                    // Mode 2 treats a lift less than 15 px from the down point on both axes as a
                    // tap, sending a press, waiting 100 ms and sending a release. Example: down at
                    // (200,200) and up at (210,195) counts as a tap.
                    if (Math.abs(e.getX() - downX) < 15 && Math.abs(e.getY() - downY) < 15) {
                        MouseSendEventManager.getInstance().sendPress();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        MouseSendEventManager.getInstance().sendRelease();
                    }
                }
                // The pinch ratio is the current spread of the fingers divided by the spread at
                // second-finger down; a ratio above 1 sends a wheel step of +1, otherwise -1, and
                // only when pinch scrolling is on.
                if (e.getPointerCount() == 2) {
                    pinchScale = (float) (pointerDistance(e) / pinchBaseDistance);
                    if (VirtualEntityManager.getInstance().isPinchMouseScrollOpen()) {
                        if (pinchScale - 1.0 > 0) {
                            padView.sendWheel((byte) 1);
                        } else {
                            padView.sendWheel((byte) -1);
                        }
                    }
                }
            }
            break;

            case MotionEvent.ACTION_POINTER_UP: {
                // In absolute mode the lifted pointer gets a clamped event under its own id.
                if (VirtualEntityManager.getInstance().mouseMode == 4) {
                    int index = e.getActionIndex();
                    int pointerId = e.getPointerId(index);
                    MouseSendEventManager.getInstance().sendClampedEvent(pointerId, e.getX(index), e.getY(index));
                } else if (e.getPointerCount() == 2 && touchState == stateNone
                        && VirtualEntityManager.getInstance().isMouseEnable()) {
                    // Pinch is checked only with two fingers, no floating key and the mouse
                    // enabled. Example: a base of 200 and a spread of 300 give 1.5, which sends
                    // +1.
                    pinchScale = (float) (pointerDistance(e) / pinchBaseDistance);
                    if (VirtualEntityManager.getInstance().isPinchMouseScrollOpen()) {
                        padView.sendWheel(pinchScale - 1.0 > 0 ? (byte) 1 : (byte) -1);
                    }
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // In absolute mode a new pointer gets an absolute event under its own id; in the
                // other modes a second finger stores the base distance for the pinch.
                if (VirtualEntityManager.getInstance().mouseMode == 4) {///////////////ABSOLUTE
                    int index = e.getActionIndex();
                    int pointerId = e.getPointerId(index);
                    MouseSendEventManager.getInstance().sendAbsoluteEvent(pointerId, e.getX(index), e.getY(index));
                } else if (e.getPointerCount() == 2) {
                    pinchBaseDistance = pointerDistance(e);
                }
            }
            break;
        }
        // Actions not handled above, such as ACTION_CANCEL, also reach this line and are consumed
        // with nothing sent.
        return true;
    }
}
