/*
 * Several unrelated deferred actions share one l21 object. A constructor stores up to three
 * captured values in first, second and third along with a kind. a() switches on kind, casts the
 * three values back to the types that case needs and runs its action. Most cases only perform side
 * effects and return ul3.a, while kinds 2, 10, 15, 17 and 18 return a computed value such as a
 * rectangle, an sn1, TRUE, an h80 or the result of factory.a. The shown constructor fixes kind 9,
 * which swaps a context, state and flag on its host around a call to B and then restores them.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.privaza.app.MainActivity;
import org.privaza.app.R;

/**
 * One l21 whose a() behaviour depends on kind; first, second and third hold the captured values,
 * and each case casts them back to its own types.
 */
public final class TaskRunner implements l21 {
   /**
    * Always builds a kind 9 runner; the fourth argument is not stored.
    */
   public TaskRunner(g41 host, l20 context, w43 state, c12 extra) {
      // Kind 9 expects host, context and state in first, second and third, in that order, because
      // a() casts them back to g41, l20 and w43 at those positions.
      this.kind = 9;
      this.first = host;
      this.second = context;
      this.third = state;
   }

   @Override
   public final Object a() {
      // Kinds 3, 4, 7, 8, 12 and 13, and any kind above 18, have no case of their own and fall to
      // the default branch. That branch casts first to q0, second to c9 and third to xr1.
      switch(this.kind) {
      case 0:
         lj action = (lj)this.first;
         OcrPageProcessor processor = (OcrPageProcessor)this.second;
         zo2 target = (zo2)this.third;
         // The action runs before the counter is read, so any change it makes to the counter is
         // seen by the loop below.
         action.a();

         // Decrements the counter only while its 4-bit tag (bits 27-30) matches the target.
         AtomicInteger counter = (fh)processor.counter;
         int tag = target.T;
         int current;
         do {
            // compareAndSet fails and the loop retries when another thread changes the counter
            // between get and set. A mismatched tag writes the same value back. Example: with tag
            // 2 and a value of (2 << 27) | 5, the value becomes (2 << 27) | 4, while tag 3 leaves
            // it as it was.
            current = counter.get();
         } while(!counter.compareAndSet(current, (current >>> 27 & 15) == tag ? current - 1 : current));

         // ul3.a is the value every side-effect-only case returns.
         return ul3.a;
      case 1:
         gi3 task = (gi3)this.first;
         nc0 scope = (nc0)this.second;
         r22 visible = (r22)this.third;
         // Only when task.b() returns true does anything happen. A new tk wrapping the task goes
         // to st.B with scope, and visible is then set to FALSE. Otherwise scope and visible are
         // left untouched.
         if (task.b()) {
            st.B(scope, null, null, new tk(task, null, (byte)0), 3);
            visible.setValue(Boolean.FALSE);
         }

         return ul3.a;
      case 2:
         an requester = (an)this.first;
         // an.O0 receives the requester together with the p42 and t2 captured in second and third.
         // A null rectangle makes this case return null without touching the container.
         vo2 rect = an.O0(requester, (p42)this.second, (t2)this.third);
         if (rect != null) {
            la0 container = requester.h0;
            // A placement of -1 means the container is not placed yet; this is reported, but the
            // rectangle is still returned.
            if (uf1.a(container.o0, -1L)) {
               yd1.c("Expected BringIntoViewRequester to not be used before parents are placed.");
            }

            // Flipping both sign bits negates the two packed float coordinates.
            return rect.j(container.S0(rect, container.P0(), 0L) ^ -9223372034707292160L);
         }

         return null;
      case 5:
         la0 container = (la0)this.first;
         lm3 result = (lm3)this.second;
         dn delta = (dn)this.third;
         tm requests = container.m0;

         // Resumes the newest requests whose bounds are already visible.
         while(true) {
            // The vector is read again on every pass because k below removes its last element.
            v22 queue = requests.a;
            int size = queue.V;
            // An empty vector ends the loop normally, after every request has been handled.
            if (size == 0) {
               break;
            }

            if (size == 0) {
               xr1.p("MutableVector is empty.");
               return null;
            }

            size--;
            // Only the last, newest request is examined on each pass.
            vo2 bounds = (vo2)((ia0)queue.T[size]).a.a();
            boolean inView;
            // A request with no bounds counts as visible and is resumed.
            if (bounds == null) {
               inView = true;
            } else {
               inView = la0.Q0(container, bounds, 0L, 0L, 3);
            }

            if (!inView) {
               // Stops at the first request that is not in view, so older requests stay pending
               // even if they are visible.
               break;
            }

            // k removes the last element, which is the request just checked, and its b receives
            // ul3.a through j. The next pass then checks the request that was below it.
            v22 current5 = requests.a;
            ((ia0)current5.k(current5.V - 1)).b.j(ul3.a);
         }

         if (container.n0) {
            // Null focused bounds leave n0 set.
            vo2 focused = (vo2)container.l0.a();
            if (focused != null && la0.Q0(container, focused, 0L, 0L, 3)) {
               // The flag stays set until the focused bounds are in view.
               container.n0 = false;
            }
         }

         // O0 runs on delta only after the pending requests and the n0 flag are handled. The
         // caller reads the outcome from result.e, because a() itself returns ul3.a.
         result.e = container.O0(delta, 0L);
         return ul3.a;
      case 6:
         id0 source = (id0)this.first;
         l32 owner = (l32)this.second;
         n21 callback = (n21)this.third;
         // source.a() may return null, and only a non-null item reaches callback.g.
         hn2 item = source.a();
         if (item != null) {
            callback.g(item);
         }

         // Runs whether or not an item was produced.
         owner.i.a();
         return ul3.a;
      case 9:
         g41 host9 = (g41)this.first;
         l20 newContext = (l20)this.second;
         w43 newState = (w43)this.third;
         r80 holder = host9.M;
         // The previous context is read before anything is swapped, so the outer finally can put
         // it back.
         l20 previousContext = holder.b;

         // Each try/finally restores the fields it swapped, innermost first, even when B throws.
         try {
            holder.b = newContext;
            w43 previousState = host9.G;
            int[] previousArray = host9.o;
            q12 previousMap = host9.v;
            // o and v are cleared only for the duration of B.
            host9.o = null;
            host9.v = null;

            try {
               host9.G = newState;
               boolean previousFlag = holder.e;
               holder.e = false;

               try {
                  // B runs with newContext in the holder, newState in G, e set to false, and o and
                  // v set to null.
                  host9.B(null, null);
               } finally {
                  holder.e = previousFlag;
               }
            } finally {
               host9.G = previousState;
               host9.o = previousArray;
               host9.v = previousMap;
            }
         } finally {
            holder.b = previousContext;
         }

         return ul3.a;
      case 10:
         aj0 stateHolder = (aj0)this.first;
         go1 layout = (go1)this.second;
         hm1 measureScope = (hm1)this.third;
         // snapshot.a holds the item intervals, and its a field serves as the item count in the
         // clamping and checks below.
         qn1 snapshot = (qn1)stateHolder.getValue();
         nf1 range = (pf1)((an1)layout.e.e).getValue();
         n9 visible10 = new n9();
         n9 intervals = snapshot.a;
         // start comes from range.T and the end from range.U. A negative start is reported through
         // yd1.c, but the code continues.
         int start = range.T;
         if (start < 0) {
            yd1.c("negative nearestRange.first");
         }

         // Clamped to the last index. Example: a range of 5..20 with 10 items gives end 9 and
         // count 5.
         int end = Math.min(range.U, intervals.a - 1);
         // A range starting past the last item yields an empty key set.
         if (end < start) {
            // An empty range uses the shared m52.a key set, an empty key array and a first index
            // of 0.
            y12 empty = m52.a;
            visible10.b = empty;
            visible10.c = new Object[0];
            visible10.a = 0;
         } else {
            // Collects the keys of all items in the nearest range, interval by interval.
            int count = end - start + 1;
            visible10.c = new Object[count];
            // visible10.a records the first index, so the key for index i lands at c[i - a].
            visible10.a = start;
            y12 keys = new y12(count);
            v22 chunks = (v22)intervals.b;
            if (start < 0 || start >= intervals.a) {
               yd1.e("Index " + start + ", size " + intervals.a);
            }

            if (end < 0 || end >= intervals.a) {
               yd1.e("Index " + end + ", size " + intervals.a);
            }

            if (end < start) {
               yd1.a("toIndex (" + end + ") should be not smaller than fromIndex (" + start + ")");
            }

            // Finds the chunk that contains start.
            int chunkIndex = g71.h(start, chunks);
            int chunkStart = ((ig1)chunks.T[chunkIndex]).a;

            while(chunkStart <= end) {
               ig1 chunk = (ig1)chunks.T[chunkIndex];
               n21 keyFactory = (n21)chunk.c.U;
               int offset = chunk.a;
               // Example: a chunk with offset 8 and b 5 covers indexes 8 to 12. With start 10 and
               // end 20, the inner loop visits 10, 11 and 12, and the factory receives the local
               // indexes 2, 3 and 4.
               int index = Math.max(start, offset);
               // A chunk covers the indexes offset through offset + b - 1.
               int last = Math.min(end, chunk.b + offset - 1);
               if (index <= last) {
                  while(true) {
                     Object key;
                     // A missing factory or a null key falls back to a key built from the index.
                     if (keyFactory == null || (key = keyFactory.g(index - offset)) == null) {
                        key = new sg0(index);
                     }

                     // Each key is added to keys through g under its absolute index and is also
                     // written into the array at its position relative to visible10.a.
                     keys.g(index, key);
                     ((Object[])visible10.c)[index - visible10.a] = key;
                     if (index == last) {
                        break;
                     }

                     index++;
                  }
               }

               // chunkStart grows by each chunk's size, so it holds the first index of the next
               // chunk as chunkIndex moves on.
               chunkStart += chunk.b;
               chunkIndex++;
            }

            visible10.b = keys;
         }

         // The sn1 carries the layout, the snapshot, the measure scope and the collected keys.
         return new sn1(layout, snapshot, measureScope, visible10);
      case 11:
         b31 registry = (b31)this.first;
         bp2 wrapper = (bp2)this.second;
         g81 key = (g81)this.third;
         uu1 node = (uu1)wrapper.T;
         l22 entries = node.f0;
         // The entry map is created on first use.
         if (entries == null) {
            long[] emptyMetadata = rv2.a;
            entries = new l22();
            node.f0 = entries;
         }

         Object entry = entries.g(key);
         // Each key keeps a single su1, which is reused; T is reset to false on every call.
         if (entry == null) {
            entry = new su1(node);
            entries.m(key, entry);
         }

         su1 child = (su1)entry;
         child.T = false;
         // The reused child, with T freshly reset, goes to registry.d together with the same key.
         registry.d(child, key);
         return ul3.a;
      case 14:
         MainActivity owner14 = (MainActivity)this.first;
         PreferenceStore preferences = (PreferenceStore)this.second;
         OcrPageProcessor pageProcessor = (OcrPageProcessor)this.third;
         int ownerMarker = MainActivity.initMarker;
         // An f0 built from the activity, the preferences and the processor goes to st.B with the
         // scope that v81.y returns for the activity, and a() returns ul3.a right away.
         st.B(v81.y(owner14), null, null, new f0(owner14, preferences, pageProcessor, null, (byte)24), 3);
         return ul3.a;
      case 15:
         c43 sheetState = (c43)this.first;
         nc0 sheetScope = (nc0)this.second;
         c43 targetState = (c43)this.third;
         // The sheet's d.d function is applied to d43.Expanded. Only a true result passes a pz1
         // for targetState to st.B.
         if ((Boolean)((n21)sheetState.d.d).g(d43.Expanded)) {
            st.B(sheetScope, null, null, new pz1(targetState, null, (byte)6), 3);
         }

         // Always returns TRUE, whether or not the sheet is being changed.
         return Boolean.TRUE;
      case 16:
         n21 update = (n21)this.first;
         p42 target16 = (p42)this.second;
         xo2 boundsChanged = (xo2)this.third;
         gs2 shared = p42.Q0;
         // Fills the shared instance p42.Q0, which is then compared with target16.
         update.g(shared);
         // sameOwner compares the stored C0 with the h0 that update just wrote into the shared
         // instance.
         boolean sameOwner = rg1.l(target16.C0, shared.h0);
         boolean flagChanged = target16.F0 != shared.i0;

         // The coordinates come from h0 with k0, n0 and m0, and are stored in q0 before the bounds
         // are compared, so later reads of q0 see them.
         ma1 coordinates = shared.h0.a(shared.k0, shared.n0, shared.m0);
         shared.q0 = coordinates;
         boolean sameBounds = rg1.l(target16.E0, coordinates != null ? coordinates.n() : null);
         // Reports only a change in bounds, not a change of owner or flag.
         boundsChanged.T = !sameBounds;
         // A change in any of the three values refreshes C0, F0, E0 and D0 together.
         if (!sameOwner || flagChanged || !sameBounds) {
            target16.C0 = shared.h0;
            target16.F0 = shared.i0;
            ma1 currentCoordinates = shared.q0;
            vo2 rounded = vo2.e;
            vo2 bounds;
            if (currentCoordinates == null || (bounds = currentCoordinates.n()) == null) {
               // Falls back to vo2.e when there are no coordinates or bounds.
               bounds = rounded;
            }

            target16.E0 = bounds;
            ma1 latestCoordinates = shared.q0;
            if (latestCoordinates != null) {
               vo2 latestBounds = latestCoordinates.n();
               if (latestBounds != null) {
                  qf1 intRect = ma1.z(latestBounds);
                  float left = intRect.a;
                  float top = intRect.b;
                  float right = intRect.c;
                  float bottom = intRect.d;
                  // D0 holds the bounds rounded through an integer rectangle.
                  rounded = new vo2(left, top, right, bottom);
               }
            }

            target16.D0 = rounded;
            // G0 is only set at the end, so the first run records state without calling n0.G().
            if (target16.G0 && (flagChanged || target16.F0 && !sameOwner)) {
               // Example: on a later run where F0 goes from false to true, flagChanged is true and
               // n0.G() is called. It is also called when F0 stays true and only the owner
               // changes.
               target16.n0.G();
            }
         }

         target16.G0 = true;
         return ul3.a;
      case 17:
         b41 anchor = (b41)this.first;
         a53 scroller = (a53)this.second;
         b92 source17 = (b92)this.third;
         if (anchor != null) {
            // With an anchor, scroller.a receives the anchor position from c, minus the current t.
            scroller.a(scroller.c(anchor) - scroller.t);
         }

         // loaded comes from ev3.o with t. The b of its last element is the key used to ask
         // source17 for the items that follow.
         List loaded = ev3.o(scroller, null, scroller.t, null);
         j80 lastLoaded = (j80)u40.l0(loaded);
         Integer lastKey;
         if (lastLoaded != null) {
            lastKey = lastLoaded.b;
         } else {
            lastKey = null;
         }

         List following = source17.c(lastKey);
         // With no last key, or nothing following, following is used exactly as source17 returned
         // it.
         if (lastKey != null && !following.isEmpty()) {
            j80 head = (j80)u40.c0(following);
            List rest = u40.Z(following, 1);
            // The first following item is rebuilt with lastKey as its last argument.
            following = u40.m0(s00.I(new j80(head.a, null, lastKey)), rest);
         }

         ArrayList combined = u40.m0(loaded, following);
         // hasMore comes from source17.m() and travels in the h80 alongside the combined list.
         boolean hasMore = source17.m();
         return new h80(combined, hasMore);
      case 18:
         k13 session = (k13)this.first;
         uu factory = (uu)this.second;
         c61 camera = (c61)this.third;
         i13 config;
         // The config is only used while the session state reports c(); otherwise mode 0 and a
         // null config are passed.
         if (((h13)session.e.getValue()).c()) {
            config = (i13)session.f.getValue();
         } else {
            config = null;
         }

         int operatingMode;
         if (config != null) {
            operatingMode = config.h;
            if (operatingMode == 1) {
               operatingMode = 1;
            } else if (operatingMode != 0) {
               if (operatingMode == 0 || operatingMode == 1) {
                  Log.e("CXCP", "Custom operating mode " + operatingMode + " conflicts with standard modes");
                  xr1.l("kotlin.Unit");
                  return null;
               }
            } else {
               operatingMode = 0;
            }
         } else {
            operatingMode = 0;
         }

         // factory.a receives the mode, the config (which may be null), the camera and the two
         // maps read from session.c and session.d, and its result is returned.
         return factory.a(operatingMode, config, false, camera, null, (Map)session.c.getValue(), (Map)session.d.getValue());
      default:
         // The view is the first value, cast to q0 and used as a View.
         View view19 = (q0)this.first;
         c9 listener = (c9)this.second;
         xr1 pooled = (xr1)this.third;
         // Detaches both the listener and the pooled entry from the view.
         view19.removeOnAttachStateChangeListener(listener);
         y61.v(view19).a.remove(pooled);
         return ul3.a;
      }
   }
}
