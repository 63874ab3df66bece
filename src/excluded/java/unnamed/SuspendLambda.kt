package unnamed

import kotlinx.coroutines.flow.FlowCollector

// Emits the result of applying the transform to each collected value.
internal fun <R> emitMapped(
    suspendFunction1: suspend (Any?) -> R
): suspend FlowCollector<R>.(Any?) -> Unit = { value ->
    emit(suspendFunction1(value))
}

// Emits the result of applying the transform to the first three combined values.
internal fun <R> emitCombinedOfThree(
    suspendFunction2: suspend (Any?, Any?, Any?) -> R
): suspend FlowCollector<R>.(Array<Any?>) -> Unit = { values ->
    emit(suspendFunction2(values[0], values[1], values[2]))
}

// Emits the result of applying the transform to the first five combined values.
internal fun <R> emitCombinedOfFive(
    suspendFunction3: suspend (Any?, Any?, Any?, Any?, Any?) -> R
): suspend FlowCollector<R>.(Array<Any?>) -> Unit = { values ->
    emit(suspendFunction3(values[0], values[1], values[2], values[3], values[4]))
}
