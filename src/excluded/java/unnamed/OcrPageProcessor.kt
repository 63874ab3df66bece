/*
 * Holds five untyped slots, owner, items, cache, source and result, and each constructor fills
 * them for one job. Every method casts the slots back to the types its own job expects, so calling
 * it on an instance filled for another job fails on a cast. The first constructor splits annotated
 * text into paragraph ranges, each with its own merged style and rebased placeholders, and keeps
 * the min and max widths lazy. addWaiter and sendFrame share a lock in owner, a packed
 * AtomicInteger in cache and two waiter lists that swap. The layout methods treat owner as a
 * Layout and items as paragraph end offsets, and they feed paragraphForOffset, paragraphStart,
 * paragraphBidi and lastNonWhitespace into visualHorizontalPosition. collectBatches, offer and
 * closeWith share a channel in source and a buffer in result.
 */
package unnamed

import android.graphics.Rect
import android.text.Layout
import android.text.TextUtils
import android.util.Size
import java.text.Bidi
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * Holder with five general slots whose meaning depends on the constructor used:
 * paragraph intrinsics, frame waiters, PDF text layers, bidi lookups on a layout,
 * output configuration building, view model lookup, saved state and OCR engine access.
 */
class OcrPageProcessor : TextIntrinsics, ValueProvider {

    /**
     * Fills result with one ParagraphIntrinsicEntry per paragraph range, in text order. items
     * keeps the caller's placeholder list for the rebasing done per paragraph below.
     */
    constructor(
        spannable: AnnotatedText,
        baseStyle: TextStyleSpec,
        boxInfo: List<*>,
        fontErrorBag: FontResolver,
        drawData: DrawDensity,
        replaceLineFeed: Boolean,
    ) {
        owner = spannable
        items = boxInfo
        // Min and max intrinsic widths are computed on first read. minIntrinsicWidth reads cache
        // and maxIntrinsicWidth reads source.
        val minWidth = IntrinsicWidthLambda(this, 0)
        val mode = LazyMode.NONE
        cache = LazyFactory.create(mode, minWidth)
        source = LazyFactory.create(mode, IntrinsicWidthLambda(this, 1))
        val paragraphStyle = baseStyle.paragraphStyle
        val paragraphStyles = spannable.paragraphStylesOrNull
        val text = spannable.text
        val empty = EmptyItems.INSTANCE
        // Styles are walked in sorted order with a stack of open ranges. Gaps get the base
        // paragraphStyle, nested ranges get the outer style merged with their own, and a range
        // that starts inside the top of the stack but ends past it fails. Example with text length
        // 10, A on 0..10 and B on 2..4: [0,2) A, [2,4) A+B, [4,10) A.
        val sortedStyles: List<*> = if (paragraphStyles != null) {
            CollectionHelpers.sortedWith(paragraphStyles, TaggedComparator(6))
        } else {
            empty
        }
        // splits the text into ranges that each carry one merged paragraph style
        val ranges = ArrayList<Range>()
        val stack = ArrayDeque<Range>()
        // position is the first offset not yet emitted. Each add below starts at it and moves it
        // forward, so the ranges come out contiguous.
        var position = 0
        for (index in 0 until sortedStyles.size) {
            val original = sortedStyles[index] as Range
            // Every range style is the base paragraphStyle merged with the range's own style, so
            // keys the range leaves unset fall back to the base.
            val merged = Range.copyWith(original, paragraphStyle.merge(original.item as ParagraphStyleSpec), 0, 14)
            val item = merged.item
            val end = merged.end
            val start = merged.start
            // Emits everything before this style's start. Each piece takes the innermost open
            // style, and ranges that end on the way are closed.
            while (position < start) {
                if (stack.isEmpty()) {
                    ranges.add(Range(position, start, paragraphStyle))
                    position = start
                    break
                }
                val top = stack.last()
                val topEnd = top.end
                val topItem = top.item
                // The innermost open range runs past start, so only its part up to start is
                // emitted, and the range stays on the stack.
                if (start < topEnd) {
                    ranges.add(Range(position, start, topItem))
                    position = start
                    continue
                }
                // Otherwise the top range ends before start. It is emitted up to its end, and the
                // loop goes on with the next enclosing range.
                ranges.add(Range(position, topEnd, topItem))
                position = top.end
                // Closing one range can also close every enclosing range that ends at the same
                // offset, so all of them are popped together.
                while (!stack.isEmpty() && position == stack.last().end) {
                    stack.removeLast()
                }
            }
            val top = stack.lastOrNull()
            if (top != null) {
                val topEnd = top.end
                val topItem = top.item
                val topStart = top.start
                // Two styles on exactly the same span collapse into one stack entry, with the
                // later style merged over the earlier.
                if (topStart == start && topEnd == end) {
                    stack.removeLast()
                    val style = (topItem as ParagraphStyleSpec).merge(item as ParagraphStyleSpec)
                    stack.addLast(Range(start, end, style))
                } else if (topStart == topEnd) {
                    // An empty range on top is emitted as it is and replaced, since nothing can
                    // nest inside a zero-length span.
                    ranges.add(Range(topStart, topEnd, topItem))
                    stack.removeLast()
                    stack.addLast(Range(start, end, item))
                } else {
                    if (topEnd < end) {
                        Errors.fail()
                    }
                    val style = (topItem as ParagraphStyleSpec).merge(item as ParagraphStyleSpec)
                    stack.addLast(Range(start, end, style))
                }
            } else {
                // With nothing open, the style is pushed as given, because it was already merged
                // with the base above.
                stack.addLast(Range(start, end, item))
            }
        }
        // Drains the ranges still open after the last style, in stack order, emitting each up to
        // its end.
        while (position <= text.length && !stack.isEmpty()) {
            val top = stack.last()
            val topItem = top.item
            val topEnd = top.end
            ranges.add(Range(position, topEnd, topItem))
            while (!stack.isEmpty() && topEnd == stack.last().end) {
                stack.removeLast()
            }
            position = topEnd
        }
        // Text after the last closed range keeps the base style. For example, [4,10) gets it when
        // the only style covers 0..4 of ten characters.
        if (position < text.length) {
            val length = text.length
            ranges.add(Range(position, length, paragraphStyle))
        }
        // Empty text with no styles still yields one empty paragraph, so result always holds at
        // least one entry.
        if (ranges.isEmpty()) {
            ranges.add(Range(0, 0, paragraphStyle))
        }
        val infos = ArrayList<ParagraphIntrinsicEntry>(ranges.size)
        for (index in 0 until ranges.size) {
            val range = ranges[index]
            val start = range.start
            val end = range.end
            val paragraphText = if (start != end) {
                text.substring(start, end)
            } else {
                ""
            }
            var spanStyles = AnnotatedTextUtils.stylesInRange(spannable, start, end, TaggedFilter(17))
            if (spanStyles == null) {
                spanStyles = empty
            }
            val paragraph = AnnotatedText(paragraphText, spanStyles)
            var rangeStyle = range.item as ParagraphStyleSpec
            // A textDirection of 0 counts as unset here and takes the base style's direction.
            if (rangeStyle.textDirection == 0) {
                rangeStyle = ParagraphStyleSpec(
                    rangeStyle.textAlign,
                    paragraphStyle.textDirection,
                    rangeStyle.lineHeight,
                    rangeStyle.textIndent,
                    rangeStyle.platformStyle,
                    rangeStyle.lineHeightStyle,
                    rangeStyle.lineBreak,
                    rangeStyle.hyphens,
                    rangeStyle.textMotion,
                )
            }
            // The base paragraphStyle is merged under the range style once more, so fields the
            // range left unset, after the direction fix, still fall back to the base.
            val paragraphTextStyle = TextStyleSpec(baseStyle.spanStyle, paragraphStyle.merge(rangeStyle))
            val ownSpans = paragraph.spanStyles
            // Paragraphs without their own spans get the shared empty list.
            val spans = ownSpans ?: empty
            val placeholders = items as List<*>
            val localPlaceholders = ArrayList<Range>(placeholders.size)
            for (p in 0 until placeholders.size) {
                val placeholder = placeholders[p] as Range
                val placeholderStart = placeholder.start
                val placeholderEnd = placeholder.end
                // A placeholder that touches this paragraph must lie fully inside it. Its offsets
                // are rebased to the paragraph, so 12..13 in a paragraph starting at 10 becomes
                // 2..3.
                if (AnnotatedTextUtils.intersects(start, end, placeholderStart, placeholderEnd)) {
                    if (start > placeholderStart || placeholderEnd > end) {
                        ArgumentChecks.fail("placeholder can not overlap with paragraph.")
                    }
                    localPlaceholders.add(Range(placeholderStart - start, placeholderEnd - start, placeholder.item))
                }
            }
            // Every paragraph gets the same font resolver, density and replaceLineFeed flag. Only
            // the text, style, spans and placeholders differ.
            val intrinsics = PlatformParagraphIntrinsics(
                paragraphText,
                paragraphTextStyle,
                spans,
                localPlaceholders,
                drawData,
                fontErrorBag,
                replaceLineFeed,
            )
            // start and end are the paragraph's offsets in the full text and are not rebased as
            // the placeholders are.
            infos.add(ParagraphIntrinsicEntry(intrinsics, start, end))
        }
        result = infos
    }

    /**
     * Sets up the frame waiters. owner becomes a fresh lock object private to this instance,
     * source takes the waiters added before the next frame, and result is the spare list.
     */
    constructor() {
        owner = Any()
        // Counter 0 means generation 0 with no awaiters. The two lists are swapped on every
        // sendFrame.
        cache = AtomicCounter(0)
        source = ObjectList()
        result = ObjectList()
    }

    /**
     * Sets up the model lookup. The three producers are stored, not called, and the value getter
     * calls them on the first read.
     */
    constructor(
        modelClass: ModelClassRef,
        storeProducer: () -> Any?,
        factoryProducer: () -> Any?,
        extrasProducer: () -> Any?,
    ) {
        owner = modelClass
        items = storeProducer
        cache = factoryProducer
        source = extrasProducer
    }

    /**
     * Sets up saved state. owner holds the values, and cache and source start as empty maps from
     * key to the holders that set updates.
     */
    constructor(initialState: Map<String, Any?>) {
        // The initial state is copied, so later changes to the caller's map do not show here.
        owner = LinkedHashMap<String, Any?>(initialState)
        items = LinkedHashMap<String, Any?>()
        cache = LinkedHashMap<String, Any?>()
        source = LinkedHashMap<String, Any?>()
        result = SavedStateSupplier(this, 2)
    }

    fun addWaiter(waiter: FrameWaiter, onNewAwaiters: () -> Any?): Cancellable {
        val generation = IntHolder()
        // -1 survives only on the failure path, which returns NO_OP instead of a handle, so every
        // CancelHandle carries a real generation.
        generation.value = -1
        var firstAwaiter = 0
        // owner is the lock shared with sendFrame. The awaiter list, the failure in items and the
        // packed counter change together under it.
        synchronized(owner!!) {
            // Once a failure is stored, every later waiter is resumed with it at once and gets a
            // handle that does nothing.
            val failure = items as Throwable?
            if (failure != null) {
                waiter.resumeWithError(failure)
                return Handles.NO_OP
            }
            val counter: AtomicInteger = cache as AtomicCounter
            var current: Int
            var next: Int
            // Adds one awaiter to the low field. Example: generation 3 with no awaiters is 3 shl
            // 27 = 402653184. The first waiter makes it 402653185, so the count field is 1 and
            // firstAwaiter becomes 1.
            do {
                current = counter.get()
                next = current + 1
            } while (!counter.compareAndSet(current, next))
            // the low 27 bits count the awaiters, the next 4 bits hold the frame generation
            firstAwaiter = if ((0x7ffffff and next) == 1) 1 else 0
            // The returned handle carries the generation the waiter joined.
            generation.value = next ushr 27 and 0xf
            (source as ObjectList).add(waiter)
        }
        // Every sendFrame resets the count to zero, so onNewAwaiters runs once per frame, for the
        // first waiter after the reset.
        if (firstAwaiter != 0) {
            // The callback runs outside the lock. A throw from it fails every waiter queued so
            // far, and later addWaiter calls fail immediately.
            try {
                onNewAwaiters()
            } catch (e: Throwable) {
                synchronized(owner!!) {
                    // Only the first failure is recorded, and only that one resumes and clears the
                    // pending waiters.
                    if (items as Throwable? == null) {
                        items = e
                        // The waiters resumed here are exactly those queued since the last
                        // sendFrame.
                        val waiters = source as ObjectList
                        val elements = waiters.elements
                        val count = waiters.size
                        for (index in 0 until count) {
                            (elements[index] as FrameWaiter).resumeWithError(e)
                        }
                        (source as ObjectList).clear()
                        val counter: AtomicInteger = cache as AtomicCounter
                        var state: Int
                        do {
                            // Keeps only the generation bits, adds one and wraps within 4 bits,
                            // which drops the count to zero. Generation 15 with 5 awaiters becomes
                            // generation 0 with 0.
                            state = counter.get()
                        } while (!counter.compareAndSet(state, ((state ushr 27 and 0xf) + 1 and 0xf) shl 27))
                    }
                }
            }
        }
        return CancelHandle(RemoveWaiterAction(waiter, this, generation, 0))
    }

    fun paragraphBidi(paragraph: Int): Bidi? {
        val layout = owner as Layout
        // items holds each paragraph's end offset in text order. Paragraph p runs from the end of
        // p - 1, or from 0 for the first paragraph, to its own end.
        val paragraphEnds = items as ArrayList<*>
        val bidis = cache as ArrayList<Bidi?>
        // bidis and computed need one slot per paragraph, and an index past them throws.
        val computed = source as BooleanArray
        // Results are memoized per paragraph, including null, so computed rather than a null check
        // marks a paragraph as done.
        if (computed[paragraph]) {
            return bidis[paragraph]
        }
        val start = if (paragraph == 0) {
            0
        } else {
            (paragraphEnds[paragraph - 1] as Number).toInt()
        }
        val end = (paragraphEnds[paragraph] as Number).toInt()
        val length = end - start
        // result holds a char buffer shared across calls. A buffer too short for this paragraph is
        // replaced by a new array of exactly its length.
        val buffer = result as CharArray?
        var chars = if (buffer == null || buffer.size < length) CharArray(length) else buffer
        // Copies the paragraph's chars into the buffer from index 0. Slots past length keep old
        // chars, which Bidi never reads.
        TextUtils.getChars(layout.text, start, end, chars, 0)
        var bidi: Bidi?
        if (Bidi.requiresBidi(chars, 0, length)) {
            // Bidi gets right-to-left base direction (1) when the layout reports the paragraph as
            // -1, otherwise left-to-right (0).
            val flags = if (layout.getParagraphDirection(layout.getLineForOffset(paragraphStart(paragraph))) == -1) 1 else 0
            // Arguments: text from index 0, no embedding levels, the whole length, and the
            // direction flag computed above.
            bidi = Bidi(chars, 0, null, 0, length, flags)
            // A single run means the paragraph has one direction throughout, so null is stored and
            // callers skip visual reordering.
            if (bidi.runCount == 1) {
                bidi = null
            }
        } else {
            bidi = null
        }
        bidis[paragraph] = bidi
        computed[paragraph] = true
        var retained: CharArray? = chars
        if (bidi != null) {
            // the chars now belong to the Bidi, so the old buffer is kept for reuse instead
            val previous = result as CharArray?
            retained = if (chars === previous) {
                null
            } else {
                previous
            }
        }
        // Without a Bidi, the buffer just used is kept, and that may be the newly allocated larger
        // one.
        result = retained
        return bidi
    }

    fun build(): OutputConfig? {
        // Every absent property is listed in one message, e.g. "Missing required properties:
        // mirrorMode surfaceGroupId".
        var missing = if (owner as DeferredSurface? == null) {
            " surface"
        } else {
            ""
        }
        if (items as List<*>? == null) {
            missing = missing + " sharedSurfaces"
        }
        // cache and source are read as boxed Int, so only null counts as missing, and 0 passes the
        // check.
        if (cache as Int? == null) {
            missing = missing + " mirrorMode"
        }
        if (source as Int? == null) {
            missing = missing + " surfaceGroupId"
        }
        if (result as DynamicRangeSpec? == null) {
            missing = missing + " dynamicRange"
        }
        // The OutputConfig is built only when the missing list is empty. Otherwise illegalState
        // gets the full list.
        if (missing.isEmpty()) {
            return OutputConfig(
                owner as DeferredSurface,
                items as List<*>,
                cache as Int?,
                source as Int?,
                result as DynamicRangeSpec,
            )
        }
        Errors.illegalState("Missing required properties:" + missing)
        return null
    }

    /**
     * In this job, result holds the type namer and source the scope context. The enabled flag is
     * looked up by scopeClass's descriptor on every call.
     */
    fun createScoped(key: ScopeKey, first: Map<*, *>, second: Map<*, *>): ScopedResult {
        val scopeOwner = owner as ScopeOwner
        val scopeClass = items as ScopeClass
        val typeResolver = cache as TypeResolver
        val typeNamer = result as TypeNamer
        val context = source as ScopeContext
        val flag = context.registry.find(scopeClass.descriptor)
        val enabled = Flag.isEnabled(flag)
        return ScopedResult(key, scopeOwner, first, second, typeResolver, typeNamer, enabled)
    }

    fun linkOutput(
        primaryCamera: CameraHandle,
        secondaryCamera: CameraHandle,
        primaryEdge: SurfaceEdge,
        secondaryEdge: SurfaceEdge,
        entry: Map.Entry<*, *>,
    ) {
        val value = entry.value as SurfaceEdge
        Logger.debug("DualSurfaceProcessorNode", "     -> outputEdge = " + value)
        val resolution: Size = primaryEdge.streamSpec.resolution
        // Crop, rotation and mirroring for each output come from the key's primary or secondary
        // config, while the resolution comes from that side's edge.
        val cropRect: Rect = (entry.key as DualOutConfig).primary.cropRect
        // The camera is passed only when its edge has a camera transform.
        val primaryTransformCamera = if (primaryEdge.hasCameraTransform) primaryCamera else null
        val rotation = (entry.key as DualOutConfig).primary.rotationDegrees
        val mirroring = (entry.key as DualOutConfig).primary.mirroring
        val primarySpec = SurfaceOutputSpec(resolution, cropRect, primaryTransformCamera, rotation, mirroring)
        val secondaryResolution: Size = secondaryEdge.streamSpec.resolution
        val secondaryCropRect: Rect = (entry.key as DualOutConfig).secondary.cropRect
        val secondaryTransformCamera = if (secondaryEdge.hasCameraTransform) secondaryCamera else null
        val secondaryRotation = (entry.key as DualOutConfig).secondary.rotationDegrees
        val secondaryMirroring = (entry.key as DualOutConfig).secondary.mirroring
        val secondarySpec = SurfaceOutputSpec(
            secondaryResolution,
            secondaryCropRect,
            secondaryTransformCamera,
            secondaryRotation,
            secondaryMirroring,
        )
        // Only the primary config's format is read, and the task receives it for both outputs.
        val format = (entry.key as DualOutConfig).primary.format
        // Must run on the main thread. The consumer flag is set before the surface future is
        // chained, so a second link attempt fails the check.
        Threads.checkMainThread()
        value.checkNotClosed()
        Threads.checkState("Consumer can only be linked once.", !value.consumerLinked)
        value.consumerLinked = true
        val surface = value.settableSurface
        val future = FutureChains.transformAsync(
            surface.getSurfaceFuture(),
            SurfaceOutputTask(value, surface, format, primarySpec, secondarySpec),
            MainExecutors.mainThread(),
        )
        val callback = EdgeCallback(this, value, 18, false)
        val service: ScheduledExecutorService = MainExecutors.mainThread()
        // The listener runs on the main thread once the future completes, and it passes the edge
        // callback built with this processor and value.
        future.addListener(CallbackRunner(future, callback, 0), service)
    }

    /**
     * Switches to the context held in source and runs ContextTask there with result's target. The
     * caller resumes only after that block returns.
     */
    suspend fun runInContext() {
        val target = result as ResultTarget
        val pending: PendingResult? = null
        withContext(
            source as CoroutineContext,
            ContextTask(target, pending, this, null) as suspend CoroutineScope.() -> Unit,
        )
    }

    override val value: Any?
        get() {
            // The model is looked up once and cached in result.
            val cached = result as ScreenModel?
            if (cached == null) {
                // The producers run in the order store, factory, extras, each time the cache is
                // empty. A failed lookup leaves result null, so the next read tries again.
                val store = (items as () -> Any?)() as ModelStore
                val factory = (cache as () -> Any?)() as ModelFactory
                val extras = (source as () -> Any?)() as ModelExtras
                val provider = ModelProvider(store, factory, extras)
                val modelClass = owner as ModelClassRef
                val name = modelClass.qualifiedName()
                // Local and anonymous classes have no qualified name, so no key can be built for
                // them.
                if (name != null) {
                    // For a class qualified as a.b.Foo, the key is the DefaultKey prefix followed
                    // by a.b.Foo, so each class maps to one stored model.
                    val model = provider.get(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:" + name)
                    result = model
                    return model
                }
                ArgumentErrors.illegalArgument("Local and anonymous classes can not be ViewModels")
                return null
            }
            return cached
        }

    fun sendFrame(onFrame: (Any?) -> Unit) {
        // onFrame callbacks run while the lock is held, so addWaiter on other threads blocks until
        // the drain ends.
        synchronized(owner!!) {
            val current = source as ObjectList
            // The two lists swap, so new waiters go into the emptied list while the current one is
            // drained and then cleared for the next swap.
            source = result as ObjectList
            result = current
            val counter: AtomicInteger = cache as AtomicCounter
            var state: Int
            // bumps the frame generation and resets the awaiter count
            do {
                state = counter.get()
            } while (!counter.compareAndSet(state, ((state ushr 27 and 0xf) + 1 and 0xf) shl 27))
            // The drained list is the one addWaiter filled, so each waiter gets onFrame exactly
            // once.
            val count = current.size
            for (index in 0 until count) {
                onFrame(current.get(index))
            }
            current.clear()
        }
    }

    fun horizontalPosition(offset: Int, primary: Boolean): Float {
        val layout = owner as Layout
        val lineEnd = layout.getLineEnd(layout.getLineForOffset(offset))
        var clamped = offset
        // Offsets past the line end, such as a trailing line break, are clamped to it.
        if (clamped > lineEnd) {
            clamped = lineEnd
        }
        if (primary) {
            return layout.getPrimaryHorizontal(clamped)
        }
        return layout.getSecondaryHorizontal(clamped)
    }

    fun hasStaleResolvedFonts(): Boolean {
        val infos = result as ArrayList<*>
        for (index in 0 until infos.size) {
            // True as soon as any paragraph reports stale fonts.
            if ((infos[index] as ParagraphIntrinsicEntry).intrinsics.hasStaleResolvedFonts()) {
                return true
            }
        }
        return false
    }

    /**
     * Gives the x position of offset. When offset sits on a line boundary, it chooses between the
     * line's edges and the edges of neighbouring runs. primary selects between
     * getPrimaryHorizontal and getSecondaryHorizontal behaviour.
     */
    fun visualHorizontalPosition(offset: Int, primary: Boolean, upstream: Boolean): Float {
        val layout = owner as Layout
        // Only upstream offsets at a line boundary need bidi handling. Other offsets, and offsets
        // 0 and text end, use the plain layout position.
        if (!upstream) {
            return horizontalPosition(offset, primary)
        }
        val line = LayoutCompat.lineForOffset(layout, offset, upstream)
        val lineStart = layout.getLineStart(line)
        val lineEnd = layout.getLineEnd(line)
        if (offset != lineStart && offset != lineEnd) {
            return horizontalPosition(offset, primary)
        }
        if (offset != 0 && offset != layout.text.length) {
            val paragraph = paragraphForOffset(offset, upstream)
            // isRtl starts as the paragraph's direction and is adjusted below for the run or
            // character at the boundary.
            var isRtl = layout.getParagraphDirection(layout.getLineForOffset(paragraphStart(paragraph))) == -1
            // Trailing whitespace is left out of the line's bidi, so run ends match the last
            // visible character.
            val visibleEnd = lastNonWhitespace(lineEnd, lineStart)
            val paragraphOffset = paragraphStart(paragraph)
            // createLineBidi takes paragraph-relative offsets, and run bounds are shifted back to
            // text offsets by adding lineStart.
            val lineStartInParagraph = lineStart - paragraphOffset
            val lineEndInParagraph = visibleEnd - paragraphOffset
            val bidi = paragraphBidi(paragraph)
            // A null paragraph Bidi means one direction throughout, so lineBidi stays null and the
            // single-run branch at the end handles the offset.
            val lineBidi = bidi?.createLineBidi(lineStartInParagraph, lineEndInParagraph)
            if (lineBidi != null && lineBidi.runCount != 1) {
                val runCount = lineBidi.runCount
                // A run is right-to-left when its level is odd. For example, levels 0, 1, 0 give
                // LTR, RTL, LTR.
                val runs = Array(runCount) { run ->
                    BidiRun(
                        lineBidi.getRunStart(run) + lineStart,
                        lineBidi.getRunLimit(run) + lineStart,
                        lineBidi.getRunLevel(run) % 2 == 1,
                    )
                }
                // levels has one byte per run, which is the form reorderVisually expects.
                val levelCount = lineBidi.runCount
                val levels = ByteArray(levelCount)
                for (run in 0 until levelCount) {
                    levels[run] = lineBidi.getRunLevel(run).toByte()
                }
                // puts the runs into visual order
                Bidi.reorderVisually(levels, 0, runs, 0, runCount)
                if (offset == lineStart) {
                    var index = 0
                    while (true) {
                        if (index >= runCount) {
                            index = -1
                            break
                        }
                        if (runs[index].start == offset) {
                            break
                        }
                        index++
                    }
                    val run = runs[index]
                    // For the secondary position, isRtl becomes the opposite of this run's
                    // direction. For the primary position, it becomes the opposite of the
                    // paragraph's direction.
                    if (primary || isRtl == run.isRtl) {
                        isRtl = !isRtl
                    }
                    // The visually first run going right-to-left maps to the line's left edge, and
                    // the visually last one going left-to-right maps to its right edge. Other
                    // cases use the neighbouring run's edge.
                    if (index == 0 && isRtl) {
                        return layout.getLineLeft(line)
                    }
                    if (index == runCount - 1 && !isRtl) {
                        return layout.getLineRight(line)
                    }
                    if (isRtl) {
                        return layout.getPrimaryHorizontal(runs[index - 1].start)
                    }
                    return layout.getPrimaryHorizontal(runs[index + 1].start)
                }
                // An offset inside the trailing whitespace is moved back to the last visible
                // character so it can match a run end.
                val target = if (offset > visibleEnd) lastNonWhitespace(offset, lineStart) else offset
                var index = 0
                while (true) {
                    if (index >= runCount) {
                        index = -1
                        break
                    }
                    if (runs[index].end == target) {
                        break
                    }
                    index++
                }
                val run = runs[index]
                // At a line end, the secondary position takes the run's own direction and the
                // primary position keeps the paragraph's direction.
                if (!primary && isRtl != run.isRtl) {
                    isRtl = !isRtl
                }
                if (index == 0 && isRtl) {
                    return layout.getLineLeft(line)
                }
                if (index == runCount - 1 && !isRtl) {
                    return layout.getLineRight(line)
                }
                if (isRtl) {
                    return layout.getPrimaryHorizontal(runs[index - 1].end)
                }
                return layout.getPrimaryHorizontal(runs[index + 1].end)
            }
            // With one visual run, only the direction at lineStart and the paragraph direction
            // decide between the line's left and right edge.
            val rtlCharAt = layout.isRtlCharAt(lineStart)
            // Same flip as at lineStart with runs. Primary inverts the paragraph direction, and
            // secondary ends up opposite to the character's direction.
            if (primary || isRtl == rtlCharAt) {
                isRtl = !isRtl
            }
            // Example: in a left-to-right paragraph, the primary position at lineStart flips isRtl
            // to true and returns the line's left edge.
            if (if (offset == lineStart) isRtl else !isRtl) {
                return layout.getLineLeft(line)
            }
            return layout.getLineRight(line)
        }
        return horizontalPosition(offset, primary)
    }

    fun maxIntrinsicWidth(): Float {
        return ((source as ValueProvider).value as Number).toFloat()
    }

    fun minIntrinsicWidth(): Float {
        return ((cache as ValueProvider).value as Number).toFloat()
    }

    fun paragraphForOffset(offset: Int, upstream: Boolean): Int {
        val paragraphEnds = items as ArrayList<*>
        val key: Int = offset
        var high = paragraphEnds.size
        val size = paragraphEnds.size
        var low = 0
        // high starts equal to the list size, so both bound checks pass and the search covers
        // every end offset.
        if (high >= 0) {
            if (high <= size) {
                high--
                var mid = 0
                while (true) {
                    if (low > high) {
                        low++
                        mid = -low
                        break
                    }
                    mid = (low + high) ushr 1
                    // Binary search over paragraph end offsets. An offset equal to an end belongs
                    // to the next paragraph, or to the ending one when upstream. With ends [5,
                    // 10], offset 5 gives 1 (0 if upstream), 7 gives 1 and 12 gives 2.
                    val comparison = Comparisons.compareValues(paragraphEnds[mid] as Comparable<*>, key)
                    if (comparison < 0) {
                        low = mid + 1
                        continue
                    }
                    if (comparison <= 0) {
                        break
                    }
                    high = mid - 1
                }
                // A hit means offset equals the end of paragraph mid, so mid + 1 is taken before
                // the upstream adjustment.
                val index = if (mid < 0) {
                    -(mid + 1)
                } else {
                    mid + 1
                }
                if (upstream && index > 0) {
                    val previous = index - 1
                    if (offset == (paragraphEnds[previous] as Number).toInt()) {
                        return previous
                    }
                }
                return index
            }
            Errors.indexOutOfBounds(Strings.joinParts("toIndex (", high, ") is greater than size (", size, ")."))
            return 0
        }
        ArgumentErrors.illegalArgument(Strings.surroundNumber(high, "fromIndex (0) is greater than toIndex (", ")."))
        return 0
    }

    fun paragraphStart(paragraph: Int): Int {
        // With ends [5, 10], paragraph 1 starts at 5 and paragraph 2 at 10. Paragraph 0 needs no
        // lookup.
        if (paragraph == 0) {
            return 0
        }
        return ((items as ArrayList<*>)[paragraph - 1] as Number).toInt()
    }

    fun lastNonWhitespace(end: Int, start: Int): Int {
        var position = end
        // Scans backward from end and returns the offset just past the last visible char, or start
        // when everything in between is whitespace. Example: text "ab  " with start 0 and end 4
        // gives 2.
        while (position > start) {
            val charAt = (owner as Layout).text[position - 1]
            if (charAt != ' ' && charAt != '\n' && charAt != '\u1680' &&
                (charAt !in '\u2000'..'\u200A' || charAt == '\u2007') && charAt != '\u205F' &&
                charAt != '\u3000'
            ) {
                return position
            }
            position--
        }
        return position
    }

    suspend fun collectBatches() {
        val channel = source as Channel<Any?>
        // The buffer lives in result between calls, so elements the consumer left behind carry
        // over to the next round.
        val buffer = result as ArrayDeque<Any?>
        try {
            while (true) {
                // Suspends for the first element, then takes whatever else is already queued
                // without suspending.
                buffer.addLast(channel.receive())
                // hands over everything already queued; repeats while the consumer left items behind
                while (!buffer.isEmpty()) {
                    var next = channel.tryReceive()
                    while (!next.isFailure) {
                        buffer.addLast(next.getOrThrow())
                        next = channel.tryReceive()
                    }
                    val sizeBefore = buffer.size
                    (items as BatchConsumer).consume(buffer)
                    // If the consumer took nothing, the leftovers stay buffered until the next
                    // element arrives.
                    if (sizeBefore == buffer.size) {
                        break
                    }
                }
            }
        } catch (e: Throwable) {
            // Any failure, cancellation included, closes the channel with it and flushes the
            // leftovers to owner before it is rethrown.
            closeWith(e)
            throw e
        }
    }

    fun closeWith(e: Throwable) {
        val buffer = result as ArrayDeque<Any?>
        val channel = source as Channel<Any?>
        // Only the call that actually closes the channel flushes. The callback gets a copy of the
        // buffered items, so clearing afterwards does not affect it.
        if (channel.close(e)) {
            // Elements still queued when the channel closed are drained into the buffer first, so
            // the callback gets them after the earlier leftovers.
            var next = channel.tryReceive()
            while (!next.isFailure) {
                buffer.addLast(next.getOrThrow())
                next = channel.tryReceive()
            }
            if (!buffer.isEmpty()) {
                (owner as (Any?) -> Unit)(ArrayList(buffer))
                buffer.clear()
            }
        }
    }

    suspend fun ensureInitialized() {
        val ready: CompletionSignal = cache as CompletionSignalImpl
        // Fast path without the lock. The check is repeated under the mutex so runInContext runs
        // once, and a throw leaves the signal open for a retry.
        if (ready.isCompleted()) {
            return
        }
        val mutex = owner as Mutex
        // lock suspends instead of blocking the thread while another caller runs the
        // initialization.
        mutex.lock()
        try {
            if (!ready.isCompleted()) {
                runInContext()
                ready.complete(Unit)
            }
        } finally {
            mutex.unlock()
        }
    }

    fun set(key: String, value: Any?) {
        (owner as LinkedHashMap<String, Any?>).put(key, value)
        // The new value is stored and also pushed to any live or flow holder registered under the
        // same key.
        val liveValue = (cache as LinkedHashMap<*, *>)[key] as ValueSink?
        liveValue?.update(value)
        val flowValue = (source as LinkedHashMap<*, *>)[key] as ValueSink?
        flowValue?.update(value)
    }

    fun offer(element: Any?): Boolean {
        // Never suspends. Returns false when the channel cannot take the element now, full or
        // closed.
        return !(source as Channel<Any?>).trySend(element).isFailure
    }
}
