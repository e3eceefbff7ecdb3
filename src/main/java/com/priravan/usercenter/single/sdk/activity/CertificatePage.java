/*
 * Shows one certificate's details, taken entirely from the intent extras: the value with "元"
 * appended, the time, an optional explanation, and the range with a grey "适用范围：" label, while NAME
 * becomes the page title. When EXPLAIN is null or empty, both explanation rows are hidden. The
 * intent is kept in a field set before super.onPageCreate, and getContentView, getTitle and
 * closeIv read it.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.priravan.usercenter.single.plugin.R;

public class CertificatePage extends ActionBarPage {

	public static final String NAME = "NAME";

	public static final String VALUE = "VALUE";

	public static final String TIME = "TIME";

	public static final String EXPLAIN = "EXPLAIN";

	public static final String RANGE = "RANGE";

	private Intent bundle;

	@Override
	public void onPageCreate(Intent bundle) {
		this.bundle = bundle;
		super.onPageCreate(bundle);
	}

	@Override
	public View getContentView() {
		View view = inflate(R.layout.certificate_details);
		((TextView) view
				.findViewWithTag("azplg_certificate_details_tv_value"))
				.setText(bundle.getStringExtra(VALUE) + "元");
		((TextView) view.findViewWithTag("azplg_certificate_details_tv_time"))
				.setText(bundle.getStringExtra(TIME));

		if (bundle.getStringExtra(EXPLAIN) == null
				|| bundle.getStringExtra(EXPLAIN).equals("")) {
			view.findViewWithTag("azplg_certificate_details_ll_explain_1")
					.setVisibility(View.GONE);
			view.findViewWithTag("azplg_certificate_details_view_explain_2")
					.setVisibility(View.GONE);
		} else {
			((TextView) view
					.findViewWithTag("azplg_certificate_details_tv_explain"))
					.setText(bundle.getStringExtra(EXPLAIN));
		}
		((TextView) view.findViewWithTag("azplg_certificate_details_tv_rang"))
				.setText(Html.fromHtml("<font color=\"#494949\">适用范围："
						+ "</font>" + bundle.getStringExtra(RANGE)));
		return view;
	}

	@Override
	public String getTitle() {
		return bundle.getStringExtra(NAME);
	}

	@Override
	public void onPageNewIntent(Intent bundle) {

	}

	@Override
	public boolean closeIv() {
		// A pay_type extra of 2 closes the page directly. A missing extra counts as 0 and falls
		// through to the base close.
		if (this.bundle.getIntExtra("pay_type", 0) == 2) {
			finishPage();
			return true;
		} else {
			return super.closeIv();
		}
	}
}
