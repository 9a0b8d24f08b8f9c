/*
 * A loading dialog in the Dialog style that shows the loadingdialog layout centred, without
 * dimming the screen behind it. setLoadText replaces the message shown in its loading_text view.
 */
package com.pelvinor.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.pelvinor36.R;

public class LoadingDialog extends Dialog{    
	private WindowManager.LayoutParams lp;
	private LayoutInflater inflater;	
	private Context mContext;
	private TextView loadtext;
	public LoadingDialog(Context context) {    
        super(context, R.style.Dialog); 
        mContext=context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View layout = inflater.inflate(R.layout.loadingdialog, null);
        loadtext = (TextView) layout.findViewById(R.id.loading_text);
        setContentView(layout);
        // 获得window窗口的属性  
        lp = getWindow().getAttributes();  
        lp.gravity = Gravity.CENTER;  
        // A dimAmount of 0 leaves the content behind undimmed, and an alpha of 1 keeps the dialog
        // fully opaque.
        lp.dimAmount = 0f;  
        lp.alpha = 1f;  
        // The edited attributes take effect only once they are passed back through setAttributes.
        getWindow().setAttributes(lp);  
        // 设置窗口的属性 

    }    
	public void setLoadText(String content){
		loadtext.setText(content);
	}
    
}
