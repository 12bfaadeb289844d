/*
 * Fills a plain list with the log lines from LogRecordUtils.getLogs, then selects the last row so
 * the newest entry is in view.
 */
package com.valdelix.baselibrary.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.LogRecordUtils;

/**
 * 显示 LogRecordUtils 记录的日志，最新的在最后
 */
public class LogListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_list);
        ListView listView = findViewById(R.id.log_list_view);
        // simple_list_item_1 shows each entry's toString() in a single text row.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                LogRecordUtils.getLogs()));
        // 滚动到最新一条
        listView.setSelection(listView.getCount() - 1);
    }
}
