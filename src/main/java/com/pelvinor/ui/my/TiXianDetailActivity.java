/*
 * Shows one withdrawal record handed over in the starting Intent as a serialized TiXianInfo under
 * the "model" extra. initUI reads that record and fills the amount, date, serial number and
 * remaining balance fields; the back button closes the screen.
 */
package com.pelvinor.ui.my;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pelvinor.model.TiXianInfo;
import com.android.pelvinor36.R;
import com.pelvinor.base.BaseActivity;

public class TiXianDetailActivity extends BaseActivity{
    
    private ImageView iv_back;
    private TextView amount;
    private TextView type;
    private TextView date;
    private TextView orderNo;
    private TextView syAmount;
    
    private TiXianInfo model;

    @Override
    protected int layoutId()
    {
        return R.layout.tixian_detail;
    }

    @Override
    protected void initData()
    {
        
    }

    @Override
    protected void initUI()
    {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        
        amount = (TextView) findViewById(R.id.amount);
        type = (TextView) findViewById(R.id.type);
        date = (TextView) findViewById(R.id.date);
        orderNo = (TextView) findViewById(R.id.orderNo);
        syAmount = (TextView) findViewById(R.id.syAmount);
        
        
        // getSerializableExtra returns null when "model" is missing, and the calls below then
        // throw a NullPointerException, so the starting Intent must carry the record.
        model = (TiXianInfo) this.getIntent().getSerializableExtra("model");
        amount.setText(model.getBmention());
        // The type label is always the fixed text for a withdrawal, not taken from the record.
        type.setText("提现");
        
        date.setText(model.getBstime());
        
        orderNo.setText(model.getBls());
        syAmount.setText(model.getBresidue());
        
    }

    @Override
    protected void userCall()
    {
        
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.iv_back:
            finish();
            break;

        default:
            break;
        }
    }
}
