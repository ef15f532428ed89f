/*
 * Lists device media from MediaStore in a grid, choosing one of three background loaders by the
 * type string kept in the fragment arguments. onViewCreated finds the list, empty-state and
 * progress views, then starts the audio, video or image task. Each task queries the content
 * resolver in doInBackground, turns cursor rows into MediaItem objects, and in onPostExecute hides
 * the progress bar and either installs an adapter or shows the empty view. An optional bucket id
 * in the arguments narrows every query to one bucket. Only the image loader adds date headers,
 * spans them across a four-column grid, opens a viewer on click and drops entries when a
 * FileDeletedEvent arrives, keeping that subscription until onDestroyView.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.ExifInterface
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalnolin.filemanager.cleaner.filetransfer.R
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.DateUtils
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileDeletedEvent
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.RxBus
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.DisplayImageActivity
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.MediaAdapter
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.MediaListAdapter
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.DateHeader
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.ImageItem
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem

import rx.Subscription

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedList

/**
 * The constructor argument only seeds the arguments bundle; every later read of the type goes
 * through mediaType.
 */
open class MediaFragment(mediaType: String) : Fragment() {
    // Android recreates the fragment through this constructor; the type comes back from the arguments.
    constructor() : this("")

    init {
        // The init block replaces the whole arguments bundle, so a bucket_id has to be put into
        // the arguments after construction, not before.
        arguments = Bundle().apply { putString("media_type", mediaType) }
    }

    /**
     * Read from the arguments on every access; the empty default matches none of the three loaders
     * in onViewCreated, so nothing is loaded.
     */
    val mediaType: String
        get() = requireArguments().getString("media_type", "")

    // The bucket whose items are listed (set by BucketMediaFragment); "-2147483648" lists all.
    val bucketId: String
        get() = requireArguments().getString("bucket_id", "-2147483648")
    /**
     * Null for the all-buckets id, which makes each query add no bucket condition and pass no
     * selection arguments; otherwise a one-element array that fills the single ? placeholder.
     */
    private val bucketArgs: Array<String>?
        get() = if (bucketId == "-2147483648") null else arrayOf(bucketId)

    /**
     * These three views stay null until onViewCreated assigns them; the tasks reach them only
     * through safe calls.
     */
    var recyclerView: RecyclerView? = null
        private set
    var noDataLayout: ConstraintLayout? = null
        private set
    var progressBar: ProgressBar? = null
        private set
    /**
     * mediaAdapter backs the video and audio lists, imageAdapter the dated image grid;
     * ImageSpanLookup reads imageAdapter directly.
     */
    private var mediaAdapter: MediaListAdapter? = null
    private var imageAdapter: MediaAdapter? = null
    // The image list's subscription to deletions; it ends with the view that shows the list.
    private var deleteSubscription: Subscription? = null

    /**
     * The same layout serves all three media types.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_audio, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)
        noDataLayout = view.findViewById(R.id.con_no_data)
        progressBar = view.findViewById(R.id.progress_bar)

        // The checks run in this order, so a type containing both audio and video starts only the
        // audio loader, and a type matching none starts no task.
        if (mediaType.contains("audio")){
             AudioLoadTask().execute()
        }else  if (mediaType.contains("video")){
           VideoLoadTask().execute()
        }else  if (mediaType.contains("image")){
            ImageLoadTask().execute()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the image loader sets this field, so for audio and video the call does nothing.
        deleteSubscription?.unsubscribe()
    }

    /**
     * Fills items and images in doInBackground and builds the grid in onPostExecute; AsyncTask
     * runs the two in that order, so the lists are complete before they are read.
     */
    inner class ImageLoadTask : AsyncTask<String?, String?, String?>() {

        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            progressBar?.visibility = View.VISIBLE
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: String?): String? {
            @SuppressLint("InlinedApi") val projection = arrayOf(
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.DATE_TAKEN,
                MediaStore.Files.FileColumns.DURATION,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.WIDTH,
                MediaStore.Files.FileColumns.HEIGHT,
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.BUCKET_ID,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.DATE_MODIFIED
            )
            // Return only image metadata.
            val selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
                    MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
                    (if (bucketArgs == null) "" else " AND " + MediaStore.Files.FileColumns.BUCKET_ID + "=?")
            // The Files table holds every media type, hence the MEDIA_TYPE condition; newest
            // modification first keeps rows of one day together, so each header comes before that
            // day's images.
            val queryUri: Uri = MediaStore.Files.getContentUri("external")

            // A fragment left before the load starts has no activity, and nothing is read.
            val cursor: Cursor? = (activity ?: return null).contentResolver.query(
                queryUri,
                projection,
                selection,
                bucketArgs,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"
            )
            // Labels that already have a header; once a label is seen it never gets a second
            // header.
            val dateList=ArrayList<String>()
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val dateVal = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED))
                    // For example, the first row modified today yields Today and adds a Today
                    // header; later rows with that label only add their image.
                    val dateLabel = formatDateLabel(dateVal)

                    if (!dateList.contains(dateLabel)) {
                        addDateHeader(formatDateLabel(dateVal))
                        dateList.add(dateLabel)
                    }

                    // items holds headers and images for the adapter. images holds images only
                    // and decides whether anything was found.
                    val imgInfo = readImageItem(cursor)
                   items.add(imgInfo)
                    images.add(imgInfo)
                }


                // Closed only after every row has been read.
                cursor.close()
            }
            // The result is unused; onPostExecute reads the lists this task filled.
            return null
        }
        private fun subscribeDeleteEvents() {
            // Stored in the fragment so onDestroyView can end it.
            deleteSubscription = RxBus.getInstance().toObservable(FileDeletedEvent::class.java)
                .subscribe { this.handleDeleteEvent(it) }
        }

        private fun handleDeleteEvent(event: FileDeletedEvent) {
            val deletedItems = event.paths
            removeDeletedItems(deletedItems)
        }

        /**
         * Compares each entry of deletedItems with MediaItem.path, ignoring case. DateHeaders are
         * kept even when their day becomes empty, so the empty view shows only when no entry of
         * any kind remains.
         */
        fun removeDeletedItems(deletedItems: ArrayList<String>) {
            // An empty list returns before the empty view is touched.
            if (items == null || items.size == 0) return
            // Each deleted path removes at most one entry: the first MediaItem whose path matches.
            for (i in deletedItems.indices) {
                for (j in items.indices) {
                    if (items[j] is MediaItem) {
                        val mediaItem = items[j] as MediaItem
                        if (mediaItem.path.equals(deletedItems[i], ignoreCase = true)) {
                            // The break also keeps the loop in range: the index range was fixed
                            // when the inner loop began, so going on after removeAt would shift
                            // later entries and run past the end.
                            items.removeAt(j)
                            break
                        }
                    }
                }
            }
            // Only items changes here; images still holds removed entries.
            imageAdapter?.notifyDataSetChanged()
            if ((items == null) || (items.size == 0)) {
                noDataLayout?.visibility=View.VISIBLE
            }else{
                noDataLayout?.visibility=View.GONE

            }
        }

        /**
         * Each column is found by name in the current row, so projection order does not matter
         * here; the Video.Media constants are read from this same Files cursor.
         */
        private fun readImageItem(cursor: Cursor): MediaItem {
            val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID))
            val title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE))
            val filePath =
                cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))
            val bucketId =
                cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID))
            val bucketName =
                cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME))
            val mimeType =
                cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE))
            val dateAddedInSeconds =
                cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED))
            val dateModifiedInSeconds =
                cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED))
            val size =
                cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE))
            var width = 0
            var height = 0

            // Read width and height from the cursor on API 16 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                width = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH))
                height = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT))
            } else {
                // Below API 16, read them from the file's EXIF data
                try {
                    // An unreadable file throws IOException, which is swallowed, leaving width and
                    // height at 0.
                    val imageFile = ExifInterface(filePath)
                    width = imageFile.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)
                    height =
                        imageFile.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)
                } catch (e: IOException) {
                }
            }
            // 0 goes in the slot the video loader fills with duration.
            return MediaItem(
                id,
                title,
                width,
                height,
                0,
                filePath,
                dateModifiedInSeconds,
                dateAddedInSeconds,
                bucketName,
                size,
                mimeType
            )
        }

        /**
         * Appends rather than inserts, so the header sits directly before the row that produced
         * the new label.
         */
        private fun addDateHeader(date: String) {
            val dateHeader = DateHeader()
            dateHeader.date = date
            items.add(dateHeader)
        }
        /**
         * DateHeader and MediaItem entries in display order; click positions and span lookups
         * index into this list.
         */
        private val items: ArrayList<Any> = ArrayList<Any>()
        /**
         * Only tested for emptiness, to decide between the grid and the empty view.
         */
        private var images: MutableList<MediaItem> = LinkedList<MediaItem>()


        @Deprecated("Deprecated in Java")
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // A fragment left before the load ended has no activity and nothing to show.
            if (activity == null) return
            progressBar?.visibility = View.GONE


            if (images == null) {
                images = ArrayList<MediaItem>()
            }
            // Every image is added to both lists, so a non-empty images means items is non-empty
            // too.
            if (images!!.size > 0) {
                noDataLayout?.visibility = View.GONE
                val context = requireActivity() as AppCompatActivity
                imageAdapter = MediaAdapter(context,
                    items,
                    object : MediaAdapter.OnItemClickListener {
                        // position indexes items, headers included.
                        override fun onItemClick(view: View, position: Int) {
                            val mediaItemList : MutableList<MediaItem> = ArrayList<MediaItem>()
                            val imageItemList : MutableList<ImageItem> = ArrayList<ImageItem>()
                            // Strips headers so the viewer gets images only; the clicked index
                            // must then be remapped into this shorter list.
                            for (i in items.indices) {
                                if (items[i] is MediaItem) {
                                    val mediaItem = items[i] as MediaItem
                                    mediaItemList.add(mediaItem)
                                }
                            }


                            var name = ""

                            // A click on a header leaves name empty.
                            if (items[position] is MediaItem) {
                                val mediaItem = items[position] as MediaItem
                                name = mediaItem.name
                            }

                            // Matches by name and keeps the last match: with items [header, A, B,
                            // header, C], a click at position 4 finds C at index 2 of [A, B, C];
                            // two images with the same name resolve to the later one.
                            var newPosition = 0
                            for (i in mediaItemList.indices) {
                                if (mediaItemList[i].name == name) newPosition = i
                                val imageItem = ImageItem()
                                imageItem.setPath(mediaItemList[i].path)
                                imageItem.setName(mediaItemList[i].name)
                                imageItemList.add(imageItem)
                            }

                            val intent =
                                Intent(requireActivity(), DisplayImageActivity::class.java)
                            intent.putExtra("pos", newPosition)
                            // The cast succeeds because imageItemList was created as an ArrayList.
                            intent.putExtra("list", imageItemList as ArrayList<ImageItem?>)
                            startActivity(intent)
                        }
                    })
                // Four columns; ImageSpanLookup gives each entry one column or the whole row.
                val spanCount = 4
                val layoutManager = GridLayoutManager(this@MediaFragment.context, spanCount)

                // The lookup reads imageAdapter on every call, so it must be set, as it is just
                // above, before the grid lays out.
                val lookup = ImageSpanLookup(this@MediaFragment)
                layoutManager.spanSizeLookup = lookup

                recyclerView?.layoutManager = layoutManager
                recyclerView?.adapter = imageAdapter
            } else {
                noDataLayout?.visibility = View.VISIBLE
            }

            // Subscribes whether or not images were found, but only when the activity was still
            // present.
            subscribeDeleteEvents()
        }
    }

    // Takes the fragment whose image adapter gives the view type of each position
    class ImageSpanLookup
        (private val fragment: MediaFragment) : GridLayoutManager.SpanSizeLookup() {
        // curr is the adapter position of the grid item
        override fun getSpanSize(curr: Int): Int {
            // Here we take the value of getItemViewType() for the current index at which grid photos is kept
            return when (fragment.imageAdapter!!.getItemViewType(curr)) {
                // View type 0 takes one of the four columns.
                0 -> 1
                // View type 1 takes all four, equal to spanCount, so changing the column count
                // means changing this value with it.
                1 -> 4
                else -> -1
            }
        }
    }

    /**
     * Loads every video, or one bucket's videos, into a flat list with no date headers and shows
     * it in a three-column grid; deletions are not tracked.
     */
    inner class VideoLoadTask : AsyncTask<String, String, String>() {

        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            progressBar?.visibility = View.VISIBLE
        }

        /**
         * Filled in doInBackground and read in onPostExecute.
         */
        private var videos = ArrayList<MediaItem>()

        /**
         * Returns null when the fragment has no activity, which doInBackground treats as an empty
         * result.
         */
        private fun queryVideos(): Cursor? {
            val projection = arrayOf(
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATE_MODIFIED
            )
            var selection: String? = null
            var selectionArgs: Array<String>? = null
            val bucketId = this@MediaFragment.bucketId

            // The default bucket id leaves selection and selectionArgs null, so every video is
            // returned.
            if (!TextUtils.equals(bucketId, "-2147483648")) {
                selection = MediaStore.Video.Media.BUCKET_ID + "=?"
                selectionArgs = arrayOf(bucketId)
            }
            // Sorted by DATE_TAKEN, while the image list sorts by DATE_MODIFIED.
            return (activity ?: return null).contentResolver
                .query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    MediaStore.Video.Media.DATE_TAKEN + " DESC"
                )
        }

        /**
         * Reads columns by name like the image loader, and adds DURATION and MIME_TYPE.
         */
        private fun readVideoItem(cursor: Cursor): MediaItem {
            val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID))
            val title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE))
            val filePath =
                cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
            val bucketId =
                cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID))
            val bucketName =
                cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME))
            val mimeType =
                cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE))
            val dateAddedInSeconds =
                cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED))
            val dateModifiedInSeconds =
                cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED))
            val size =
                cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE))
            val duration =
                cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))
            var width = 0
            var height = 0
            // Read width and height from the cursor on API 16 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                width = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH))
                height = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT))
            } else {
                // Below API 16, read them from the file's EXIF data
                var imageFile: ExifInterface? = null
                try {
                    imageFile = ExifInterface(filePath)
                    width = imageFile.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)
                    height =
                        imageFile.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)
                } catch (e: IOException) {
                }
            }
            return MediaItem(
                id,
                title,
                width,
                height,
                duration,
                filePath,
                dateModifiedInSeconds,
                dateAddedInSeconds,
                bucketName,
                size,
                mimeType
            )
        }

        /**
         * Reads every row; a missing activity or a null cursor leaves videos empty.
         */
        override fun doInBackground(vararg strings: String?): String? {
            val cursor = queryVideos()
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val video = readVideoItem(cursor)
                    videos.add(video)
                }
                cursor.close()
            }
            return null
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            // Leaving here also keeps requireActivity below from throwing on a detached fragment.
            if (activity == null) return
            progressBar?.visibility = View.GONE
            if (videos == null) {
                videos = ArrayList()
            }
            if (videos!!.size > 0) {
                noDataLayout?.visibility = View.GONE
                // The same adapter class backs the audio list; mediaType is passed so it knows
                // which kind it shows.
                mediaAdapter =
                    MediaListAdapter(requireActivity() as AppCompatActivity, videos!!,mediaType)

                // Three columns, with no span lookup, since this list has no headers.
                recyclerView?.layoutManager =
                    GridLayoutManager(requireActivity(), 3)

                recyclerView?.adapter = mediaAdapter
            } else {
                noDataLayout?.visibility = View.VISIBLE
            }
        }

    }
    /**
     * Returns its list as the task result instead of keeping it in a field, and lists only music
     * rows that have a title.
     */
    inner class AudioLoadTask : AsyncTask<Void?, Void?, List<MediaItem>>() {

        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            progressBar?.visibility = View.VISIBLE
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg voids: Void?): List<MediaItem> {
            var result: List<MediaItem>
            try{
                // requireActivity throws once the fragment is detached; that, a failed query or a
                // bad row is caught below and yields an empty list, which onPostExecute shows as
                // no data.
                result=cursorToList(queryAudio(requireActivity(), if (bucketArgs == null) null else MediaStore.Audio.Media.BUCKET_ID + "=?", bucketArgs))
            } catch (e: Exception) {
                result = ArrayList()
            }

            return result
        }

        /**
         * A null cursor or one with no rows gives an empty list; after the rows are read, the
         * cursor is closed, even when it had none.
         */
        fun cursorToList(cursor: Cursor?): MutableList<MediaItem> {
            val items: MutableList<MediaItem> = ArrayList<MediaItem>()
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val item = readAudioItem(
                        cursor!!
                    )
                    items.add(item)
                } while (cursor.moveToNext())
            }
            cursor?.close()
            return items
        }

        /**
         * readAudioItem reads by these positions, so an added or reordered column must be matched
         * there.
         */
        private val projection = arrayOf(
            MediaStore.Audio.Media._ID,  // 0
            MediaStore.Audio.Media.TITLE,  // 1
            MediaStore.Audio.Media.TRACK,  // 2
            MediaStore.Audio.Media.YEAR,  // 3
            MediaStore.Audio.Media.DURATION,  // 4
            MediaStore.Audio.Media.DATA,  // 5
            MediaStore.Audio.Media.DATE_MODIFIED,  // 6
            MediaStore.Audio.Media.ALBUM_ID,  // 7
            MediaStore.Audio.Media.ALBUM,  // 8
            MediaStore.Audio.Media.ARTIST_ID,  // 9
            MediaStore.Audio.Media.ARTIST,  // 10
        )

        /**
         * Keeps only rows flagged as music with a non-empty title; every audio query starts from
         * this filter.
         */
        private val selection = (MediaStore.Audio.Media.IS_MUSIC + "=1"
                + " AND " + MediaStore.Audio.Media.TITLE + " != ''")

        fun queryAudio(
            context: Context, selection: String?,
            selectionValues: Array<String>?
        ): Cursor? {
            // Fixes the order to the TITLE_KEY column.
            return queryAudioSorted(
                context, selection, selectionValues,
                MediaStore.Audio.Media.TITLE_KEY
            )
        }

        fun queryAudioSorted(
            context: Context,
            selection: String?, selectionValues: Array<String>?, sortOrder: String?
        ): Cursor? {
            var value = ""
            // Null, empty and whitespace-only selections all count as blank; the trimmed text is
            // only tested, and the untrimmed selection is what gets appended, e.g. bucket_id=?
            // gives is_music=1 AND title != '' AND bucket_id=?.
            if (selection != null) value = selection.trim { it <= ' ' }

            // Append the caller's selection to the music filter when it is not blank
            if (value != "") value = this.selection + " AND " + selection
            else value = this.selection
            try {
                return context.contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, value,
                    selectionValues, sortOrder
                )
            } catch (exception: SecurityException) {
                // A SecurityException becomes null, which cursorToList turns into an empty list.
                return null
            }
        }

        /**
         * Fixed positions 0 to 10 follow the projection order above.
         */
        private fun readAudioItem(cursor: Cursor): MediaItem {
            val id = cursor.getLong(0)
            val title = cursor.getString(1)
            val track = cursor.getInt(2)
            val year = cursor.getInt(3)
            val duration = cursor.getLong(4)
            val path = cursor.getString(5)
            val dateModified = cursor.getLong(6)
            val albumId = cursor.getLong(7)
            val album = cursor.getString(8)
            val artistId = cursor.getLong(9)
            val artist = cursor.getString(10)
            // Uses the MediaItem constructor that takes track, year, album and artist values in
            // place of the image and video fields.
            return MediaItem(
                id,
                title,
                track,
                year,
                duration,
                path,
                dateModified,
                albumId,
                album,
                artistId,
                artist
            )
        }

        /**
         * files is never null, since doInBackground falls back to an empty list.
         */
        override fun onPostExecute(files: List<MediaItem>) {
            super.onPostExecute(files)
            if (activity == null) return
            progressBar?.visibility = View.GONE

            if (files.size > 0) {
                noDataLayout?.visibility = View.GONE
                mediaAdapter =
                    MediaListAdapter(requireActivity() as AppCompatActivity, files,mediaType)

                recyclerView?.layoutManager =
                    GridLayoutManager(requireActivity(), 3)

                recyclerView?.adapter = mediaAdapter
            } else {
                noDataLayout?.visibility = View.VISIBLE
            }
        }

    }
    /**
     * Takes a MediaStore time in seconds and returns Today, Yesterday, or a month-day label; the
     * label has no year, so the same day in different years gives the same text.
     */
    private  fun formatDateLabel(dateVal: Long): String {
        // Seconds to milliseconds, e.g. 86400 becomes 86400000.
        val date = dateVal * 1000
        val cal = Calendar.getInstance()
        cal.setTimeInMillis(date)
        var dateLabel = ""
        if (DateUtils.isToday(date)) {
            dateLabel = "Today"
        } else if (DateUtils.isYesterday(date)) {
            dateLabel = "Yesterday"
        } else {
            // Two-digit month and day, formatted in the default locale and time zone.
            dateLabel = SimpleDateFormat("MM-dd").format(Date(date))
        }
        return dateLabel
    }


}
