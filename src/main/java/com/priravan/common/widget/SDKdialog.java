/*
 * A dialog that inflates a common frame layout through its owning ActionBarPage, finds the frame's
 * parts by view tag, and places a caller-supplied view into the content area. The frame's parts
 * are the background, title, divider line, close button and content area. Closing by the close
 * button, the back key or dismiss() calls the page's showAllClose() while isDismissClose is true.
 * show() first calls dissAllClose(), so the page's own close controls are hidden while the dialog
 * is up. dismiss() also closes the page's input, posting that work to the page when called off its
 * UI thread.
 */
package com.priravan.common.widget;

import android.app.Dialog;
import android.os.Process;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.ActionBarPage;
import com.priravan.usercenter.single.sdk.util.SysUtils;

public class SDKdialog extends  Dialog implements View.OnClickListener {
    public TextView dg_title;

    private String title;
    protected ImageView dg_close;
    private ActionBarPage basePage;
    private RelativeLayout rl_main;
    protected LinearLayout ll_bg;
    private View bootView;
    protected View dg_line;
    /**
     * Defaults to true; set it to false to keep every close path from calling
     * basePage.showAllClose().
     */
    private boolean isDismissClose = true;

    public boolean isDismissClose() {
        return isDismissClose;
    }

    public void setDismissClose(boolean isDismissClose) {
        this.isDismissClose = isDismissClose;
    }

    /**
     * Keeps the divider under the title visible.
     */
    public SDKdialog(ActionBarPage basePage, String title, View view) {
        this(basePage, title, view, true);
    }

    /**
     * basePage must be non-null, because its activity is read before anything else.
     */
    public SDKdialog(ActionBarPage basePage, String title, View view, boolean titleLineVisibly) {
        super(basePage.getActivity());
        this.title = title;
        this.basePage = basePage;

        bootView = basePage.inflate(R.layout.dialog_layout); 
        this.getWindow().setBackgroundDrawable(basePage.getDrawable(R.drawable.nothing));
        // The no-title feature has to be requested before setContentView, which is why content is
        // set only at the end of the constructor.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
        this.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);

        // isClick() returns false here, so outside touches never cancel unless a subclass returns
        // true; it runs during construction, before any subclass field initializers.
        if (!isClick()) {
            setCanceledOnTouchOutside(false);
        }

        // Parts are looked up by tag; if a tag is absent from the layout, the lookup gives null
        // and the next call on it throws.
        ll_bg = (LinearLayout) bootView.findViewWithTag("azplg_dialog_layout_ll_bg");
        dg_title = (TextView) bootView.findViewWithTag("azplg_dialog_layout_dialog_title");
        
        ll_bg.setBackgroundDrawable(basePage.getDrawable(R.drawable.bg));

        // A null title leaves whatever text the layout already has.
        if (null != title) {
            dg_title.setText(title);
        }

		dg_line = bootView.findViewWithTag("azplg_dialog_layout_line");
		if (titleLineVisibly) {
			dg_line.setVisibility(android.view.View.VISIBLE);
		} else {
			// Without the line, the title gets margins of 4.8, 9.8, 12 and 11 dp (left, top,
			// right, bottom), and the line is resized to full width, 1 px high, with 12 dp side
			// and bottom margins.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-1, -2);
			param.setMargins(SysUtils.dip2px(basePage.getActivity(), 4.8f), SysUtils.dip2px(basePage.getActivity(), 9.8f), SysUtils.dip2px(basePage.getActivity(), 12), SysUtils.dip2px(basePage.getActivity(), 11));
			dg_title.setLayoutParams(param);
			dg_title.setGravity(Gravity.CENTER_VERTICAL);

			LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(-1, 1);
			pa.setMargins(SysUtils.dip2px(basePage.getActivity(), 12), 0, SysUtils.dip2px(basePage.getActivity(), 12), SysUtils.dip2px(basePage.getActivity(), 12));
			dg_line.setLayoutParams(pa);
		}
        

        dg_close = (ImageView) bootView.findViewWithTag("azplg_dialog_layout_dg_close");
        dg_close.setImageDrawable(basePage.getDrawable(R.drawable.close_bg));
        dg_close.setOnClickListener(this);

        rl_main = (RelativeLayout) bootView.findViewWithTag("azplg_dialog_layout_main_view");

        if (null != view) {
            rl_main.addView(view, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }
        this.setContentView(bootView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == dg_close.getId()) {
            if (isDismissClose) {
                basePage.showAllClose();
            }
            // Calls super.dismiss() so the override below is skipped; the input is not closed on
            // this path and showAllClose runs only once.
            super.dismiss();
        }
    }

    /**
     * Hook for subclasses; returning true keeps the default cancel-on-outside-touch.
     */
    public boolean isClick() {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handles the back key on key-up: it closes input, restores the page's close controls,
        // dismisses and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            basePage.closeInput();
            if (isDismissClose) {
                basePage.showAllClose();
            }
            super.dismiss();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void dismiss() {
        if (null != basePage) {
            // Compares the calling thread id with the page's UI thread; off that thread the page
            // work is posted, while the window itself is dismissed at once below.
            if (Process.myTid() == basePage.getMainPluginVirtualActivity().getUIThread()) {
                basePage.closeInput();
                if (isDismissClose) {
                    basePage.showAllClose();
                }
            } else {
                basePage.post(new Runnable() {

                    @Override
                    public void run() {
                        basePage.closeInput();
                        if (isDismissClose) {
                            basePage.showAllClose();
                        }
                    }
                });
            }
        }
        super.dismiss();
    }

    @Override
    public void show() {
        // Hides the page's close controls before the window appears; dismiss() restores them.
        basePage.dissAllClose();
        super.show();
    }

}
