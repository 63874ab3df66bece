package unnamed

import android.util.Log

class ProcessingNode {
	@JvmField
	val kind: Byte

	@JvmField
	var first: Any? = null

	@JvmField
	var second: Any? = null

	constructor(first: Any?, second: Any?, kind: Byte) {
		this.kind = kind
		this.first = first
		this.second = second
	}

	fun onCaptureFailed(w: Exception) {
		Log.e("CameraCapture", "Image capture failed: " + w.message, w)
		@Suppress("UNCHECKED_CAST")
		(second as (Any?, Any?) -> Unit)(null, null)
	}
}
