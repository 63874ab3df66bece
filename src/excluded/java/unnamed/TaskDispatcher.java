/*
 * runTask is one callback whose tag picks what target, argument and input are and what happens to
 * them. Some tags handle a completion by removing a listener, handler or task, or by copying an
 * outcome onto a result. Others write track values, draw image layers, combine modifiers, launch a
 * scoped action or start accessibility listeners when the lifecycle resumes. Tags that set
 * something up inside an effect scope return a new DisposeAction that carries the same target and
 * argument with its own selector byte. Tags 2 and 3 return other new objects, tag 6 can return
 * null, and every other tag returns the shared UnitValue.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;

import org.privaza.app.MainActivity;
import org.privaza.app.R;

/**
 * Single callback that picks its behaviour from tag. The types of target, argument and input all
 * depend on tag, and the casts in each branch assume the pairing used at construction.
 */
public final class TaskDispatcher implements ProgressCallback
{
    /**
     * The result is UnitValue for side-effect tags and a new object for setup tags. Null is
     * returned only when tag 6 finds neither a dispatcher nor a source holder.
     */
    public @Override
    final Object runTask(Object input)
    {
        final byte tag = this.tag;
        int i = 0;
        Object result = null;
        final UnitValue unit = UnitValue.INSTANCE;
        final Object argument = this.argument;
        final Object target = this.target;
        switch (tag) {
            case 26: {
                final List list = (List)target;
                final ActionSource actionSource = (ActionSource)argument;
                final PageWriter pageWriter = (PageWriter)input;
                // matching may return null, in which case nothing is written.
                final ArrayList matches = ListUtils.matching(list, actionSource.filter);
                if (matches != null) {
                    for (int size = matches.size(), j = i; j < size; ++j) {
                        final ValuePair pair = (ValuePair)matches.get(j);
                        final TrackDescriptor trackDescriptor = (TrackDescriptor)pair.first;
                        final LazyValue lazyValue = (LazyValue)pair.second;
                        // A pair without a lazy value writes 0.
                        PageWriter.putTrack(pageWriter, trackDescriptor, lazyValue != null ? ((LongValue)lazyValue.getValue()).value : 0L);
                    }
                }
                return unit;
            }
            case 25: {
                final ListHolder listHolder = (ListHolder)target;
                final MapKeyProvider mapKeyProvider = (MapKeyProvider)argument;
                // The input itself becomes the map; the collector also gets the list holder and
                // the key provider.
                return new StateCollector(listHolder, (Map)input, mapKeyProvider);
            }
            case 24: {
                // The input scope is only cast; the registration goes into the collector's own
                // entries.
                final StateCollector stateCollector = (StateCollector)target;
                final EffectScope scope = (EffectScope)input;
                final Object o2 = argument;
                // Registration happens before the DisposeAction is built. The action receives the
                // same collector and value, and tag 4 selects its behaviour.
                stateCollector.entries.register(o2);
                return new DisposeAction(stateCollector, o2, (byte)4);
            }
            case 23: {
                final ScanController scanController = (ScanController)target;
                final ScanRequest scanRequest = (ScanRequest)argument;
                final EffectScope scope = (EffectScope)input;
                // The request is queued before active is set to true.
                scanController.queue.add(scanRequest);
                scanController.active.setValue(Boolean.TRUE);
                // The returned action carries the same controller and request, with selector 3.
                return new DisposeAction(scanController, scanRequest, (byte)3);
            }
            case 21: {
                final FunctionLaunchers functionLaunchers = (FunctionLaunchers)target;
                final RunnableTask task = (RunnableTask)argument;
                // The task is removed from the handler's queue whatever the input throwable is.
                final Throwable t = (Throwable)input;
                // The throwable is ignored: the task is removed whether completion was normal or
                // failed.
                functionLaunchers.handler.removeCallbacks(task);
                return unit;
            }
            case 20: {
                // Same shape as tag 19, with the listener removed from a result sink.
                final ResultSink resultSink = (ResultSink)target;
                final ErrorListener errorListener = (ErrorListener)argument;
                final Throwable t = (Throwable)input;
                // Removal happens whether or not an error is passed.
                resultSink.remove(errorListener);
                return unit;
            }
            case 19: {
                final EventBus eventBus = (EventBus)target;
                final EventHandler eventHandler = (EventHandler)argument;
                final Throwable t = (Throwable)input;
                // The handler is removed on any completion; a null throwable means normal
                // completion.
                eventBus.handlers.remove(eventHandler);
                return unit;
            }
            case 18: {
                final LayoutAlignment layoutAlignment = (LayoutAlignment)target;
                final Orientation orientation = (Orientation)argument;
                // One half of the packed value is 1.0 and the other is the input size, so one
                // orientation reads the size and the other always reads 1.0.
                final long packed = FloatUtils.pack(1.0f, ((FloatSize)input).value);
                final ConverterSpec converterSpec = ConverterDefaults.DEFAULT;
                // Vertical reads the low 32 bits, otherwise the high 32 bits
                final float intBitsToFloat = Float.intBitsToFloat((int)(orientation == Orientation.Vertical ? packed & 0xffffffffL : packed >> 32));
                final AlignmentState alignmentState = layoutAlignment.state;
                // The converted value is applied to the alignment state's own target.
                AlignmentApplier.apply((AlignmentApplier)alignmentState.target, alignmentState.convert(intBitsToFloat));
                return unit;
            }
            case 17: {
                final ResultCallback callback = (ResultCallback)target;
                final CompletableResult job = (CompletableResult)argument;
                final Throwable error = (Throwable)input;
                // A null error means success. CancellationException goes to onCancelled, not
                // onError.
                if (error != null) {
                    if (error instanceof CancellationException) {
                        callback.onCancelled();
                    }
                    else {
                        callback.onError(error);
                    }
                }
                else {
                    // getResult is read only on the success path.
                    callback.onSuccess(job.getResult());
                }
                return unit;
            }
            case 16: {
                final ScanCoroutine scanCoroutine = (ScanCoroutine)target;
                final CompletableResult completableJob = (CompletableResult)argument;
                final Throwable error = (Throwable)input;
                // These getClass calls throw NullPointerException on a null target or argument
                // before any outcome is copied.
                scanCoroutine.getClass();
                completableJob.getClass();
                // The coroutine outcome is copied onto completableJob, and cancellation stays a
                // cancellation rather than becoming an exceptional completion.
                if (error != null) {
                    if (error instanceof CancellationException) {
                        final CancellationException cancellationException = (CancellationException)error;
                        ((PendingResult)completableJob).cancel(cancellationException);
                    }
                    else {
                        completableJob.completeExceptionally(error);
                    }
                }
                else {
                    completableJob.complete(scanCoroutine.getResult());
                }
                return unit;
            }
            case 15: {
                final ViewModelState viewModelState = (ViewModelState)target;
                final ImageLayer imageLayer = (ImageLayer)argument;
                final DrawContext drawScope = (DrawContext)input;
                // prepare runs even when both flags are false and nothing is drawn.
                drawScope.prepare();
                // The layer is drawn only while at least one of the two flags is true.
                if ((Boolean)viewModelState.primaryFlag.getValue() || (Boolean)viewModelState.secondaryFlag.getValue()) {
                    ImageRenderer.drawLayer(drawScope, imageLayer, 0L, 0L, 0.0f, null, 126);
                }
                return unit;
            }
            case 12: {
                final ExecutorService executorService = (ExecutorService)target;
                final MutableState mutableState3 = (MutableState)argument;
                ((EffectScope)input).getClass();
                return new DisposeAction(executorService, mutableState3, (byte)1);
            }
            case 11: {
                final ErrorRecorder errorRecorder = (ErrorRecorder)target;
                final ErrorSink errorSink = (ErrorSink)argument;
                final Throwable t = (Throwable)input;
                // The sink is unregistered whatever the input throwable is.
                errorRecorder.registry.unregister(errorSink);
                return unit;
            }
            case 10: {
                final CropSettings cropSettings = (CropSettings)target;
                final RenderState renderState = (RenderState)argument;
                final DrawContext drawScope2 = (DrawContext)input;
                drawScope2.prepare();
                // Tag 10 draws the image held by the crop settings, while tag 9 draws the
                // ImageSettings object itself.
                ImageRenderer.drawImage(drawScope2, cropSettings.image, renderState, 0.0f, null, 60);
                return unit;
            }
            case 9: {
                final ImageSettings imageSettings = (ImageSettings)target;
                final RenderState renderState2 = (RenderState)argument;
                final DrawContext drawScope3 = (DrawContext)input;
                drawScope3.prepare();
                ImageRenderer.drawImage(drawScope3, imageSettings, renderState2, 0.0f, null, 60);
                return unit;
            }
            case 8: {
                final TrackDescriptor trackDescriptor2 = (TrackDescriptor)target;
                final PageHolder pageHolder = (PageHolder)argument;
                // The track is written with the value taken from the page holder at call time.
                PageWriter.applyTrack((PageWriter)input, trackDescriptor2, pageHolder.trackValue);
                return unit;
            }
            case 7: {
                final TaskScope taskScope = (TaskScope)target;
                final ActionTarget actionTarget = (ActionTarget)argument;
                final ScopeEvent event = (ScopeEvent)input;
                // runTask returns as soon as launch returns. The ScopedAction carries the event
                // and the action target with selector 4.
                CoroutineLauncher.launch(taskScope, null, null, new ScopedAction(event, actionTarget, null, (byte)4), 3);
                return unit;
            }
            case 6: {
                final ScanSession scanSession = (ScanSession)target;
                final SessionRequest sessionRequest = (SessionRequest)argument;
                final EffectScope scope = (EffectScope)input;
                final Dispatcher dispatcher = scanSession.dispatcher;
                // An existing dispatcher is preferred. Otherwise a subscription is created and
                // attached to the source holder's dispatcher. If both are null, Check.fail runs
                // and null is returned.
                if (dispatcher != null) {
                    Dispatcher.attach(dispatcher, sessionRequest.listener);
                }
                else {
                    final SourceHolder sourceHolder = scanSession.sourceHolder;
                    if (sourceHolder == null) {
                        Check.fail("Unreachable");
                        return result;
                    }
                    final ChannelState channelState = sessionRequest.channel;
                    channelState.getClass();
                    final ChannelLink channelLink = new ChannelLink(null, channelState);
                    final ChannelSubscription channelSubscription = new ChannelSubscription(channelState, channelLink);
                    // The subscription is added to the channel before it is attached.
                    channelState.subscriptions.add(channelSubscription);
                    Dispatcher.attach(sourceHolder.getDispatcher(), channelSubscription);
                }
                // Both successful paths return a DisposeAction with selector 0 for the same
                // session and request.
                result = new DisposeAction(scanSession, sessionRequest, (byte)0);
                return result;
            }
            case 5: {
                final ViewModelHost viewModelHost = (ViewModelHost)target;
                final ViewModelOwner viewModelOwner = (ViewModelOwner)argument;
                final CompletionEvent event = (CompletionEvent)input;
                // The running job is disposed before the pending result completes.
                final RunningTask activeJob = viewModelHost.activeJob;
                // Both references are cleared after use, so a repeated event does not dispose or
                // complete them a second time.
                if (activeJob != null) {
                    activeJob.dispose();
                }
                viewModelHost.activeJob = null;
                final PendingResult pending = viewModelOwner.pending;
                if (pending != null) {
                    // The pending result is completed with unit, not with a value from the event.
                    pending.complete(unit);
                }
                viewModelOwner.pending = null;
                return unit;
            }
            case 4: {
                final ViewHolderTarget viewHolderTarget = (ViewHolderTarget)target;
                final CombinableModifier combinableModifier = (CombinableModifier)argument;
                // The input modifier comes first. If the captured modifier is EmptyModifier, the
                // input is applied unchanged.
                viewHolderTarget.setModifier(((CombinableModifier)input).andThen(combinableModifier));
                return unit;
            }
            case 3: {
                final PositionHost positionHost = (PositionHost)target;
                final PositionProvider positionProvider = (PositionProvider)argument;
                final EffectScope scope = (EffectScope)input;
                // The provider is set before updatePosition, so the update uses the new provider.
                positionHost.setPositionProvider(positionProvider);
                positionHost.updatePosition();
                return new NoopSuspension((byte)0);
            }
            case 2: {
                final ObserverSource observerSource = (ObserverSource)target;
                final StateTarget stateTarget = (StateTarget)argument;
                final TaskScope scope = (TaskScope)input;
                // Builds a BoundObserver that pairs the source with a TypedCallback (selector 1)
                // around stateTarget.
                return new BoundObserver(observerSource, new TypedCallback(stateTarget, (byte)1));
            }
            case 1: {
                final AccessibilityObserver accessibilityObserver = (AccessibilityObserver)target;
                final AccessibilityManager accessibilityManager = (AccessibilityManager)argument;
                // Only ON_RESUME is acted on; every other lifecycle event returns unit untouched.
                if ((LifecycleEvent)input == LifecycleEvent.ON_RESUME) {
                    accessibilityObserver.getClass();
                    final boolean enabled = accessibilityManager.isEnabled();
                    // The current value is stored before the listener is added, so state is
                    // correct even if no change event ever fires.
                    accessibilityObserver.enabledState.setValue(enabled);
                    accessibilityManager.addAccessibilityStateChangeListener(accessibilityObserver);
                    // Touch-exploration state is tracked only when the observer has a
                    // touchObserver.
                    final TouchExplorationObserver touchObserver = accessibilityObserver.touchObserver;
                    if (touchObserver != null) {
                        final boolean touchExplorationEnabled = accessibilityManager.isTouchExplorationEnabled();
                        touchObserver.enabledState.setValue(touchExplorationEnabled);
                        accessibilityManager.addTouchExplorationStateChangeListener(touchObserver);
                    }
                    // These reads and the listener run only on API 33 and later. Earlier versions
                    // leave accessibilityState untouched.
                    if (Build.VERSION.SDK_INT >= 33) {
                        final AccessibilityState accessibilityState = accessibilityObserver.accessibilityState;
                        if (accessibilityState != null) {
                            final boolean primary = AccessibilityObserver.readPrimaryState(accessibilityManager);
                            accessibilityState.primaryState.setValue(primary);
                            final boolean secondary = AccessibilityObserver.readSecondaryState(accessibilityManager);
                            accessibilityState.secondaryState.setValue(secondary);
                            AccessibilityRegistrar.register(accessibilityManager, StateListBuilder.toListener(accessibilityState));
                        }
                    }
                }
                return unit;
            }
            // Tags without their own case (0, 13, 14, 22 and any other) land here and remove the
            // result value from the sink.
            default: {
                final ResultSink resultSink2 = (ResultSink)target;
                final ResultValue resultValue = (ResultValue)argument;
                final Throwable t2 = (Throwable)input;
                resultSink2.remove(resultValue);
                return unit;
            }
        }
    }
    
    /**
     * layoutContext is not stored; this constructor always produces tag 18.
     */
    public TaskDispatcher(final LayoutAlignment layoutAlignment, final LayoutContext layoutContext, final Orientation orientation) {
        this.tag = 18;
        this.target = layoutAlignment;
        this.argument = orientation;
    }
}
