/*
 * Lists live-helper entries in a ListView, each with a name, phone and location. onCreate builds
 * the list with one hard-coded entry. getContactList then gives every entry an upper-case initial
 * letter and sorts the list, and only after that is the adapter created over it. The title bar's
 * left area closes the screen.
 */
package com.torvetor.fxynapp.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.hyphenate.easeui.fxynapp.widget.EaseTitleBar;
import com.hyphenate.util.HanziToPinyin;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.im.adapter.LiveHelperAdapter;
import com.torvetor.fxynapp.im.domain.LiveHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LiveHelperActivity extends Activity {
    private EaseTitleBar titleBar;
    private ListView listView;
    private LiveHelperAdapter adapter;
    protected List<LiveHelper> contactList;
    final String DefaultLetter = "#";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_helper);

        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.helperListView);

        contactList = new ArrayList<>();
        LiveHelper helper = new LiveHelper();
        helper.setName("这里是一条测试数据");
        helper.setPhone("0100000000");
        helper.setLocation("村子里面");
        contactList.add(helper);

        // Sorting is done in place, so it has to finish before contactList is handed to the
        // adapter.
        getContactList();

        adapter = new LiveHelperAdapter(this,0,contactList);

        listView.setAdapter(adapter);
    }

    protected void getContactList() {


        // sorting
        for (int i = 0; i < contactList.size(); i++) {

            contactList.get(i).setInitialLetter(getLetter(contactList.get(i).getName()).toUpperCase());


        }
        // Entries with the same letter are ordered by name, "#" always sorts after every letter,
        // and other letters compare as strings. For the initial letters B, # and A, the result is
        // A, B, #.
        Collections.sort(contactList, new Comparator<LiveHelper>() {
            @Override
            public int compare(LiveHelper lhs, LiveHelper rhs) {
                if(lhs.getInitialLetter().equals(rhs.getInitialLetter()))
                    return lhs.getName().compareTo(rhs.getName());
                else{
                    if("#".equals(lhs.getInitialLetter())){
                        return 1;
                    }else if("#".equals(rhs.getInitialLetter())){
                        return -1;
                    }
                    return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
                }
            }
        });

    }

    /**
     * Returns "#" for an empty name, for a name starting with a digit, or when the first pinyin
     * token's first character is not a to z. Otherwise it returns the first character of that
     * token's target in its own case, which the caller upper-cases. For "0100" the result is "#".
     */
    String getLetter(String name) {
        String leter = "#";
        if (TextUtils.isEmpty(name)) {
            return leter;
        }
        // 获取第一个首字母
        char char0 = name.toLowerCase().charAt(0);

        if (Character.isDigit(char0)) {
            return leter;
        }

        ArrayList<HanziToPinyin.Token> l = HanziToPinyin.getInstance().get(name.substring(0, 1));
        if (l != null && l.size() > 0 && l.get(0).target.length() > 0) {
            HanziToPinyin.Token token = l.get(0);
            String letter = token.target.substring(0, 1);
            char0 = letter.toLowerCase().charAt(0);
            if (char0 < 'a' || char0 > 'z') {
                return leter;
            }
            return letter;
        }
        return leter;
    }
}
