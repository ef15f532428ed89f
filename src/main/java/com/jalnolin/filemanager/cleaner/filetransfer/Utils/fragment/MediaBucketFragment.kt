/*
 * Lists the device's audio, video or image folders found through MediaStore, and opens a folder's
 * contents when one is tapped. The media type string is kept in the fragment arguments and read
 * back in onCreate. onViewCreated binds the views and calls updateUi, which runs queryBuckets
 * synchronously. updateUi then shows a three-column grid with AlbumAdapter for image types, or a
 * vertical list with FolderAdapter for the others. The buckets list built there is shared with the
 * click listeners, which index into it by adapter position. A tap opens a BucketMediaFragment for
 * that bucket inside the host activity.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalnolin.filemanager.cleaner.filetransfer.R
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.DataCollectActivity
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.AlbumAdapter
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.FolderAdapter
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.BucketBean

/**
 * The type is matched only by prefix ("audio", "video" or "image") in queryBuckets and updateUi. A
 * type with any other prefix yields no buckets and shows the empty layout.
 */
class MediaBucketFragment(private var mediaType: String) : Fragment() {
    // Android recreates the fragment through this constructor; the type comes back from the arguments.
    constructor() : this("")

    /**
     * Runs for both constructors, so the arguments always hold a "media_type" entry. For the
     * no-argument constructor that entry is the empty string.
     */
    init {
        arguments = Bundle().apply { putString("media_type", mediaType) }
    }

    /**
     * Reads the type back from the arguments. If the key is absent, the value already in the field
     * is kept as the default.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mediaType = requireArguments().getString("media_type", mediaType)
    }

    /**
     * Only one adapter of the two is set for a given type. Both stay null when no buckets are
     * found.
     */
    private var listAdapter: FolderAdapter? = null
    private var gridAdapter: AlbumAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var noDataLayout: ConstraintLayout? = null
    private var progressBar: ProgressBar? = null

    /**
     * These are created lazily in updateUi, just before the matching adapter that receives them is
     * built.
     */
    private var listListener: FolderAdapter.OnItemClickListener? = null
    private var gridListener: AlbumAdapter.OnItemClickListener? = null
    /**
     * This list is replaced on each updateUi call. The listeners read it at click time, so a
     * position always refers to the list currently shown.
     */
    private var buckets = ArrayList<BucketBean>()

    /**
     * Must run after onViewCreated has bound the views, because noDataLayout is dereferenced with
     * !! below. The progress bar is hidden only once the blocking query has returned.
     */
    private fun updateUi() {
        buckets = ArrayList()
        val context = requireActivity()

        buckets = queryBuckets(context)
        progressBar?.visibility = View.GONE

        if (buckets == null) {
            buckets = ArrayList()
        }
        if (mediaType.startsWith("image")) {
            if (buckets.size > 0) {
                initGridListener()
                recyclerView?.layoutManager = GridLayoutManager(activity, 3)
                gridAdapter = AlbumAdapter(requireActivity(), buckets, gridListener)
                recyclerView?.adapter = gridAdapter

            }
        } else {
            if (buckets.size > 0) {
                initListListener()
                recyclerView?.layoutManager = LinearLayoutManager(activity)
                listAdapter = FolderAdapter(requireActivity(), buckets, listListener, mediaType)
                recyclerView?.adapter = listAdapter
            }
        }

        // With zero buckets no adapter is attached at all, so the recycler is hidden in favour of
        // the no-data layout.
        if (buckets.size > 0) {
            noDataLayout!!.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
        } else {
            noDataLayout!!.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE

        }
    }

    /**
     * Builds the click handler for the list adapter. Its body matches initGridListener line for
     * line.
     */
    private fun initListListener() {
        listListener = object : FolderAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The position comes from the adapter, which was built from this same list, so it
                // indexes the bucket that was tapped.
                val bucket = buckets!![position]
                val bucketId = bucket.getBucketId()
                // With any other host activity the click does nothing, because the layout and
                // toolbar accessors exist only on DataCollectActivity.
                if (this@MediaBucketFragment.requireActivity() is DataCollectActivity) {
                    val context = this@MediaBucketFragment.requireActivity() as DataCollectActivity
                    val layoutFrameLayout: FrameLayout? = (context as DataCollectActivity).getFrameLayout()
                    if (layoutFrameLayout != null) {
                        layoutFrameLayout.visibility = View.VISIBLE
                    }
                    val mainLayout: LinearLayout? = (context as DataCollectActivity).getMainLayout()
                    if (mainLayout != null) {
                        mainLayout.visibility = View.GONE
                    }

                    // A null name, or a name starting with "0", sets the title "0". Any other name
                    // is used as the title unchanged.
                    if (bucket.getBucketName() != null) {
                        if (!bucket.getBucketName().startsWith("0")) {
                            (context as DataCollectActivity).getToolbar()?.title = ("" + bucket.getBucketName())
                        } else {
                            (context as DataCollectActivity).getToolbar()?.title  = "0"
                        }
                    } else {
                        (context as DataCollectActivity).getToolbar()?.title  = "0"
                    }
                    // getMediaType is passed on so that the child fragment lists the same kind of
                    // media as this one.
                    val bucketFragment =
                        BucketMediaFragment(bucketId, getMediaType())
                    val fm = this@MediaBucketFragment.fragmentManager!!
                    val ft: FragmentTransaction = fm.beginTransaction()
                    ft.replace(R.id.frame_views, bucketFragment)
                    // Adding the transaction to the back stack lets Back pop the child fragment
                    // and restore this list.
                    ft.addToBackStack("sub_music")
                    ft.commit()
                }
            }
        }
    }

    /**
     * Builds the click handler for the image grid. Apart from the adapter interface it implements,
     * it behaves the same as the list listener.
     */
    private fun initGridListener() {
        gridListener = object : AlbumAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val bucket = buckets!![position]
                val bucketId = bucket.getBucketId()
                if (this@MediaBucketFragment.requireActivity() is DataCollectActivity) {
                    val context = this@MediaBucketFragment.requireActivity() as DataCollectActivity
                    val layoutFrameLayout: FrameLayout? = (context as DataCollectActivity).getFrameLayout()
                    if (layoutFrameLayout != null) {
                        layoutFrameLayout.visibility = View.VISIBLE
                    }
                    val mainLayout: LinearLayout? = (context as DataCollectActivity).getMainLayout()
                    if (mainLayout != null) {
                        mainLayout.visibility = View.GONE
                    }

                    if (bucket.getBucketName() != null) {
                        if (!bucket.getBucketName().startsWith("0")) {
                            (context as DataCollectActivity).getToolbar()?.title = ("" + bucket.getBucketName())
                        } else {
                            (context as DataCollectActivity).getToolbar()?.title  = "0"
                        }
                    } else {
                        (context as DataCollectActivity).getToolbar()?.title  = "0"
                    }
                    val bucketFragment =
                        BucketMediaFragment(bucketId, getMediaType())
                    val fm = this@MediaBucketFragment.fragmentManager!!
                    val ft: FragmentTransaction = fm.beginTransaction()
                    ft.replace(R.id.frame_views, bucketFragment)
                    ft.addToBackStack("sub_music")
                    ft.commit()
                }
            }
        }
    }

    /**
     * The same layout is used for every media type. Only the layout manager and adapter chosen in
     * updateUi differ.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_audio, container, false)
    }

    /**
     * The views must be looked up before updateUi runs, since updateUi writes to all three of
     * them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)
        noDataLayout = view.findViewById(R.id.con_no_data)

        progressBar = view.findViewById(R.id.progress_bar)
        // This default is overwritten by updateUi whenever buckets are found.
        recyclerView?.layoutManager = LinearLayoutManager(requireActivity())

        updateUi()

    }

    // Groups the media of the current type by bucket, with the first path and item count of each
    fun queryBuckets(context: Context): ArrayList<BucketBean> {
        // The result is never null. It is empty when the type matches no branch, when the query
        // returns nothing, or when an exception is thrown before the first bucket is added.
        val buckets = ArrayList<BucketBean>()
        var cursor: Cursor? = null
        // The audio, video and image branches differ only in the MediaStore table and column
        // constants they use.
        if (mediaType.startsWith("audio")) {
            try {
                val cr = context.contentResolver
                val projection = arrayOf(
                    MediaStore.Audio.Media.BUCKET_ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.BUCKET_DISPLAY_NAME
                )

                val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                val sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC"
                // If the query throws, the cursor stays null and the branch returns an empty list.
                try {
                    cursor = cr.query(
                        uri, projection, null, null,
                        sortOrder
                    )
                } catch (e: Exception) {

                }
                // Rows arrive newest-added first, so the first row seen for a bucket supplies its
                // cover path. For example, with rows A (bucket 1), B (bucket 2) and C (bucket 1),
                // the result has two buckets, and bucket 1 takes A's path.
                if (cursor != null && cursor.count > 0) {
                    cursor.moveToFirst()
                    do {
                        val bucket = BucketBean()
                        var dataPath: String
                        val bucket_id =
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.BUCKET_ID))

                        bucket.setBucketId(bucket_id)
                        bucket.setBucketName(
                            cursor.getString(
                                cursor.getColumnIndex(MediaStore.Audio.Media.BUCKET_DISPLAY_NAME)
                            )
                        )
                        dataPath =
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
                        // Whether a row is a new bucket depends on BucketBean equality. This check
                        // runs once per row, so building the list costs a quadratic number of
                        // comparisons.
                        if (!buckets.contains(bucket)) {
                            val cursor2 = cr.query(
                                uri,
                                projection,
                                MediaStore.Audio.Media.BUCKET_ID + "=?",
                                arrayOf(bucket_id),
                                null
                            )
                            // A second query filtered by bucket id gives the item count. In the
                            // example above it returns 2 for bucket 1. If that query yields null
                            // or no rows, the count is left unset.
                            if (cursor2 != null && cursor2.count > 0) {
                                bucket.setCount(cursor2.count)
                            }

                            // The cover path comes from the outer cursor's current row, which is
                            // the newest item added for this bucket.
                            bucket.setCoverPath(dataPath)
                            if (cursor2 != null && !cursor2.isClosed) {
                                cursor2.close()
                            }

                            buckets.add(bucket)
                        }
                    } while (cursor.moveToNext())
                }
                // Closing the outer cursor happens only on a normal exit. If an exception is
                // thrown inside the loop, the buckets gathered so far are still returned.
                if (cursor != null && !cursor.isClosed) {
                    cursor.close()
                }
            } catch (e: java.lang.Exception) {

            }

            return buckets
        } else if (mediaType.startsWith("video")) {
            // This branch does the same as the audio branch, but against the video table.
            try {
                val cr = context.contentResolver
                val projection = arrayOf(
                    MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME
                )

                val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                val sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC"
                try {
                    cursor = cr.query(
                        uri, projection, null, null,
                        sortOrder
                    )
                } catch (e: Exception) {

                }
                if (cursor != null && cursor.count > 0) {
                    cursor.moveToFirst()
                    do {
                        val bucket = BucketBean()
                        var dataPath: String
                        val bucket_id =
                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID))

                        bucket.setBucketId(bucket_id)
                        bucket.setBucketName(
                            cursor.getString(
                                cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)
                            )
                        )
                        dataPath =
                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
                        if (!buckets.contains(bucket)) {
                            val cursor2 = cr.query(
                                uri,
                                projection,
                                MediaStore.Video.Media.BUCKET_ID + "=?",
                                arrayOf(bucket_id),
                                null
                            )
                            if (cursor2 != null && cursor2.count > 0) {
                                bucket.setCount(cursor2.count)
                            }

                            bucket.setCoverPath(dataPath)
                            if (cursor2 != null && !cursor2.isClosed) {
                                cursor2.close()
                            }

                            buckets.add(bucket)
                        }
                    } while (cursor.moveToNext())
                }
                if (cursor != null && !cursor.isClosed) {
                    cursor.close()
                }
            } catch (e: java.lang.Exception) {

            }

            return buckets
        } else if (mediaType.startsWith("image")) {
            // This branch does the same as the audio branch, but against the images table. Its
            // result feeds the grid adapter in updateUi.
            try {
                val cr = context.contentResolver
                val projection = arrayOf(
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                )

                val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                val sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC"
                try {
                    cursor = cr.query(
                        uri, projection, null, null,
                        sortOrder
                    )
                } catch (e: Exception) {

                }
                if (cursor != null && cursor.count > 0) {
                    cursor.moveToFirst()
                    do {
                        val bucket = BucketBean()
                        var dataPath: String
                        val bucket_id =
                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID))

                        bucket.setBucketId(bucket_id)
                        bucket.setBucketName(
                            cursor.getString(
                                cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                            )
                        )
                        dataPath =
                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                        if (!buckets.contains(bucket)) {
                            val cursor2 = cr.query(
                                uri,
                                projection,
                                MediaStore.Images.Media.BUCKET_ID + "=?",
                                arrayOf(bucket_id),
                                null
                            )
                            if (cursor2 != null && cursor2.count > 0) {
                                bucket.setCount(cursor2.count)
                            }

                            bucket.setCoverPath(dataPath)
                            if (cursor2 != null && !cursor2.isClosed) {
                                cursor2.close()
                            }

                            buckets.add(bucket)
                        }
                    } while (cursor.moveToNext())
                }
                if (cursor != null && !cursor.isClosed) {
                    cursor.close()
                }
            } catch (e: java.lang.Exception) {
            }
        }

        // Reached by the image branch, and by any type whose prefix matches none of the three
        // branches. In the second case the list is empty.
        return buckets
    }

    /**
     * The click listeners use this to pass the type restored in onCreate on to
     * BucketMediaFragment.
     */
    fun getMediaType(): String {
        return mediaType
    }

}
