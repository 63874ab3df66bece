package unnamed;

import androidx.activity.result.ActivityResultLauncher;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.privaza.app.MainActivity;
import org.privaza.app.R;

/**
 * One Function0 whose invoke() behaviour depends on kind; first, second and third hold the
 * captured values, and each case casts them back to its own types.
 */
public final class TaskRunner implements Function0<Object> {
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
      case 7:
         Function1 onSelected = (Function1)this.first;
         ColorMode mode = (ColorMode)this.second;
         MutableState dialogVisible = (MutableState)this.third;
         onSelected.invoke(mode);
         dialogVisible.setValue(Boolean.FALSE);
         return Unit.INSTANCE;
      default:
         ActivityResultLauncher launcher = (ActivityResultLauncher)this.first;
         MainActivity mainActivity = (MainActivity)this.second;
         DispatcherProvider logger = (DispatcherProvider)this.third;
         int activityMarker = MainActivity.staticState;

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
