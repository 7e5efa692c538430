/*
 * Lets a view be dragged with one finger while keeping it inside the display. A down records where
 * the finger sits inside the view, and each move lays the view out at the clamped spot. An up that
 * followed a move commits the spot through both layout and margins, then reports left, top and
 * slot to the move callback. When isTriggered accepts the codes from setCode and setType, each
 * move's step goes through KeyEntityRouter to every registered DragHandler, and the release
 * repeats this through pressAll.
 */
package app.input.overlay;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class DragTouchListener implements View.OnTouchListener {
    private float downX; // 触摸点相对于控件左侧的x坐标
    private float downY; // 触摸点相对于控件顶部的y坐标
    private int  maxWidth, maxHeight; // 屏幕宽度和高度

    /**
     * Step from the view's previous layout position to the clamped new one, taken before the
     * layout call on each move; endDrag receives the values from the last move, not the total
     * distance dragged.
     */
    private int offsetX, offsetY;
    /**
     * Stays false until a move follows the down, so a plain tap returns early on up and leaves the
     * view and the callback untouched.
     */
    private boolean dragging;

    private int left,top,right,bottom;
    /**
     * Set by setCode and passed to isTriggered as its slot argument; the slot field, by contrast,
     * only goes to the callback.
     */
    private int flag;

    public static final int[] BIT_FLAGS = {
            1,
            1<<1,
            1<<2,
            1<<3
    };
    private int value;
    public int slot;
    public DragTouchListener(int idx){
        slot=idx;
    }

    private void snapToPosition(View v, ViewGroup.MarginLayoutParams lp) {
        v.layout(left,top,right,bottom);
        lp.setMargins(left, top,0,0);//需要通过 margin 与 layout 的 left 与 top 才能真正意义上的改变位置
        v.setLayoutParams(lp);
        if (listener != null) {
            listener.onMove(v,left,top,slot);
        }
    }

    public interface DragMoveCallback
    {
        public void onMove(View v,int x, int y,int idx);
    }
    private DragMoveCallback listener ;

    public void setMoveCallback(DragMoveCallback callback)
    {
        this.listener=callback;
    }

    public void setType(int val)
    {
        this.value=val;
    }

    /**
     * True when inputSlot is one of 1, 2, 4 or 8 and inputValue is 100, or for any slot when
     * inputValue is 101; for example (4,100) and (3,101) trigger, while (3,100) does not.
     */
    private boolean isTriggered(int inputSlot, int inputValue) {
        for (int flag : BIT_FLAGS) {
            if (inputSlot == flag) {
                if (
                        inputValue == 100
                ) {
                    return true; // 符合任一条件即触发
                }
            }
        }
        return inputValue == 101; // 默认条件
    }

    public void setCode(int i)
    {
        this.flag=i;
    }

    public void startDrag(int x, int y, View view){
        // dragAll reads the offsets back from the router, so they must be stored before it runs.
        KeyEntityRouter.getInstance().setSize(x,y);
        KeyEntityRouter.getInstance().dragAll();
    }
    public void endDrag(int x, int y, View view){
        KeyEntityRouter.getInstance().setSize(x,y);
        KeyEntityRouter.getInstance().pressAll();
    }


    public void notifyPosition(View v , int x,int y)
    {
        if (listener != null) {
            listener.onMove(v,x,y,slot);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                maxWidth = v.getResources().getDisplayMetrics().widthPixels;
                maxHeight = v.getResources().getDisplayMetrics().heightPixels;
                downX = event.getRawX() - v.getLeft();
                downY = event.getRawY() - v.getTop();
                break;
            case MotionEvent.ACTION_MOVE:
                dragging=true;
                left = (int) (event.getRawX() - downX);
                top = (int) (event.getRawY() - downY);
                right = left + v.getWidth();
                bottom = top + v.getHeight();
                // 边界检测
                if(left<0){ left=0;right=0+v.getWidth();}
                if(top<0){ top=0;bottom=0+v.getHeight();}
                // Example: a width of 200 with maxWidth 1080 and left 950 gives right 1150, which
                // is clamped to right 1080 and left 880.
                if(right>maxWidth) {right=maxWidth;left=maxWidth-v.getWidth();}
                if(bottom>maxHeight){bottom=maxHeight;top=maxHeight-v.getHeight();}
                offsetX = left - v.getLeft();
                offsetY = top - v.getTop();
                // 拖拽触发点
                if(isTriggered(flag, value)){
                    startDrag(offsetX,offsetY,v);
                }
                v.layout(left,top,right,bottom);
                break;
            case MotionEvent.ACTION_UP:
                if(!dragging) return true;
                snapToPosition(v,(ViewGroup.MarginLayoutParams) v.getLayoutParams());
                // 拖拽触发点
                if(isTriggered(flag, value)){
                    endDrag(offsetX,offsetY,v);
                }
                break;
        }
        // Every event is consumed, so the view's own onTouchEvent never receives them.
        return true;
    }
}
