/*
 * Builds the on-screen game pad from JSON layout descriptions and draws its keys on a GamePadView.
 * Layouts come either from a downloaded config that lists several pad modes (loadConfig), or from
 * the manager's stored config, a per-user file or a bundled asset (initConfig). Both paths end in
 * showKeys, which first decides whether the pad must stay hidden and then turns each key entry
 * into a view through addKeyView. Static fields hold the application context, display density and
 * screen width captured by initConfig or loadConfig, so one of those must run before keys are
 * placed or assets and cached paths are resolved. The chosen mode and the mouse settings are
 * recorded in VirtualEntityManager.
 */
package app.input.overlay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import app.gamepad.helper.GamePadHelper;
import app.listener.Trigger;
import app.util.FileUtils;
import app.util.NetworkClient;
import app.util.ScreenUtils;
import app.util.StringCallback;
import app.stream.api2.StreamFacade;

import com.controller.input.virtualController.entity.VirtualAllEntity;
import com.controller.input.virtualController.entity.VirtualEntityManager;
import com.controller.input.virtualController.entity.VirtualGroupEntity;
import com.controller.input.virtualController.entity.VirtualLayoutEntity;
import com.controller.input.virtualController.entity.VirtualViewEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Only the target view is per instance; the context, density, width and parsed config are static
 * and shared by all instances, so initialising a second instance overwrites what the first one
 * uses.
 */
public class VirtualControllerConfig extends KeyEditorFactory {
    /**
     * Last config parsed from a download in onSuccess.
     */
    private static VirtualAllEntity allEntity;
    /**
     * Pixels per layout unit from DisplayMetrics.density; stays 1.0 until initConfig or loadConfig
     * reads the display, so keys added earlier would be placed at raw layout values.
     */
    private static float density = 1.0f;
    /**
     * Application context, used to resolve the package for drawables, to open assets and to build
     * cached file paths; null until initConfig or loadConfig runs.
     */
    private static Context appContext;
    /**
     * Screen width in pixels, 1280 until the display metrics are read.
     */
    private static int screenWidth = 1280;
    /**
     * View that this instance reports load failures to and clears before drawing; set by
     * initConfig or loadConfig.
     */
    private GamePadView controllerView;

    /**
     * Looks up a drawable by resource name in the app's package. An unknown name yields id 0,
     * whose lookup throws, and any exception, including appContext still being null, is logged and
     * returns null.
     */
    public static Drawable loadDrawable(final Context context, String fullName) {
        Drawable drawable = null;
        try {
            int rId = context.getResources().getIdentifier(fullName, "drawable", appContext.getPackageName());
            drawable = context.getResources().getDrawable(rId);
        } catch (Exception e) {
            Log.e("VirtualControllerConfig", "getDrawable: ");
        }
        return drawable;
    }

    /**
     * Reads a layout file from disk and maps it onto a VirtualGroupEntity with Gson; null or empty
     * text returns null, while malformed JSON throws out of this method.
     */
    public static VirtualGroupEntity parseGroupFile(String path) {

        VirtualGroupEntity entity = null;
        String content = FileUtils.readFileText(path);
        if (content != null && content.length() > 0) {
            Gson gson = new Gson();
            Type type = new TypeToken<VirtualGroupEntity>() {
            }.getType();
            entity = gson.fromJson(content, type);
        }
        return entity;
    }

    /**
     * Forwards both values unchanged to the view.
     */
    public static void setControllerFlag(final int flag, final GamePadView controllerView, final boolean flag2) {
        controllerView.setControllerFlag(flag, flag2);
    }

    /**
     * Turns one key entry into a view and places it. Layout values are multiplied by density and
     * truncated, e.g. left 33.3 at density 1.5 gives 49.95, stored as 49. The viewType picks the
     * factory method, and each factory receives only the fields it uses.
     */
    public static void addKeyView(final GamePadView controllerView, final Context context, final VirtualViewEntity virtualViewEntity) {
        int viewType = virtualViewEntity.keyData.viewType;
        VirtualLayoutEntity layoutEntity = virtualViewEntity.keyLayout; //position
        int left = (int) (layoutEntity.left * density);
        int top = (int) (layoutEntity.top * density);
        int right = (int) (layoutEntity.right * density);
        int btm = (int) (layoutEntity.bottom * density);
        int width = (int) (layoutEntity.width * density);
        int height = (int) (layoutEntity.height * density);
        String boundName = virtualViewEntity.keyData.name;
        // Up to two command codes are taken from cmd and missing entries stay 0, so cmd [5] gives
        // firstCode 5 and secondCode 0, and a null list gives 0 and 0.
        int firstCode = 0, secondCode = 0;
        if (virtualViewEntity.keyData.cmd != null && virtualViewEntity.keyData.cmd.size() > 0) {
            firstCode = virtualViewEntity.keyData.cmd.get(0);
        }
        if (virtualViewEntity.keyData.cmd != null && virtualViewEntity.keyData.cmd.size() > 1) {
            secondCode = virtualViewEntity.keyData.cmd.get(1);
        }
        // The label becomes desc only when the helper does not hide descriptions and the manager
        // asks to display them; otherwise the key name is kept.
        if (!GamePadHelper.getInstance().isDescHidden() && VirtualEntityManager.getInstance().isDisplayDesc()) {
            boundName = virtualViewEntity.keyData.desc;
        }

        // In mouse mode 4 no key view is created for any entry, after the sizes have already been
        // computed.
        if (VirtualEntityManager.getInstance().mouseMode == 4) {
            return;
        }

        EditableKeyView itemView = null;
        switch (viewType) {
            case 101:
            case 106:
                itemView = createDpadKey(controllerView, context, virtualViewEntity.keyData.bgN, virtualViewEntity.keyData.src, virtualViewEntity.keyLayout.fontSize, virtualViewEntity.id, firstCode, viewType);
                break;
            case 107:
                // The view type handed on depends on the first code: firstCode 1 selects 100, any
                // other code selects 101, and firstCode itself also goes in as the key's code.
                int viewType1 = 101;
                if (firstCode == 1) {
                    viewType1 = 100;
                }
                itemView = createToggleKey(viewType1, firstCode, 0, virtualViewEntity.keyData.desc, virtualViewEntity.keyData.bgN, virtualViewEntity.keyData.bgH, virtualViewEntity.keyData.src, controllerView, context, virtualViewEntity.keyLayout.fontSize, virtualViewEntity.id);
                break;
            case 102:
                itemView = createBasicKey(controllerView, context, virtualViewEntity.keyData.bgN, virtualViewEntity.keyData.src, virtualViewEntity.keyLayout.fontSize, virtualViewEntity.id);
                break;
            case 103:
                itemView = createTextKey(0, boundName, virtualViewEntity.keyData.desc, virtualViewEntity.keyData.bgN, virtualViewEntity.keyData.bgH, virtualViewEntity.keyData.src, controllerView, context, virtualViewEntity.keyLayout.fontSize, virtualViewEntity.id, virtualViewEntity.keyData.pressMode, virtualViewEntity.keyData.pressMoveAction);
                break;
            case 104:
                itemView = createLayoutKey(0, boundName, virtualViewEntity.keyData.desc, virtualViewEntity.keyData.bgN, virtualViewEntity.keyData.bgH, virtualViewEntity.keyData.src, controllerView, context, virtualViewEntity.keyLayout.fontSize, virtualViewEntity.id, virtualViewEntity.keyData.pressMode, virtualViewEntity.keyData.pressMoveAction);
                break;
            case 105:
                itemView = createCodeKey(0, firstCode, 0, boundName, virtualViewEntity.keyData.desc, virtualViewEntity.keyData.bgN, virtualViewEntity.keyData.bgH, virtualViewEntity.keyData.src, controllerView, context, virtualViewEntity.keyLayout.fontSize, virtualViewEntity.id, virtualViewEntity.keyData.pressMode, virtualViewEntity.keyData.pressMoveAction);
                break;
            case 108:
                itemView = createListKey(controllerView, context, virtualViewEntity.keyData.bgN, virtualViewEntity.keyData.src, virtualViewEntity.keyLayout.fontSize, virtualViewEntity.id, virtualViewEntity.keyData.cmd);
                break;
            case 109:
                itemView = createMultiKey(0, virtualViewEntity.keyData.cmd, 0, boundName, virtualViewEntity.keyData.desc, virtualViewEntity.keyData.bgN, virtualViewEntity.keyData.bgH, virtualViewEntity.keyData.src, controllerView, context, virtualViewEntity.keyLayout.fontSize, virtualViewEntity.id);
                break;
            case 110:
                itemView = createMacroKey(0, virtualViewEntity.keyData.cmd, 0, boundName, virtualViewEntity.keyData.desc, virtualViewEntity.keyData.bgN, virtualViewEntity.keyData.bgH, virtualViewEntity.keyData.src, controllerView, context, virtualViewEntity.keyLayout.fontSize, virtualViewEntity.id, virtualViewEntity.childKeyData);
                break;
            case 111:
                itemView = createRoundMenuKey(0, virtualViewEntity.keyData.cmd, 0, boundName, virtualViewEntity.keyData.desc, virtualViewEntity.keyData.bgN, virtualViewEntity.keyData.bgH, virtualViewEntity.keyData.src, controllerView, context, virtualViewEntity.keyLayout.fontSize, virtualViewEntity.id, virtualViewEntity.childKeyData);
                break;
            case 112:
                itemView = createMenuKey(0, firstCode, secondCode, 0, boundName, virtualViewEntity.keyData.desc, virtualViewEntity.keyData.bgN, virtualViewEntity.keyData.bgH, virtualViewEntity.keyData.src, controllerView, context, virtualViewEntity.keyLayout.fontSize, virtualViewEntity.id, viewType, virtualViewEntity.childKeyData);
                break;
            case 100:
            case 300:
                itemView = createComboKey(0, firstCode, secondCode, 0, boundName, virtualViewEntity.keyData.desc, virtualViewEntity.keyData.bgN, virtualViewEntity.keyData.bgH, virtualViewEntity.keyData.src, controllerView, context, virtualViewEntity.keyLayout.fontSize, virtualViewEntity.id, viewType, virtualViewEntity.keyData.pressMode, virtualViewEntity.keyData.pressMoveAction);
                break;
            // Unknown view types add nothing, so the other keys of the same layout are still
            // drawn.
            default:
                return;
        }
        // Position, size and id are handed to the view, which does the placement.
        controllerView.addKeyView(itemView, left, top, right,
                btm, width, height, virtualViewEntity.id);
    }

    /**
     * Returns the layout used when no downloaded mode applies: the per-user file stored under id
     * gid_-1, e.g. gid 42 gives 42_-1, when FileUtils returns a path for it, else a bundled asset.
     * The result, even when null, is recorded as the manager's default entity.
     */
    public static VirtualGroupEntity loadDefaultConfig() {
        String gid = VirtualEntityManager.getInstance().getGid() + "";
        int virtualType = -1;
        String userId = VirtualEntityManager.getInstance().getUserId();
        String fileId = gid + "_" + virtualType;
        String editFilePath = FileUtils.getJsonFilePath(appContext, userId, fileId);
        StreamFacade.getInstance().logInfo("VirtualControllerConfig", "editFilePath:" + editFilePath);
        VirtualGroupEntity groupEntity = null;
        // An empty path sends the lookup to a bundled asset, whose name depends on whether
        // descriptions are hidden.
        if (TextUtils.isEmpty(editFilePath)) {

            String jsonFile = "simple.json";
            if (GamePadHelper.getInstance().isDescHidden()) {//如果不显示文字说明，则使用无文字说明的按键配置
                jsonFile = "simple-nodesc.json";
            }
            groupEntity = loadConfigFile(jsonFile);
            StreamFacade.getInstance().logInfo("VirtualControllerConfig", groupEntity == null ? "parse default json failed" :
                    "parse default json success");
        } else {
            groupEntity = parseGroupFile(editFilePath);
        }
        VirtualEntityManager.getInstance().setDefaultJsonEntity(groupEntity);
        return groupEntity;
    }

    /**
     * Joins the asset's lines without separators, which still parses as JSON because line breaks
     * only separate tokens; any open or read failure returns null, which callers treat like an
     * empty file.
     */
    private static String readAssetText(String fileFullName) {
        try {
            InputStreamReader isr = new InputStreamReader(appContext.getResources().getAssets().open(fileFullName));
            BufferedReader bufReader = new BufferedReader(isr);
            String line;
            String Result = "";
            while ((line = bufReader.readLine()) != null) {
                Result += line;
            }
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads a config that lists several pad modes and shows the default mode's keys. Every
     * exit runs the trigger exactly once: directly for an empty or non-http URL and on network
     * failure, and from the finally block on success, including its early returns.
     */
    private void loadConfigFromUrl(final GamePadView gamePadView, final Context context, final String fileURL, final Trigger trigger) {

        // An empty URL is reported as load result -1 on the instance's view, which loadConfig has
        // just set to gamePadView.
        if (TextUtils.isEmpty(fileURL)) {
            if (controllerView != null)
                controllerView.notifyLoadResult(-1);
            if (trigger != null) {
                trigger.execute();
            }
            return;
        }
        boolean isUrl = isValidUrl(fileURL);

        if (isUrl) {
            NetworkClient.Builder builder = new NetworkClient.Builder();
            builder.setRetries(1);
            final NetworkClient netWorkClient = builder.build();
            netWorkClient.get(fileURL, new StringCallback() {
                @Override
                public void onFailure(String errorMsg) {
                    StreamFacade.getInstance().logInfo("VirtualControllerConfig", "get handle msg error " + ScreenUtils.removeWhitespace(errorMsg));
                    StreamFacade.getInstance().reportEvent(2700002, 0, false, "手柄json配置文件不存在");
                    // Failure reaches the view only when both the view and the context exist; the
                    // virtual type then falls back to -1, the id loadDefaultConfig uses for the
                    // default layout.
                    if (gamePadView != null) {
                        if (context != null) {
                            gamePadView.notifyLoadResult(-1);
                        } else StreamFacade.getInstance().logError("VirtualControllerConfig", "input context null!! " + errorMsg);

                    }
                    setVirtualType(-1);
                    if (trigger != null) {
                        trigger.execute();
                    }
                }

                @Override
                public void onSuccess(String msg) {
                    StreamFacade.getInstance().logInfo("VirtualControllerConfig", "get handleInfo rsp " + msg);
                    Gson gson = new Gson();
                    try {
                        // The parsed config is kept in the static field, shared by all instances.
                        allEntity = gson.fromJson(msg, new TypeToken<VirtualAllEntity>() {
                        }.getType());
                        if (allEntity == null) {
                            return;
                        }
                        // A config whose gid differs from the stream's gid is rejected: the view
                        // gets -1 and no keys are drawn, though the finally block still runs the
                        // trigger.
                        if (allEntity.gid != StreamFacade.getInstance().getGid()) {
                            StreamFacade.getInstance().reportEvent(2700001, 0, false, "手柄json配置文件gid不匹配");
                            if (controllerView != null) {
                                controllerView.notifyLoadResult(-1);
                            }
                            return;
                        }
                        StreamFacade.getInstance().reportEvent(2700000, 0, false, "手柄json配置文件读取成功");

                        VirtualGroupEntity activedEntity = null;

                        // Mouse settings and the whole config go to the manager only when at least
                        // one mode exists; a missing or empty list only reports -1.
                        if (allEntity.controller_list != null && allEntity.controller_list.size() != 0) {
                            VirtualEntityManager.getInstance().setMouseEnable(allEntity.default_mouse_enable == 1);
                            VirtualEntityManager.getInstance().setMouseMode(allEntity.default_mouse_mode);
                            VirtualEntityManager.getInstance().setGame_mouse_sensitivity(allEntity.game_mouse_sensitivity);
                            VirtualEntityManager.getInstance().setVirtualAllEntity(allEntity);

                            // The first group whose mode equals default_mode wins, and a cached
                            // per-user file for that mode takes priority over the downloaded
                            // group. With no match activedEntity stays null and showKeys only logs
                            // it.
                            for (int i = 0; i < allEntity.controller_list.size(); i++) {
                                VirtualGroupEntity groupEntity = allEntity.controller_list.get(i);

                                if (allEntity.default_mode == groupEntity.mode) {
                                    int virtualType = allEntity.default_mode;
                                    String filepath = getCachedFilePath(virtualType);
                                    if (!TextUtils.isEmpty(filepath)) {

                                        activedEntity = parseGroupFile(filepath);
                                    } else {
                                        activedEntity = groupEntity;
                                    }
                                    setVirtualType(allEntity.default_mode);
                                    // The view records which mode was chosen.
                                    gamePadView.currentMode = groupEntity.mode;
                                    break;
                                }
                            }
                            showKeys(gamePadView, context, activedEntity);
                        } else {
                            controllerView.notifyLoadResult(-1);
                        }
                    } catch (Exception e) {
                        StreamFacade.getInstance().logInfo("VirtualControllerConfig", "virtual exception:" + e.toString());

                    } finally {
                        if (trigger != null) {
                            trigger.execute();
                        }
                    }
                }
            });
        } else {
            // For a non-http URL the trigger runs before the view is told of the failure, the
            // opposite order to the empty-URL and network-failure paths.
            StreamFacade.getInstance().logError("VirtualControllerConfig", "control url is not valid ");

            if (trigger != null) {
                trigger.execute();
            }
            if (gamePadView != null)
                gamePadView.notifyLoadResult(-1);
        }
    }

    /**
     * A name containing "sdcard" anywhere is read as a file path and any other as an asset name;
     * Gson maps the text to a group, and null or empty text returns null.
     */
    public static VirtualGroupEntity loadConfigFile(String fileName) {
        String content = "";
        if (fileName.contains("sdcard"))
            content = FileUtils.readFileText(fileName);
        else {
            content = readAssetText(fileName);
        }
        VirtualGroupEntity groupEntity = null;
        if (content != null && content.length() > 0) {
            Gson gson = new Gson();
            Type type = new TypeToken<VirtualGroupEntity>() {
            }.getType();
            groupEntity = gson.fromJson(content, type);
        }
        return groupEntity;
    }

    /**
     * Path of the per-user file for one mode, keyed gid_mode, e.g. gid 42 and mode 3 give 42_3; an
     * empty result means none is stored. loadDefaultConfig uses the same scheme with mode -1.
     */
    private static String getCachedFilePath(int currentVirtualType) {
        String userId = VirtualEntityManager.getInstance().getUserId();
        String fileId = VirtualEntityManager.getInstance().getGid() + "_" + currentVirtualType;
        String editFilePath = FileUtils.getJsonFilePath(appContext, userId, fileId);
        return editFilePath;
    }

    private static boolean isValidUrl(String imageUrl) {
        if (imageUrl == null)
            return false;
        else if (imageUrl.contains("http://") || imageUrl.contains("https://")) {
            return true;
        }
        return false;
    }
    /**
     * Stores the chosen mode in the manager; -1 marks the default layout.
     */
    private static void setVirtualType(int defaultMode) {
        VirtualEntityManager.getInstance().setVirtualType(defaultMode);
    }

    /**
     * Chooses a layout without the network. cacheVirType -2 skips loading, -1 forces the default,
     * and any other value is looked up among the modes of the manager's stored config, preferring
     * a per-user file for that mode. A missing config or an unmatched mode falls back to the
     * default with type -1.
     */
    public void initConfig(final GamePadView controllerView, int cacheVirType, final Context context) {
        this.controllerView = controllerView;
        appContext = context.getApplicationContext();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        // The view gets the screen size before any key is added.
        if (controllerView != null) {
            controllerView.setScreenHeight(heightPixels);
            controllerView.setScreenWidth(screenWidth);
        }

        // With -2 the view is told that loading was skipped and no keys are drawn; this
        // dereferences controllerView, so a null view fails here.
        if (cacheVirType == -2) {
            controllerView.onConfigSkipped();
            return;
        }
        VirtualGroupEntity groupEntity = null;
        // This local comes from the manager, not from the static field of the same name.
        VirtualAllEntity allEntity = VirtualEntityManager.getInstance().getVirtualAllEntity();
        if (allEntity != null && cacheVirType != -1) {
            List<VirtualGroupEntity> controller_list = allEntity.controller_list;
            boolean isMatchTypeInList = false;
            for (int i = 0; i < controller_list.size(); i++) {
                VirtualGroupEntity virtualGroupEntity = controller_list.get(i);
                if (cacheVirType == virtualGroupEntity.mode) {
                    String filepath = getCachedFilePath(cacheVirType);
                    if (!TextUtils.isEmpty(filepath)) {
                        groupEntity = parseGroupFile(filepath);
                    } else groupEntity = virtualGroupEntity;
                    isMatchTypeInList = true;
                    break;
                }
            }
            if (!isMatchTypeInList) {
                groupEntity = loadDefaultConfig();
                setVirtualType(-1);
            }
        } else {
            groupEntity = loadDefaultConfig();
            setVirtualType(-1);
        }
        showKeys(controllerView, context, groupEntity);
    }

    /**
     * Draws a layout's keys unless the pad must stay hidden. Three gates come first, each setting
     * the hide flag and returning: the flag already being set, an attached input device, or
     * spectating without control.
     */
    public void showKeys(final GamePadView controllerView, final Context context, VirtualGroupEntity entity) {

        boolean isVirtualOnHide = GamePadHelper.getInstance().isHideBeforeLoadingControl();
        if (isVirtualOnHide) {
            GamePadHelper.getInstance().setHideBeforeLoadingControl(true);
            StreamFacade.getInstance().logInfo("VirtualControllerConfig", "call hideGamePad before loadingControllerInfo,so hide");
            return;
        }
        boolean isExistInputDevices = StreamFacade.getInstance().hasInputDevices();
        if (isExistInputDevices) {
            StreamFacade.getInstance().logInfo("VirtualControllerConfig", "exist input devices,hide virtual gamePad");
            GamePadHelper.getInstance().setHideBeforeLoadingControl(true);
            return;
        }
        boolean isWatchMode = StreamFacade.getInstance().isSpectating() && !StreamFacade.getInstance().hasControl();
        if (isWatchMode) {
            GamePadHelper.getInstance().setHideBeforeLoadingControl(true);
            StreamFacade.getInstance().logInfo("VirtualControllerConfig", "current watch mode , hide gamepad");
            return;
        }

        // A null entity draws nothing and leaves any keys already shown in place.
        if (entity == null) {
            StreamFacade.getInstance().logInfo("VirtualControllerConfig", "handle entity find null");
            return;
        }
        StreamFacade.getInstance().logInfo("VirtualControllerConfig", "handle json:" + entity.toString());
        // The pad shown is the one the layout editor opens on.
        VirtualEntityManager.getInstance().setCurrentEditEntity(entity);
        if (entity != null) {
            List<VirtualViewEntity> list = entity.keys;
            // Old keys are cleared only when the new layout has keys, so an empty layout leaves
            // the previous pad on screen. Clearing uses the instance's view while keys go to the
            // parameter; initConfig and the download callback both pass the same view that is
            // stored in the field.
            if (list != null && list.size() > 0) {
                if (this.controllerView != null)
                    this.controllerView.resetKeys();
                List<VirtualViewEntity> controllerEntities = entity.keys;
                for (VirtualViewEntity handleEntity : controllerEntities) {
                    addKeyView(controllerView, context, handleEntity);
                }
            }
        }
    }

    /**
     * Captures the context and screen metrics as initConfig does, then starts the download; the
     * keys are drawn from the request's callback, not by this method.
     */
    public void loadConfig(final GamePadView gamePadView, final Context context, final String fileURL, final Trigger trigger) {
        // The callback resolves cached file paths through appContext, so it is set before the
        // request starts.
        appContext = context.getApplicationContext();

        this.controllerView = gamePadView;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        if (gamePadView != null) {
            gamePadView.setScreenHeight(heightPixels);
            gamePadView.setScreenWidth(screenWidth);
        }
        loadConfigFromUrl(gamePadView, context, fileURL, trigger);
    }
}
