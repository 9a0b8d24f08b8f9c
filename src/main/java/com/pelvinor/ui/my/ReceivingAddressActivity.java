/*
 * Shows the shouhuodiz layout with a back button that finishes the activity; no other view is
 * wired, and initData and userCall do nothing.
 */
package com.pelvinor.ui.my;

import android.view.View;
import android.widget.ImageView;

import com.android.pelvinor36.R;
import com.pelvinor.base.BaseActivity;

public class ReceivingAddressActivity extends BaseActivity {

    ImageView iv_back;

    @Override
    protected int layoutId() {
        return R.layout.shouhuodiz;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initUI() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        // The activity handles its own clicks, so onClick dispatches on iv_back's id.
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void userCall() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }
    }

    private void sendVertiCode(String tel) {
    }

    private void goToRegeisterPswdActivity() {
    }

}
