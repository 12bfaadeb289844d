/*
 * Shows one folder's file names, newest first, in a plain list. A caller builds the Intent with
 * intent(), which packs the folder path and the Activity class to return to, and onCreate reads
 * both back. The Back key and the on-screen back button both go through back(), which starts that
 * class again and then finishes this screen.
 */
package com.photoalbum.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valdelix.baselibrary.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import melratro.vison.com.ceshi.R;

/**
 * Lists the names of the files in a folder, newest first. Back (key or button) opens the screen it
 * was started from again, since that screen finished itself.
 */
public class MediaActivity extends BaseActivity {

    private static final String EXTRA_BACK_TO = "back_to";
    private static final String EXTRA_PATH = "path";

    private Class<?> backTo;

    public static Intent intent(Context context, Class<?> backTo, String path) {
        return new Intent(context, MediaActivity.class)
                .putExtra(EXTRA_BACK_TO, backTo)
                .putExtra(EXTRA_PATH, path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        // Class objects are Serializable, which is how intent() can store one as an extra and why
        // it is read back with getSerializableExtra.
        backTo = (Class<?>) getIntent().getSerializableExtra(EXTRA_BACK_TO);

        File[] files = new File(getIntent().getStringExtra(EXTRA_PATH)).listFiles();
        // listFiles returns null when the path is not a readable directory; the empty array then
        // gives an empty list instead of a failure.
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Arguments are swapped to sort descending: for a changed at 200 and b at 100,
                // Long.compare(100, 200) gives -1, so a comes first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        ListView listView = findViewById(R.id.media_list_view);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));

        findViewById(R.id.media_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back never just closes this screen; back() reopens the caller
        // first.
        back();
    }

    private void back() {
        startActivity(backTo);
        finish();
    }
}
