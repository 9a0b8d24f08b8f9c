/*
 * Shows a fixed agreement text from the raw resource xieyi in a TextView, read once when the UI is
 * built. The back image closes the screen.
 */
package com.pelvinor.ui.my;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pelvinor36.R;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.util.TxtReader;

import java.io.InputStream;

public class XieyiActivity extends BaseActivity {
    ImageView iv_back;
    TextView xieyi;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                finish();

                break;
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.xieyi;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUI() {
        iv_back=(ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);



        xieyi = (TextView) findViewById(R.id.textxieyi);

        // The raw file is read synchronously on the UI thread inside initUI, so a large file
        // delays the first frame.
        InputStream inputStream = getResources().openRawResource(R.raw.xieyi);
        String xieyis = TxtReader.getString(inputStream);
        xieyi.setText(xieyis);

    }

    @Override
    protected void userCall() {

    }
}
