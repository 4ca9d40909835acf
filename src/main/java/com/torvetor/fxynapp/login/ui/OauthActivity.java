/*
 * Shows an authorization screen with the logo and title from the launching intent, and asks the
 * login manager for an access token when the confirm button is pressed. The token result handler
 * counts only code 302 as success. On 302 it puts the returned data, as a string, into a result
 * intent under "url", returns RESULT_OK to the caller and closes. Any other code leaves the screen
 * open with a toast. A separate public helper posts to a given path with redirects turned off and
 * only logs the status, the header count and the body.
 */
package com.torvetor.fxynapp.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class OauthActivity extends BaseActivity implements View.OnClickListener{

	private Button mBtnSure;
	private ImageView mIvlogo;
	private TextView mTvName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oauth);
		initView();
	}
	
	private void initView(){
		// The title bar gets this activity as its click listener, so a tap on its left area
		// reaches onClick as rl_title_bar_left and closes the screen.
		initTitleBar(getResources().getString(R.string.auth), null,
				1, null, -1, this, this);
		
		mBtnSure = (Button)findViewById(R.id.btn_sure);
		mBtnSure.setOnClickListener(this);
		
		mIvlogo = (ImageView)findViewById(R.id.iv_logo);
		mTvName = (TextView)findViewById(R.id.tv_name);
		
		String logo = getIntent().getStringExtra("logo");
		String name = getIntent().getStringExtra("title");
		mTvName.setText(name);
		
		// The image is requested only while the activity is not finishing; the launcher icon stays
		// as the placeholder until the bitmap arrives.
		if(!isFinishing()){	
			Glide.with(this).load(logo).asBitmap().placeholder(R.drawable.ic_launcher).into(mIvlogo);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			accessToken();
			break;
		case R.id.rl_title_bar_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void accessToken(){
		MainManager.getInstance().getLoginManager().accessToken(this, new ResultHandler<String>() {
			@Override
			public void handleResult(Result<String> result) {
				// Only a redirect status counts as success, so a plain 200 falls into the failure
				// toast; the redirect target in the data is what the caller receives.
				if(result.getCode() == 302){
					Intent intent = new Intent();
					intent.putExtra("url", result.getData().toString());
					Log.d("TAG", "access_url==>"+result.getData().toString());
					// The result is set before finish() so that the caller's onActivityResult sees
					// RESULT_OK together with the "url" extra.
					setResult(RESULT_OK, intent);
					OauthActivity.this.finish();
				}else{
					Toast.makeText(OauthActivity.this, "重定向失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	public void TestHttpGet(String path) {
		// 创建httpclient
		DefaultHttpClient httpClient = new DefaultHttpClient();
		 // This handler never follows a redirect and returns no location, so a 3xx response comes
		 // back to execute() unchanged and its status and headers can be logged.
		 httpClient.setRedirectHandler(new RedirectHandler(){
			@Override
			public boolean isRedirectRequested(HttpResponse response,
					HttpContext context) {
				return false;
			}

			@Override
			public URI getLocationURI(HttpResponse response, HttpContext context) {
				return null;
			}});
		HttpPost httpPost = new HttpPost();
		try {
			httpPost.setURI(new URI(path));
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		
		// 向服务器提交数据
		HttpResponse response = null;
		try {
			response = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 服务器响应信息处理
		HttpEntity entity = response.getEntity();
		Log.d("TAG", "HttpClient==>code"+response.getStatusLine().getStatusCode());
		// Every header is counted here, not only Location.
		Header[] locations = response.getAllHeaders();
		Log.d("TAG", locations.length+"");
		try {
			// Reading the entity as a string consumes its stream, so the body can be read only
			// once.
			Log.d("TAG", EntityUtils.toString(entity)+"==>entity");
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
