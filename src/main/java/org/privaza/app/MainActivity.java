package org.privaza.app;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import unnamed.CameraViewModel;
import unnamed.DispatcherProvider;
import unnamed.LaunchMode;
import unnamed.PageRepository;
import unnamed.PreferenceStore;
import unnamed.ScanViewModel;
import unnamed.TaskRunner;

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

    /** The pages and the back stack. */
    public ScanViewModel scanViewModel;

    /** The camera's capture. */
    public CameraViewModel cameraViewModel;

    /** An external scan-to-PDF request ends when back leaves the screen as it is (TaskRunner 12). */
    public LaunchMode launchMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchMode = LaunchMode.ACTION_SCAN_TO_PDF.equals(getIntent().getAction()) ? LaunchMode.EXTERNAL_SCAN_TO_PDF : LaunchMode.NORMAL;
        ViewModelProvider models = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            private final PageRepository pages = new PageRepository(getApplication());

            @Override
            public <T extends ViewModel> T create(Class<T> type) {
                return type.cast(type == ScanViewModel.class ? new ScanViewModel(pages)
                        : new CameraViewModel(pages, new DispatcherProvider(new File(getFilesDir(), "logs.txt"))));
            }
        });
        ScanViewModel scan = scanViewModel = models.get(ScanViewModel.class);
        cameraViewModel = models.get(CameraViewModel.class);
        // A capture adds a page: the pages load again.
        cameraViewModel.setAfterCapture(() -> {
            scan.reload();
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onBackPressed() {
        new TaskRunner(scanViewModel, launchMode, this, (byte) 12).invoke();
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
