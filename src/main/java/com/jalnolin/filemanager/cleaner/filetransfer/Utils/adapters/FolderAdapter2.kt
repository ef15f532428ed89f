package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters

import android.content.Context
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.BucketBean

/**
 * The album grid of the picker tabs: AlbumAdapter under the name and listener type they use.
 */
class FolderAdapter2(context: Context, list: List<BucketBean>, listener: FolderItemClickListener) :
    AlbumAdapter(context, list as ArrayList<BucketBean>, listener) {

    interface FolderItemClickListener : OnItemClickListener
}
