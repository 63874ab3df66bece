/*
 * Merges the latest values of several flows and submits still-capture requests.
 * AwaitAllContinuation launches one child coroutine per flow, each sending indexed values into a
 * shared channel; the calling coroutine drains that channel in rounds and calls transform once
 * every flow has produced a value. StillCaptureSubmitTask builds a request and either hands it to
 * the controller's usable camera, reporting completion back, or adds it to the controller's
 * pending list under its mutex.
 */
package unnamed

import android.util.Log
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/** 合并多个流的最新值，所有流都产生过值后每轮调用一次 transform */
class AwaitAllContinuation(
    private val flows: Array<Flow<Any?>>,
    private val transform: suspend FlowCollector<Any?>.(Array<Any?>) -> Unit,
    private val collector: FlowCollector<Any?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val size = flows.size
        if (size == 0) return

        val latestValues = arrayOfNulls<Any?>(size)
        // Every slot starts as NO_VALUE so that a flow's first value, even null, can be told apart
        // from no value yet.
        latestValues.fill(NO_VALUE, 0, size)

        val updates = Channel<IndexedValue<Any?>>(size)
        val nonClosed = AtomicInteger(size)
        // 每个流启动一个子协程，把取到的值连同下标发送到通道
        for (i in 0 until size) {
            scope.launch {
                try {
                    flows[i].collect { value -> updates.send(IndexedValue(i, value)) }
                } finally {
                    // The last producer to finish closes the channel, which ends the loop below;
                    // being in finally, a failed or cancelled collection is counted too.
                    if (nonClosed.decrementAndGet() == 0) {
                        updates.close()
                    }
                }
            }
        }

        // 每个流最近一次被接收时所在的轮次
        val lastReceivedEpoch = ByteArray(size)
        var remainingAbsentValues = size
        var currentEpoch: Byte = 0
        while (true) {
            ++currentEpoch
            var update = updates.receiveCatching().getOrNull() ?: return
            while (true) {
                val index = update.index
                val previous = latestValues[index]
                latestValues[index] = update.value
                if (previous === NO_VALUE) {
                    remainingAbsentValues--
                }
                // 同一轮次中同一个流再次出现时停止批量读取
                if (lastReceivedEpoch[index] == currentEpoch) break
                lastReceivedEpoch[index] = currentEpoch
                update = updates.tryReceive().getOrNull() ?: break
            }
            // Transform waits until each slot has held a value once; after that it runs once per
            // round.
            if (remainingAbsentValues == 0) {
                collector.transform(latestValues)
            }
        }
    }
}

/** 提交拍照请求；相机不可用时把请求放入等待队列 */
class StillCaptureSubmitTask(
    private val configs: ArrayList<Any?>,
    private val captureMode: Int,
    private val captureFlags: Int,
    private val completion: CaptureCompletion,
    private val controller: StillCaptureCoordinator
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val request = StillCaptureRequest(configs, captureMode, captureFlags, completion)
        val camera = controller.useCaseCamera
        if (camera != null && camera.isUsable()) {
            val job = controller.submit(request, requireNotNull(camera))
            val submittedCamera = requireNotNull(camera)
            job.invokeOnCompletion { cause ->
                controller.onCaptureCompleted(job, request, submittedCamera, cause)
            }
            return
        }

        controller.mutex.withLock {
            controller.pendingRequests.add(request)
        }
        if (isLogEnabled("CXCP", 3)) {
            Log.d(
                "CXCP",
                "StillCaptureRequestControl: useCaseCamera is null, $request will be retried with a future UseCaseCamera"
            )
        }
    }
}
