/*
 * Pairs a nullable tab title with a nullable page fragment, both null until set.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.model

import androidx.fragment.app.Fragment

/**
 * One tab of a category pager: its title and its page.
 */
class TabEntry {
    var title: String? = null
    var fragment: Fragment? = null
}
