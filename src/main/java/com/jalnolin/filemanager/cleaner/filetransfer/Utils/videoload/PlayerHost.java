/*
 * Lets code ask its host whether it is ready and which Activity it runs in.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload;

import android.app.Activity;

public interface PlayerHost {

    boolean isReady();

    Activity getActivity();
}
