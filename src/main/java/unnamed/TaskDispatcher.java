/*
 * A single Function1 that runs one of several callbacks, picked by the tag byte given at
 * construction, with target and argument cast to the types that branch needs. Tag 13 builds a
 * full-size ZoomableImageView for a context, lets a configure callback adjust it and publishes it
 * to state; tag 14 stores a given view in state and in a holder. Tag 22 runs a page's action
 * asynchronously on the IO dispatcher, tag 27 exports stored pages once storage permission is
 * granted, and any other tag opens a file or content URI through a chooser.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.compose.runtime.MutableState;
import androidx.lifecycle.ViewModelKt;

import java.io.File;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import org.privaza.app.MainActivity;
import org.privaza.app.R;

public final class TaskDispatcher implements Function1<Object, Object>
{
    /**
     * Picks the branch in invoke; target and argument must have the types that branch casts them
     * to, or invoke throws ClassCastException.
     */
    public final byte tag;
    public final Object target;
    public final Object argument;

    public @Override
    final Object invoke(Object input)
    {
        final Unit unit = Unit.INSTANCE;
        switch (tag) {
            default: {
                final MainActivity mainActivity = (MainActivity)target;
                final AppLogger logger = (AppLogger)argument;
                final OpenRequest openRequest = (OpenRequest)input;
                Uri uri = openRequest.uri;
                final String mimeType = openRequest.format.mimeType;
                // A null URI opens nothing and still returns Unit.
                if (uri != null) {
                    if (!Intrinsics.areEqual(uri.getScheme(), "content")) {
                        if (!Intrinsics.areEqual(uri.getScheme(), "file")) {
                            // Any scheme other than content or file is rejected.
                            throw new IllegalArgumentException("Uri lacks 'file' scheme: " + uri);
                        }
                        final String path = uri.getPath();
                        if (path == null) {
                            throw new IllegalArgumentException("Uri path is null: " + uri);
                        }
                        // A file URI becomes a content URI built from its path before it is
                        // shared; content URIs go through unchanged.
                        uri = FileUris.toContentUri(mainActivity, new File(path));
                    }
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, mimeType);
                        // The receiving app may read the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The clip data repeats the URI so that the read grant also travels with
                        // the intent.
                        intent.setClipData(ClipData.newUri(mainActivity.getContentResolver(), "file", uri));
                        final Intent chooser = Intent.createChooser(intent, mainActivity.getString(R.string.open_file));
                        // The chooser intent is the one actually started, so it gets the read flag
                        // as well.
                        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mainActivity.startActivity(chooser);
                    }
                    catch (ActivityNotFoundException e) {
                        // When no installed app can view the type, a specific message is shown.
                        mainActivity.showMessage(mainActivity.getString(R.string.error_no_app));
                    }
                    catch (Exception e) {
                        // Any other failure is logged with only the URI's scheme and authority,
                        // then a generic message is shown.
                        logger.log("OpenUri",
                                "Failed to open URI, scheme=" + uri.getScheme() + ", authority=" + uri.getAuthority(),
                                e);
                        mainActivity.showMessage(mainActivity.getString(R.string.error_occurred));
                    }
                }
                return unit;
            }
            case 27: {
                final ExportConfig exportConfig = (ExportConfig)target;
                final MainActivity mainActivity = (MainActivity)argument;
                // Unboxing throws on a null input.
                final boolean granted = (Boolean)input;
                if (granted) {
                    // Launched in the view model's scope, so the export is cancelled along with
                    // that view model.
                    BuildersKt.launch(ViewModelKt.getViewModelScope(exportConfig), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> {
                        // The repository's pages go out under the state's file name.
                        final List<ScanPage> pages = exportConfig.repository.loadPages();
                        final ExportController controller = exportConfig.getController();
                        // The page count passed on is the size of the list just loaded.
                        return new ExportPagesAction(exportConfig.getFormat(), controller.state.getValue().getFileName(), pages, controller, exportConfig.getOptions(), pages.size()).run(scope, continuation);
                    });
                    return unit;
                }
                // With permission denied, a message is shown and nothing is exported.
                mainActivity.showMessage(mainActivity.getString(R.string.storage_permission_denied));
                return unit;
            }
            case 22: {
                // Unlike the other branches this returns the Deferred from async, so the caller
                // can await the action's result.
                final PageRepository pageRepository = (PageRepository)target;
                final Function2 resultAction = (Function2)argument;
                // requireNonNull throws before anything starts when the page is null.
                final ScanPage page = Objects.requireNonNull((ScanPage)input);
                // The block runs on the IO dispatcher, not the caller's thread.
                return BuildersKt.async(pageRepository.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, continuation) -> resultAction.invoke(page, continuation));
            }
            case 14: {
                final ImageViewHolder imageViewHolder = (ImageViewHolder)target;
                final MutableState mutableState = (MutableState)argument;
                final ZoomableImageView imageView = Objects.requireNonNull((ZoomableImageView)input);
                // The same view goes into the compose state and into the holder's field.
                mutableState.setValue(imageView);
                imageViewHolder.imageView = imageView;
                return unit;
            }
            case 13: {
                final Function1 configure = (Function1)target;
                final MutableState mutableState = (MutableState)argument;
                final ZoomableImageView imageView = new ZoomableImageView(Objects.requireNonNull((Context)input));
                // The view fills its parent in both directions and scales the image to fit,
                // centered.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // configure runs after the defaults are set, so it can override them, and before
                // the view is published to state.
                configure.invoke(imageView);
                mutableState.setValue(imageView);
                // Returns the view itself rather than Unit.
                return imageView;
            }
        }
    }

    public TaskDispatcher(final Object target, final Object argument, final byte tag) {
        this.tag = tag;
        this.target = target;
        this.argument = argument;
    }
}
