/*
 * Shows an input dialog whose title, button labels, initial text and layout all come from static
 * DialogUtil state, so that state must be set before show is called. build sets the title, buttons
 * and the view made by getCustomView. On confirm, both trimmed field values are copied back into
 * DialogUtil before the listener is told the current dialog type. getCustomView shows the second
 * field and sets hints, heights and gravity according to the dialog type.
 */
package com.pelvinor.widget;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import com.android.pelvinor36.R;
import com.pelvinor.util.DialogUtil;
import com.pelvinor.util.UiUtil;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class EditDialogFragment extends SimpleDialogFragment{
	public static String TAG = EditDialogFragment.class.getSimpleName();
	EditText mEditText = null;
	EditText dialog_exittext_tow = null;
	/**
	 * The class-name TAG is used as the fragment manager tag.
	 */
	public static void show(FragmentActivity activity) {  
		EditDialogFragment fragment = new EditDialogFragment();  
        fragment.show(activity.getSupportFragmentManager(), TAG);  
    }  

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
    	builder.setTitle(DialogUtil.mTitle);
    	builder.setView(getCustomView());
    	builder.setPositiveButton(DialogUtil.mBtnPositiveText,new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are stored before the listener runs, so the listener can read them from
				// DialogUtil. The second field is stored even when it stays hidden.
				DialogUtil.setEditStr(mEditText.getText().toString().trim());
				DialogUtil.setEditTwo(dialog_exittext_tow.getText().toString().trim());
				final ISimpleDialogListener listener = getDialogListener();
				if (listener != null) {
					listener.onPositiveButtonClicked(DialogUtil.getDialogType());
		        }
				dismiss();
			}
		});
    	builder.setNegativeButton(DialogUtil.mBtnNegativeText,new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final ISimpleDialogListener listener = getDialogListener();
				if (listener != null) {
					// The cancel path reports 0 whatever the dialog type is.
					listener.onNegativeButtonClicked(0);
	                }
				dismiss();
			}
		});
		return builder;
	}
    
    private View getCustomView() {  
        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_with_edittext, null);  
        mEditText = (EditText) v.findViewById(R.id.dialog_exittext);  
        mEditText.setText(DialogUtil.mEditStr);
        // The second field becomes visible only for AddTeacher and AddQuestion. For other types it
        // keeps whatever state the layout gives it.
        dialog_exittext_tow = (EditText) v.findViewById(R.id.dialog_exittext_tow); 
        // dialog type 0: teacher name and phone number
        if(DialogUtil.getDialogType()==DialogUtil.AddTeacher){
        	dialog_exittext_tow.setVisibility(View.VISIBLE);
        	mEditText.setHint("老师姓名");
        	dialog_exittext_tow.setHint("老师手机号");
        }
        // dialog type 3: taller multi-line input
        if(DialogUtil.getDialogType()==DialogUtil.Notice){
        	LayoutParams params = mEditText.getLayoutParams();
        	// dip2px turns 100 dp into pixels, so the field has the same physical height on any
        	// screen density.
        	params.height=UiUtil.dip2px(100);
        	mEditText.setLayoutParams(params);
        	mEditText.setGravity(Gravity.LEFT | Gravity.TOP);
        }
        // dialog type 4: question and answer
        if(DialogUtil.getDialogType()==DialogUtil.AddQuestion){
        	mEditText.setHint("题目");
        	mEditText.setGravity(Gravity.LEFT | Gravity.TOP);
        	LayoutParams params = mEditText.getLayoutParams();
        	// The question field gets 40 dp and the answer field below gets 80 dp.
        	params.height=UiUtil.dip2px(40);
        	mEditText.setLayoutParams(params);
        	
        	dialog_exittext_tow.setVisibility(View.VISIBLE);
        	dialog_exittext_tow.setHint("答案");
        	params = dialog_exittext_tow.getLayoutParams();
        	params.height=UiUtil.dip2px(80);
        	dialog_exittext_tow.setLayoutParams(params);
        	dialog_exittext_tow.setGravity(Gravity.LEFT | Gravity.TOP);
        }
        return v;  
    }  

}
