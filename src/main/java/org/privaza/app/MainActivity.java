/*
 * Sets up the launcher screen. It reads the launching intent's action to decide whether back
 * should end an external scan-to-PDF request. It takes the preferences, the export controller and
 * the logger from the application's container, and builds the three view models through one
 * factory, so all three share the controller's page repository. The capture hook ties the camera
 * model to the scan model, so each new page reloads the page list. The two result launchers are
 * fields, so they are registered while the activity is being constructed, before it starts, as the
 * activity result API requires.
 */
package org.privaza.app;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import unnamed.CameraViewModel;
import unnamed.AppLogger;
import unnamed.ExportConfig;
import unnamed.ExportController;
import unnamed.ImageViewHolder;
import unnamed.LaunchMode;
import unnamed.PageRepository;
import unnamed.PreferenceStore;
import unnamed.ScanViewModel;
import unnamed.TaskDispatcher;
import unnamed.TaskRunner;
import unnamed.ZoomableImageView;

/**
 * The launcher activity.
 */
public class MainActivity extends ComponentActivity {
    /** The app's preferences, handed in by the app container. */
    public PreferenceStore preferences;

    /** The export-folder picker; the folder chosen in it becomes the export folder. */
    public final ActivityResultLauncher<Uri> exportDirPicker = registerForActivityResult(
            new ActivityResultContracts.OpenDocumentTree(), uri -> {
                if (uri != null) {
                    // Saving the folder is a suspending call, so it is launched in the activity's
                    // lifecycle scope, which cancels it if the activity is destroyed first. A
                    // cancelled picker delivers null, and the stored folder stays as it was.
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
        // Any other action, including none, gives NORMAL; onBackPressed passes this mode on.
        launchMode = LaunchMode.ACTION_SCAN_TO_PDF.equals(getIntent().getAction()) ? LaunchMode.EXTERNAL_SCAN_TO_PDF : LaunchMode.NORMAL;
        // The app container hands in the preferences, the export, its pages and the logger.
        PreferenceStore container = ((PrivaZaApp) getApplication()).container;
        // The container's getters are cast to the types used below; a value of another type throws
        // ClassCastException while the activity is being created.
        preferences = (PreferenceStore) container.getExportFormatFlow();
        ExportController controller = (ExportController) container.getExportDirUriKey();
        AppLogger logger = (AppLogger) container.getExportQualityKey();
        // Every model the factory makes receives this one repository, so pages added through the
        // camera model are the ones the scan and export models read.
        PageRepository pages = controller.repository;
        // ViewModelProvider calls this factory only for a model it does not already hold for this
        // activity, so after a configuration change the same models come back without a new build.
        ViewModelProvider models = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> type) {
                // Any class other than the two named gets an ExportConfig, and type.cast throws if
                // that is not the class that was asked for.
                return type.cast(type == ScanViewModel.class ? new ScanViewModel(pages)
                        : type == CameraViewModel.class ? new CameraViewModel(pages, logger) : export());
            }

            // JPEG files go to the shared Downloads folder, which up to Android 9 needs the storage permission.
            private ExportConfig export() {
                // The controller is set straight away because it is lateinit, and reading it
                // before it is set would throw.
                ExportConfig export = new ExportConfig(ExportController.TARGET_SIZE, pages, controller.downloadsDir);
                export.setController(controller);
                return export;
            }
        });
        // Kept in a local so that the capture hook below captures the scan model itself.
        ScanViewModel scan = scanViewModel = models.get(ScanViewModel.class);
        cameraViewModel = models.get(CameraViewModel.class);
        exportConfig = models.get(ExportConfig.class);
        // A capture adds a page: the pages load again.
        cameraViewModel.setAfterCapture(() -> {
            // Reloading reads the shared repository again, which picks up the page that
            // processCapture added.
            scan.reload();
            return Unit.INSTANCE;
        });
        // The page view (TaskDispatcher 13 makes it, 14 keeps it) shows the current page.
        ImageViewHolder holder = new ImageViewHolder();
        // The state starts empty, and the same state object is handed to both dispatchers.
        MutableState<ZoomableImageView> pageView = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
        // The inner dispatcher (14) is passed to the outer one (13). Invoking the outer one with
        // this activity gives the content, cast to View.
        setContentView((View) new TaskDispatcher(new TaskDispatcher(holder, pageView, (byte) 14), pageView, (byte) 13).invoke(this));
        // Runs after setContentView, so holder.imageView is read only once the builders that
        // received the holder have run.
        scan.showCurrentPage(this, holder.imageView);
    }

    @Override
    public void onBackPressed() {
        // The runner, given the scan model and the launch mode, decides what back does; the
        // default handling in super is never called here.
        new TaskRunner(scanViewModel, launchMode, this, (byte) 12).invoke();
    }

    /** Shows a short message to the user. */
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Shows an error to the user. */
    public void showError(String message) {
        // Errors use LENGTH_LONG, so they stay on screen longer than the LENGTH_SHORT messages.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
