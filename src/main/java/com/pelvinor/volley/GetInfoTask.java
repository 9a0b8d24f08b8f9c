/*
 * On a background thread, posts stu_id "4" to a student info endpoint with HttpUtil.doPost and
 * only logs the raw reply, since doInBackground returns null.
 */
package com.pelvinor.volley;

import android.os.AsyncTask;
import android.util.Log;

import com.pelvinor.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class GetInfoTask extends AsyncTask<Void, Void, Void>{

	@Override
	protected Void doInBackground(Void... params) {
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("stu_id", "4");
        String result = HttpUtil.doPost("http://203.0.113.10/student/getStuSimpleInfo_1.php", maps);
        Log.i("InfoTask","result = "+result);
		return null;
	}

}
