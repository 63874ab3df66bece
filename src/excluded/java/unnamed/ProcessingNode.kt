/*
 * One node class serves many unrelated jobs: the kind byte and the constructor used decide what
 * the untyped fields first and second hold, and each method casts them to the types it expects.
 * Camera nodes open cameras and answer zoom and sensor queries from camera properties. Flow nodes
 * chain or combine value sources into a collector. Other nodes report capture and surface
 * outcomes, place glyph spans, apply edit batches and hand out system services. Most methods read
 * the fields without checking kind, so a caller must build the node through the constructor whose
 * pairing that method casts to; otherwise the cast throws ClassCastException.
 */
package unnamed

import android.content.ClipboardManager
import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Build
import android.os.Trace
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.util.Range
import android.view.View
import android.view.autofill.AutofillId
import android.view.contentcapture.ContentCaptureSession
import android.view.inputmethod.InputMethodManager
import java.io.ByteArrayInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import org.opencv.core.MatOfInt

class ProcessingNode : ImageEncoder, FlowCollector2, SpannableSource, ZoomRangeSource, KeySource, ValueSource2 {
	/**
	 * Kind picks the starting pair. Kind 11 pairs a StateBox with a nested node, kind 12 uses the
	 * shared initial singletons, kind 17 uses two ToggleState(true) values, and any kind without
	 * its own branch gets a SessionHandle with a fresh state.
	 */
	constructor(kind: Byte) {
		this.kind = kind
		val empty = EmptyValue.INSTANCE
		when (kind.toInt()) {
			11 -> {
				val box = StateBox()
				// The box's state is built from the same EmptyValue as the else branch, so both
				// halves of a kind-11 node start empty.
				box.state = StateFactory.create(empty)
				first = box
				// The nested node takes the else branch, so it holds a SessionHandle and a fresh
				// state.
				second = ProcessingNode(10.toByte())
			}
			12 -> {
				first = InitialValue.INSTANCE
				second = InitialState.INSTANCE
			}
			17 -> {
				first = ToggleState(true)
				second = ToggleState(true)
			}
			// Kind 19 leaves both fields null.
			19 -> {
			}
			else -> {
				first = SessionHandle()
				second = StateFactory.create(empty)
			}
		}
	}

	// The flag only distinguishes this overload, which stores its values in swapped order.
	constructor(secondValue: Any?, firstValue: Any?, kind: Byte, swapped: Boolean) {
		this.kind = kind
		second = secondValue
		first = firstValue
	}

	constructor(context: Context) {
		kind = 3
		first = context
	}

	constructor(view: View) {
		kind = 0
		first = view
		// The manager is looked up on the first getInputMethodManager call; NONE mode does no
		// locking.
		second = lazy(LazyThreadSafetyMode.NONE) {
			(first as View).context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		}
	}

	/**
	 * Kind 7. openCamera reads the CameraManager from the provider and the executor or handler
	 * from threads.
	 */
	constructor(provider: ManagerProvider, threads: CameraThreads) {
		kind = 7
		first = provider
		second = threads
	}

	/**
	 * Kind 2. The target is kept as is in second, while first wraps that same target in a
	 * CallbackWrapper.
	 */
	constructor(target: CallbackTarget) {
		kind = 2
		second = target
		first = CallbackWrapper(target)
	}

	/**
	 * This returns null until setSpan has created the wrapper.
	 */
	override fun getSpannable(): Any? {
		return first as SpannableWrapper?
	}

	/**
	 * The upper bound of the Range in second; for a range of 0.6 to 10 this gives 10.0. Only nodes
	 * whose second holds a Range can answer.
	 */
	override fun getMaxZoom(): Float {
		val range = second as Range<*>
		val upper = range.upper
		return (upper as Number).toFloat()
	}

	/**
	 * Every kind takes the same path: the block in second runs against the owner in first, and its
	 * result is returned.
	 */
	override suspend fun process(): Any? {
		when (kind.toInt()) {
			else -> {
				return Utilities.runSuspending(
					first as CoroutineOwner,
					second as SuspendBlock
				)
			}
		}
	}

	/**
	 * The rect comes from the camera properties of the holder in first, looked up by the
	 * active-array-size key.
	 */
	override fun getSensorActiveArray(): Rect {
		val properties = (first as CameraInfoHolder).properties
		val key = CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE
		return (properties as CameraPropertiesImpl).readValue(key) as Rect
	}

	/**
	 * The lower bound of the same Range; for 0.6 to 10 this gives 0.6.
	 */
	override fun getMinZoom(): Float {
		val range = second as Range<*>
		val lower = range.lower
		return (lower as Number).toFloat()
	}

	override fun onError(error: Throwable?) {
		// Kind 14 handles a capture abort. Every other kind reads first as a SurfaceTarget and
		// only logs.
		when (kind.toInt()) {
			14 -> {
				Threads.checkMainThread()
				val aborted = first as CaptureRequestInfo
				val capture = second as CaptureStage
				// A late abort for an older request is ignored. State is cleared only while the
				// aborted request is still the current one.
				if (aborted === capture.currentRequest as CaptureRequestInfo?) {
					CommonUtils.warn("CaptureNode", "request aborted, id=" + (capture.currentRequest as CaptureRequestInfo).requestId)
					val pendingOutput = capture.pendingOutput as OutputSlot?
					if (pendingOutput != null) {
						// The pending output's listener is cleared before currentRequest is reset,
						// so both are empty once the abort is handled.
						pendingOutput.listener = null
					}
					capture.currentRequest = null
				}
			}
			else -> {
				val targets = (first as SurfaceTarget).targets
				// Only target 2 failing with a CancellationException is logged at debug level.
				// Every other failure is a warning that carries the error.
				if (targets == 2.toByte() && error is CancellationException) {
					CommonUtils.debug("DualSurfaceProcessorNode", "Downstream VideoCapture failed to provide Surface.")
				} else {
					CommonUtils.warnWithError(
						"DualSurfaceProcessorNode",
						"Downstream node failed to provide Surface. Target: " + TargetNames.describe(targets),
						error
					)
				}
			}
		}
	}

	/**
	 * This always returns true, so the caller goes on after every glyph, whether it was spanned or
	 * skipped. Later calls reuse the wrapper made by the first one and ignore their own sequence
	 * argument.
	 */
	override fun setSpan(
		sequence: CharSequence,
		i: Int,
		i2: Int,
		hk: GlyphMetadata
	): Boolean {
		// Glyphs with flag 4 set get no span but still count as handled.
		if ((hk.flags and 4) > 0) {
			return true
		}
		// The wrapper is created lazily on the first span that isn't skipped. A non-Spannable
		// sequence is copied into a SpannableString first.
		if (first as SpannableWrapper? == null) {
			first = SpannableWrapper(if (sequence is Spannable) sequence else SpannableString(sequence))
		}
		// Each span carries the glyph's own metadata across i to i2.
		val span = GlyphSpan(hk)
		(first as SpannableWrapper).setSpan(span, i, i2, 33)
		return true
	}

	/**
	 * Removes the zoom-ratio key, plus the settings-override key on API 34+, which are the same
	 * keys requestZoomSettings may set.
	 */
	override fun requestKeys(ym: RequestControl): PendingResult? {
		val keys = arrayOf<CaptureRequest.Key<*>>(CaptureRequest.CONTROL_ZOOM_RATIO)
		val keysList = Utilities.arrayListFrom(keys)
		// The override key is removed on the same API levels where requestZoomSettings may set it.
		if (Build.VERSION.SDK_INT >= 34) {
			keysList.add(CaptureRequest.CONTROL_SETTINGS_OVERRIDE)
		}
		return ym.removeParameters(keysList)
	}

	/**
	 * Asks for a zoom ratio of 1.0. With a range of 0.5 to 8 the check passes; with 2 to 8 the
	 * minimum is above 1.0, so the requirement fails.
	 */
	override fun requestZoomSettings(ym: RequestControl): PendingResult? {
		val minZoom = getMinZoom()
		// The ratio 1.0 must lie within the camera's zoom range; otherwise Checks.fail runs and
		// null is returned.
		if (1.0f <= getMaxZoom() && minZoom <= 1.0f) {
			val pairs = arrayOf(ValuePair(CaptureRequest.CONTROL_ZOOM_RATIO, 1.0f))
			// A LinkedHashMap sized for one entry keeps the zoom ratio first, with any override
			// entry after it.
			val map = LinkedHashMap<Any?, Any?>(MapUtils.capacityFor(1))
			MapUtils.putPairs(map, pairs)
			val androidVersion = Build.VERSION.SDK_INT
			if (androidVersion >= 34) {
				val properties = (first as CameraInfoHolder).properties
				// The settings override is only requested on API 34+, and only when the camera
				// lists value 1 among its available overrides.
				if (androidVersion >= 34) {
					val key = CameraCharacteristics.CONTROL_AVAILABLE_SETTINGS_OVERRIDES
					val availableSettings = (properties as CameraPropertiesImpl).readValue(key) as IntArray?
					if (availableSettings != null && ArrayUtils.containsInt(availableSettings, 1)) {
						map.put(CaptureRequest.CONTROL_SETTINGS_OVERRIDE, 1)
					}
				}
			}
			return ym.setParameters(map, ParameterPriority.DEFAULT)
		}
		Checks.fail("Failed requirement.")
		return null
	}

	/**
	 * Each kind wires first and second into a different chain of source and collector. Kind 28 and
	 * the fallback branch both combine an array of sources and differ only in the function type
	 * and selector byte passed to CombineStep.
	 */
	override suspend fun invokeSuspend(collector: ValueCollector) {
		when (kind.toInt()) {
			23 -> {
				// Only the first block gets the wrapper bound to this coroutine's context. The
				// second source receives the raw collector.
				val safeCollector = SafeValueCollector(collector, coroutineContext)
				// The safe collector is released even when the first block throws. The second
				// source is collected only after the first completes normally.
				try {
					(first as CollectBlock).collectInto(safeCollector)
				} finally {
					safeCollector.release()
				}
				(second as ValueSource2).invokeSuspend(collector)
			}
			24 -> {
				// A non-null result is handed to the handler in second together with the
				// downstream collector; a null result skips the handler.
				val error = FlowErrors.collectCatching(first as ProcessingNode, collector)
				if (error != null) {
					(second as ErrorHandler).handle(collector, error)
				}
			}
			25 -> {
				// A new ValueRef is made on every call, so state from one collection never carries
				// into the next.
				val state = ValueRef()
				(first as ValueSource2).invokeSuspend(
					StatefulCollector(
						state,
						collector,
						second as TransformBlock,
						2.toByte()
					)
				)
			}
			26 -> {
				val upstream = first as ProcessingNode
				// The predicate from second decides which upstream values reach the downstream
				// collector.
				val forwardingCollector = ForwardingCollector(
					second as ValuePredicate,
					collector,
					2.toByte()
				)
				try {
					upstream.invokeSuspend(forwardingCollector)
				} catch (e: AbortException) {
					// Only swallow the abort raised by this collector.
					if (e.owner !== forwardingCollector) throw e
				}
			}
			27 -> {
				(first as ChannelSource).invokeSuspend(
					ForwardingCollector(
						collector,
						second as ValueMapper,
						4.toByte()
					)
				)
			}
			28 -> {
				@Suppress("UNCHECKED_CAST")
				val sources = first as Array<ValueSource2>
				// Selector 1 pairs with CombineFunction here, and the fallback branch uses
				// selector 2 with CombineArrayFunction.
				val step = CombineStep(null, second as CombineFunction, 1.toByte())
				val job = CombineJob(sources, step, collector, null)
				// If the job finishes without suspending, its result is returned directly;
				// otherwise this coroutine resumes when the job completes.
				suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
					val coroutine = ScopedCoroutine(continuation, continuation.context)
					MiscUtils.startUndispatched(coroutine, coroutine, job)
				}
			}
			else -> {
				// Any kind without its own branch lands here, including the default kinds set by
				// the first constructor.
				@Suppress("UNCHECKED_CAST")
				val sources = first as Array<ValueSource2>
				val step = CombineStep(null, second as CombineArrayFunction, 2.toByte())
				val job = CombineJob(sources, step, collector, null)
				suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
					val coroutine = ScopedCoroutine(continuation, continuation.context)
					MiscUtils.startUndispatched(coroutine, coroutine, job)
				}
			}
		}
	}

	/**
	 * Kind 14 ignores success. Other kinds pass the SurfaceOutput to the primary listener of the
	 * Workspace in second.
	 */
	override fun onResult(o: Any?) {
		when (kind.toInt()) {
			14 -> {
				// Nothing to do on success.
			}
			else -> {
				val oaResult = o as SurfaceOutput
				val stateManager = second as Workspace
				(stateManager.primary as OutputListener).onOutput(oaResult)
			}
		}
	}

	/**
	 * Applies each edit in list order to the buffer in second, then returns a snapshot of text,
	 * selection and composition. first must already hold the previous TextValue, because its
	 * selection is read after the batch.
	 */
	fun applyCommands(list: List<*>): TextValue {
		var newSelection: RangeValue? = null
		var command: TextEdit? = null
		try {
			val size = list.size
			// command keeps the last edit attempted, so the error text can point at the one that
			// failed.
			command = null
			for (i in 0 until size) {
				command = list[i] as TextEdit
				command.applyTo(second as EditBuffer)
			}
		} catch (e: Exception) {
			// The message records the buffer's length, composition and selection at the moment of
			// failure, then lists the batch. The original exception is kept as the cause.
			val builder = StringBuilder()
			val length = (second as EditBuffer).text.textLength()
			val composition = (second as EditBuffer).composition()
			val buffer = second as EditBuffer
			val selection = RangeValue.format(Ranges.pack(buffer.selectionStart, buffer.selectionEnd))
			builder.append(
				"Error while applying EditCommand batch to buffer (length=" + length + ", composition=" + composition +
					", selection=" + selection + "):"
			)
			builder.append('\n')
			Joins.appendJoined(list, builder, CommandDescriber(command, this), 60)
			val message = builder.toString()
			throw RuntimeException(message, e)
		}
		val buffer = second as EditBuffer
		val text = buffer.text.toString()
		val content = TextContent(text)
		val current = second as EditBuffer
		val range = Ranges.pack(current.selectionStart, current.selectionEnd)
		val selection = RangeValue(range)
		// When the previous selection was reversed, the new one is stored as
		// lowerBound..upperBound of the buffer's range. Otherwise the buffer's range is kept as
		// is.
		if (!RangeValue.isReversed((first as TextValue).selection)) {
			newSelection = selection
		}
		val finalRange = if (newSelection != null) {
			newSelection.packed
		} else {
			Ranges.pack(RangeValue.lowerBound(range), RangeValue.upperBound(range))
		}
		val composition = (second as EditBuffer).composition()
		val value = TextValue(content, finalRange, composition)
		// The stored value becomes the baseline that the next batch's reversal check reads.
		first = value
		return value
	}

	fun getClipboardManager(): ClipboardManager {
		// The Context constructor leaves second null. The service is looked up on first call and
		// cached in second.
		var clipboard = second as ClipboardManager?
		if (clipboard == null) {
			val service = (first as Context).getSystemService("clipboard")
			clipboard = service as ClipboardManager
			second = clipboard
		}
		return clipboard
	}

	fun getInputMethodManager(): InputMethodManager {
		return (second as Lazy<*>).value as InputMethodManager
	}

	/**
	 * On API 29+ the id is built from the capture session in second, the view's own autofill id
	 * and l.
	 */
	fun getAutofillId(l: Long): AutofillId? {
		// Below API 29 no virtual id is produced.
		if (Build.VERSION.SDK_INT >= 29) {
			return AutofillHelper.virtualId(
				second as ContentCaptureSession,
				(first as View).autofillId,
				l
			)
		}
		return null
	}

	/**
	 * The close is forwarded to every registered state callback in list order, and each receives
	 * the SessionHandle in first.
	 */
	fun onSessionClosed(s: String) {
		@Suppress("UNCHECKED_CAST")
		for (callback in (second as CallbackList).callbacks as List<CameraCaptureSession.StateCallback>) {
			callback.onClosed(first as SessionHandle)
		}
	}

	/**
	 * Same fan-out as onSessionClosed, for a failed configuration.
	 */
	fun onSessionConfigureFailed(s: String) {
		@Suppress("UNCHECKED_CAST")
		for (callback in (second as CallbackList).callbacks as List<CameraCaptureSession.StateCallback>) {
			callback.onConfigureFailed(first as SessionHandle)
		}
	}

	/**
	 * Same fan-out as onSessionClosed, for a completed configuration.
	 */
	fun onSessionConfigured(s: String) {
		@Suppress("UNCHECKED_CAST")
		for (callback in (second as CallbackList).callbacks as List<CameraCaptureSession.StateCallback>) {
			callback.onConfigured(first as SessionHandle)
		}
	}

	fun onCameraStateChanged(g: FontResult) {
		val newState = g.status
		val executor = second as CallbackExecutor
		val camera = first as FontCallback
		// Status 0 delivers the typeface. Any other status is passed to the failure task, and both
		// run on the executor.
		if (newState == 0) {
			// The typeface is read from the result now, and the task delivers it later on the
			// executor.
			val task = TypefaceTask(
				camera,
				g.typeface,
				2.toByte()
			)
			executor.execute(task)
		} else {
			val failure = FailureTask(camera, newState)
			executor.execute(failure)
		}
	}

	@Throws(CameraAccessException::class)
	fun openCamera(s: String, callback: CameraDevice.StateCallback) {
		val threads = second as CameraThreads
		val manager = (first as ManagerProvider).get() as CameraManager
		// The trace section name is the camera's section name for s plus "#openCamera", so each
		// open appears as its own span.
		val section = TraceNames.cameraSection(s) + "#openCamera"
		// endSection runs even if openCamera throws CameraAccessException.
		try {
			Trace.beginSection(section)
			// API 28+ uses the executor overload; older versions use the handler.
			if (Build.VERSION.SDK_INT >= 28) {
				val executor = threads.executor.value as Executor
				manager.openCamera(s, executor, callback)
			} else {
				manager.openCamera(s, callback, threads.handler())
			}
		} finally {
			Trace.endSection()
		}
	}

	companion object {
		/**
		 * A shared node of kind 1 that holds the two FloatPair values (0, 0) and (1, 1).
		 */
		@JvmField
		val INSTANCE: ProcessingNode = ProcessingNode(
			FloatPair(0.0f, 0.0f),
			FloatPair(1.0f, 1.0f),
			1.toByte()
		)
	}
}
