/*
 * Shows the wallet screen with three entries (certificates, recharge, records) and the user's
 * balance from DataControl. Resuming the page shows or hides a red marker based on the certificate
 * count. Clicks open the matching page.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.javaprotocol.PayJsonProtocol;

public class AnzhiWalletPage extends ActionBarPage {
    private LinearLayout ll_certificate, ll_recharge, ll_record;
    private ImageView iv_certificate, iv_certificate_arw, iv_record, iv_record_arw, iv_recharge,
            iv_recharge_arw, ivTipCertificate;
    private TextView tv_anzhibi;

    @Override
    public View getContentView() {
        // Views are found by tag, and their icons and backgrounds are set in code from drawables.
        View v = inflate(R.layout.anzhi_wallet);
        ll_certificate = (LinearLayout) v.findViewWithTag("azplg_wallet_ll_mycertificate");
        ll_certificate.setOnClickListener(this);
        ll_recharge = (LinearLayout) v.findViewWithTag("azplg_wallet_ll_recharge");
        ll_recharge.setOnClickListener(this);
        ll_record = (LinearLayout) v.findViewWithTag("azplg_wallet_ll_record");
        ll_record.setOnClickListener(this);
        iv_certificate = (ImageView) v.findViewWithTag("azplg_wallet_iv_certificate");
        iv_certificate.setImageDrawable(getDrawable(R.drawable.ic_ticket));
        iv_certificate_arw = (ImageView) v.findViewWithTag("azplg_wallet_iv_cer_qrw");
        iv_certificate_arw.setImageDrawable(getDrawable(R.drawable.ic_arrow_right_grey));
        iv_recharge = (ImageView) v.findViewWithTag("azplg_wallet_iv_recharge");
        iv_recharge.setImageDrawable(getDrawable(R.drawable.ic_pay_recharge));
        iv_recharge_arw = (ImageView) v.findViewWithTag("azplg_wallet_iv_recharge_arw");
        iv_recharge_arw.setImageDrawable(getDrawable(R.drawable.ic_arrow_right_grey));
        iv_record = (ImageView) v.findViewWithTag("azplg_wallet_iv_record");
        iv_record.setImageDrawable(getDrawable(R.drawable.ic_pay_record));
        iv_record_arw = (ImageView) v.findViewWithTag("azplg_wallet_iv_record_qrw");
        iv_record_arw.setImageDrawable(getDrawable(R.drawable.ic_arrow_right_grey));
        tv_anzhibi = (TextView) v.findViewWithTag("azplg_wallet_tv_yue");
        // The balance is read once when the view is built, so it is not refreshed on resume.
        tv_anzhibi.setText(DataControl.getInstance(getApplicationContext()).getUserInfo()
                .getAzmoney() + "");
        ll_certificate.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
        ll_recharge.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
        ll_record.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
        ivTipCertificate = (ImageView) v.findViewWithTag("azplg_wallet_tip_certificate");
        ivTipCertificate.setImageDrawable(getDrawable(R.drawable.ic_red));
        return v;
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // Runs on every resume, so the red marker updates after returning from the certificate
        // list.
        if (DataControl.getInstance(getApplicationContext()).getCerNum() > 0) {
            ivTipCertificate.setVisibility(View.VISIBLE);
        } else {
            ivTipCertificate.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTitle() {
        return "安智钱包";
    }

    @Override
    public void onPageNewIntent(Intent lastIntent) {
    }

    @Override
    public void onClick(View v) {
        // Base click handling runs first, then the entry that was clicked is found; recharge is
        // matched by view id, the others by reference.
        super.onClick(v);
        if (v.getId() == ll_recharge.getId()) {
            // Sets a static field before the recharge page starts, so it stays 2 for any later
            // reader until something else changes it.
            PayJsonProtocol.cSourceType = 2;
            startPage(PayRechargePage.class, null);
        } else if (v == ll_certificate) {
            startPage(CertificateListPage.class, null);
            StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.MYCERTIFICATECLICK);
            // Besides opening the list, a certificate click records a statistic and calls
            // refreshPop on the main activity proxy.
            getMainActivityProxy().refreshPop();
        } else if (v == ll_record) {
            startPage(RechargeRecordPage.class, null);
        }
    }
}
