/*
 * Gives access to a SwipeBackLayout and a SwipeBackHandler, plus a switch for enabling swiping.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload;

public interface SwipeBackHandler {

    SwipeBackHandler getSwipeBackHandler();

    SwipeBackLayout getSwipeBackLayout();

    void setSwipeEnabled(boolean enabled);
}
