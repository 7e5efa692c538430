/*
 * Floating button that the user can drag inside its parent, that tells a tap from a drag or a
 * 1.5-second hold, and that slides to the nearer side edge when released. onTouchEvent drives
 * everything. ACTION_DOWN records the press and the parent size and arms the hold timer,
 * ACTION_MOVE moves the view within clamped bounds, and ACTION_UP fires the click listener for a
 * short tap before settleToEdge animates. settleToEdge reads currentRawX, downRawX/downRawY and
 * parentWidth, which onTouchEvent writes. state is 0 during a gesture, 2 for the right side and 3
 * for the left.
 */
package com.ralmevex.common.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.ralmevex.common.R;
import com.ralmevex.common.preference.DisplayPreference;

import java.util.Timer;
import java.util.TimerTask;

public class CloudGameFlowButton extends FrameLayout {
    private static final String TAG = "CloudGameFlowBtn";
    /**
     * Finger's raw position at the last applied move; each MOVE adds the difference from here to
     * the view's x and y.
     */
    private int lastRawX;
    private int lastRawY;
    float downRawX = 0;
    float downRawY = 0;
    private int currentRawX;
    private boolean isDragging;
    /**
     * Time of ACTION_DOWN, refreshed after a detected tap; a release under 500 ms later can count
     * as a tap.
     */
    private long lastClickTime;
    ClickListener clickListener;
    LongClickListener longClickListener;
    private TouchCallBack touchCallBack;
    private int parentHeight;
    private int parentWidth;
    private int dockMode = -1;
    /**
     * Vertical inset (55 dp in pixels) kept clear at the top and bottom while dragging.
     */
    private final int edgeMargin = DisplayPreference.dp2px(getContext(), 55.0F);
    private boolean stickyMode = false;
    public int state;

    public CloudGameFlowButton(Context context) {
        this(context, null);
    }

    public CloudGameFlowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudGameFlowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // the listener is created here but never attached to an animation
        new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        };
        initView(context);
    }


    /**
     * Records the side in state, restores full opacity, and packs what=1, arg1=state and the
     * optional first dockMode value into a Message.
     */
    private void sendStateMessage(int state, int... dockMode) {
        this.state = state;
        setAlpha(1.f);
        Message message = new Message();
        message.what = 1;
        message.arg1 = state;
        if (dockMode != null && dockMode.length > 0) {
            message.obj = dockMode[0];
        }


    }

    private void inflateLayout(Context context) {
        View mView = LayoutInflater.from(context).inflate(R.layout.cloud_game_flow_btn_layout, null, false);
        addView(mView);
    }

    private void initView(Context context) {
        initListeners();
        inflateLayout(context);

    }

    private void initListeners() {
    }

    /**
     * The side comes from the finger's release x, not from the view's centre. At or past half the
     * parent width, the view glides to the right edge; otherwise it glides to x = 0, over 500 ms
     * with deceleration. Example: parent 1080 px, view 120 px wide at x 600, finger released at
     * 700; xBy(1080-120-600) moves it 360 px to x 960.
     */
    private void settleToEdge(MotionEvent event, boolean isAction) {
        if (!isWithinTapSlop(event.getRawX() - downRawX, event.getRawY() - downRawY)) {
            setPressed(false);
            this.setAlpha(1.f);
            int centX = currentRawX;

            float mParentWidth = parentWidth / 2.f;
            this.suppressClick = false;
            if (centX >= mParentWidth) {
                animate().setInterpolator(new DecelerateInterpolator()).setDuration(500)
                        .xBy(parentWidth - getWidth() - getX())
                        .start();
                state = 2;
            } else {
                final ObjectAnimator xAnimator = ObjectAnimator.ofFloat(this, "x", this.getX(), 0);
                xAnimator.setInterpolator(new DecelerateInterpolator());
                xAnimator.setDuration(500);
                xAnimator.start();
                state = 3;
            }
        } else {
            // Release inside the slop: no animation. Only the side is recorded, and it is handed
            // to sendStateMessage for dock mode 2 or 3.
            int centX = currentRawX;
            if (centX >= parentWidth / 2) {
                state = 2;
            } else {
                state = 3;
            }
            if (dockMode == 2) {
                sendStateMessage(state);
            } else if (dockMode == 3) {
                sendStateMessage(state);
            }
        }
    }


    private boolean isAnimating = false;

    /**
     * When true, a sticky-mode tap skips clickListener.onClick; a drag past the slop clears it.
     */
    boolean suppressClick;

    /**
     * Inclusive 10 px box on each axis, tighter than the 15 px tap test in onTouchEvent. In sticky
     * mode, a release 12 px from the press both counts as a tap and triggers the slide.
     */
    private boolean isWithinTapSlop(float dx, float dy) {
        return Math.abs(dx) <= 10.0F
                && Math.abs(dy) <= 10.0F;
    }

    /**
     * True when no drag is in progress and the view is within 20 px of the left or top, or exactly
     * flush with the right or bottom. isDragging stays true from the first MOVE until the next
     * DOWN, so after a drag this is false.
     */
    private boolean isAtScreenEdge() {
        return !isDragging && (Math.abs(getX()) <= 20.0F || getX() == (parentWidth - getWidth()))
                || !isDragging && (Math.abs(getY()) <= 20.0F || getY() == (parentHeight - getHeight()));
    }

    private float getDragViewParentWidth() {
        float parentWidth = 0;
        if (getParent() != null) {
            ViewGroup parent = (ViewGroup) getParent();
            parentWidth = parent.getWidth() > 0 ? parent.getWidth() : DisplayPreference.getScreenWidth(getContext());
        } else {
            parentWidth = DisplayPreference.getScreenWidth(getContext());
        }
        return parentWidth;
    }


    TimerTask hideTask;
    /**
     * A cancelled java.util.Timer rejects new tasks, which is why cancelAutoHide nulls it and
     * scheduleAutoHide builds a fresh one.
     */
    Timer hideTimer = new Timer();

    /**
     * Each gesture schedules a new task once cancelAutoHide (on release or cancel) has cleared the
     * last. The callback runs on the timer thread, not the UI thread.
     */
    public void scheduleAutoHide() {
        if (hideTimer == null) {
            hideTimer = new Timer();
        }
        if (hideTask == null) {
            hideTask = new TimerTask() {
                @Override
                public void run() {
                    if (longClickListener != null) {
                        longClickListener.onLongClick();
                    }
                }
            };
        }
        hideTimer.schedule(hideTask, 1500);
    }

    public void cancelAutoHide() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isAnimating) {
            return true;
        }
        // Called for every event that gets past the isAnimating check, not only for ACTION_DOWN.
        if (touchCallBack != null) {
            touchCallBack.onTouchDown();
        }
        currentRawX = (int) event.getRawX();
        int currentRawY = (int) event.getRawY();
        state = 0;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN://手指按下
                lastClickTime = System.currentTimeMillis();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                setPressed(true);
                isDragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                lastRawX = currentRawX;
                lastRawY = currentRawY;
                if (getParent() != null) {
                    ViewGroup parent = (ViewGroup) getParent();
                    parentHeight = parent.getHeight();
                    parentWidth = parent.getWidth();
                }

                // Without a release, a cancel or a move past the tap slop within 1.5 s, the
                // long-click listener fires.
                scheduleAutoHide();

                return true;
            //手指放开
            case MotionEvent.ACTION_UP:
                Log.e(TAG, "onTouchEvent: ACTION_UP");
                cancelAutoHide();

                if (!stickyMode) {//非停靠模式
                    // Tap test: under 15 px on both axes and under 500 ms since the press.
                    // Example: press at (100,100), release at (110,108) after 200 ms.
                    if (Math.abs(currentRawX - downRawX) < 15 && Math.abs(currentRawY - downRawY) < 15 &&
                            System.currentTimeMillis() - lastClickTime < 500) {//点击事件
                        lastClickTime = System.currentTimeMillis();
                        if (clickListener != null) {
                            this.setAlpha(1.f);
                            clickListener.onClick();
                            // Left half gives 3, right half 2. Returning false skips settleToEdge,
                            // so a tap with a listener set never moves the button here.
                            state = currentRawX < parentWidth / 2 ? 3 : 2;
                            sendStateMessage(state);
                            return false;
                        }
                    }
                } else {//停靠模式
                    if (Math.abs(currentRawX - downRawX) < 15 && Math.abs(currentRawY - downRawY) < 15 &&
                            System.currentTimeMillis() - lastClickTime < 500) {//点击事件
                        lastClickTime = System.currentTimeMillis();
                        if (clickListener != null) {
                            this.setAlpha(1.f);
                            if (!suppressClick) {
                                clickListener.onClick();
                            }
                        }
                    }
                }

                Log.e(TAG, "自动收缩" );
                // Reached by every release that did not return early above, including drags and
                // slow taps.
                settleToEdge(event, false);
                break;
            //手指移动
            case MotionEvent.ACTION_MOVE:
                // A finger that moves past the tap slop drags the button; that is no hold.
                if (!isWithinTapSlop(event.getRawX() - downRawX, event.getRawY() - downRawY)) {
                    cancelAutoHide();
                }
                // Without a parent height from ACTION_DOWN there is nothing to clamp against, so
                // the view stays put.
                if (parentHeight <= 0) {
                    isDragging = false;
                } else {
                    isDragging = true;
                    int dx = currentRawX - lastRawX;
                    int dy = currentRawY - lastRawY;

                    float newX = getX() + dx;
                    float newY = getY() + dy;

                    if (newX < 0) {
                        newX = 0;
                    } else if (newX > parentWidth - getWidth()) {
                        newX = parentWidth - getWidth();
                    }
                    // The test uses the current y, not newY. A step may carry the view past the
                    // margin, and the next MOVE snaps it to edgeMargin or to parentHeight minus
                    // height minus edgeMargin.
                    if (getY() < edgeMargin) {
                        newY = edgeMargin;
                    } else if (getY() + getHeight() > parentHeight - edgeMargin) {
                        newY = parentHeight - getHeight() - edgeMargin;
                    }

                    setX(newX);
                    setY(newY);
                    lastRawX = currentRawX;
                    lastRawY = currentRawY;
                }


                break;
            case MotionEvent.ACTION_CANCEL:
                cancelAutoHide();
                break;
            default:
                break;
        }


        // Returns false only when the view sits at an edge and super.onTouchEvent declines.
        // Because && short-circuits, super.onTouchEvent runs only in the edge case.
        return isAtScreenEdge() && !super.onTouchEvent(event) ? false : true;
    }


    public void setmCanSaveLocation(boolean saveLocation) {
    }

    //点击监听
    public void setButtonOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setButtonOnLongClickListener(LongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setButtonOnTouchCallBack(TouchCallBack callBack) {
        this.touchCallBack = callBack;
    }


    //定义一个回调接口让使用者在外部处理点击事件
    public interface ClickListener {
        void onClick();
    }

    public interface LongClickListener {
        void onLongClick();
    }

    public interface TouchCallBack {
        void onTouchDown();
    }
}
