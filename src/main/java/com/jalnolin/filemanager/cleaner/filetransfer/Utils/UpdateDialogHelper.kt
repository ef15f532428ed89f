package com.jalnolin.filemanager.cleaner.filetransfer.Utils

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.Window
import android.widget.RelativeLayout
import com.jalnolin.filemanager.cleaner.filetransfer.R
import com.github.javiersantos.appupdater.AppUpdaterUtils
import com.github.javiersantos.appupdater.enums.AppUpdaterError
import com.github.javiersantos.appupdater.objects.Update

object UpdateDialogHelper : Activity() {

    // Checks whether an update is available and reports the result to the listener
    fun checkForUpdate(activity: Activity) {
        // The listener is registered with withListener() before start() is called on the same chain.
        AppUpdaterUtils(activity)
            .withListener(UpdateCheckListener(activity))
            .start()
    }

    // Listener to handle the update check callback
    class UpdateCheckListener(private val activity: Activity) : AppUpdaterUtils.UpdateListener {

        override fun onSuccess(update: Update, isUpdateAvailable: Boolean) {
            handleUpdateResult(update, isUpdateAvailable)
        }

        override fun onFailed(error: AppUpdaterError) {
            // Errors are ignored
        }

        /**
         * Nothing is shown when isUpdateAvailable is false, and the update object is not read.
         */
        fun handleUpdateResult(update: Update, isUpdateAvailable: Boolean) {
            if (isUpdateAvailable) {
                showUpdateDialog(activity)
            }
        }
    }

    // Function to show a custom update dialog
    fun showUpdateDialog(activity: Activity) {
        val dialog = Dialog(activity, R.style.UserDialog).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Cancelable, so the back key also closes the dialog, not just the later button.
            setCancelable(true)
            setContentView(R.layout.dialog_update)

            val tvLater = findViewById<RelativeLayout>(R.id.relative_later)
            val btnUpdate = findViewById<RelativeLayout>(R.id.relative_banner_views)

            tvLater.setOnClickListener { dismiss() }
            // Tapping update opens the store but leaves this dialog open. Only the later button or
            // back dismisses it.
            btnUpdate.setOnClickListener { openPlayStore(activity) }

            show()
        }
    }

    // Opens the app's Play Store page for updates
    private fun openPlayStore(activity: Activity) {
        // The store link is built from this app's own package name, so it follows whatever id the
        // app is installed under.
        val appPackageName = activity.packageName
        activity.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
            )
        )
    }
}
