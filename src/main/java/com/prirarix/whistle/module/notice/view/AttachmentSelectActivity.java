/*
 * Lets the user pick files from the public Downloads directory and returns their absolute paths.
 * onCreate lists only regular files and shows their names in a single-choice or multiple-choice
 * list. The OK button collects the checked positions into EXTRA_SELECTED_PATHS and finishes with
 * RESULT_OK.
 */
package com.prirarix.whistle.module.notice.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prirarix.fileselector.config.SelectorExtras;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the files in the Downloads folder to choose from, one or several as the caller asks; OK
 * returns the chosen paths.
 */
public class AttachmentSelectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean single = getIntent().getBooleanExtra(SelectorExtras.EXTRA_SINGLE_SELECT, false);
        // listFiles returns null when the directory cannot be listed, and that case becomes an
        // empty array below.
        File[] found = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles(File::isFile);
        final File[] files = found == null ? new File[0] : found;
        ArrayList<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        final ListView list = new ListView(this);
        // The choice mode and the row layout below are both chosen from single, so the check marks
        // match the mode.
        list.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            ArrayList<String> paths = new ArrayList<>();
            SparseBooleanArray checked = list.getCheckedItemPositions();
            // List positions equal indices into files because names were built from files in the
            // same order. Unchecked positions read as false, so pressing OK with nothing checked
            // returns an empty list, still with RESULT_OK.
            for (int i = 0; i < files.length; i++) {
                if (checked.get(i)) {
                    paths.add(files[i].getAbsolutePath());
                }
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(SelectorExtras.EXTRA_SELECTED_PATHS, paths));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Width -1 (MATCH_PARENT), height 0 and weight 1 make the list take whatever height the
        // button leaves.
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(ok);
        setContentView(root);
    }
}
