/*
 * Displays a mixed list in a RecyclerView where MediaItem entries become image tiles and any other
 * entry a date header row. getItemViewType classifies each position, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder branches on the holder's class to fill it, so all
 * three must agree on which elements are media. Images load through Glide from each item's path,
 * and a tap reports the view and position to the optional listener before rebinding every row.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.jalnolin.filemanager.cleaner.filetransfer.R
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.DateHeader
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem

class MediaAdapter(private val context: Context, private val arrayView: ArrayList<Any>, val listener: OnItemClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var selected: ArrayList<Int>

    init {
        selected = ArrayList()
    }

    override fun getItemCount(): Int {
        return arrayView.size
    }

    // Media items get the image layout, everything else is a date header
    override fun getItemViewType(position: Int): Int {
        // Anything that is not a MediaItem goes to the header layout, where onBindViewHolder casts
        // it to DateHeader, so the list may hold only those two kinds.
        return if (arrayView.get(position) is MediaItem) {
            TYPE_IMAGE
        } else TYPE_HEAD_TIME
    }

    override fun onBindViewHolder(holderMain: RecyclerView.ViewHolder, position: Int) {
        if (holderMain is MediaViewHolder) {
            val mediaViewHolder = holderMain
            val item = arrayView.get(position) as MediaItem
            Glide.with(context)
                .load(item.path)
                .placeholder(R.drawable.ic_icon_image_def)
                .into(mediaViewHolder.coverView);

            // position counts header rows too, so with one header before it the first image
            // reports 1, not 0.
            mediaViewHolder.itemView.setOnClickListener { view ->
                listener?.onItemClick(view, position)
                notifyDataSetChanged()
            }

        } else {
            val headViewHolder = holderMain as TimeHeaderViewHolder
            val item = arrayView.get(position) as DateHeader
            // Concatenation calls toString on the date, and a null date prints "null".
            headViewHolder.timeView.text = "" + item.date
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_IMAGE) {
            val mediaView =
                LayoutInflater.from(context).inflate(R.layout.image_item, parent, false)
            return MediaViewHolder(mediaView)
        } else {
            val headerView = LayoutInflater.from(context)
                .inflate(R.layout.image_list_time_header, parent, false)
            return TimeHeaderViewHolder(headerView)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    inner class MediaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val coverView = view.findViewById<ImageView>(R.id.cover)
        private val checkBox = view.findViewById<CheckBox>(R.id.checkbox)
    }

    inner class TimeHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val timeView = view.findViewById<TextView>(R.id.time_data)
    }

    companion object {
        /**
         * The two values only need to differ; RecyclerView keeps a separate pool of recycled
         * holders for each view type.
         */
        private const val TYPE_IMAGE = 0
        private const val TYPE_HEAD_TIME = 1
    }
}
