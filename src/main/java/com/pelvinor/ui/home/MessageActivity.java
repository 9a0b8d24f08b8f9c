/*
 * Shows every message held by MsgStore in a list and opens the detail screen for a tapped message,
 * passing its pid as the "PID" extra. The list is read once in onCreate and shared with the click
 * listener through mInfos, so a tapped position indexes the same list the adapter shows. onResume
 * always follows onCreate, so each loaded message is marked read as soon as the screen appears.
 */
package com.pelvinor.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pelvinor36.R;
import com.pelvinor.adapter.MessageAdapter;
import com.pelvinor.bean.MsgBean;
import com.pelvinor.msg.db.MsgStore;

import java.util.List;

public class MessageActivity extends Activity implements View.OnClickListener {
	ListView lv_msg;
    Button btn_back;
    TextView tv_tile;
    MessageAdapter adapter = null;
    List<MsgBean> mInfos = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		initUI();
		
		mInfos = MsgStore.getInstance().getAllMsg();
		adapter = new MessageAdapter(getApplicationContext(), mInfos);
		lv_msg.setAdapter(adapter);
		lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mInfos directly, which holds because the adapter was built
				// from this same list.
				String pid = mInfos.get(position).getPid();
				// Messages with a null or empty pid have no detail page, so taps on them do
				// nothing.
				if (!TextUtils.isEmpty(pid)) goToMsgInfoActivity(pid);
			}
		});
	}

	private void goToMsgInfoActivity(String pid) {
		Intent intent = new Intent(this, MsgInfoActivity.class);
		// MsgInfoActivity reads its pid back under this same "PID" key.
		intent.putExtra("PID", pid);
		startActivity(intent);
	}

	private void initUI() {
		lv_msg = (ListView) findViewById(com.android.pelvinor36.R.id.lv_msg);
		btn_back = (Button) findViewById(com.android.pelvinor36.R.id.btn_back);
		tv_tile = (TextView) findViewById(com.android.pelvinor36.R.id.tv_tile);
		btn_back.setOnClickListener(this);
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	// mInfos stays null only if no list was loaded; otherwise every shown message is marked
    	// read each time the screen resumes.
    	if (mInfos != null) {
    		for (MsgBean msg : mInfos) {
        		int id = msg.getId();
        		MsgStore.getInstance().makeMsgIsRead(id);
        	}
    	}
    }
    @Override
    protected void onStop() {
    	super.onStop();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.android.pelvinor36.R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

}
