package org.privaza.app;

import android.app.Application;

/**
 * The application class that the manifest names.
 */
public class PrivaZaApp extends Application {
}
