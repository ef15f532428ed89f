/*
 * Passes the media type to MediaFragment and stores the bucket id in the arguments under
 * "bucket_id".
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment

/**
 * The items of one bucket (folder or album) of the given media type, listed as MediaFragment lists
 * them all.
 */
class BucketMediaFragment(bucketId: String, mediaType: String) : MediaFragment(mediaType) {
    // Android recreates the fragment through this constructor; both values come back from the arguments.
    constructor() : this("-2147483648", "")

    init {
        // requireArguments throws unless an arguments bundle exists by this point.
        requireArguments().putString("bucket_id", bucketId)
    }
}
