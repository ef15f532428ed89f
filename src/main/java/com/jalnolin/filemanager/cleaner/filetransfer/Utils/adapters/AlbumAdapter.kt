/*
 * Binds BucketBean albums into a RecyclerView, one row per bucket with a name, a photo count and a
 * Glide-loaded cover. onCreateViewHolder inflates album_item, AlbumViewHolder looks up its three
 * views once, and onBindViewHolder fills them per position. A tap hands the row's view and
 * position to the optional listener, then rebinds every row.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.jalnolin.filemanager.cleaner.filetransfer.R
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.BucketBean

class AlbumAdapter(
    private val context: Context,
    private val arrayView: ArrayList<BucketBean>,
    val listener: OnItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var selected = ArrayList<Int>()
    override fun getItemCount(): Int {
        return arrayView.size
    }

    override fun onBindViewHolder(holderMain: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates AlbumViewHolder.
        val albumViewHolder = holderMain as AlbumViewHolder
        val item = arrayView[position]
        // A missing name, or one containing "0", is shown as "0"
        if (item.bucketName == null || item.bucketName.contains("0")) {
            albumViewHolder.nameView.text = "0"
        } else {
            albumViewHolder.nameView.text = item.bucketName
        }

        // A bucket with count 12 reads "(12 photos)".
        albumViewHolder.countView.text = "(${item.count} photos)"
        // Glide loads asynchronously and shows the placeholder until the cover arrives; loading
        // into the holder's view replaces any load still pending from the row's previous binding.
        Glide.with(context)
            .load(item.coverPath)
            .placeholder(R.drawable.ic_icon_image_def)
            .into(albumViewHolder.coverView)

        // position is captured at bind time, so a tap reports the index the row had when last
        // bound.
        albumViewHolder.itemView.setOnClickListener { view ->
            listener?.onItemClick(view, position)
            notifyDataSetChanged()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.album_item, parent, false)
        return AlbumViewHolder(inflate)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    inner class AlbumViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView
        val countView: TextView
        val coverView: ImageView

        init {
            nameView = view.findViewById(R.id.name) as TextView
            countView = view.findViewById(R.id.count) as TextView
            coverView = view.findViewById(R.id.cover) as ImageView
        }
    }
}
