/*
 * Wraps the system user service to list the user profiles tied to the calling user. Each
 * getInstance call looks the service up again rather than sharing one instance.
 */
package com.android.iostheme.compat;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.List;

/**
 * The user profiles whose apps the launcher shows.
 */
public class UserManagerCompat {
    private final UserManager userManager;

    private UserManagerCompat(Context context) {
        this.userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    public static UserManagerCompat getInstance(Context context) {
        return new UserManagerCompat(context);
    }

    public List<UserHandle> getUserProfiles() {
        // The list comes straight from UserManager, in its order.
        return userManager.getUserProfiles();
    }
}
