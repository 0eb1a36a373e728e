/*
 * Keeps one shared current user id, volatile so every thread reads the latest one, and passes each
 * change on to MRGSUsersKt.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.MRGSUsersKt;

/**
 * Keeps the current user id and tells the service when it changes.
 */
public final class MRGSUsers {
    private static final MRGSUsers INSTANCE = new MRGSUsers();

    final MRGSUsersKt usersKt = new MRGSUsersKt();
    @Nullable
    private volatile String currentUserId;

    private MRGSUsers() {
    }

    @NonNull
    public static MRGSUsers getInstance() {
        return INSTANCE;
    }

    @Nullable
    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setUserId(@Nullable String userId) {
        // Stored before notifying, so code reacting to the change already reads the new id; a
        // repeated id is still notified.
        currentUserId = userId;
        usersKt.notifyUserChanged(userId);
    }
}
