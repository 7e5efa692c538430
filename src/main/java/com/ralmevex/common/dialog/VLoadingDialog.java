package com.ralmevex.common.dialog;

import com.ralmevex.common.R;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A spinning image with a tip line in a dialog that back cannot close; show and dismiss it here.
 */
public class VLoadingDialog {

	private Dialog loadingDialog;

	private TextView tipTextView;

	public VLoadingDialog(Context ctx) {
		View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_loading, null);// 得到加载view
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) view.findViewById(R.id.img);
		tipTextView = (TextView) view.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				ctx, R.anim.anim_rotate);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		// Not cancelable, so back cannot close it; dismiss() closes it.
		loadingDialog = new Dialog(ctx);
		loadingDialog.setCancelable(false);
		// Full-size layout parameters make the loading layout fill the dialog window.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void show(CharSequence tip) {
		tipTextView.setText(tip);
		loadingDialog.show();
	}

	public void dismiss() {
		loadingDialog.dismiss();
	}
}
