package org.privaza.app;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import unnamed.PreferenceStore;

/**
 * The launcher activity.
 */
public class MainActivity extends ComponentActivity {
    /** Read by TaskRunner, TaskDispatcher and ThunkInvoker when they run against this activity. */
    public static final int staticState = 0;

    /** The app's preferences, handed in by the app container. */
    public PreferenceStore preferences;

    /** The export-folder picker; the folder chosen in it becomes the export folder. */
    public final ActivityResultLauncher<Uri> exportDirPicker = registerForActivityResult(
            new ActivityResultContracts.OpenDocumentTree(), uri -> {
                if (uri != null) {
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE,
                            CoroutineStart.DEFAULT, (scope, continuation) -> preferences.setExportDirUri(uri.toString(), continuation));
                }
            });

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
