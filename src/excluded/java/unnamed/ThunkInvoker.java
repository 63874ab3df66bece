/*
 * Wraps one captured object and a kind byte so that a Lazy can run one of many small state, layout
 * and platform actions on demand. run() switches on kind, casts target to the type that branch
 * expects, and either performs side effects and yields Unit.INSTANCE or yields a value read or
 * built from target. Both fields are final, so an instance always takes the same branch. Several
 * branches change target's own fields, so repeated calls can behave differently. Every Throwable
 * raised inside a branch leaves run() unchanged through sneakyThrow.
 */
package unnamed;

import android.app.PendingIntent;
import android.app.RemoteAction;
import android.os.Bundle;
import android.os.Trace;
import android.view.ViewParent;
import android.view.inputmethod.BaseInputConnection;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.privaza.app.MainActivity;

/**
 * kind selects which action run() performs on target, and target's runtime type must match that
 * kind or the cast throws ClassCastException. Kinds 0 to 28 are listed. Any other value treats
 * target as a RemoteAction.
 */
public final class ThunkInvoker implements Lazy {
    /**
     * Selects the branch in run(). As a byte it ranges from -128 to 127; negative values, 10, 11
     * and values above 28 all reach the default branch.
     */
    public final byte kind;
    /**
     * The single object every branch casts and acts on. Branches that only yield it, such as 12
     * and 22, pass a null through unchanged.
     */
    public final Object target;

    /**
     * The arguments come as target then kind, the reverse of the field order.
     */
    public ThunkInvoker(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object run() {
        try {
            // Each branch supplies its value through yield, and side-effect-only branches yield
            // Unit.INSTANCE.
            return switch (kind) {
                case 0: {
                    ObservedScope scope = (ObservedScope) this.target;
                    // Disposes only once the scope is no longer active. A null disposer means
                    // there is nothing to release.
                    if (!((Boolean) scope.activeState.getValue()).booleanValue()) {
                        Disposer disposer = scope.disposer;
                        if (disposer != null) {
                            disposer.dispose();
                        }
                    }
                    yield Unit.INSTANCE;
                }
                case 1: {
                    // target is a NodeHolder, and a null node skips the invalidation and still
                    // yields Unit.INSTANCE.
                    AttachedNode node = ((NodeHolder) target).node;
                    if (node != null) {
                        NodeInvalidation.invalidate(node);
                    }
                    yield Unit.INSTANCE;
                }
                case 2: {
                    FlowProducer producer = (FlowProducer) this.target;
                    // A new connection is built on every call. The false argument means it is not
                    // a full editor.
                    BaseInputConnection baseInputConnection = new BaseInputConnection(producer.view, false);
                    yield baseInputConnection;
                }
                case 3: {
                    // The store is reached through the holder's storeRef.value, so that ref must
                    // hold a ManagedValuesStore by the time run() is called.
                    ManagedValuesStore store = (ManagedValuesStore) ((StoreHolder) target).storeRef.value;
                    if (!store.disposed) {
                        // Disposed stores are skipped entirely. entered is set only after onEnter
                        // returns, so if onEnter throws, the flag stays false.
                        if (store.entered) {
                            // A store that has already entered is reported through
                            // ComposeChecks.fail before onEnter is reached.
                            ComposeChecks.fail("ManagedValuesStore tried to enter composition twice. Did you attempt to install the same store multiple times or into two compositions?");
                        }
                        store.onEnter();
                        store.entered = true;
                    }
                    yield Unit.INSTANCE;
                }
                case 4: {
                    PreferenceStore preferenceStore = (PreferenceStore) this.target;
                    int stable = MainActivity.$stable;
                    // The store's value field is cast to PreferenceValue and yielded as it is.
                    yield (PreferenceValue) preferenceStore.value;
                }
                case 5: {
                    ScopedModel model = (ScopedModel) this.target;
                    int stable = MainActivity.$stable;
                    // getClass() dereferences the model, so a null target throws
                    // NullPointerException before anything is launched.
                    model.getClass();
                    // Launches in the model's own scope and returns without waiting for the block.
                    Coroutines.launch(Coroutines.scopeOf(model), null, null, new ScopedBlock(model, null, null, (byte) 21), 3);
                    yield Unit.INSTANCE;
                }
                case 6: {
                    ActionHolder holder = (ActionHolder) this.target;
                    // Calling perform() on the holder's action is this branch's whole effect.
                    holder.action.perform();
                    yield Unit.INSTANCE;
                }
                case 7: {
                    FocusInvalidation manager = (FocusInvalidation) this.target;
                    // scheduled is cleared before any dispatch in this pass.
                    manager.scheduled = false;
                    HashSet<TargetNode> hashSet = new HashSet<>();
                    NodeList owners = manager.ownerNodes;
                    if (owners != null) {
                        // count is read once. Owner i is paired with state i from ownerStates,
                        // which is created on first use.
                        for (int i8 = 0, count = owners.size; i8 < count; i8++) {
                            // content is indexed directly up to count, so only the first count
                            // entries of the backing array are read.
                            Object obj = owners.content[i8];
                            ViewHolderTarget viewHolderTarget = (ViewHolderTarget) obj;
                            NodeList states = manager.ownerStates;
                            if (states == null) {
                                states = new NodeList();
                                manager.ownerStates = states;
                            }
                            // stateAt gives the state stored at the same index as the owner, and
                            // it is passed to dispatch together with the owner's head node.
                            NodeState state = (NodeState) states.stateAt(i8);
                            // Detached owners get no dispatch, but the clear below still removes
                            // them.
                            if (((ModifierNode) viewHolderTarget.nodes.head).attached) {
                                FocusInvalidation.dispatch((ModifierNode) viewHolderTarget.nodes.head, state);
                            }
                        }
                        // Both lists are emptied after the pass, so each queued owner is
                        // dispatched at most once per run.
                        owners.clear();
                        NodeList states = manager.ownerStates;
                        if (states != null) {
                            states.clear();
                        }
                    }
                    // Target nodes are handled the same way as owners, with targetStates as the
                    // paired list, once all owners have been dispatched.
                    NodeList targets = manager.targetNodes;
                    if (targets != null) {
                        for (int i9 = 0, count2 = targets.size; i9 < count2; i9++) {
                            Object obj2 = targets.content[i9];
                            TargetNode targetNode = (TargetNode) obj2;
                            NodeList targetStates = manager.targetStates;
                            if (targetStates == null) {
                                targetStates = new NodeList();
                                manager.targetStates = targetStates;
                            }
                            NodeState state2 = (NodeState) targetStates.stateAt(i9);
                            // For target nodes, the node's own attached flag decides the dispatch,
                            // rather than the head of a nodes list.
                            if (targetNode.attached) {
                                FocusInvalidation.dispatch(targetNode, state2);
                            }
                        }
                        targets.clear();
                        NodeList targetStates = manager.targetStates;
                        if (targetStates != null) {
                            targetStates.clear();
                        }
                    }
                    // The set is walked only after both passes, calling refresh on each node it
                    // holds.
                    for (TargetNode refreshed : hashSet) {
                        refreshed.refresh();
                    }
                    yield Unit.INSTANCE;
                }
                case 8: {
                    StateHolder holder = (StateHolder) this.target;
                    yield holder.current;
                }
                case 9: {
                    TextSource source = (TextSource) this.target;
                    // currentText() is called on each run, so the yielded text follows the source
                    // at call time.
                    Object text = source.currentText();
                    yield text;
                }
                case 12: {
                    // The captured Float is yielded as it is, with no copy or unboxing.
                    Float f5 = (Float) this.target;
                    yield f5;
                }
                case 13: {
                    SourceHolder sourceHolder = (SourceHolder) target;
                    // A new SourceReader over the holder is created on every call.
                    yield new SourceReader(sourceHolder);
                }
                case 14: {
                    ProgressState progress = (ProgressState) this.target;
                    // Interpolates from 24 at fraction 0 to 16 at fraction 1, so 0.5 gives 20.
                    yield new Dimension(UiHelpers.lerp(24.0f, 16.0f, progress.fraction()));
                }
                case 15: {
                    PositionHost positionHost = (PositionHost) this.target;
                    // PositionHost.snapshot is computed again on each call and not cached.
                    yield PositionHost.snapshot(positionHost);
                }
                case 16: {
                    // create() runs on every call, and only the extension of the returned file
                    // decides which path is taken.
                    File file = (File) ((FileFactory) this.target).create();
                    String extension = FilesKt.extension(file);
                    File absolute = null;
                    // Only a file with the preferences_pb extension is accepted. Any other
                    // extension goes to Check.illegalArgument, with the file in the message.
                    if (extension.equals("preferences_pb")) {
                        absolute = file.getAbsoluteFile();
                        absolute.getClass();
                    } else {
                        Check.illegalArgument("File extension for file: ", file, " does not match required extension for Preferences file: preferences_pb");
                    }
                    // On the accepted path this is the absolute form of the created file.
                    yield absolute;
                }
                case 17: {
                    PositionDispatcher dispatcher = (PositionDispatcher) this.target;
                    // pendingCallback is cleared before dispatch runs. The trace section is closed
                    // even if dispatch throws.
                    dispatcher.pendingCallback = null;
                    Trace.beginSection("OnPositionedDispatch");
                    try {
                        dispatcher.dispatch();
                    } finally {
                        Trace.endSection();
                    }
                    yield Unit.INSTANCE;
                }
                case 18: {
                    LazyValue value = (LazyValue) this.target;
                    // The transformer is read before the null check and is used only when rawValue
                    // is present.
                    ValueTransformer transformer = value.transformer;
                    Object value2 = value.rawValue;
                    Object r = null;
                    // rawValue must be set before the first read. The transformer receives both
                    // the holder and the raw value.
                    if (value2 != null) {
                        // The result is computed on every call and is not stored back into the
                        // holder.
                        r = transformer.transform(value, value2);
                    } else {
                        StateChecks.fail("Value should be initialized");
                    }
                    yield r;
                }
                case 19: {
                    SavedStateHolder holder = (SavedStateHolder) this.target;
                    // A holder without a saver yields null without building a bundle.
                    StateSaver saver = holder.saver;
                    if (saver != null) {
                        // Saving starts from an empty bundle. A bundle still empty after save
                        // yields null, the same as a missing saver.
                        Bundle bundle = Bundles.bundleOf((IndexedPair[]) Arrays.copyOf(new IndexedPair[0], 0));
                        saver.save(bundle);
                        if (!bundle.isEmpty()) {
                            yield bundle;
                        }
                        yield null;
                    }
                    yield null;
                }
                case 20: {
                    RegistryOwner owner = (SavedRegistryOwner) this.target;
                    // Each run registers one more callback on the owner's registry.
                    owner.registry().register(new RegistryCallback(owner, (byte) 0));
                    yield Unit.INSTANCE;
                }
                case 21: {
                    InsetsNode node = (InsetsNode) this.target;
                    // The snapshot is rebuilt from the insets just read, so null insets also clear
                    // the snapshot.
                    EdgeInsets insets = (EdgeInsets) CoroutineUtilsKt.currentValueOf(node, InsetsKey.INSTANCE);
                    node.insets = insets;
                    InsetsSnapshot snapshot = null;
                    if (insets != null) {
                        // The snapshot copies the four edges in the order left, top, right,
                        // bottom, taken from the insets read just above.
                        snapshot = new InsetsSnapshot(insets.left, insets.top, insets.right, insets.bottom);
                    }
                    node.snapshot = snapshot;
                    yield Unit.INSTANCE;
                }
                case 22: {
                    ViewParent viewParent = (ViewParent) this.target;
                    // The captured parent is yielded unchanged.
                    yield viewParent;
                }
                case 23: {
                    LayoutScope scope = (LayoutScope) this.target;
                    // resolve receives the scope together with the scope's own constraints, and
                    // its result is yielded.
                    Object result = Layouts.resolve(scope, scope.constraints);
                    yield result;
                }
                case 24: {
                    ScaledImageNode node = (ScaledImageNode) this.target;
                    MutableValue sizeState = node.sizeState;
                    Object image = null;
                    // 9205357640488583168L marks an unspecified size
                    if (((PackedSize) sizeState.getValue()).packed != 9205357640488583168L && !PackedSize.isEmpty(((PackedSize) sizeState.getValue()).packed)) {
                        // An image is yielded only for a size that is specified and non-empty.
                        // Otherwise the result is null.
                        ImageSource source = node.source;
                        long packedSize = ((PackedSize) sizeState.getValue()).packed;
                        // The size only decides whether source.image is read. The image itself is
                        // yielded unchanged.
                        image = source.image;
                    }
                    yield image;
                }
                case 25: {
                    ResultHolder holder = (ResultHolder) this.target;
                    yield holder.result;
                }
                case 26: {
                    SnapshotObserver observer = (SnapshotObserver) this.target;
                    // Repeats until drainChanges returns false. Because synchronized is reentrant,
                    // a nested call on the same thread gets in, and sending makes it skip delivery
                    // instead.
                    do {
                        // The lock is released before drainChanges runs, so each pass of the do
                        // loop takes it again.
                        synchronized (observer.lock) {
                            if (!observer.sending) {
                                observer.sending = true;
                                try {
                                    // Each map's invalidated scopes are passed one by one to that
                                    // map's onChanged callback.
                                    ScopeArray maps = observer.observedMaps;
                                    Object[] changeCallbackArray = maps.content;
                                    int length = maps.size;
                                    for (int i2 = 0; i2 < length; i2++) {
                                        ObservedScopeMap scopeMap = (ObservedScopeMap) changeCallbackArray[i2];
                                        ScopeSet observations = scopeMap.invalidated;
                                        ProgressCallback callback = scopeMap.onChanged;
                                        Object[] observedScopes = observations.elements;
                                        long[] metadata = observations.metadata;
                                        // Groups 0 through length2 are visited, and a metadata
                                        // array shorter than two entries skips the walk.
                                        int length2 = metadata.length - 2;
                                        // walk the packed metadata groups and visit every occupied slot
                                        if (length2 >= 0) {
                                            // mask keeps only the lowest control byte. element is
                                            // shifted right by 8 after each slot, so the next
                                            // slot's byte moves into that position.
                                            long mask = 255;
                                            int i = 0;
                                            while (true) {
                                                long element = metadata[i];
                                                // Skips any group of eight slots that has no
                                                // occupied slot.
                                                if ((~element << 7 & element & 0x8080808080808080L) != -9187201950435737472L) {
                                                    // slotCount is 8 for every group except the last.
                                                    // There i equals length2, ~0 >>> 31 is 1, and the
                                                    // count is 7, which ends the walk.
                                                    int slotCount = 8 - (~(i - length2) >>> 31);
                                                    for (int j = 0; j < slotCount; j++) {
                                                        // A control byte below 128, with the high bit clear,
                                                        // marks an occupied slot. Its element sits at index
                                                        // group * 8 + j.
                                                        if ((element & mask) < 128L) {
                                                            // Example: slot 3 of group 2 maps to index (2 << 3)
                                                            // + 3 = 19 of elements.
                                                            Object obj3 = observedScopes[(i << 3) + j];
                                                            callback.onValueChanged(obj3);
                                                        }
                                                        element >>= 8;
                                                    }
                                                    if (slotCount != 8) {
                                                        break;
                                                    }
                                                }
                                                if (i == length2) {
                                                    break;
                                                }
                                                i++;
                                            }
                                        }
                                        // Each invalidated set is cleared after its callbacks run,
                                        // while the lock is still held.
                                        observations.clear();
                                    }
                                } finally {
                                    // Reset in finally so that a throwing callback does not block
                                    // every later send.
                                    observer.sending = false;
                                }
                            }
                        }
                    } while (observer.drainChanges());
                    yield Unit.INSTANCE;
                }
                case 27: {
                    // state() is called on the provider, and the owner and its live child count
                    // are read from the result.
                    CompositionState state = ((StateProvider) target).state();
                    ViewHolderTarget viewHolderTarget = state.owner;
                    int childCount = ((ScopeArray) ((ChildList) viewHolderTarget.children()).items).size;
                    // Scopes are marked invalid only when the live child count differs from the
                    // one recorded in state.
                    if (state.childCount != childCount) {
                        // Every occupied slot of the scope map is walked in groups of eight, as in
                        // kind 26, and its scope is marked invalid.
                        ScopeMap scopeMap = state.scopes;
                        Object[] scopeArray = scopeMap.values;
                        long[] metadata = scopeMap.metadata;
                        int length = metadata.length - 2;
                        // walk the packed metadata groups and mark every occupied scope
                        if (length >= 0) {
                            long mask = 255;
                            int i = 0;
                            while (true) {
                                long element = metadata[i];
                                if ((~element << 7 & element & 0x8080808080808080L) != -9187201950435737472L) {
                                    int slotCount = 8 - (~(i - length) >>> 31);
                                    for (int j = 0; j < slotCount; j++) {
                                        if ((element & mask) < 128L) {
                                            int scopeIndex = (i << 3) + j;
                                            ObservedScope scope = (ObservedScope) scopeArray[scopeIndex];
                                            scope.invalid = true;
                                        }
                                        element >>= 8;
                                    }
                                    if (slotCount != 8) {
                                        break;
                                    }
                                }
                                if (i == length) {
                                    break;
                                }
                                i++;
                            }
                        }
                        // A node with a lookahead root gets a lookahead remeasure, and any other
                        // node a normal one. Either request is skipped when one is already
                        // pending.
                        if (viewHolderTarget.lookaheadRoot != null) {
                            if (!viewHolderTarget.layoutState.lookaheadPending) {
                                // Both remeasure requests pass false and 7 as their remaining
                                // arguments.
                                ViewHolderTarget.requestLookaheadRemeasure(viewHolderTarget, false, 7);
                            }
                        } else if (!viewHolderTarget.isMeasurePending()) {
                            ViewHolderTarget.requestRemeasure(viewHolderTarget, false, 7);
                        }
                    }
                    yield Unit.INSTANCE;
                }
                case 28: {
                    ResettableNode node = (ResettableNode) this.target;
                    // pending is cleared before the three invalidations. This kind always yields
                    // TRUE.
                    node.pending = null;
                    UiHelpers.invalidateSemantics(node);
                    UiHelpers.invalidateMeasurement(node);
                    NodeInvalidation.invalidate(node);
                    yield Boolean.TRUE;
                }
                default: {
                    // Kinds above 28 send the remote action's PendingIntent.
                    RemoteAction remoteAction = (RemoteAction) this.target;
                    // The action's PendingIntent is handed to PlatformCalls.sendIntent, and the
                    // branch yields Unit.INSTANCE whatever that call does.
                    PendingIntent pendingIntent = remoteAction.getActionIntent();
                    PlatformCalls.sendIntent(pendingIntent);
                    yield Unit.INSTANCE;
                }
            };
        } catch (Throwable thrown) {
            // The catch covers every branch, so exceptions from casts, callbacks and platform
            // calls leave run() exactly as they were raised. The throw keyword in front only
            // satisfies the compiler, since sneakyThrow never returns normally.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as asset access failures) without wrapping them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable is thrown as is. Because
        // T appears only in the throws clause, Java infers it as RuntimeException at the call
        // site, which lets run() throw checked exceptions without declaring them.
        throw (T) thrown;
    }
}
