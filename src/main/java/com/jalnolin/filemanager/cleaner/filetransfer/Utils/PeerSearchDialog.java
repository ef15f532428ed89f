/*
 * A Dialog in the LoadingDialogTheme style whose content is the connecting_loading layout. It
 * keeps the passed context, and its cancel and dismiss overrides only call the Dialog versions.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;

public class PeerSearchDialog extends Dialog {
    private TextView connectionExplainText = ((TextView) findViewById(R.id.tv_connection_explain));
    Context context;
    private TextView searchingText = ((TextView) findViewById(R.id.tv_searching));

    public PeerSearchDialog(Context context) {
        super(context, R.style.LoadingDialogTheme);
        setContentView(R.layout.connecting_loading);
        this.context = context;
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
