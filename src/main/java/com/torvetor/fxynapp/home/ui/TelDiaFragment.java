/*
 * Shows a cancelable dialog listing three labelled phone numbers and places a call to whichever
 * one is tapped.
 */
package com.torvetor.fxynapp.home.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torvetor.fxynapp.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(11)
public class TelDiaFragment extends DialogFragment{
	
	/**
	 * Each entry is written as label, colon, number; the click handler splits on the colon to get
	 * the number.
	 */
	private List<String> list=new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog mDetailDialog = new Dialog(getActivity(), R.style.dialog);
		mDetailDialog.setContentView(R.layout.layout_tel_dia);
		mDetailDialog.setCancelable(true);
		
		list.add("电话查询:114");
		list.add("农业银行:95599");
		list.add("中国移动:10086");
		adapter=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,list);
		ListView list_tel=(ListView) mDetailDialog.findViewById(R.id.list_tel);
		list_tel.setAdapter(adapter);
		list_tel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For example, the entry ending in ":114" splits into two parts, and part 1,
				// "114", becomes the tel: URI.
				String str=list.get(position);
				String [] sl=str.split(":");
				// ACTION_CALL places the call directly rather than opening the dialer first.
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+sl[1]));
				startActivity(intent);
			}
		});
		
		return mDetailDialog;
	}
	
}
