/*
 * Full-screen viewer for a list of images handed over in the launching intent, paged in a
 * ViewPager, with share, details and delete actions on the page being shown. initPager fills the
 * pager from the "list" and "pos" extras once onCreate has looked up the views. A delete passes a
 * confirmation dialog and a write-access check before the file is removed. Results with request
 * code 300 reach onActivityResult, which stores a storage tree URI and retries the delete when
 * pendingDelete is set. Each removed path is kept in deletedPaths and posted as a FileDeletedEvent
 * on RxBus when the screen is left through onBackPressed, which also happens once the last image
 * is deleted.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.RxBus;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileDeletedEvent;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.ImageToolbarListener;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MimeUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.PermissionUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.ImagePagerAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.ImageItem;
import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DisplayImageActivity extends AppCompatActivity implements ImageToolbarListener {
    ImagePagerAdapter imageAdapter;
    LinearLayout bottomPane;
    TextView titleView;
    ViewPager viewPager;
    RelativeLayout topPane;
    /**
     * Items backing the pager; replaced by the intent's list in initPager and shrunk in place as
     * images are deleted.
     */
    List<ImageItem> mediaItems = new ArrayList<>();
    /**
     * Stays -1 until initPager reads the start index from the intent.
     */
    int position = -1;
    /**
     * Set to 1 when the delete dialog opens; onActivityResult checks it to retry the delete after
     * a storage grant.
     */
    int pendingDelete = 0;
    /**
     * Paths of files deleted while this screen was open, posted to listeners when the screen is
     * left by back.
     */
    ArrayList deletedPaths = new ArrayList<>();

    private void initPager() {
        // The extra must be a serialized List of ImageItem; the cast is unchecked, so a wrong
        // element type fails only when an item is read.
        mediaItems = (List) getIntent().getSerializableExtra("list");
        Intent intent = getIntent();
        if (intent != null) {
            // A missing "pos" extra gives 0, the first image.
            this.position = intent.getIntExtra("pos", 0);
        }
        // An index outside the list makes get throw; the exception is printed and the title stays
        // unset.
        try {
            this.imageAdapter = new ImagePagerAdapter(this, this.mediaItems, this);
            this.viewPager.setAdapter(this.imageAdapter);
            // The current item must be set before refreshCurrentItem, which reads the pager's
            // index rather than the position field.
            this.viewPager.setCurrentItem(this.position);
            refreshCurrentItem();
            this.titleView.setText(this.mediaItems.get(this.position).getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnImageToolbar(View view) {
        // If either pane shows, both are hidden. Only when
        // both are hidden are both shown again.
        if (this.bottomPane.getVisibility() == View.VISIBLE || this.topPane.getVisibility() == View.VISIBLE) {
            this.topPane.setVisibility(View.GONE);
            this.bottomPane.setVisibility(View.GONE);
            return;
        }
        this.topPane.setVisibility(View.VISIBLE);
        this.bottomPane.setVisibility(View.VISIBLE);
    }

    public void showDeleteDialog() {
        this.pendingDelete = 1;
        // Taken when the dialog opens and used only for the storage-path test; deleteCurrentImage
        // reads the pager again.
        final int currentPos = this.viewPager.getCurrentItem();

        AlertDialog.Builder material = new AlertDialog.Builder(this);
        material.setMessage("Are you sure do you want to delete it?");
        // Not cancelable, so only Yes or No closes the dialog.
        material.setCancelable(false);

        material.setPositiveButton(Html.fromHtml("<font color='#1877ff'>Yes</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                // A null or empty storage path skips this test and goes straight to
                // deleteCurrentImage, which repeats a write-access check on the file itself.
                String storagePath = MimeUtils.getSdCardPath(DisplayImageActivity.this, true);
                // 2: no write access to the storage holding this image
                if (storagePath != null && !storagePath.equalsIgnoreCase("")
                        && mediaItems.get(currentPos).getPath().contains(storagePath)
                        && FileUtils.checkWriteAccess(new File(storagePath), DisplayImageActivity.this) == 2) {
                    // No grant is requested here; the image stays and the toast is the only
                    // effect.
                    Toast.makeText(DisplayImageActivity.this, "Please give a permission for manager operation", Toast.LENGTH_SHORT).show();
                } else {
                    DisplayImageActivity.this.deleteCurrentImage();
                }
            }
        });
        material.setNegativeButton(Html.fromHtml("<font color='#1877ff'>No</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        material.show();
    }

    public void deleteCurrentImage() {
        // Taken before the item is removed, so it still names the deleted page when the next page
        // is chosen below.
        int currentPosition = this.viewPager.getCurrentItem();

        File file = new File(mediaItems.get(this.viewPager.getCurrentItem()).getPath());
        // A result of 2 means no write access here too, so nothing is deleted and a toast asks for
        // permission.
        if (FileUtils.checkWriteAccess(file, this) == 2) {
            Toast.makeText(this, "Please give a permission for manager operation", Toast.LENGTH_SHORT).show();
        } else if (FileUtils.deleteFile(file, DisplayImageActivity.this)) {
            // A media scan of the removed path lets the media store drop its entry; the completion
            // callback does nothing.
            MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String str, Uri uri) {
                }
            });
            // Recorded before the list shrinks, for the FileDeletedEvent posted on back.
            deletedPaths.add(file.getPath());
            this.mediaItems.remove(this.viewPager.getCurrentItem());
            this.imageAdapter.notifyDataSetChanged();
            // A fresh adapter over the shortened list is set, and setAdapter returns the pager to
            // its first page, so the page is chosen again below.
            this.imageAdapter = new ImagePagerAdapter(this, this.mediaItems, this);
            this.viewPager.setAdapter(this.imageAdapter);
            // Example: deleting index 3 of 5 leaves 4 items. Since 3 < 4, index 3 stays current
            // and shows the image that followed. After the last image the pager moves back one.
            if (currentPosition < this.mediaItems.size()) {
                this.position = currentPosition;
                this.viewPager.setCurrentItem(currentPosition);
                return;
            } else if (this.mediaItems.size() == 0) {
                // No images remain: leaving through onBackPressed posts the deleted paths and
                // closes the screen.
                onBackPressed();
                return;
            } else {
                try {
                    // currentPosition equals the new size here, so one less is the new last item;
                    // deleting index 4 of 5 shows index 3.
                    this.viewPager.setCurrentItem(currentPosition - 1);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        } else {
            // deleteFile returned false, so the list, adapter and pager stay as they were.
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Details come from the file on disk for the item on the current page. When the file is missing, the
     * value rows keep their layout defaults.
     */
    public void showDetailsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_details);
        dialog.setCanceledOnTouchOutside(true);
        // The file is taken from the current page when the dialog opens; the open-location button
        // reads the page again when pressed.
        File file = new File(this.mediaItems.get(this.viewPager.getCurrentItem()).getPath());
        TextView textView = (TextView) dialog.findViewById(R.id.value_name);
        TextView textView2 = (TextView) dialog.findViewById(R.id.value_format);
        TextView textView3 = (TextView) dialog.findViewById(R.id.value_date);
        TextView textView4 = (TextView) dialog.findViewById(R.id.value_resolution);
        TextView textView5 = (TextView) dialog.findViewById(R.id.value_size);
        TextView textView6 = (TextView) dialog.findViewById(R.id.value_length);
        TextView textView7 = (TextView) dialog.findViewById(R.id.value_location);
        // The resolution row is shown only after a bounds decode; the length row below is always
        // hidden in this dialog.
        TableRow tableRow = (TableRow) dialog.findViewById(R.id.resolution_layout);
        ((TableRow) dialog.findViewById(R.id.length_layout)).setVisibility(View.GONE);
        TextView textView8 = (TextView) dialog.findViewById(R.id.txt_ok);
        MaterialButton materialButton = (MaterialButton) dialog.findViewById(R.id.copy_path);
        materialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
            }
        });

        MaterialButton materialButton2 = (MaterialButton) dialog.findViewById(R.id.open_location);
        materialButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String OpenPath = mediaItems.get(viewPager.getCurrentItem()).getPath();
                String OpenName = mediaItems.get(viewPager.getCurrentItem()).getName();
                // Folder of the image: its path without the file name
                OpenPath = OpenPath.replace(OpenName, "");

                // StorageActivity is opened in its "openlocation" mode on the folder derived
                // above, then the details dialog closes.
                Intent intent = new Intent(DisplayImageActivity.this, StorageActivity.class);
                intent.putExtra("type", "openlocation");
                intent.putExtra("open_location", OpenPath);
                startActivity(intent);

                dialog.dismiss();
            }
        });

        if (file.exists()) {
            textView.setText(file.getName());
            textView7.setText(file.getPath());
            textView2.setText(MimeUtils.getMimeType(file.getPath()));
            // formatShortFileSize renders the byte count in a short, locale-aware unit such as kB
            // or MB.
            textView5.setText(Formatter.formatShortFileSize(this, file.length()));
            // lastModified gives milliseconds since the epoch, formatted in the default locale and
            // time zone.
            String dateTime = new SimpleDateFormat("MMM dd, yyyy HH:mm a").format(Long.valueOf(file.lastModified()));
            textView3.setText(dateTime);
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decoding fills outWidth and outHeight without loading pixels; a file
                // that cannot be decoded leaves them at -1, giving "-1 x -1".
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                int height = options.outHeight;
                textView4.setText(options.outWidth + " x " + height);
                tableRow.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                tableRow.setVisibility(View.GONE);
            }
        }
        textView8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void refreshCurrentItem() {
        ImageItem imageItem = (ImageItem) this.mediaItems.get(this.viewPager.getCurrentItem());
        imageItem.getDate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 300 is the storage-access result. A result of RESULT_OK with a tree URI
        // stores it. If a delete was pending, it is retried.
        if (requestCode == 300) {
            // The URI stored before this result is read first, before a new grant replaces it.
            String perfix = PermissionUtils.getSdCardUri(this);
            Uri treeUri = null;
            Uri perfixuri = perfix != null ? Uri.parse(perfix) : null;
            if (resultCode == RESULT_OK) {
                treeUri = intent.getData();
                if (treeUri != null) {
                    PermissionUtils.setSdCardUri(this, treeUri.toString());
                    if (this.pendingDelete == 1) {
                        deleteCurrentImage();
                    }
                }
            }
            if (resultCode == RESULT_OK) {
                try {
                    // The mask keeps only the read and write grant flags, the ones
                    // takePersistableUriPermission accepts.
                    int takeFlags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Persistable URI permissions exist from API 19, so older releases skip the
                    // call.
                    if (Build.VERSION.SDK_INT >= 19) {
                        getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (treeUri != null) {
                PermissionUtils.setSdCardUri(this, perfixuri.toString());
                if (this.pendingDelete == 1) {
                    deleteCurrentImage();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The event carries every path deleted in this session and is posted even when the list is
        // empty.
        RxBus.getInstance().post(new FileDeletedEvent(this.deletedPaths));
        super.onBackPressed();
    }

    /**
     * Dispatches by view id: delete opens the confirmation dialog, property the details dialog,
     * share a chooser; any other id does nothing.
     */
    public void onClicks(View view) {
        int id = view.getId();
        if (id != R.id.delete) {
            if (id != R.id.property) {
                if (id == R.id.share) {
                    File file = new File(((ImageItem) this.mediaItems.get(this.viewPager.getCurrentItem())).getPath());
                    // The authority is the package name plus ".provider" and must match a
                    // FileProvider declared in the manifest, or getUriForFile throws.
                    Uri p = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType(MimeUtils.getMimeType(file.getPath()));
                    // The read grant lets the receiving app open the content URI passed in
                    // EXTRA_STREAM.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_STREAM, p);
                    startActivity(Intent.createChooser(intent, "Share with..."));
                    return;
                }
                return;
            }
            showDetailsDialog();
            return;
        }

        showDeleteDialog();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before initPager runs, since it uses viewPager and titleView.
        setContentView(R.layout.activity_display_image);
        setTheme(R.style.AppTheme_Dark);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        // Clear the light status bar flag
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        this.topPane = (RelativeLayout) findViewById(R.id.top_pane);
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        this.titleView = (TextView) findViewById(R.id.toolbar_title);
        this.bottomPane = (LinearLayout) findViewById(R.id.bottom_pane);
        // The three buttons all route through onClicks, which chooses the action by view id.
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClicks(view);
            }
        });
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClicks(view);
            }
        });
        findViewById(R.id.property).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClicks(view);
            }
        });
        initPager();
    }
}
