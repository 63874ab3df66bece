package org.privaza.app;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import unnamed.ExportConfig;
import unnamed.ExportController;
import unnamed.LaunchMode;
import unnamed.PageRepository;
import unnamed.PreferenceStore;
import unnamed.ProcessingNode;
import unnamed.ScanViewModel;
import unnamed.TaskDispatcher;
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

    /** The export. */
    public ExportConfig exportConfig;

    /** The storage permission's answer starts the export, or tells that it was denied (TaskDispatcher 27). */
    public final ActivityResultLauncher<String> storagePermission = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> new TaskDispatcher(exportConfig, this, (byte) 27).invoke(granted));

    /** An external scan-to-PDF request ends when back leaves the screen as it is (TaskRunner 12). */
    public LaunchMode launchMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchMode = LaunchMode.ACTION_SCAN_TO_PDF.equals(getIntent().getAction()) ? LaunchMode.EXTERNAL_SCAN_TO_PDF : LaunchMode.NORMAL;
        ViewModelProvider models = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            private final PageRepository pages = new PageRepository(getApplication());
            private final DispatcherProvider logger = new DispatcherProvider(new File(getFilesDir(), "logs.txt"));

            @Override
            public <T extends ViewModel> T create(Class<T> type) {
                return type.cast(type == ScanViewModel.class ? new ScanViewModel(pages)
                        : type == CameraViewModel.class ? new CameraViewModel(pages, logger) : export());
            }

            // JPEG files go to the shared Downloads folder, which up to Android 9 needs the storage permission.
            private ExportConfig export() {
                File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                ExportConfig export = new ExportConfig(ExportController.TARGET_SIZE, pages, downloads);
                export.setController(new ExportController(new File(getCacheDir(), "pdfs"), downloads,
                        new ProcessingNode(null, getAssets(), (byte) 4), pages, logger));
                return export;
            }
        });
        ScanViewModel scan = scanViewModel = models.get(ScanViewModel.class);
        cameraViewModel = models.get(CameraViewModel.class);
        exportConfig = models.get(ExportConfig.class);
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
