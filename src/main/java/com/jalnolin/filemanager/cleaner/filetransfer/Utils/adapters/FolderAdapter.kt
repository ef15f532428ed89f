/*
 * Shows BucketBean folders in a RecyclerView as rows of name and item count, with the count worded
 * by the type string passed at construction. onCreateViewHolder inflates folder_item,
 * FolderViewHolder finds the two text views, and onBindViewHolder fills them per position. A tap
 * passes the row's view and position to the optional listener, then rebinds every row.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalnolin.filemanager.cleaner.filetransfer.R
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.BucketBean

class FolderAdapter(
    private val context: Context,
    private val arrayView: ArrayList<BucketBean>,
    val listener: OnItemClickListener?,
    private val type: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var selected = ArrayList<Int>()

    override fun getItemCount(): Int {
        return arrayView.size
    }

    override fun onBindViewHolder(holderMain: RecyclerView.ViewHolder, position: Int) {
        val folderViewHolder = holderMain as FolderViewHolder
        val item = arrayView[position]
        // A missing name is shown as "0", as is the storage root's own bucket "0"
        if (item.bucketName == null || item.bucketName == "0") {
            // Only an exact "0" is replaced here, so a name such as "Camera10" is shown unchanged.
            folderViewHolder.nameView.text = "0"
        } else {
            folderViewHolder.nameView.text = item.bucketName
        }
        // type is matched by substring with video checked first, so "video/mp4" with count 5 gives
        // "(5 videos)" and "audio/mpeg" gives "(5 songs)"; a null or other type leaves countView's
        // text untouched.
        if (type?.contains("video") == true) {
            folderViewHolder.countView.text = "(${item.count} videos)"
        } else if (type?.contains("audio") == true) {
            folderViewHolder.countView.text = "(${item.count} songs)"
        }

        // The position reported is the one captured when this row was last bound.
        folderViewHolder.itemView.setOnClickListener { view ->
            listener?.onItemClick(view, position)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.folder_item, parent, false)
        return FolderViewHolder(inflate)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    inner class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView
        val countView: TextView

        init {
            // The casts throw if folder_item has no view with that id.
            nameView = view.findViewById(R.id.name) as TextView
            countView = view.findViewById(R.id.count) as TextView
        }
    }
}
