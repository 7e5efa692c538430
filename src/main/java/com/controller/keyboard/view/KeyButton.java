/*
 * A keyboard key view that takes its look from a bound KeyEntry. bindKey picks the background, the
 * text colour and, outside touch mode, whether the key can take focus. For delete and arrow keys,
 * onDraw paints a centred icon over the normal button drawing. onTouchEvent keeps a pressed flag
 * that onDraw reads for general keys, and passes every event on so click handling still runs.
 * KeyRowLayout reads the bound KeyEntry while measuring, so a button must be bound before its row
 * is measured.
 */
package com.controller.keyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import app.keyboard.layout.KeyType;
import app.keyboard.layout.KeyEntry;
import lib.keyboard.res.Colors;
import lib.keyboard.res.Drawables;
import app.gamepad.controller.DrawableRes;
import app.stream.api2.StreamFacade;

final class KeyButton extends AppCompatButton {

    /**
     * Key this button shows; it stays null until bindKey gets a non-null entry, and while it is
     * null onDraw adds nothing to the default drawing.
     */
    private KeyEntry keyInfo;

    /**
     * True from a down event until the pointer leaves the bounds, lifts or is cancelled; only
     * onTouchEvent changes it.
     */
    private boolean pressed = false;

    /**
     * Each icon is loaded the first time its key type is drawn and reused after that, even when
     * the button is rebound; currentIcon is the one drawIcon chose last.
     */
    private Drawable leftArrowIcon;
    private Drawable rightArrowIcon;
    private Drawable deleteIcon;
    private Drawable currentIcon;

    public KeyButton(Context context) {
        this(context, null);
    }

    public KeyButton(Context context, AttributeSet attrs) {
        // Zero padding and centred gravity put the label in the middle of the key, and
        // setAllCaps(false) keeps labels in the case they are given.
        super(context, attrs);
        setPadding(0, 0, 0, 0);
        setGravity(Gravity.CENTER);
        ContextCompat.getColor(getContext(), Colors.lp_keyboard_key_ok_tint_color);
        setAllCaps(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        if (keyInfo == null){
           return;
        }
        if (keyInfo.keyType == KeyType.FUNC_DELETE
                || keyInfo.keyType == KeyType.FUNC_RIGHT_ARROW
                || keyInfo.keyType == KeyType.FUNC_LEFT_ARROW) {
            drawIcon(keyInfo, canvas);
        } else if (keyInfo.keyType == KeyType.GENERAL) {
            if (pressed) {
                canvas.save();


                canvas.restore();
            }
        }
    }


    public KeyEntry getKeyInfo() {
        return keyInfo;
    }

    public void bindKey(KeyEntry keyInfo) {
        // A null entry leaves the earlier binding and styling in place.
        if (keyInfo == null) {
            return;
        }
        this.keyInfo = keyInfo;
        int keyNumBg;

        KeyType  keyFunction = keyInfo.keyType;
        // Null keys are blank spacers with the transparent resource as background; the listed
        // function keys and all other keys get their own background drawables and the shared key
        // text colour.
        if (keyFunction == KeyType.FUNC_NULL_KEY) {
            keyNumBg = Colors.lp_transparent;
        } else if (keyFunction == KeyType.FUNC_LEFT_ARROW
                || keyFunction == KeyType.FUNC_RIGHT_ARROW
                || keyFunction == KeyType.FUNC_DELETE
                || keyFunction == KeyType.FUNC_OK
                || keyFunction == KeyType.FUNC_SYMBOL
                || keyFunction == KeyType.FUNC_SPACE
                || keyFunction == KeyType.FUNC_BACK
                || keyFunction == KeyType.FUNC_EN
                || keyFunction == KeyType.FUNC_CN
                || keyFunction == KeyType.FUNC_CAPITAL
                || keyFunction == KeyType.FUNC_LETTER
                || keyFunction == KeyType.FUNC_NUMBER
                || keyFunction == KeyType.FUNC_NEXT_LINE) {
            setTextColor(ContextCompat.getColor(getContext(), Colors.lp_keyboard_key_text));
            keyNumBg = Drawables.lp_keyboard_key_func_bg;
        } else {
            setTextColor(ContextCompat.getColor(getContext(), Colors.lp_keyboard_key_text));
            keyNumBg = Drawables.lp_keyboard_key_general_bg;
        }

        setBackgroundResource(keyNumBg);
		// Focus is only set up when the stream is not in touch mode; null keys are made
		// unfocusable, so key navigation passes over them.
		if(!StreamFacade.getInstance().isTouchMode())
		{
			if(getKeyInfo().keyType== KeyType.FUNC_NULL_KEY)
			{
				setFocusable(false);
				setFocusableInTouchMode(false);
			}
			else
			{
				setFocusable(true);
				setFocusableInTouchMode(true);
				// A focused key turns blue; on losing focus it gets the function-key background,
				// even if bindKey gave it the general one. Each bind replaces any earlier
				// listener.
				setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							setBackgroundColor(Color.BLUE);
						} else {
							setBackgroundResource(Drawables.lp_keyboard_key_func_bg);
						}
					}
				});
			}

		}

    }

	/**
	 * Chooses the icon for the key type, loading it once with bounds set to its intrinsic size,
	 * then draws it centred. For other types currentIcon would keep its earlier value, but onDraw
	 * calls this only for the three icon types.
	 */
	private void drawIcon(KeyEntry keyInfo, Canvas canvas) {
        switch (keyInfo.keyType) {
            case FUNC_LEFT_ARROW:
                if (leftArrowIcon == null) {
                    leftArrowIcon = ContextCompat.getDrawable(getContext(), DrawableRes.lp_keyboard_left_arrow);
                    leftArrowIcon.setBounds(0, 0, leftArrowIcon.getIntrinsicWidth(), leftArrowIcon.getIntrinsicHeight());

                }
                currentIcon = leftArrowIcon;
                break;
            case FUNC_RIGHT_ARROW:
                if (rightArrowIcon == null) {
                    rightArrowIcon = ContextCompat.getDrawable(getContext(), DrawableRes.lp_keyboard_right_arrow);
                    rightArrowIcon.setBounds(0, 0, rightArrowIcon.getIntrinsicWidth(), rightArrowIcon.getIntrinsicHeight());

                }
                currentIcon = rightArrowIcon;
                break;
            case FUNC_DELETE:
                if (deleteIcon == null) {
                    deleteIcon = ContextCompat.getDrawable(getContext(), DrawableRes.lp_keyboard_delete);
                    deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());

                }
                currentIcon = deleteIcon;
                break;

            default:
                break;
        }

        if (currentIcon != null) {
            canvas.save();
            int width = getWidth();
            int height = getHeight();
            int intrinsicWidth = currentIcon.getIntrinsicWidth();
            int intrinsicHeight = currentIcon.getIntrinsicHeight();
            // Half the leftover space on each axis, by integer division, centres the icon; for
            // example, a 120x80 key with a 48x48 icon is shifted by (36, 16). save and restore
            // keep this shift from affecting later drawing.
            canvas.translate((getWidth() - currentIcon.getIntrinsicWidth()) / 2,
                    (getHeight() - currentIcon.getIntrinsicHeight()) / 2);
            currentIcon.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled buttons skip press tracking altogether.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pressed = true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float x = event.getX(event.getActionIndex());
            float y = event.getY(event.getActionIndex());
            // Dragging outside the view bounds clears the pressed state, as lifting the pointer
            // would.
            if (pressed && (x < 0 || x > getWidth() || y < 0 || y > getHeight())) {
                pressed = false;
                invalidate();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pressed = false;
            invalidate();
        }
        // A redraw is requested on every event while the flag is set, so onDraw always sees the
        // current state.
        if (pressed) {
            invalidate();
        }

        // Every event still reaches the superclass, so its click and state handling run and its
        // result is returned.
        return super.onTouchEvent(event);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }
}
