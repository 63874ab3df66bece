/*
 * Resumes a continuation with a stored state when run. run takes the delegate from c(), casts it
 * to ik0 and works on its inner continuation X. It reads the state through i(), extracts any
 * failure with d(), and for modes 1 and 2 looks up a job in the context. It then resumes once:
 * with a cancellation if that job is no longer active, otherwise with the failure, otherwise with
 * getSuccessfulResult(state). zj3.T is called before resuming and zj3.K after it, and any
 * throwable that escapes goes to handleFatalException.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public abstract class DispatchedTask extends nc3 {
   /**
    * Mode chosen at construction; run consults the context job only when it is 1 or 2 and the
    * state holds no failure.
    */
   public int V;

   public DispatchedTask(int mode) {
      super(0L, false);
      this.V = mode;
   }

   public void b(CancellationException cause) {
   }

   /**
    * A null result is what run treats as success, so only states of type r60 count as failures.
    */
   public Throwable d(Object state) {
      r60 failure;
      if (state instanceof r60) {
         failure = (r60)state;
      } else {
         failure = null;
      }

      if (failure != null) {
         return failure.a;
      }

      return null;
   }

   /**
    * Default hands the raw state to the continuation unchanged.
    */
   public Object getSuccessfulResult(Object state) {
      return state;
   }

   public final void handleFatalException(Throwable exception) {
      rc0 fatal = new rc0("Fatal exception in coroutines machinery for " + this
            + ". Please read KDoc to 'handleFatalException' method and report this incident to maintainers", exception);
      cw1.F(this.c().h(), fatal);
   }

   public Object i() {
      return wg.a.getObjectVolatile(this, pz.a0);
   }

   @Override
   public final void run() {
      try {
         za0 delegate = this.c();
         ik0 continuation = (ik0)delegate;
         ab0 inner = continuation.X;
         Object countOrElement = continuation.Z;
         ec0 context = inner.h();
         Object oldValue = zj3.T(context, countOrElement);
         mh1 job = null;
         ol3 undispatched;
         // When zj3.T returns the marker zj3.i0, qg1.I is not called and undispatched stays null,
         // so zj3.K runs after the resume.
         if (oldValue != zj3.i0) {
            undispatched = qg1.I(inner, context, oldValue);
         } else {
            undispatched = null;
         }

         try {
            ec0 innerContext = inner.h();
            Object state = this.i();
            Throwable exception = this.d(state);
            if (exception == null) {
               int mode = this.V;
               if (mode == 1 || mode == 2) {
                  job = (mh1)innerContext.p(s4.R0);
               }
            }

            // job is non-null only in modes 1 and 2 with no failure, so an inactive job turns an
            // otherwise successful resume into a cancellation.
            if (job != null && !job.b()) {
               CancellationException cause = job.s();
               this.b(cause);
               inner.j(i71.k(cause));
            } else if (exception != null) {
               inner.j(new pr2(exception));
            } else {
               inner.j(this.getSuccessfulResult(state));
            }
         } catch (Throwable e) {
            // Same rule as the normal exit: zj3.K runs unless undispatched exists and its p0()
            // returns false.
            if (undispatched == null || undispatched.p0()) {
               zj3.K(context, oldValue);
            }

            throw e;
         }

         if (undispatched != null && !undispatched.p0()) {
            return;
         }

         zj3.K(context, oldValue);
      } catch (Throwable e) {
         this.handleFatalException(e);
      }
   }

   public abstract za0 c();
}
