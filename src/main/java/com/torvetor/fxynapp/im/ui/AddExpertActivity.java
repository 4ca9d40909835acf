/*
 * Shows a searchable list of experts loaded from the server, grouped and ordered by the first
 * letter of each nickname. onCreate wires the views first, then requests the data. The
 * asynchronous handler wraps each returned UserBean in an Expert whose info is the user's motto.
 * getContactList then gives every row an initial letter and sorts the rows, and the sorted list
 * goes to the ExpertContactList layout. Text typed in the search box is forwarded to the layout's
 * filter. Tapping a row opens the detail screen with the user id read from contactList at the
 * clicked position.
 */
package com.torvetor.fxynapp.im.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.fxynapp.widget.EaseTitleBar;
import com.hyphenate.util.HanziToPinyin;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.im.domain.Expert;
import com.torvetor.fxynapp.login.model.UserBean;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.widget.ExpertContactList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * contact list
 * 
 */
public class AddExpertActivity extends Activity {

    /**
     * Fallback group letter returned by getLetter for names with no usable first letter; the sort
     * puts this group last.
     */
    final String DefaultLetter = "#";
    private static final String TAG = "EaseContactListFragment";
    protected EditText query;
    protected ImageButton clearSearch;
    protected InputMethodManager inputMethodManager;
    /**
     * Null until the first successful load; rebuilt on each load and read by the row click
     * handler.
     */
    protected List<Expert> contactList;
    protected ListView listView;
    protected boolean hidden;
    protected EaseTitleBar titleBar;

    protected FrameLayout contentContainer;
    protected ExpertContactList contactListLayout;

    protected boolean isConflict;
    protected Expert toBeProcessUser;
    protected String toBeProcessUsername;
    protected Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_expert);
        // initView must run first because the load callback uses contactListLayout, which initView
        // assigns.
        initView();
        initData();
    }

    private void initData(){
        getSpeciaList();
    }

    /**
     * Loads the experts, wraps each user with their motto, assigns letters and sorts, then hands
     * the list to the layout. A failed result shows its reason in a toast.
     */
    private void getSpeciaList(){
        MainManager.getInstance().getUserManager().getSpeciaList(this, new ResultHandler<JsonObject>() {
            @Override
            public void handleResult(Result<JsonObject> result) {
                // The callback can arrive after the screen is closing; view updates are skipped
                // then.
                if (!isFinishing()){
                    if (result.isSuccess()){
                        // An empty payload ends silently, with no list and no toast.
                        if (!TextUtils.isEmpty(result.getData().toString())) {
                            JsonResultEntity res = JsonUtil
                                    .fromJson(result.getData().toString(),
                                            JsonResultEntity.class);
                            if (res.getStatus().equals("200")){
                                contactList = new ArrayList<Expert>();
                                // A TypeToken carries the element type List<UserBean>, which a
                                // plain class literal cannot express, so Gson can build UserBean
                                // elements.
                                Type type = new TypeToken<List<UserBean>>() {}.getType();
                                List<UserBean> list = JsonUtil
                                        .fromJsonType(JsonUtil.toJson(res.getData()),
                                                type);
                                // A null or empty list still leads to init being called, with an
                                // empty contactList.
                                if (list != null && list.size()>0){
                                    for (UserBean userBean : list){
                                        Expert expert = new Expert();
                                        expert.setUserBean(userBean);
                                        expert.setInfo(userBean.getMotto());
                                        contactList.add(expert);
                                    }
                                }
                                // Letters and order must be set before the list reaches the
                                // layout, which receives the already sorted rows.
                                getContactList();
                                contactListLayout.init(contactList,1);
                            }else {
                                Toast.makeText(AddExpertActivity.this,res.getMsg(),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else {
                        // Uses the result's own message when present, otherwise a fixed failure
                        // text.
                        Toast.makeText(AddExpertActivity.this,result!= null && !TextUtils.isEmpty(result.getInfo()) ? result.getInfo():"获取数据失败！",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


    }

    private void initView(){
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        contactListLayout = (ExpertContactList) findViewById(R.id.contact_list);
        listView = contactListLayout.getListView();
        titleBar  =(EaseTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //搜索框
        query = (EditText) findViewById(R.id.query);
        //搜索框中清除button
        clearSearch = (ImageButton) findViewById(R.id.search_clear);
        query.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change, including clearing back to empty, is sent to the layout's filter.
                contactListLayout.filter(s);
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the button's space, so the search box does
                    // not shift when text appears.
                    clearSearch.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which filters with empty text and hides
                // this button.
                query.getText().clear();
                hideSoftKeyboard();
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                // Returning false leaves the touch unconsumed, so scrolling and row clicks still
                // work after the keyboard is hidden.
                return false;
            }
        });

        // 点击查看专家详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AddExpertActivity.this, ExpertDetailActivity.class);
                // The detail screen receives the expert's user id under the extra key "specId".
                intent.putExtra("specId", contactList.get(position).getUserBean().getUserId());
                startActivity(intent);
            }
        });
    }




    protected void getContactList() {
        for(int i =0;i<contactList.size();i++){
            // getLetter may return a lower-case letter, so it is upper-cased here; "#" is
            // unchanged. A null or empty nickname yields "#".
            contactList.get(i).setInitialLetter(getLetter(contactList.get(i).getUserBean()
                    .getNickName()).toUpperCase());

        }

        // Rows with the same letter are ordered by nickname. Otherwise "#" rows go last and
        // letters compare as strings: rows lettered "B", "#", "A" end up as "A", "B", "#".
        Collections.sort(contactList,new Comparator<Expert>() {
            @Override
            public int compare(Expert lhs, Expert rhs) {
                // Nicknames compare by UTF-16 code units, not by pinyin. A missing one compares as
                // an empty one.
                if(lhs.getInitialLetter().equals(rhs.getInitialLetter())){
                    return Objects.toString(lhs.getUserBean().getNickName(), "").compareTo(Objects.toString(rhs.getUserBean().getNickName(), ""));
                }else{
                    // Both letters being "#" was caught by the equals branch above, so at most one
                    // side is "#" here.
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
     * Returns the first letter of the first character's HanziToPinyin token, or "#" when the name
     * is empty, starts with a digit, yields no token or empty target, or the letter is outside a
     * to z. For example, "7Lin" gives "#" at the digit check.
     */
    String getLetter(String name)
    {
        String initial = DefaultLetter;
        if (TextUtils.isEmpty(name))
        {
            return initial;
        }
        char char0 = name.toLowerCase().charAt(0);
        if (Character.isDigit(char0))
        {
            return initial;
        }
        // Only the first character is converted, since only the first letter is needed.
        ArrayList<HanziToPinyin.Token> l = HanziToPinyin.getInstance().get(name.substring(0, 1));
        // Guards against a null token list, an empty list and an empty target before reading the
        // first letter.
        if(l != null && l.size() > 0 && l.get(0).target.length() > 0)
        {
            HanziToPinyin.Token token = l.get(0);
            String letter = token.target.substring(0, 1);
            char c = letter.toLowerCase().charAt(0);
            // The check runs on the lower-cased letter, so both cases pass; the letter is returned
            // in its original case.
            if (c < 'a' || c > 'z')
            {
                return initial;
            }
            return letter;
        }
        return initial;
    }


    /**
     * Does nothing when the window's soft input mode is STATE_HIDDEN or no view has focus, since a
     * focused view's window token is needed. HIDE_NOT_ALWAYS leaves a keyboard that was opened
     * with SHOW_FORCED on screen.
     */
    protected void hideSoftKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
