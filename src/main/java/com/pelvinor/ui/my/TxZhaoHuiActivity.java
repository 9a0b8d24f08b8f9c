/*
 * Lets the user set a new withdrawal password in "find" mode. Tapping the confirm view reads the
 * text field and posts it, together with the user token, to the server through a Volley request,
 * while a loading dialog shows. When a response arrives, the dialog closes and the raw response is
 * shown as a toast. Only a parsed errcode of "ok" writes a preference flag, opens
 * AccountcenterActivity and finishes this screen. The back image just finishes the activity.
 */
package com.pelvinor.ui.my;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pelvinor36.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*提现找回密码*/
public class TxZhaoHuiActivity extends BaseActivity{
    ImageView iv_back;
    TextView tixianzh_ok;
    String mPswd = "";

    @Override
    public void onClick(View v) {

        // Only the two views registered in initUI call this. Any other id falls through to default
        // and does nothing.
        switch (v.getId()){

            case R.id.iv_back:

                finish();

                break;

            case R.id.tixianzh_ok:

                // The text is read at click time and sent unvalidated, so an empty field posts an
                // empty newpassword.
                setpassWord(((EditText) findViewById(R.id.tixianzh_et)).getText().toString());

                break;

                default:
                    break;


        }



    }

    private void sendVertiCode(String tel) {}



    private void setpassWord(String newpassword) {

        // Constant.mAcessToken is read on every call, so the URL uses whatever token is current at
        // click time.
        String url = String.format("http://api.server.example/Api/User/withdrawPassSet?access_token=%s", Constant.mAcessToken);

        Map<String, String> params = new HashMap<String, String>();
        params.put("utoken", Constant.mUToken);
        params.put("type", "find");
        params.put("newpassword", newpassword);




        StringRequestPost request = new StringRequestPost(url,params, new Response.Listener<String>() {


            //回调成功
            @Override
            public void onResponse(String response) {
                destroyDialog();
                // The full response body is shown to the user before it is parsed, whatever its
                // content.
                ToastUtil.show(mContext, response);


                try {

                    // optString returns "" for a missing errcode, so a missing or non-"ok" code
                    // returns here, and the screen stays open with the dialog already gone.
                    if (!"ok".equals(new JSONObject(response).optString("errcode"))) {
                        return;
                    }
                    // The flag is written only on success, and always before
                    // goToAccountcenterActivity runs.
                    PreferenceUtil.putPreference(getApplicationContext(), "_flu_withdrawpass", "123");


                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable JSON also stops here, so navigation needs both a parse and "ok".
                    return;
                }
                goToAccountcenterActivity();

            }
        }, new Response.ErrorListener() {

            //回调失败
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the dialog is closed and nothing else happens; the user stays
                // on this screen.
                destroyDialog();

            }
        });
        // The dialog is shown before the request is queued, so it already exists when either
        // callback calls destroyDialog.
        showLoading();
        getRequestQueue().add(request);

    }




    @Override
    protected int layoutId() {
        return R.layout.tixianmima_zh;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUI() {

        iv_back=(ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tixianzh_ok=(TextView) findViewById(R.id.tixianzh_ok);
        tixianzh_ok.setOnClickListener(this);
    }

    @Override
    protected void userCall() {


    }


    /**
     * Starts another instance of this same activity on top of the current one.
     */
    private void presentPasswordActivity(){
        Intent intent = new Intent(this, TxZhaoHuiActivity.class);
        startActivity(intent);
    }



    private void goToRegeisterPswdActivity(){

    }

    private void goToAccountcenterActivity(){
        Intent intent = new Intent(this, AccountcenterActivity.class);
        startActivity(intent);
        // finish after startActivity drops this screen from the back stack, so pressing back from
        // the account center skips it.
        finish();
    }



}
