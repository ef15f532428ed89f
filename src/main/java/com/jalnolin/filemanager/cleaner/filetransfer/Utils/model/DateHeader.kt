/*
 * Holds only the label text; date is null until set.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.model

/**
 * A day label ("Today", "Yesterday", "MM-dd") placed before that day's images.
 */
class DateHeader {
    var date: String? = null
}
