/*
 * Shows the user's expert contacts as a searchable list grouped by initial letter. Each time the
 * screen resumes, initData asks the user manager for the contact list and wraps each returned
 * UserBean in an Expert. getContactList then sets each Expert's initial letter and sorts the list
 * before the list widget is filled. Typing in the search box filters the widget, touching the list
 * hides the keyboard, and tapping a row opens ExpertDetailActivity for that expert. The title
 * bar's right action opens AddExpertActivity, and the list reloads through onResume when the user
 * comes back.
 */
package com.torvetor.fxynapp.im.ui;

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
import com.hyphenate.util.HanziToPinyin;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.im.domain.Expert;
import com.torvetor.fxynapp.login.model.UserBean;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.main.widget.ExpertContactList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class ExpertActivity extends BaseActivity implements View.OnClickListener {

    protected Handler handler = new Handler();
    protected ListView listView;
    protected EditText query;
    protected ImageButton clearSearch;
    protected boolean hidden;
    /**
     * Replaced with a new list on every successful load and sorted in place by getContactList; the
     * item click handler reads it by row position.
     */
    protected List<Expert> contactList;
    protected ExpertContactList contactListLayout;
    protected InputMethodManager inputMethodManager;

    protected String toBeProcessUsername;
    protected Expert toBeProcessUser;
    protected boolean isConflict;
    protected FrameLayout contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert);

        initView();
    }

    @Override
    protected void onResume() {
        // Loading here rather than in onCreate fetches the list again every time the activity
        // returns to the foreground, for example after an expert has been added.
        super.onResume();
        initData();
    }

    private void initView() {
        // Passes this activity as both title bar listeners, so title bar taps arrive in onClick
        // below.
        initTitleBar(R.string.expert, R.drawable.em_mm_title_back, "添加", this, this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        contactListLayout = (ExpertContactList) findViewById(R.id.contact_list);
        listView = contactListLayout.getListView();

        query = (EditText) findViewById(R.id.query);
        query.addTextChangedListener(new TextWatcher() {

            // Filters on every keystroke. The clear button is visible only while the query holds
            // text.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contactListLayout.filter(s);
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // This is assigned after the watcher is registered, which works because the watcher reads
        // it only once the text changes.
        clearSearch = (ImageButton) findViewById(R.id.search_clear);
        clearSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty sequence, which resets the
                // filter and hides this button again.
                query.getText().clear();
                hideSoftKeyboard();
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {

            // Returning false leaves the touch unconsumed, so scrolling and item clicks still
            // happen after the keyboard is dismissed.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // 设置item点击事件
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(ExpertActivity.this, ExpertDetailActivity.class);
                // The detail screen receives the expert's user id under the key "specId".
                intent.putExtra("specId", contactList.get(position).getUserBean().getUserId());
                startActivity(intent);
            }

        });
    }

    private void initData() {

        MainManager.getInstance().getUserManager().getContactList(this, 2, new ResultHandler<JsonObject>() {
            @Override
            public void handleResult(Result<JsonObject> result) {
                // The request completes asynchronously. If the activity is already finishing, the
                // result is dropped so no views or toasts are touched.
                if (isFinishing()) {
                    return;
                }
                if (result.isSuccess()) {
                    // Transport success is checked above; here the body's own status must be the
                    // string "200".
                    if (!TextUtils.isEmpty((result.getData().toString()))) {
                        JsonResultEntity resultEntity = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                        if (resultEntity.getStatus().equals("200")) {
                            contactList = new ArrayList<Expert>();
                            // Gson needs a TypeToken to keep the List<UserBean> element type. The
                            // data field is serialized back to JSON and reparsed with it.
                            Type type = new TypeToken<List<UserBean>>() {
                            }.getType();
                            List<UserBean> users = JsonUtil.fromJsonType(JsonUtil.toJson(resultEntity.getData()), type);
                            // An empty or missing user list still leaves contactList as an empty
                            // list, so the sorting and init below run on zero items.
                            if (users != null && users.size() > 0) {
                                for (UserBean userBean : users) {
                                    Expert expert = new Expert();
                                    expert.setUserBean(userBean);
                                    expert.setInfo(userBean.getMotto());
                                    contactList.add(expert);
                                }
                            }
                            // Letters and order must be set before init hands the list to the
                            // widget.
                            getContactList();
                            // 设置联系人数据
                            contactListLayout.init(contactList, 0);
                        } else {
                            Toast.makeText(ExpertActivity.this, resultEntity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Falls back to fixed text when the failed result carries no info.
                    Toast.makeText(ExpertActivity.this, result != null && !TextUtils.isEmpty(result.getInfo()) ? result.getInfo() : "获取数据失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }, false);
    }

    /**
     * Bucket for names with no usable Latin initial. The comparator orders it after every letter
     * bucket.
     */
    final String DefaultLetter = "#";

    /**
     * Despite its name this fetches nothing. It stamps each Expert with the uppercased getLetter
     * of its nickname, then sorts in place by initial letter with "#" last, and by nickname within
     * a letter. Example: initials A, #, B sort as A, B, #, and two A entries "Amy" and "Adam"
     * become Adam, Amy.
     */
    protected void getContactList() {
        for (int i = 0; i < contactList.size(); i++) {
            contactList.get(i).setInitialLetter(getLetter(contactList.get(i).getUserBean().getNickName()).toUpperCase());
        }
        Collections.sort(contactList, new Comparator<Expert>() {
            @Override
            public int compare(Expert lhs, Expert rhs) {
                if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
                    // A missing nickname compares as an empty one.
                    return Objects.toString(lhs.getUserBean().getNickName(), "").compareTo(Objects.toString(rhs.getUserBean().getNickName(), ""));
                } else {
                    // Reached only when the letters differ, so at most one side is "#", and that
                    // side goes after the other.
                    if (DefaultLetter.equals(lhs.getInitialLetter())) {
                        return 1;
                    } else if (DefaultLetter.equals(rhs.getInitialLetter())) {
                        return -1;
                    }
                    return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
                }
            }
        });
    }

    /**
     * Returns the first letter of the HanziToPinyin token for the name's first character, or "#".
     * Null or empty names, names starting with a digit, empty tokens, and tokens whose first
     * character lowercases to something outside a–z all give "#". The letter keeps the token's
     * case, and the caller uppercases it. Example: "9lives" gives "#".
     */
    String getLetter(String name) {
        String initialLetter = null;

        if (TextUtils.isEmpty(name)) {
            initialLetter = DefaultLetter;
        } else {
            char header = name.toLowerCase().charAt(0);
            if (Character.isDigit(header)) {
                initialLetter = DefaultLetter;
            } else {
                // Only the first character is converted, and only the first token's target
                // supplies the letter.
                ArrayList<HanziToPinyin.Token> l = HanziToPinyin.getInstance().get(name.substring(0, 1));
                if (l != null && l.size() > 0 && l.get(0).target.length() > 0) {
                    HanziToPinyin.Token token = l.get(0);
                    String letterStr = token.target.substring(0, 1);
                    char letter = letterStr.toLowerCase().charAt(0);
                    if (letter < 'a' || letter > 'z') {
                        initialLetter = DefaultLetter;
                    } else {
                        initialLetter = letterStr;
                    }
                } else {
                    initialLetter = DefaultLetter;
                }
            }
        }

        return initialLetter;
    }

    @Override
    protected void hideSoftKeyboard() {
        // Does nothing when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN or no view
        // has focus, since hiding needs the focused view's window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two title bar areas are handled: the left one closes the screen and the right
        // one opens the add screen.
        switch (v.getId()) {
            case R.id.rl_title_bar_left:
                finish();
                break;
            case R.id.rl_title_bar_right:
                startActivity(new Intent(this, AddExpertActivity.class));
                break;
            default:
                break;
        }
    }
}
