/*
 * Process-wide holder for virtual gamepad display settings and a Context. getInstance creates a
 * single GamePadHelper lazily with double-checked locking. The two setters log each change through
 * StreamFacade before storing it.
 */
package app.gamepad.helper;

import android.content.Context;

import app.stream.api2.StreamFacade;

public class GamePadHelper {

    /**
     * volatile ensures that a thread passing the first null check in getInstance sees a fully
     * constructed object.
     */
    public static volatile GamePadHelper instance;
    /**
     * -1 means unset; getControllerAlpha reports 70 for it and returns any other value unchanged.
     */
    private int controllerAlpha= -1;
    /**
     * Starts true, so controls count as hidden until setHideController(false) is called.
     */
    private boolean hideController=true;
    private boolean hideBeforeLoadingControl;

    public static GamePadHelper getInstance(){
        if(instance==null){
            synchronized (GamePadHelper.class){
                if(instance==null){
                    instance = new GamePadHelper();
                }
            }
        }
        return instance;
    }

    private GamePadHelper(){

    }

    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * 是否隐藏所有控件
     */
    public void setHideController(boolean isHide){
        StreamFacade.getInstance().log("GamePadDataCenter","setHideController :"+isHide);
        hideController = isHide;
    }


    /**
     * 获取控件透明度，未设置时为70
     */
    public int getControllerAlpha(){
        return controllerAlpha == -1 ? 70 : controllerAlpha;
    }


    /**
     * 拉流前是否隐藏虚拟控件
     */
    public void setHideBeforeLoadingControl(boolean isHide){
        StreamFacade.getInstance().log("GamePadDataCenter","setIsHideBeforeLoadingControl :"+isHide);
        hideBeforeLoadingControl = isHide;
    }

    /**
     * 判断是否隐藏控件
     */
    public boolean isHideController() {
       return hideController;
    }


    /**
     * 拉流前是否要隐藏所有控件
     */
    public boolean isHideBeforeLoadingControl() {
        return hideBeforeLoadingControl;
    }

    public  boolean gamePadEnabled;
    /**
     * 判断虚拟控件是否被使用
     */
    public boolean isGamePadEnabled() {
        return gamePadEnabled;
    }

    /**
     * Key descriptions are hidden unless the description mode is on.
     */
    public boolean isDescHidden() {
        // Exact inverse of gamePadEnabled: false when it is enabled, true otherwise.
        return !gamePadEnabled;
    }



}
