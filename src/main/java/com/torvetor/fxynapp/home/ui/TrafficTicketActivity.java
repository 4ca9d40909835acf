/*
 * Offers two travel ticket options. The train option launches an installed app when checkPackInfo
 * finds its package. Otherwise it opens a web page in BlankActivity, as the car option always
 * does, passing the address as "url" and the page title as "defaultTitle". Each option's image and
 * text share one handler through case fall-through.
 */
package com.torvetor.fxynapp.home.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.zft.BlankActivity;

/**
 * 交通出行
 * 
 */
public class TrafficTicketActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_ticket);
		initView();
	}

	private void initView() {
		initTitleBar(getResources().getString(R.string.title_activity_traffic_ticket), null, 1, null, -1,this,this);
		findViewById(R.id.train_ticket_img).setOnClickListener(this);;
		findViewById(R.id.car_ticket_img).setOnClickListener(this);;
		findViewById(R.id.train_ticket_txt).setOnClickListener(this);;
		findViewById(R.id.car_ticket_txt).setOnClickListener(this);;
		
	}
	
	@Override
	public void onClick(View v) {
		// Created for every click but filled in and started only by the car ticket case.
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.train_ticket_img://火车票
		case R.id.train_ticket_txt:
			// Passes the app's package, the page to show when that app is absent, and the title
			// for that page.
			jump2TrainTicket("com.MobileTicket","https://kyfw.12306.cn/otn/appDownload/init","火车票");
			break;
		case R.id.car_ticket_img://汽车票
		case R.id.car_ticket_txt:
			i.setClass(this, BlankActivity.class);
			i.putExtra("url", "http://bus.ctrip.com/");
			i.putExtra("defaultTitle", "汽车票");
			startActivity(i);
			break;
		case R.id.rl_title_bar_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void jump2TrainTicket(String packname,String downloadUrl,String title) {  
        PackageManager packageManager = this.getPackageManager();  
          
        if(checkPackInfo(packname)) {  
            // The app's own launch intent is started unchanged.
            Intent intent = packageManager.getLaunchIntentForPackage(packname);
            startActivity(intent);
        }else{  
        	Intent i = new Intent();
			i.setClass(this, BlankActivity.class);
			i.putExtra("url", downloadUrl);
			i.putExtra("defaultTitle", title);
			startActivity(i);
		}
	}  
	
	//检查手机上是否安装了指定的软件  
    private boolean checkPackInfo(String packname) {  
      PackageInfo packageInfo = null;  
      try {  
        // getPackageInfo throws NameNotFoundException for a package that is not installed, which
        // leaves packageInfo null, so the method returns false.
        packageInfo = getPackageManager().getPackageInfo(packname, 0);  
      } catch (PackageManager.NameNotFoundException e) {  
          e.printStackTrace();  
      }  
      return packageInfo != null ? true : false;  
    }  
}
