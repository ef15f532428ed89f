package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StorageBrowserTest {
    File root;

    @Before
    public void makeFiles() throws IOException {
        root = Environment.getExternalStorageDirectory();
        new File(root, "Docs/Inner").mkdirs();
        write(new File(root, "Docs/note.txt"), "hello");
        write(new File(root, "photo.png"), "png");
    }

    static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
    }

    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    static StorageActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StorageActivity.class).putExtra("type", type);
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class, intent).setup().get();
        waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
        return activity;
    }

    static void tapRow(StorageActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < activity.fileItems.size(); i++) {
            if (activity.fileItems.get(i).getName().equals(name)) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void browsesFoldersAndGoesBackUp() {
        StorageActivity activity = open("Internal");
        assertEquals(2, activity.fileItems.size());
        tapRow(activity, "Docs");
        assertEquals(2, activity.fileItems.size());
        assertEquals(2, activity.pathStack.size());
        activity.onBackPressed();
        assertEquals(1, activity.pathStack.size());
    }
}
