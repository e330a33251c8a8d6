/*
 * Builds the app's loading dialog: inflates loading_dialog, starts loading_animation on its image,
 * sets the message and puts the dialog_view layout into a Dialog of the loading_dialog style.
 */
package com.dallavex.busonline.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavex.busonline.R;

public class UIUtil {

	/**
	 * A dialog that cannot be cancelled, with a turning image and the given text. The caller
	 * shows and dismisses it.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		// Inflated with no parent, so no container's layout parameters are applied to the root.
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		img.startAnimation(animation);
		tipTextView.setText(msg);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// Neither the back key nor a touch outside closes it; it stays until the caller dismisses
		// it.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout);
		return loadingDialog;
	}
}
