package org.privaza.app;

import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

/**
 * The launcher activity.
 */
public class MainActivity extends ComponentActivity {
    /** Read by TaskRunner, TaskDispatcher and ThunkInvoker when they run against this activity. */
    public static final int staticState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** Shows a short message to the user. */
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Shows an error to the user. */
    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
