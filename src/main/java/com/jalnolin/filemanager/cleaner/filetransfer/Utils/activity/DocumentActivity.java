/*
 * Hosts two pages in a tabbed ViewPager and forwards every toolbar menu action to the page
 * currently shown. addTab registers each page in tabs before the pager adapter is created. The
 * menu handler finds the page by the pager's current index, so the tab order and the tabs list
 * must stay aligned. The select, delete and compress actions expect each page to be a
 * DocumentFragment or a PptFilesFragment.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.ActionCallback;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.OnMenuActionListener;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.SortDialog;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.CategoryPagerAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.DocumentFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.PptFilesFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.TabEntry;

import java.io.File;
import java.util.ArrayList;

/**
 * The Documents entry of the home page: PDF files and presentations in two tabs. The toolbar menu
 * sorts, selects, deletes and compresses the files of the shown list.
 */
public class DocumentActivity extends BaseMusicActivity implements ActionCallback {
    /**
     * Holds one title and fragment per tab. The pager adapter and the menu handler both read it by
     * index.
     */
    private final ArrayList<TabEntry> tabs = new ArrayList<>();
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apk);
        Toolbar toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewpager);
        toolbar.setTitle("Documents");
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_document);
        toolbar.setOnMenuItemClickListener(item -> {
            // The page is looked up when a menu item is clicked, not at setup, so each action goes
            // to the tab that is visible at that moment.
            Fragment page = tabs.get(viewPager.getCurrentItem()).getFragment();
            if (item.getItemId() == R.id.menu_sort) {
                // Sorting needs the current page to implement OnMenuActionListener; the dialog
                // reports back to that page directly.
                new SortDialog((OnMenuActionListener) page).show(getSupportFragmentManager(), "sort");
            } else if (item.getItemId() == R.id.menu_select) {
                if (page instanceof DocumentFragment) ((DocumentFragment) page).startSelection();
                else ((PptFilesFragment) page).startSelection();
            } else if (item.getItemId() == R.id.menu_delete) {
                if (page instanceof DocumentFragment) ((DocumentFragment) page).startDelete();
                else ((PptFilesFragment) page).startDelete();
            } else if (item.getItemId() == R.id.menu_compress) {
                // Compress asks only for a base name. The target path is the external storage
                // root, then the app name folder, then the compress folder, then the name plus
                // ".zip".
                EditText zipName = new EditText(this);
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.compress).setView(zipName)
                        .setPositiveButton(android.R.string.ok, null).show();
                // Set after show so that a refused name keeps the dialog open, as in the browser.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                    String name = zipName.getText().toString();
                    // An empty name is refused with a toast, and the dialog stays open for another
                    // try.
                    if (name.isEmpty()) {
                        Toast.makeText(this, getResources().getString(R.string.zip_validation), Toast.LENGTH_SHORT).show();
                    } else if (new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name)
                            + "/" + getString(R.string.compress_file) + "/" + name + ".zip").exists()) {
                        // For example, "notes" is refused while notes.zip already exists in the
                        // compress folder.
                        Toast.makeText(this, "File name already use", Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog closes only after both checks pass, and the page's compress
                        // runs after that.
                        dialog.dismiss();
                        if (page instanceof DocumentFragment) ((DocumentFragment) page).compress(name);
                        else ((PptFilesFragment) page).compress(name);
                    }
                });
            }
            // Returning true marks every menu click as handled, including ids not matched above.
            return true;
        });
        // Each page receives this activity in its constructor. The order of these calls is the tab
        // order: PDF at index 0, PPT at index 1.
        addTab("PDF", new DocumentFragment(this));
        addTab("PPT", new PptFilesFragment(this));
        viewPager.setAdapter(new CategoryPagerAdapter(getSupportFragmentManager(), tabs));
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    /**
     * Appends to tabs. It must run before the pager adapter is created, because that adapter is
     * handed this list.
     */
    private void addTab(String title, Fragment page) {
        TabEntry entry = new TabEntry();
        entry.setTitle(title);
        entry.setFragment(page);
        tabs.add(entry);
    }

    /**
     * Called by the pages when their selection is cleared; nothing here shows a selection.
     */
    @Override
    public void onSortChanged(boolean compress, boolean archive, int type) {
    }
}
