/*
 * A toggle key view for picking a key combination: each touch-down flips a latched flag, reports
 * it with the key's index to a listener, and redraws. onDraw looks up background images by name
 * among the app's drawable resources. It uses the pressed image while showPressed is set and the
 * normal one otherwise, and draws an outlined rectangle when there is no image. Labels are drawn
 * centered in white at a fixed alpha, with a font size that depends on their length. The dialog's
 * selected count limits latching to three keys.
 */
package app.input.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.controller.ui.AddKeyDialog;

import java.util.ArrayList;

public class KeyButton extends View {

	private boolean latched;
	private boolean showPressed;
	private OnClickStateListener listener;
	private String text;
	private final Paint paint;
	private String normalImageName;
	private String pressedImageName;
	private String centerImageName;
	
	private Context context;
	
	private AddKeyDialog keyController;
	
	private int keyIndex;
	
	/**
	 * Scales a value by a percentage; for example, a 200 px width at 14 percent gives 28 px.
	 */
	protected final float percentOf(final float originalValue,
			final float percent) {
		return (originalValue / 100) * percent;
	}

	public KeyButton(Context context,int keyIndex,AddKeyDialog keyController) {
		super(context);
		new ArrayList<>();
		text = "";
		normalImageName = null;
		pressedImageName = null;
		centerImageName = null;
		paint = new Paint();
		showPressed = false;
		this.keyIndex=keyIndex;
		this.context=context;
		this.keyController=keyController;
	}
	
	public void setImageNames(String normal,String pressed,String center){
		this.normalImageName = normal;
		this.pressedImageName = pressed;
		this.centerImageName = center;
		this.invalidate();
	}

	/**
	 * Names containing an http or https prefix are skipped as resource names in onDraw, and null
	 * counts as not a URL.
	 */
	protected boolean isUrl(String name) {
		if (name == null)
			return false;
		return (name.contains("http://") || name.contains("https://"));
	}

	/**
	 * The stroke is 0.4 percent of screen height, cast down to an int; for example, 1920 px gives
	 * 7.
	 */
	protected int getDefaultStrokeWidth() {
		return (int)(this.getResources().getDisplayMetrics().heightPixels * 0.004f);
	}

	public String getText() {
		return text;
	}

	/**
	 * Out of 255, this alpha is applied to both the background image and the label.
	 */
	private int alpha = 178;

	@Override
	protected void onDraw(final Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);

		// longer labels get a smaller font so they fit the key
		if (text != null && text.length() >= 4)
			paint.setTextSize(percentOf(getWidth(), 14));
		else if (text != null && text.length() >= 3)
			paint.setTextSize(percentOf(getWidth(), 17));
		else if (text != null && text.length() >= 2)
			paint.setTextSize(percentOf(getWidth(), 19));
		else
			paint.setTextSize(percentOf(getWidth(), 25));

		// Center alignment makes the x coordinate passed to drawText, half the width, the label's
		// horizontal middle.
		paint.setTextAlign(Align.CENTER);
		paint.setStrokeWidth(this.getDefaultStrokeWidth());
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL);
		
		Drawable geographyPressDrawable;
		Drawable geographyDrawable;
		Drawable geographyCenterDrawable = null;;
		// The resource id is resolved by name on every draw, so new names from setImageNames take
		// effect on the next redraw.
		if(normalImageName!=null&&this.normalImageName.length()>0&&!this.isUrl(this.normalImageName)){
			final int uniqueResourceId = context.getResources().getIdentifier(this.normalImageName,
					"drawable", context.getPackageName());
			geographyDrawable = this.context.getResources().getDrawable(uniqueResourceId);
		}
		else
		{
			geographyDrawable = null;
		}
		if(pressedImageName!=null&&this.pressedImageName.length()>0&&!this.isUrl(this.pressedImageName)){
			final int uniqueResourceId2 = context.getResources().getIdentifier(this.pressedImageName,
					"drawable", context.getPackageName());
			geographyPressDrawable = this.context.getResources().getDrawable(uniqueResourceId2);
		}
		else
		{
			geographyPressDrawable = null;
		}
		if(centerImageName!=null&&this.centerImageName.length()>0&&!this.isUrl(this.centerImageName)){
			final int uniqueResourceId3 = this.context.getResources().getIdentifier(this.centerImageName,
					"drawable", context.getPackageName());
			geographyCenterDrawable = this.context.getResources().getDrawable(uniqueResourceId3);
		}
		
		Drawable currentGraphy;
		// showPressed becomes true only when a touch latches the key, so a latched key keeps
		// showing its pressed image.
		if(showPressed)
		{
			currentGraphy = geographyPressDrawable;
		}
		else
		{
			currentGraphy = geographyDrawable;
		}
		if(currentGraphy!=null){
			currentGraphy.setAlpha(alpha);
			currentGraphy.setBounds(0, 0, getWidth(), getHeight());
			currentGraphy.draw(canvas);
		// With a background image and an empty label, an optional center icon is drawn around the
		// view's middle, and the method returns before drawText.
		if(text==null||text.length()<=0){
		  if(geographyCenterDrawable!=null){
				int cw = geographyCenterDrawable.getIntrinsicWidth()/2;
				int ch = geographyCenterDrawable.getIntrinsicWidth()/2;
				geographyCenterDrawable.setBounds(getWidth()/2-cw, getHeight()/2-ch, getWidth()/2+cw, getHeight()/2+ch);
				geographyCenterDrawable.draw(canvas);
			}
			return;
		   }
		}else{
			// Without a background image, the outline is inset by the stroke width so it stays
			// inside the view. Then the text paint switches to fill-and-stroke at half that width.
			paint.setStyle(Style.STROKE);
			canvas.drawRect(paint.getStrokeWidth(), paint.getStrokeWidth(),
					getWidth() - paint.getStrokeWidth(), getHeight() - paint.getStrokeWidth(), paint);
			paint.setStyle(Style.FILL_AND_STROKE);
			paint.setStrokeWidth(getDefaultStrokeWidth() / 2);
		}
		paint.setAlpha(alpha);

		// The baseline sits at 63 percent of the height, so glyphs rise above it and the label
		// looks vertically centered.
		canvas.drawText(text, percentOf(getWidth(), 50), percentOf(getHeight(), 63), paint);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN:
			// at most three keys may be combined; only unlatching is allowed past that
			if(keyController.getSelectedCount()>=3&&!latched){
				// The toast is shown and the event consumed, but latched, showPressed and the
				// listener are left untouched.
				Toast.makeText(context.getApplicationContext(), "目前仅支持至多3个按键的组合", Toast.LENGTH_SHORT).show();
		    	return true;
		    }
			
			this.setPressed(true);
			this.invalidate();
			// This is computed from the old latched value before the flip, so it equals the new
			// latched state.
			showPressed = !latched;
			latched = !latched;
			if(listener!=null){
			   listener.onClickStateChanged(this, latched,keyIndex);
			}
			break;
		}
		// Every action returns true, so the view keeps getting the gesture, but only down events
		// change state.
		return true;
	}
	
	public static interface OnClickStateListener {
        /**
         * isChecked is the new latched state, and index is the keyIndex given to the constructor.
         */
        public void onClickStateChanged(View view,boolean isChecked,int index);
	}
	
	public void setOnClickStateListener(OnClickStateListener listener){
        this.listener=listener;
	}
	
	public void setText(String text) {
		// Invalidating makes the new label appear on the next draw.
		this.text = text;
		this.invalidate();
	}

}
