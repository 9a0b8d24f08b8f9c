/*
 * Menu screen for the withdrawal password: one row opens SheZmiMaActivity and the other opens
 * TxSheZhiActivity. Both rows and the back button share this activity as their click listener, and
 * onClick tells them apart by view id.
 */
package com.pelvinor.ui.my;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.pelvinor36.R;
import com.pelvinor.base.BaseActivity;

public class TixianPswdActivity  extends BaseActivity{
	ImageView iv_back; 
	RelativeLayout  tixianpswd_mima;
	RelativeLayout  tixianpswd_zhaohui;

	@Override
	protected int layoutId() {
		return R.layout.tixianxiugai;
	}

	@Override
	protected void initData() {

	}
	@Override
	protected void initUI() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
        tixianpswd_mima= (RelativeLayout) findViewById(R.id.tixianpswd_mima);
        tixianpswd_mima.setOnClickListener(this);
        tixianpswd_zhaohui= (RelativeLayout) findViewById(R.id.tixianpswd_zhaohui);
        tixianpswd_zhaohui.setOnClickListener(this);
	}

	@Override
	protected void userCall() {
		
	}

	@Override
	public void onClick(View v) {
		// Both target screens are started on top of this one without finishing it, so Back returns
		// here; only iv_back closes it.
		switch (v.getId()) {
		case R.id.iv_back:
			 finish();
			break;
		case  R.id.tixianpswd_mima:
			goToSheZmiMaActivity();
			break;
		case  R.id.tixianpswd_zhaohui:
			goToTxSheZhiActivity();
			break;
		default:
			break;
		}
	}

	private void goToSheZmiMaActivity(){
		
		Intent intent = new Intent(this, SheZmiMaActivity.class);
		startActivity(intent);
	}
	private void goToTxSheZhiActivity(){
		
		Intent intent = new Intent(this, TxSheZhiActivity.class);
		startActivity(intent);
	}
	
}
