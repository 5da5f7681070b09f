/*
 * Lets the user pick an area dialing code from a list or from type-ahead search, then returns the
 * chosen item's show, code and name extras with RESULT_OK. A pool thread reads the list from a
 * bundled JSON resource and flattens it into areaCodes, with a header entry before each group.
 * Message 0 on messageHandler then builds both adapters and hooks up the letter index on the main
 * thread. The letter index and the list's scroll position are kept in step through the search
 * adapter's section lookups.
 */
package com.minonix.pudding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.minonix.pudding.DBaseActivity;
import com.minonix.pudding.adapter.AreaCodeAdapter;
import com.minonix.pudding.adapter.AutoAreaCodeAdapter;
import com.minonix.pudding.model.AreaCode;
import com.minonix.pudding.util.GsonUtils;
import com.minonix.pudding.util.LetterIndexView;
import com.minonix.pudding.util.ThreadPoolManager;
import com.minonix.pudding.xiaocan.R;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AreaCodeActivity extends DBaseActivity implements View.OnClickListener {

    AutoCompleteTextView searchInput;
    // 搜索适配器使用的
    AutoAreaCodeAdapter searchAdapter;

    LetterIndexView letterIndexView;

    private ListView listView;
    /**
     * Shared by both adapters; it is filled once on the worker thread before message 0 is sent,
     * and only read after that.
     */
    private List<AreaCode> areaCodes = new ArrayList<>();

    private AreaCodeAdapter adapter = null;
    /**
     * Opened on the main thread and closed by the worker's try-with-resources.
     */
    private InputStream rawStream = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_selector);
        setActionBarTitle(R.string.area_code);
        initViews();
        loadAreaCodes();
    }

    private void initViews() {
        letterHint = (TextView) findViewById(R.id.show_letter_in_center);
        listView = (ListView) findViewById(R.id.item_list);
        letterIndexView = (LetterIndexView) findViewById(R.id.letter_index_view);
        // letterHint is passed to the index view as its letter display.
        letterIndexView.setTextViewDialog(letterHint);
        searchInput = (AutoCompleteTextView) findViewById(jc.sky.R.id.auto);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The drop-down opens as soon as there is any text and closes when the field is
                // emptied.
                if (s.length() == 0) {
                    searchInput.dismissDropDown();
                } else {
                    searchInput.showDropDown();
                }
            }
        });

    }




    private void loadAreaCodes() {
        this.rawStream = getResources().openRawResource(R.raw.areacode);
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = rawStream) {
                    // The buffer is sized by available() and filled with a single read call.
                    byte[] buff = new byte[in.available()];
                    in.read(buff);
                    String json = new String(buff, "utf-8");//InputStream的内容通过字节数组转化为String
                    Type type = new TypeToken<Map<String, List<AreaCode>>>(){}.getType();
                    Map<String, List<AreaCode>> data = GsonUtils.getGson().fromJson(json, type);
                    // For example, {"A":[a1,a2],"B":[b1]} becomes [header A, a1, a2, header B,
                    // b1], in the key order of the parsed map.
                    for (String key : data.keySet()) {
                        areaCodes.add(new AreaCode(key + ""));
                        areaCodes.addAll(data.get(key));
                    }
                    // Message 0 hands the filled list to the main thread; parse errors are only
                    // printed, so no message is sent and the list stays empty.
                    messageHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    TextView letterHint = null;

    /**
     * Both click listeners return the same three extras, so the caller gets one result shape
     * whichever way the user picked.
     */
    AreaCodeAdapter.OnClickContentListener adapterClickListener = new AreaCodeAdapter.OnClickContentListener() {

        @Override
        public void onClick(AreaCode contact) {
            Intent intent = new Intent();
            intent.putExtra("show", contact.getShow());
            intent.putExtra("code", contact.getCode());
            intent.putExtra("name", contact.getName());
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    AutoAreaCodeAdapter.OnClickContentListener searchClickListener = new AutoAreaCodeAdapter.OnClickContentListener() {

        @Override
        public void onClick(AreaCode contact) {
            Intent intent = new Intent();
            intent.putExtra("show", contact.getShow());
            intent.putExtra("code", contact.getCode());
            intent.putExtra("name", contact.getName());
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The null checks make a repeated message 0 reuse the existing adapters instead of
            // building new ones.
            if (adapter == null) {
                adapter = new AreaCodeAdapter(AreaCodeActivity.this, areaCodes);
                listView.setAdapter(adapter);
                adapter.setOnClickContentListener(adapterClickListener);
            }

            if (searchAdapter == null) {
                searchAdapter = new AutoAreaCodeAdapter(AreaCodeActivity.this, R.layout.auto_area_code_list_item, areaCodes);
                searchInput.setAdapter(searchAdapter);
                searchAdapter.setOnClickContentListener(searchClickListener);
            }

            // (0-9#)--A-Z列表
            letterIndexView.setUpdateListView(new LetterIndexView.UpdateListView() {
                @Override
                public void updateListView(String currentLetter) {
                    // 以0开头时不滑动
                    if (!currentLetter.startsWith("0")) {
                        // The search adapter wraps the same areaCodes list, so its section
                        // positions are valid indexes into listView.
                        int index = searchAdapter.getPositionForSection(currentLetter); // 传入字母，返回位置
                        listView.setSelection(index);
                    }
                }
            });

            // 监听手指拖动，动态显示（0-9#）--AZ
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    String labels = searchAdapter.getSectionForPosition(firstVisibleItem);
                    // Only single-character section labels move the index; longer labels are
                    // ignored.
                    if (labels.length() == 1) {
                        letterIndexView.updateLetterIndexView(labels.charAt(0));
                    }
                }
            });
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending load message so the handler does not touch views after destroy.
        messageHandler.removeMessages(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butn_left:
                finish();
                break;
        }
    }
}
