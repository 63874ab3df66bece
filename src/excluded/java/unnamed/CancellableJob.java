/*
 * Coroutine job that forwards its channel operations to one shared ChannelBuffer and ties its own
 * lifecycle to that buffer. Cancelling closes or cancels the buffer with a CancellationException,
 * then cancels the coroutine. Normal completion closes the channel. A failure is offered to the
 * buffer first and reaches the context's exception handling only if the buffer does not take it
 * and it was not already handled. invokeOnCompletion uses compare-and-swap on the buffer's handler
 * slot so that at most one close handler is registered.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import sun.misc.Unsafe;

public final class CancellableJob extends CoroutineBase implements ProducerContract, ChannelContract {
   public final ChannelBuffer handlers;

   public CancellableJob(CoroutineContextData context, ChannelBuffer handlers) {
      super(context, true);
      this.handlers = handlers;
   }

   @Override
   public final void cancel(CancellationException cause) {
      // Once the job is cancelled, further cancel calls do nothing.
      if (isCancelled()) {
         return;
      }
      // A null cause becomes a default JobCancelledException that uses this job's message and has
      // no underlying cause.
      if (cause == null) {
         cause = new JobCancelledException(cancellationMessage(), null, this);
      }
      cancelInternal(cause);
   }

   @Override
   public final void cancelInternal(Throwable cause) {
      CancellationException CEx;
      // Any cause that is not a CancellationException is wrapped in one, with the original kept as
      // its cause. The buffer and the coroutine therefore both receive a CancellationException.
      if (cause instanceof CancellationException) {
    	  CEx = (CancellationException) cause;
      } else {
    	  CEx = null;
      }
      if (CEx == null) {
          CEx = new JobCancelledException(cancellationMessage(), cause, this);
      }
      handlers.closeOrCancel(CEx, true);
      cancelCoroutine(CEx);
   }

   public final void invokeOnCompletion(CloseHandler handler) {
      ChannelBuffer buffer = handlers;
      buffer.getClass();
      long offset = ChannelBuffer.CLOSE_HANDLER_OFFSET;
      Unsafe unsafe;
      // install the handler while no other one is registered
      do {
         unsafe = UnsafeAccess.UNSAFE;
         if (unsafe.compareAndSwapObject(buffer, ChannelBuffer.CLOSE_HANDLER_OFFSET, null, handler)) {
            return;
         }
      } while (unsafe.getObjectVolatile(buffer, offset) == null);
      Object current;
      // the channel is already closed: mark the slot as invoked and run the handler now
      while (true) {
         current = UnsafeAccess.UNSAFE.getObjectVolatile(buffer, offset);
         Symbol closed = ChannelSymbols.CLOSE_HANDLER_CLOSED;
         // Any value other than the closed marker, such as another handler or the invoked marker,
         // ends the loop.
         if (current != closed) {
            break;
         }
         Symbol invoked = ChannelSymbols.CLOSE_HANDLER_INVOKED;
         Unsafe unsafe2;
         do {
            unsafe2 = UnsafeAccess.UNSAFE;
            // Only the thread whose swap from closed to invoked succeeds runs the handler, passing
            // the buffer's close cause, so the handler runs at most once.
            if (unsafe2.compareAndSwapObject(buffer, ChannelBuffer.CLOSE_HANDLER_OFFSET, closed, invoked)) {
               handler.invoke(buffer.closeCause());
               return;
            }
         } while (unsafe2.getObjectVolatile(buffer, offset) == closed);
      }
      // Here the slot holds either the invoked marker or another handler. Only one handler is
      // allowed, so both cases are reported through Check.
      if (current == ChannelSymbols.CLOSE_HANDLER_INVOKED) {
         Check.illegalState("Another handler was already registered and successfully invoked");
         return;
      }
      Check.illegalStateWith("Another handler is already registered: ", current);
   }

   @Override
   public final Object selectJoin(AwaitAllContinuation node) {
      return ChannelBuffer.selectJoinOf(handlers, node);
   }

   @Override
   public final BufferIterator iterator() {
      return new BufferIterator(handlers);
   }

   @Override
   public final Object tryStart(Continuation continuation, Object obj) {
	   return handlers.tryStart(continuation, obj);
   }

   @Override
   public final Object getResult() {
      return handlers.getResult();
   }

   @Override
   public final Object tryComplete(Object value) {
      return handlers.tryComplete(value);
   }

   @Override
   public final Object awaitSuspend(Continuation continuation) {
      return handlers.awaitSuspend(continuation);
   }

   @Override
   public final void handleException(Throwable cause, boolean handled) {
      // The failure reaches the context's exception handling only when closeOrCancel returns false
      // and the caller did not mark it handled.
      if (!handlers.closeOrCancel(cause, false) && !handled) {
         ExceptionHandling.handle(coroutineContext, cause);
      }
   }

   @Override
   public final void onComplete(Object value) {
      // The completion value must be Unit; any other value throws ClassCastException before the
      // channel is closed.
      Unit valueUnit = (Unit) value;
      PlatformCalls.closeChannel(handlers);
   }

}
