/*
 * Broadcasts user id changes through a shared flow and also pushes the id to mob tracking and to
 * the service's customer user id. Each path logs and swallows its own failure, so one cannot block
 * the other.
 */
package games.my.mrgs.internal

import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal class MRGSUsersKt {
    /**
     * A replay of 1 gives late collectors the latest id, and the extra buffer lets tryEmit succeed
     * without suspending.
     */
    private val _onUserChangedEvent: MutableSharedFlow<String?> = MutableSharedFlow(
        replay = 1,
        extraBufferCapacity = 10
    )
    val onUserChangedEvent: SharedFlow<String?> = _onUserChangedEvent.asSharedFlow()
    fun notifyUserChanged(userId: String?) {
        runCatching {
            _onUserChangedEvent.tryEmit(userId)
        }.onFailure { MRGSLog.error("MRGSUsers couldn't notify user changes, cause:", it) }

        runCatching {
            MRGSMobTrackingDispatcher.dispatchUserId(userId)
            (MRGService.getInstance() as? MRGServiceImpl)?.setCustomerUserId(userId)
        }.onFailure { MRGSLog.error("MRGSUsers couldn't notify(old) user changes, cause:", it) }
    }
}
