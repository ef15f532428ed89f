/*
 * Wraps a Messenger and sends each key code as the what field of an otherwise empty Message, the
 * form PlayerHandler reads.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.n0;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** Hands a media key code to the player that registered this messenger. */
public class ControlMessage {
    private final Messenger messenger;

    public ControlMessage(Messenger messenger) {
        this.messenger = messenger;
    }

    public void send(int keyCode) {
        try {
            messenger.send(Message.obtain(null, keyCode));
        } catch (RemoteException e) {
            // A failed send is only logged, and that key press is lost.
            e.printStackTrace();
        }
    }
}
