package com.garvinix.hubcompanion.Util

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.Toast

import androidx.core.content.FileProvider

import com.garvinix.hubcompanion.R

import java.io.File

/**
 * Util class to make easy with downloading a file using the URL of the APK
 *
 * @property context calling Activity context
 * @property url String with the URL APK
 * @property fileName String of the APK file name
 */
class DownloadUtils(private val context: Context, private val url: String, private val fileName: String)
{

    companion object
    {

        /**
         * Suffix of the FileProvider authority
         */
        private const val PROVIDER_PATH = ".provider"

        /**
         * String with the file path prefix
         */
        private const val FILE_BASE_PATH = "file://"

        /**
         * String with APK mime type
         */
        private const val MIME_TYPE = "application/vnd.android.package-archive"
    }

    /**
     * Id of the enqueued download, the only one whose completion the receiver acts on
     */
    private var downloadId = -1L

    /**
     * Enqueue the current instance to start an APK download
     */
    fun enqueueDownload()
    {
        var destination =
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/"
        destination += fileName
        val uri = Uri.parse("$FILE_BASE_PATH$destination")
        // Delete update file if exists
        val file = File(destination)
        if (file.exists())
            file.delete()
        //set downloadmanager
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadUri = Uri.parse(url)
        val request = DownloadManager.Request(downloadUri).apply {
            setMimeType(MIME_TYPE)
            setTitle(context.getString(R.string.title_file_download))
            setDescription(context.getString(R.string.downloading))
            setDestinationUri(uri)
        }
        showInstallOption(destination, uri)
        // Enqueue a new download
        downloadId = manager.enqueue(request)
        Toast.makeText(context, context.getString(R.string.downloading), Toast.LENGTH_LONG).show()
    }

    /**
     * This function will create a Broadcast that will install the downloaded APK
     *
     * @param destination String with the file path of the APK
     * @param uri Uri of the downloaded APK
     */
    private fun showInstallOption(destination: String, uri: Uri)
    {
        // set BroadcastReceiver to install app when .apk is downloaded
        val onComplete = object : BroadcastReceiver()
        {
            override fun onReceive(context: Context, intent: Intent)
            {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != downloadId)
                    return
                // A failed download offers nothing to the installer
                val cursor = (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                    .query(DownloadManager.Query().setFilterById(downloadId))
                val successful = cursor.moveToFirst() && cursor.getInt(
                    cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
                cursor.close()
                if (!successful)
                {
                    context.unregisterReceiver(this)
                    return
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    val contentUri = FileProvider.getUriForFile(
                        context,
                        "com.garvinix.hubcompanion$PROVIDER_PATH",
                        File(destination)
                    )
                    val install = Intent(Intent.ACTION_VIEW).apply {
                        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                        data = contentUri
                    }
                    // Start the activity to install the APK
                    context.startActivity(install)
                    context.unregisterReceiver(this)
                } else
                {
                    val install = Intent(Intent.ACTION_VIEW).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        setDataAndType(uri, MIME_TYPE)
                    }
                    // Start the activity to install the APK
                    context.startActivity(install)
                    context.unregisterReceiver(this)
                }
            }
        }
        // register the receiver for APK download, on the application so that it outlives the screen
        context.applicationContext.registerReceiver(onComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }
}
