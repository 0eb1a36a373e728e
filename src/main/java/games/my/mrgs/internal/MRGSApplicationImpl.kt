/*
 * Reads the host app's version name, version code and installer from the package manager. It goes
 * through the service's stored context, so the service must be initialised first.
 */
package games.my.mrgs.internal

import androidx.core.content.pm.PackageInfoCompat
import games.my.mrgs.MRGSApplication

/** Facts of the started service's host application, from its package. */
class MRGSApplicationImpl : MRGSApplication() {
    private val context get() = MRGServiceImpl.getInstance().context
    private val packageInfo get() = context.packageManager.getPackageInfo(context.packageName, 0)

    fun getApplicationVersion(): String? = packageInfo.versionName

    fun getApplicationBuild(): String = PackageInfoCompat.getLongVersionCode(packageInfo).toString()

    fun getInstallerAppPackage(): String? =
        runCatching { context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName }.getOrNull()
}
