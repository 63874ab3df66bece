package unnamed;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Single callback that picks its behaviour from tag. The types of target, argument and input all
 * depend on tag, and the casts in each branch assume the pairing used at construction.
 */
public final class TaskDispatcher implements Function1<Object, Object>
{
    public final byte tag;
    public final Object target;
    public final Object argument;

    public @Override
    final Object invoke(Object input)
    {
        final byte tag = this.tag;
        final Unit unit = Unit.INSTANCE;
        final Object argument = this.argument;
        final Object target = this.target;
        switch (tag) {
            case 22: {
                final PageRepository pageRepository = (PageRepository)target;
                final Function2 resultAction = (Function2)argument;
                final ScanPage pageSpec = (ScanPage)input;
                pageSpec.getClass();
                final CoroutineScope context = pageRepository.context;
                // The block runs on the BACKGROUND dispatcher, not the caller's thread.
                return BuildersKt.async(context, Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, continuation) -> resultAction.invoke(pageSpec, continuation));
            }
            case 14: {
                final ImageViewHolder imageViewHolder = (ImageViewHolder)target;
                final MutableState mutableState = (MutableState)argument;
                final ZoomableImageView imageView = (ZoomableImageView)input;
                imageView.getClass();
                // The state and the holder end up referencing the same view instance.
                mutableState.setValue(imageView);
                imageViewHolder.imageView = imageView;
                return unit;
            }
            default: {
                final Function1 progressCallback = (Function1)target;
                final MutableState mutableState2 = (MutableState)argument;
                final Context context = (Context)input;
                context.getClass();
                final ZoomableImageView imageView2 = new ZoomableImageView(context);
                // -1 is MATCH_PARENT for both width and height.
                imageView2.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The callback configures the view before it is published to state.
                progressCallback.invoke(imageView2);
                mutableState2.setValue(imageView2);
                return imageView2;
            }
        }
    }

    public TaskDispatcher(final Object target, final Object argument, final byte tag) {
        this.tag = tag;
        this.target = target;
        this.argument = argument;
    }
}
