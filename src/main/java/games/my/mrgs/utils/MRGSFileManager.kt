/*
 * Points to the app's private files directory, which the app can write to without extra
 * permissions.
 */
package games.my.mrgs.utils

import android.content.Context
import java.io.File

object MRGSFileManager {
    /** Where the app may keep its files. */
    @JvmStatic
    fun getWritableAppPath(context: Context): File = context.filesDir
}
