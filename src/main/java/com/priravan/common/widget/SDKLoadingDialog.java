/*
 * Shows a dialog on the page's activity, built from an inflated loading layout with an animated
 * image added to a tagged container. All setup runs in the constructor, so the dialog is ready to
 * show once it has been created.
 */
package com.priravan.common.widget;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.ActionBarPage;

public class SDKLoadingDialog extends Dialog {

	public SDKLoadingDialog(ActionBarPage basePage) {
		super(basePage.getActivity());
		View bootView = basePage.inflate(R.layout.loading_dialog_layout);
		this.getWindow().setBackgroundDrawable(
				basePage.getDrawable(R.drawable.nothing));
		// Window features must be requested before content is set, which is why this comes ahead
		// of setContentView.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Width wraps the content while height fills the screen.
		this.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout loading_progressBar = (LinearLayout) bootView
				.findViewWithTag("azplg_loading_dialog_layout_loading_progressBar");
		final CustomImageView progress = new CustomImageView(
				basePage.getActivity());
		progress.setImageDrawable(basePage
				.getDrawable(R.drawable.loading_list));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		loading_progressBar.addView(progress, params);
		this.setContentView(bootView);
	}
}
