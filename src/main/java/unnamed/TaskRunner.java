/*
 * Bundles several UI callbacks in one Function0, selected by kind: a triple-tap detector, bitmap
 * capture, a colour-mode choice, copying an export error to the clipboard, one step of back
 * navigation, and launching a file picker. Each branch reads its own three captured values, acts
 * on them and returns Unit. The back branch updates a shared back-stack flow with a
 * compare-and-set loop and may finish the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;

import org.privaza.app.MainActivity;
import org.privaza.app.R;

/**
 * One Function0 whose invoke() behaviour depends on kind; first, second and third hold the
 * captured values, and each case casts them back to its own types.
 */
public final class TaskRunner implements Function0<Object> {
   /**
    * Kinds 3, 4, 7, 8 and 12 have their own branches; any other value runs the file-picker launch.
    */
   public final byte kind;
   public final Object first;
   public final Object second;
   public final Object third;

   public TaskRunner(Object first, Object second, Object third, byte kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.third = third;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
      case 3:
         Function0 onTripleTap = (Function0)this.first;
         MutableState lastTapTime = (MutableState)this.second;
         MutableState tapCount = (MutableState)this.third;
         // Example: previous tap at 1000 ms and now 1300 ms gives 300 < 500, so the count rises;
         // the tap that brings it to 3 fires the action and resets it to 0. lastTapTime is updated
         // on every tap, so the window runs between consecutive taps.
         long now = System.currentTimeMillis();
         // Taps less than 500 ms apart count as a series; three of them trigger the action.
         if (now - (Long)lastTapTime.getValue() < 500L) {
            tapCount.setValue((Long)tapCount.getValue() + 1L);
            if ((Long)tapCount.getValue() >= 3L) {
               onTripleTap.invoke();
               tapCount.setValue(0L);
            }
         } else {
            tapCount.setValue(1L);
         }

         lastTapTime.setValue(now);
         return Unit.INSTANCE;
      case 4:
         State viewState = (State)this.first;
         CameraViewModel model = (CameraViewModel)this.second;
         CoroutineScope host = (CoroutineScope)this.third;
         DisplayHost view = (DisplayHost)viewState.getValue();
         // Nothing happens unless a view exists and it returns a bitmap.
         if (view != null) {
            Bitmap bitmap = view.getBitmap();
            if (bitmap != null) {
               Log.i("PrivaZa", "Pressed <Capture>");
               model.captureState.setValue(new CapturedBitmap(bitmap));
               model.processCapture();
               Function0 afterCapture = model.getAfterCapture();
               // afterCapture is not run inline; it is posted to the scope's dispatcher and
               // skipped if the context has none.
               CoroutineDispatcher runner = (CoroutineDispatcher)host.getCoroutineContext().get(ContinuationInterceptor.Key);
               if (runner != null) {
                  runner.dispatch(host.getCoroutineContext(), afterCapture::invoke);
               }
            }
         }

         return Unit.INSTANCE;
      case 7:
         Function1 onSelected = (Function1)this.first;
         ColorMode mode = (ColorMode)this.second;
         MutableState dialogVisible = (MutableState)this.third;
         // The callback runs before the dialog is hidden.
         onSelected.invoke(mode);
         dialogVisible.setValue(Boolean.FALSE);
         return Unit.INSTANCE;
      case 8:
         Context context = (Context)this.first;
         String message = (String)this.second;
         String details = (String)this.third;
         ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
         // Clip text is the message, a blank line, then the details.
         clipboard.setPrimaryClip(ClipData.newPlainText("Export error", message + "\n\n" + details));
         return Unit.INSTANCE;
      case 12:
         ScanViewModel navigation = (ScanViewModel)this.first;
         LaunchMode launchMode = (LaunchMode)this.second;
         Activity activity = (MainActivity)this.third;
         // Taken before the update so that afterwards it can tell whether the back step changed
         // anything.
         Screen screenBefore = navigation.getCurrentScreen();
         MutableStateFlow backStack = navigation.backStackState;

         // Navigates one level back; an external scan request ends when the screen stays the same.
         Object expected;
         BackStack updated;
         // Each pass rebuilds the update from the latest value and retries if another writer
         // changed the flow first, so no concurrent change is lost.
         do {
            expected = backStack.getValue();
            updated = (BackStack)expected;
            if (updated != null) {
               List screens = updated.screens;
               // Assumes a non-empty screen list; last throws on an empty one.
               Screen top = (Screen)CollectionsKt.last(screens);
               HomeScreen home = HomeScreen.INSTANCE;
               // Home and pinned tops, and a null stack, leave updated equal to expected, so the
               // loop writes the same value back.
               if (!Intrinsics.areEqual(top, home) && !(top instanceof PinnedScreen) && !(top instanceof HomeScreen)) {
                  // Paged and root-child tops reset to home, paged-child tops to PagedScreen(0),
                  // and stacked tops pop one screen, e.g. [home, A, B] becomes [home, A]; any
                  // other screen type throws NoWhenBranchMatchedException.
                  if (top instanceof PagedScreen) {
                     updated = new BackStack(CollectionsKt.listOf(home));
                  } else if (top instanceof PagedChildScreen) {
                     updated = new BackStack(CollectionsKt.listOf(new PagedScreen(0)));
                  } else if (top instanceof RootChildScreen) {
                     updated = new BackStack(CollectionsKt.listOf(home));
                  } else {
                     if (!(top instanceof StackedScreen)) {
                        throw new NoWhenBranchMatchedException();
                     }

                     updated = new BackStack(CollectionsKt.dropLast(screens, 1));
                  }
               }
            }
         } while(!backStack.compareAndSet(expected, updated));

         // Only an external scan-to-PDF launch ends here, cancelled, when back had no effect.
         if (Intrinsics.areEqual(navigation.getCurrentScreen(), screenBefore) && launchMode == LaunchMode.EXTERNAL_SCAN_TO_PDF) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
         }

         return Unit.INSTANCE;
      default:
         ActivityResultLauncher launcher = (ActivityResultLauncher)this.first;
         MainActivity mainActivity = (MainActivity)this.second;
         AppLogger logger = (AppLogger)this.third;

         // A launch failure is logged under "Settings" and shown to the user instead of
         // propagating.
         try {
            launcher.launch(null);
         } catch (Exception e) {
            String error = mainActivity.getString(R.string.error_file_picker_launch);
            logger.log("Settings", error, e);
            mainActivity.showError(error);
         }

         return Unit.INSTANCE;
      }
   }
}
