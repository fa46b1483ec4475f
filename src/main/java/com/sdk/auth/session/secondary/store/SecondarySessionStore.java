/*
 * Process-wide holder for one SessionInfo, kept apart from the main login's session; getInstance
 * creates the single store lazily, and setSession and getSession replace and read the one it
 * holds, null until first set.
 */
package com.sdk.auth.session.secondary.store;

import android.content.Context;

import com.sdk.session.SessionInfo;

/**
 * Holds the second login session beside LoginManager's.
 */
public class SecondarySessionStore {

    private static volatile SecondarySessionStore instance;
    private SessionInfo session;

    public static SecondarySessionStore getInstance(Context context) {
        // Double-checked locking: the volatile field makes the store built under the lock visible
        // to threads that skip the lock.
        if (instance == null) {
            synchronized (SecondarySessionStore.class) {
                if (instance == null) {
                    instance = new SecondarySessionStore();
                }
            }
        }
        return instance;
    }

    public SessionInfo getSession() {
        return session;
    }

    public void setSession(SessionInfo session) {
        this.session = session;
    }
}
