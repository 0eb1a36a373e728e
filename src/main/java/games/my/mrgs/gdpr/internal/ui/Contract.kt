/*
 * Pairs a GDPR dialog view, which shows loaded content and closes, with a presenter that loads the
 * content, handles back presses and must be detached.
 */
package games.my.mrgs.gdpr.internal.ui

import android.app.Activity
import android.content.Context

interface Contract {
    interface View {
        val activity: Activity?
        fun onShowContent(title: String, content: String, contentType: String)
        fun closeDialog()
        fun hideLoader()
    }

    interface Presenter : GdprWebViewProcessor.OnProcessorListener {
        fun loadContent(context: Context)
        val backgroundColor: Int
        fun onBackPressed()
        fun onDetach()
    }
}
