/*
 * Lists the device's images from MediaStore in two views for picking files to transfer: a flat
 * list of every image, and a three-column grid of folders (buckets) that opens a list of one
 * folder's images. onViewCreated finds the views and starts LoadImagesTask, which fills allImages
 * off the main thread. Its onPostExecute then builds the flat-list adapter, calls loadBuckets for
 * the folder grid and wires the two tab listeners. Picking a folder stores its id in
 * selectedBucketId and calls loadBucketImages, which fetches that folder through
 * loadImagesForBucket. Tapping an image in either list toggles its path in the host
 * FileTransferSelectActivity's selectedFiles and asks the activity to refresh.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.FileTransferSelectActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.FolderAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.ImageAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.BucketBean;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaStoreItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.SongSelection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageFragment extends Fragment {
    /**
     * Filled by LoadImagesTask on a background thread and read on the main thread from
     * onPostExecute onward. allImageAdapter is built over this same list, so click positions index
     * straight into it.
     */
    public ArrayList<MediaStoreItem> allImages = new ArrayList<>();
    private TextView allImagesText, folderText;
    private RelativeLayout allImagesLayout, folderLayout;
    /**
     * Id of the folder last tapped in the grid. For the All Images entry it holds
     * String.valueOf(Integer.MIN_VALUE), which loadImagesForBucket reads as "no folder filter".
     */
    public String selectedBucketId;
    /**
     * Set in onPostExecute from loadBuckets, whose first entry is always the synthetic All Images
     * bucket.
     */
    public List<BucketBean> buckets;
    private RecyclerView allImagesRecycler;
    public RecyclerView folderRecycler;
    /**
     * Replaced by a new list on each folder tap. The bucket adapter's click listener reads
     * whichever list this field holds at click time.
     */
    public ArrayList<MediaStoreItem> bucketImages = new ArrayList<>();
    public ImageAdapter allImageAdapter;
    public ImageAdapter bucketImageAdapter;
    public RecyclerView imageRecycler;

    public FolderAdapter folderAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_gragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize UI elements
        allImagesLayout = view.findViewById(R.id.rel_All_image);
        folderLayout = view.findViewById(R.id.rel_Folder);
        allImagesText = view.findViewById(R.id.txt_All_image);
        folderText = view.findViewById(R.id.txt_Folder);
        allImagesRecycler = view.findViewById(R.id.all_image);
        folderRecycler = view.findViewById(R.id.folder_list);
        imageRecycler = view.findViewById(R.id.Image_list);

        // Initial UI setup
        allImagesRecycler.setVisibility(View.VISIBLE);
        folderRecycler.setVisibility(View.GONE);
        imageRecycler.setVisibility(View.GONE);

        // Execute AsyncTask to load images; a recreated view loads them again
        allImages.clear();
        // The list is retained with the fragment, so clearing it first keeps a recreated view from
        // appending a second copy of each image.
        new LoadImagesTask().execute();
    }

    /**
     * Runs the image query in doInBackground and does all view work in onPostExecute, which runs
     * on the main thread after the scan finishes.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Null when the fragment has no context; in that case allImages stays empty and an
            // empty list is shown.
            Cursor cursor = queryImageCursor();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MediaStoreItem image = buildImageItem(cursor);
                    // Rows arrive newest DATE_TAKEN first, so allImages keeps that order.
                    allImages.add(image);
                }
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A fragment left before the scan ended has no context and nothing to show.
            if (getContext() == null) return;
            // The listener reads allImages by adapter position, so the list must keep its order
            // while this adapter is attached.
            allImageAdapter = new ImageAdapter(getActivity(), allImages, new ImageAdapter.ImageItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    SongSelection songSelection = new SongSelection();
                    songSelection.path = allImages.get(position).getPath();
                    if (getActivity() instanceof FileTransferSelectActivity) {
                        FileTransferSelectActivity activity = (FileTransferSelectActivity) getActivity();
                        // Toggle: a path already selected is removed, otherwise it is added.
                        // Tapping the same image twice therefore leaves the selection as it was.
                        if (activity.selectedFiles.contains(allImages.get(position).getPath())) {
                            activity.selectedFiles.remove(allImages.get(position).getPath());
                        } else {
                            activity.selectedFiles.add(allImages.get(position).getPath());
                        }

                        activity.updateSelectionState();
                    }
                    // Redraws every row so the changed selection shows. This runs even when the
                    // host is some other activity and nothing was toggled.
                    allImageAdapter.notifyDataSetChanged();
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            allImagesRecycler.setLayoutManager(layoutManager);
            allImagesRecycler.setAdapter(allImageAdapter);

            // Load buckets and prepare folder adapter
            buckets = loadBuckets(getContext());
            folderRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
            folderAdapter = new FolderAdapter(getContext(), (ArrayList<BucketBean>) buckets, new FolderAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    imageRecycler.setVisibility(View.VISIBLE);
                    folderRecycler.setVisibility(View.GONE);
                    // position indexes buckets, where position 0 is the All Images entry.
                    BucketBean bucket = buckets.get(position);
                    selectedBucketId = bucket.getBucketId();
                    // An exception thrown while building the folder list is caught and dropped, so
                    // the switch from grid to list above still stands.
                    try {
                        loadBucketImages();
                    } catch (Exception e) {
                    }
                }
            }, "image");
            folderRecycler.setAdapter(folderAdapter);

            // Set up click listeners for UI elements
            allImagesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Swaps the left and right selected and non-selected drawables, and the white
                    // and theme text colours, between the two tabs. It then shows only the flat
                    // list.
                    allImagesLayout.setBackground(getResources().getDrawable(R.drawable.selected_l));
                    folderLayout.setBackground(getResources().getDrawable(R.drawable.non_selected_r));
                    allImagesText.setTextColor(getResources().getColor(R.color.white));
                    folderText.setTextColor(getResources().getColor(R.color.theme_color));
                    allImagesRecycler.setVisibility(View.VISIBLE);
                    folderRecycler.setVisibility(View.GONE);
                    imageRecycler.setVisibility(View.GONE);
                }
            });
            // Registered on the folder tab's label rather than on folderLayout.
            folderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirror of the all-images tab: shows the folder grid and hides both image
                    // lists, including any open folder list.
                    allImagesLayout.setBackground(getResources().getDrawable(R.drawable.non_selected_l));
                    folderLayout.setBackground(getResources().getDrawable(R.drawable.selected_r));
                    allImagesText.setTextColor(getResources().getColor(R.color.theme_color));
                    folderText.setTextColor(getResources().getColor(R.color.white));
                    allImagesRecycler.setVisibility(View.GONE);
                    folderRecycler.setVisibility(View.VISIBLE);
                    imageRecycler.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Returns null when the fragment is detached. Otherwise it queries the Files table rather than
     * the Images table, keeps only rows whose media_type column equals 1, and sorts them newest
     * DATE_TAKEN first.
     */
    private Cursor queryImageCursor() {
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT,
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.DATE_MODIFIED
        };
        String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        String selection = "media_type=1";
        Context context = getContext();
        return context == null ? null : context.getContentResolver().query(uri, projection, selection, null, sortOrder);
    }

    /**
     * Maps one cursor row to an MediaStoreItem. The cursor must be positioned on a row.
     */
    private MediaStoreItem buildImageItem(Cursor cursor) {
        // getColumnIndex looks up each column by name, so every column read here must appear in
        // queryImageCursor's projection.
        MediaStoreItem image = new MediaStoreItem();
        image.setId(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID)));
        image.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE)));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        image.setPath(path);
        image.setBucketId(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)));
        image.setBucketName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
        image.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE)));
        image.setDateAdded(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)));
        image.setDateModified(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED)));
        image.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE)));

        int width = 0;
        int height = 0;
        // From JELLY_BEAN on, dimensions come from the WIDTH and HEIGHT columns. Older releases
        // read the file's EXIF tags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));
            height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
        } else {
            // A file whose EXIF cannot be read keeps width and height at 0, so the item is
            // recorded as 0 x 0 rather than skipped.
            try {
                ExifInterface exif = new ExifInterface(path);
                width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            } catch (IOException e) {
            }
        }
        image.setWidth(width);
        image.setHeight(height);
        return image;
    }

    private void loadBucketImages() {
        // Each folder tap replaces the list and builds a new adapter, so the previous folder's
        // rows are dropped rather than merged.
        bucketImages = new ArrayList<>();
        try {
            bucketImages = new ArrayList<>();
            // If the query throws, bucketImages stays the empty list made above and the folder
            // shows no rows.
            bucketImages = loadImagesForBucket(selectedBucketId, getContext());
        } catch (Exception e) {

        }
        // Same selection toggle as the flat list, but here positions index bucketImages.
        bucketImageAdapter = new ImageAdapter(getContext(), bucketImages, new ImageAdapter.ImageItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SongSelection songSelection = new SongSelection();
                songSelection.path = bucketImages.get(position).getPath();
                if (getActivity() instanceof FileTransferSelectActivity) {
                    FileTransferSelectActivity activity = (FileTransferSelectActivity) getActivity();
                    if (activity.selectedFiles.contains(bucketImages.get(position).getPath())) {
                        activity.selectedFiles.remove(bucketImages.get(position).getPath());
                    } else {
                        activity.selectedFiles.add(bucketImages.get(position).getPath());
                    }

                    activity.updateSelectionState();
                }
                bucketImageAdapter.notifyDataSetChanged();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        imageRecycler.setLayoutManager(layoutManager);
        imageRecycler.setAdapter(bucketImageAdapter);
        bucketImageAdapter.notifyDataSetChanged();
    }


    /**
     * Builds the folder list: a synthetic All Images entry first, then one entry for each bucket
     * met in date_added DESC order, each with its own count and cover path. For example, three
     * images on the device give All Images a count of 3 from the first query, whatever their
     * buckets.
     */
    public List<BucketBean> loadBuckets(Context context) {
        List<BucketBean> bucketBeanList = new ArrayList();
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{"bucket_id", "_data", "bucket_display_name"};
        final BucketBean allImagesBucket = new BucketBean();
        // The string form of Integer.MIN_VALUE marks this entry. loadImagesForBucket checks for
        // the same string to drop its bucket filter.
        allImagesBucket.setBucketId(String.valueOf(Integer.MIN_VALUE));
        allImagesBucket.setBucketName("All Images");
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "bucket_display_name"}, (String) null, (String[]) null, (String) null);
        // The count stays unset when there are no images or the query returns null, but the entry
        // is still added.
        if (cursor != null && cursor.getCount() > 0) {
            allImagesBucket.setCount(cursor.getCount());
        }
        bucketBeanList.add(allImagesBucket);
        if (cursor != null) {
            cursor.close();
        }
        // Reset so that a failed second query leaves cursor null and the loop below is skipped.
        cursor = null;

        try {
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, (String) null, (String[]) null, "date_added DESC");
        } catch (Exception e) {
        }

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                BucketBean item = new BucketBean();
                String id = cursor.getString(cursor.getColumnIndex("bucket_id"));
                item.setBucketId(id);
                item.setBucketName(cursor.getString(cursor.getColumnIndex("bucket_display_name")));
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                // The first row with a non-empty path, which is the most recently added image,
                // becomes the All Images cover; later rows leave it alone.
                if (TextUtils.isEmpty(allImagesBucket.getCoverPath())) {
                    allImagesBucket.setCoverPath(path);
                }

                // contains relies on BucketBean equality. A row equal to a bean already listed
                // adds nothing and runs no count query.
                if (!bucketBeanList.contains(item)) {
                    // A separate query for each new bucket, filtered on bucket_id with a bound
                    // argument. Its row count becomes the folder's count; zero rows leave the
                    // count unset.
                    Cursor countCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_id" + "=?", new String[]{id}, (String) null);
                    if (countCursor != null && countCursor.getCount() > 0) {
                        item.setCount(countCursor.getCount());
                    }

                    // The cover is the path of the row that first introduced the bucket, which, in
                    // date_added DESC order, is its most recently added image.
                    item.setCoverPath(path);
                    if (countCursor != null && !countCursor.isClosed()) {
                        countCursor.close();
                    }

                    bucketBeanList.add(item);
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return bucketBeanList;
    }


    /**
     * Returns every image, newest DATE_TAKEN first, when bucketId is the All Images marker;
     * otherwise it returns only images whose BUCKET_ID matches. For example, bucketId
     * "-2147483648" equals String.valueOf(Integer.MIN_VALUE), so selection and selectionArgs stay
     * null.
     */
    public ArrayList<MediaStoreItem> loadImagesForBucket(String bucketId, Context context) {
        String selection = null;
        String[] selectionArgs = null;
        ArrayList<MediaStoreItem> items = new ArrayList<>();
        if (!TextUtils.equals(bucketId, String.valueOf(Integer.MIN_VALUE))) {
            selection = MediaStore.Images.ImageColumns.BUCKET_ID + "=?";
            selectionArgs = new String[]{bucketId};
        }
        String[] projection = new String[]{
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT,
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.DATE_MODIFIED
        };

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC");

        // A null cursor or a failure while reading ends in the catch, and the items gathered so
        // far are returned. An empty result also lands there, since reading the first row fails,
        // giving an empty list.
        try {
            cursor.moveToFirst();

            do {
                // Width and height are not set here, unlike in buildImageItem.
                MediaStoreItem image = new MediaStoreItem();
                image.setId(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID)));
                image.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE)));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                image.setPath(path);
                image.setBucketId(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)));
                image.setBucketName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
                image.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE)));
                image.setDateAdded(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)));
                image.setDateModified(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED)));
                image.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE)));
                items.add(image);
            } while (cursor.moveToNext());

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

}
