/*
 * A lazily created, process-wide registry that maps each DragEntity to its DragHandler. setSize
 * stores a width and height that dragAll and pressAll then hand to every handler through
 * moveByLayout and moveByMargin, so setSize has to be called first.
 */
package app.input.overlay;

import com.controller.input.virtualController.entity.DragEntity;

import java.util.HashMap;
import java.util.Map;

public class KeyEntityRouter {
    /**
     * Being volatile lets the double-checked locking in getInstance publish a fully built
     * instance.
     */
    public static volatile KeyEntityRouter instance;
    private int width, height;
    public Map<DragEntity, DragHandler> entities = new HashMap<>();

    public void clear(){entities.clear();}
    public void setSize(int width, int height){
        this.width = width;
        this.height = height;
    }

    private KeyEntityRouter() {}
// 单例获取方法
    public static KeyEntityRouter getInstance() {
        if (instance == null) {
            synchronized (KeyEntityRouter.class) {
                if (instance == null) {
                    instance = new KeyEntityRouter();
                }
            }
        }
        return instance;
    }

    /**
     * A HashMap is used, so an entity equal to one already registered replaces that entity's
     * handler.
     */
    public void register(DragEntity entity, DragHandler handler) {
     if(entities !=null){
         entities.put(entity, handler);
     }
    }
    public void dragAll()
    {
        for (DragEntity e : entities.keySet()) {
            DragHandler handler = entities.get(e);
            handler.moveByLayout(width,height);
        }
    }


    public void pressAll()
    {
        for (DragEntity e : entities.keySet()) {
//          去执行 key 对应的handler的 处理点击的方法
            DragHandler handler = entities.get(e);
            handler.moveByMargin(width,height);
        }
    }
}
