/*
 * Loading indicator that inflates the dialog_loading layout and starts the anim_rotate animation
 * on its image as soon as it is built. The tip text can be changed later through setBodyText.
 */
package com.ralmevex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmevex.common.R;

public class LiteLoadingView extends FrameLayout {

    private TextView bodyText;

    public LiteLoadingView(Context context) {
        super(context);
        initView();

    }

    public LiteLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiteLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated without a parent, so its layout params come from the addView call below:
        // wrap-content both ways.
        View view=LayoutInflater.from(getContext()).inflate(R.layout.dialog_loading, null);
        LinearLayout view_loading = view.findViewById(R.id.dialog_view);
        ImageView img=view.findViewById(R.id.img);
        bodyText=view.findViewById(R.id.tipTextView);
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate);
        // Each constructor reaches this, so the spinner turns from construction on.
        img.startAnimation(rotateAnimation);

        addView(view,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Relies on initView having found tipTextView, which every constructor ensures.
     */
    public void setBodyText(CharSequence text) {
        bodyText.setText(text);
    }


}
