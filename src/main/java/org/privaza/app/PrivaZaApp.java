/*
 * Builds the app container once in Application.onCreate, which runs before any activity is
 * created, so MainActivity.onCreate can read the container.
 */
package org.privaza.app;

import android.app.Application;

import unnamed.PreferenceStore;

/**
 * The application class that the manifest names: it makes the app container once, at start.
 */
public class PrivaZaApp extends Application {
    /** The app container (PreferenceStore's first constructor). */
    public PreferenceStore container;

    @Override
    public void onCreate() {
        super.onCreate();
        container = new PreferenceStore(this);
    }
}
