/*
 * Static helpers for a node tree, composition state and schema descriptors. Four tree walks share
 * one loop shape. Each refuses a detached start, tests the 262144 bit on a chain's aggregate set
 * before looking inside the chain, and expands DelegateNode delegates through a NodeVector that is
 * allocated only when more than one delegate matches. The ancestor walks climb parent links and
 * then enclosing chains, while the subtree walks pop an explicit stack. Packed longs carry two
 * 32-bit halves, high half first, and coerceRange repacks through packIntRange. The saveable
 * helpers copy their inputs and all end in rememberSaveableWithKey, which keeps a holder and an
 * effect in two consecutive remembered slots.
 */
package unnamed;

import android.os.Bundle;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * Abstract only because of getBounds. Every helper is static and needs no instance.
 */
public abstract class ComposeUtils {
   public static final float defaultThreshold = 0.38F;

   /**
    * Integer.MAX_VALUE passes through unchanged as an unbounded value. Other results floor at
    * zero, e.g. 5 minus 8 gives 0 and 8 minus 5 gives 3.
    */
   public static final int subtractClamped(final int minuend, final int subtrahend) {
      if (minuend == Integer.MAX_VALUE) {
         return minuend;
      } else {
         final int diff = minuend - subtrahend;
         // Example: (Integer.MAX_VALUE, 10) stays Integer.MAX_VALUE, where plain subtraction would
         // give 2147483637.
         return diff < 0 ? 0 : diff;
      }
   }

   /**
    * Example: 42 gives PointerId(value=42).
    */
   public static String pointerIdToString(long value) {
      return "PointerId(value=" + value + ')';
   }

   // 262144 is the node kind bit for traversable nodes.
   public static final void visitAncestorsWithKey(
      final BaseListener key, final Object value, final ProgressCallback callback
   ) {
      // Visits ancestors whose traverseKey equals value. The callback returns a Boolean, and false
      // stops the whole walk. Throws if the node is detached.
      if (!((Node) key).node.isAttached) {
         NodeChecks.throwIllegalState("visitAncestors called on an unattached node");
      }

      // The walk starts at the parent inside the node's own chain, so the node itself is never
      // visited.
      Node ancestor = ((Node) key).node.parent;
      // requireNodeChain gives the chain that holds key. The outer loop moves from it to enclosing
      // chains until parent() returns null.
      NodeChain chain = NodeUtils.requireNodeChain(key);

      // chain is the chain being searched, and ancestor is the first node to test inside it.
      while (chain != null) {
         // When the head's aggregate set lacks the bit, no node left in this chain is checked and
         // the walk moves to the parent chain.
         if ((((Node) chain.nodes.head).aggregateChildKindSet & 262144) != 0) {
            // Inside one chain, ancestors are followed by parent links. A null parent ends this
            // chain and hands control back to the outer loop.
            while (ancestor != null) {
               // An ancestor without the bit in its own kindSet is passed over, but the walk still
               // goes on to its parent.
               if ((ancestor.kindSet & 262144) != 0) {
                  Node node = ancestor;
                  // Holds the second and later matching delegates of a DelegateNode. The inner
                  // loop keeps popping from it until it is empty or was never made.
                  NodeVector mutableVector = null;

                  while (node != null) {
                     // KeyedNode is tested before DelegateNode, so a node that is both is only
                     // matched by key, and its delegates are not expanded.
                     if (node instanceof KeyedNode) {
                        boolean end = true;
                        KeyedNode other = (KeyedNode) node;
                        // Keyed nodes that do not match leave end true, so the walk goes on past
                        // them.
                        if (value.equals(other.traverseKey())) {
                           // The result is unboxed, so the callback must return a non-null
                           // Boolean.
                           end = (Boolean) callback.invoke(other);
                        }

                        if (!end) {
                           return;
                        }
                     } else if ((node.kindSet & 262144) != 0 && node instanceof DelegateNode) {
                        // If a delegate has exactly one matching delegate, the walk continues with
                        // it directly. The vector is allocated only when a second match appears,
                        // and the first match is moved into it then.
                        int i = 0;
                        Node delegate = ((DelegateNode) node).delegate;

                        // Example: delegates A, B and C all carry the bit. A first goes into node.
                        // At B, the vector gets A and then B, and node becomes null. C is then
                        // added, and all three are popped from the vector one by one.
                        while (delegate != null) {
                           if ((delegate.kindSet & 262144) != 0) {
                              ++i;
                              if (i == 1) {
                                 node = delegate;
                              } else {
                                 if (mutableVector == null) {
                                    mutableVector = new NodeVector(new Node[16]);
                                 }

                                 if (node != null) {
                                    // The held first match is moved into the vector only once,
                                    // because later matches find node already null.
                                    mutableVector.add(node);
                                    node = null;
                                 }

                                 mutableVector.add(delegate);
                              }
                           }

                           // The delegates of one DelegateNode are linked through child, and the
                           // scan covers all of them before any is visited.
                           delegate = delegate.child;
                        }

                        // The single match now sits in node, so loop again without popping.
                        if (i == 1) {
                           continue;
                        }
                     }

                     // Null when the vector was never allocated or is empty, which ends the work
                     // on this ancestor.
                     node = NodeUtils.popOrNull(mutableVector);
                  }
               }

               // Runs after every ancestor, matching or not, so the whole parent line of this
               // chain is considered.
               ancestor = ancestor.parent;
            }
         }

         // In an enclosing chain, the walk resumes from its tail node and follows parent links
         // from there.
         chain = chain.parent();
         ancestor = chain != null && chain.nodes != null ? (TailNode) chain.nodes.tail : null;
      }
   }

   /**
    * Same walk as visitAncestorsWithKey, but a node matches only when its traverseKey equals
    * origin's and its class is exactly origin's class. Subclasses do not match.
    */
   public static final void visitAncestors(final KeyedNode origin, final ProgressCallback callback) {
      Node originNode = (Node) origin;
      if (!originNode.node.isAttached) {
         NodeChecks.throwIllegalState("visitAncestors called on an unattached node");
      }

      // As in visitAncestorsWithKey, the start is origin's parent, so origin is never handed to
      // the callback even though it would match itself.
      Node ancestor = originNode.node.parent;
      NodeChain parent = NodeUtils.requireNodeChain(origin);

      while (parent != null) {
         if ((((Node) parent.nodes.head).aggregateChildKindSet & 262144) != 0) {
            while (ancestor != null) {
               if ((ancestor.kindSet & 262144) != 0) {
                  Node node = ancestor;
                  NodeVector mutableVector = null;

                  while (node != null) {
                     if (node instanceof KeyedNode) {
                        boolean end = true;
                        KeyedNode other = (KeyedNode) node;
                        // Both tests must pass. A node with an equal key whose class is a subclass
                        // or superclass of origin's class is still skipped.
                        if (NodeUtils.areEqual(origin.traverseKey(), other.traverseKey())
                           && origin.getClass() == other.getClass()) {
                           end = (Boolean) callback.invoke(other);
                        }

                        if (!end) {
                           return;
                        }
                     } else if ((node.kindSet & 262144) != 0 && node instanceof DelegateNode) {
                        int i = 0;
                        Node delegate = ((DelegateNode) node).delegate;

                        while (delegate != null) {
                           if ((delegate.kindSet & 262144) != 0) {
                              ++i;
                              if (i == 1) {
                                 node = delegate;
                              } else {
                                 if (mutableVector == null) {
                                    mutableVector = new NodeVector(new Node[16]);
                                 }

                                 if (node != null) {
                                    mutableVector.add(node);
                                    node = null;
                                 }

                                 mutableVector.add(delegate);
                              }
                           }

                           delegate = delegate.child;
                        }

                        if (i == 1) {
                           continue;
                        }
                     }

                     node = NodeUtils.popOrNull(mutableVector);
                  }
               }

               ancestor = ancestor.parent;
            }
         }

         parent = parent.parent();
         ancestor = parent != null && parent.nodes != null ? (TailNode) parent.nodes.tail : null;
      }
   }

   /**
    * Depth-first walk over descendants using an explicit stack, matching on
    * value.equals(traverseKey). CancelTraversal ends the walk. SkipSubtreeAndContinueTraversal
    * drops the rest of the current chain and its children.
    */
   public static final void visitSubtreeWithKey(
      final Node origin, final String value, final ProgressCallback callback
   ) {
      if (!origin.node.isAttached) {
         NodeChecks.throwIllegalState("visitSubtreeIf called on an unattached node");
      }

      // Each call makes its own stack with room for 16 nodes, so the depth of the tree does not
      // grow the call stack.
      NodeVector stack = new NodeVector(new Node[16]);
      Node root = origin.node;
      // If the chain has no child, the walk starts from the root's children instead.
      Node firstChild = root.child;
      if (firstChild == null) {
         NodeUtils.addChildren(stack, root);
      } else {
         stack.add(firstChild);
      }

      traversal:
      while (true) {
         // An empty stack is the only normal exit. A callback can end the walk early only through
         // CancelTraversal.
         int size = stack.size;
         if (size == 0) {
            return;
         }

         // Taking from the end makes the stack last-in first-out, so the traversal is depth-first.
         Node head = (Node) stack.removeAt(size - 1);
         // If this test fails, if the chain is empty, or if a detached node is met partway down,
         // control still falls through to pushing head's children at the end.
         if ((head.aggregateChildKindSet & 262144) != 0) {
            // Stops at the first detached node in the chain.
            for (Node subtreeNode = head; subtreeNode != null && subtreeNode.isAttached; subtreeNode = subtreeNode.child) {
               if ((subtreeNode.kindSet & 262144) != 0) {
                  // Each traversable node in the chain starts its own delegate expansion with a
                  // fresh vector.
                  Node node = subtreeNode;
                  NodeVector mutableVector = null;

                  while (node != null) {
                     if (node instanceof KeyedNode) {
                        KeyedNode other = (KeyedNode) node;
                        TraversalAction traversalAction;
                        // Because value.equals is called, a null traverseKey never matches here.
                        if (value.equals(other.traverseKey())) {
                           traversalAction = (TraversalAction) callback.invoke(other);
                        } else {
                           traversalAction = TraversalAction.ContinueTraversal;
                        }

                        // Cancel returns at once and leaves whatever is still on the stack or in
                        // the delegate vector unvisited.
                        if (traversalAction == TraversalAction.CancelTraversal) {
                           return;
                        }

                        if (traversalAction == TraversalAction.SkipSubtreeAndContinueTraversal) {
                           // Jumps past addChildren, so head's descendants are never pushed.
                           continue traversal;
                        }
                     } else if ((node.kindSet & 262144) != 0 && node instanceof DelegateNode) {
                        // Same delegate expansion as in visitAncestorsWithKey, with the same
                        // vector that is allocated only when needed.
                        int i = 0;
                        Node delegate = ((DelegateNode) node).delegate;

                        while (delegate != null) {
                           if ((delegate.kindSet & 262144) != 0) {
                              ++i;
                              if (i == 1) {
                                 node = delegate;
                              } else {
                                 if (mutableVector == null) {
                                    mutableVector = new NodeVector(new Node[16]);
                                 }

                                 if (node != null) {
                                    mutableVector.add(node);
                                    node = null;
                                 }

                                 mutableVector.add(delegate);
                              }
                           }

                           delegate = delegate.child;
                        }

                        if (i == 1) {
                           continue;
                        }
                     }

                     node = NodeUtils.popOrNull(mutableVector);
                  }
               }
            }
         }

         // Children are pushed only after the whole chain was checked without a skip.
         NodeUtils.addChildren(stack, head);
      }
   }

   /**
    * Same traversal as visitSubtreeWithKey, but it matches on an equal traverseKey and the exact
    * class of origin.
    */
   public static final void visitSubtree(final KeyedNode origin, final ProgressCallback callback) {
      Node next = (Node) origin;
      if (!next.node.isAttached) {
         NodeChecks.throwIllegalState("visitSubtreeIf called on an unattached node");
      }

      // Each call builds a fresh stack, so a walk started from inside a callback does not share
      // state with this one.
      NodeVector stack = new NodeVector(new Node[16]);
      Node root = next.node;
      Node firstChild = root.child;
      if (firstChild == null) {
         NodeUtils.addChildren(stack, root);
      } else {
         stack.add(firstChild);
      }

      traversal:
      while (true) {
         int size = stack.size;
         if (size == 0) {
            return;
         }

         Node head = (Node) stack.removeAt(size - 1);
         if ((head.aggregateChildKindSet & 262144) != 0) {
            for (Node subtreeNode = head; subtreeNode != null && subtreeNode.isAttached; subtreeNode = subtreeNode.child) {
               if ((subtreeNode.kindSet & 262144) != 0) {
                  Node node = subtreeNode;
                  NodeVector mutableVector = null;

                  while (node != null) {
                     if (node instanceof KeyedNode) {
                        KeyedNode other = (KeyedNode) node;
                        TraversalAction traversalAction;
                        // The exact class test makes a subclass of origin's class with the same
                        // key count as non-matching, and it gets ContinueTraversal.
                        if (NodeUtils.areEqual(origin.traverseKey(), other.traverseKey())
                           && origin.getClass() == other.getClass()) {
                           traversalAction = (TraversalAction) callback.invoke(other);
                        } else {
                           traversalAction = TraversalAction.ContinueTraversal;
                        }

                        if (traversalAction == TraversalAction.CancelTraversal) {
                           return;
                        }

                        if (traversalAction == TraversalAction.SkipSubtreeAndContinueTraversal) {
                           continue traversal;
                        }
                     } else if ((node.kindSet & 262144) != 0 && node instanceof DelegateNode) {
                        int i = 0;
                        Node delegate = ((DelegateNode) node).delegate;

                        while (delegate != null) {
                           if ((delegate.kindSet & 262144) != 0) {
                              ++i;
                              if (i == 1) {
                                 node = delegate;
                              } else {
                                 if (mutableVector == null) {
                                    mutableVector = new NodeVector(new Node[16]);
                                 }

                                 if (node != null) {
                                    mutableVector.add(node);
                                    node = null;
                                 }

                                 mutableVector.add(delegate);
                              }
                           }

                           delegate = delegate.child;
                        }

                        if (i == 1) {
                           continue;
                        }
                     }

                     node = NodeUtils.popOrNull(mutableVector);
                  }
               }
            }
         }

         // Reached after a full chain scan or a failed aggregate test. Only
         // SkipSubtreeAndContinueTraversal and CancelTraversal leave before it.
         NodeUtils.addChildren(stack, head);
      }
   }

   /**
    * The high 32 bits hold x or width, and the low 32 bits hold y or height. The far edges are
    * offset plus size. Example: offset (10, 20) and size (30, 40) give (10, 20, 40, 60).
    */
   public static final FrameRange rectFromPackedOffsetAndSize(final long offset, final long size) {
      // The (int) casts keep the low 32 bits of each shifted half, so negative components come
      // back intact. For example, an x of -1 stored as 0xFFFFFFFF in the high half unpacks to -1.
      // The far edges are plain int additions.
      return new FrameRange(
         (int) (offset >> 32),
         (int) (offset & 4294967295L),
         (int) (size >> 32) + (int) (offset >> 32),
         (int) (size & 4294967295L) + (int) (offset & 4294967295L)
      );
   }

   /**
    * Group start and end must stay paired. The incoming style is merged onto the style already
    * provided, so fields it leaves unset are inherited.
    */
   public static final void provideLocalValues(
      final long color, final TextStyling style, final ContentLambda content, SlotComposer composer, final int changed
   ) {
      // The group key is a fixed constant. Both branches below reach endRestartGroup, so the group
      // is always closed.
      composer.startGroup(-684938728);
      // Each argument adds one of two bits, depending on whether it changed since the last
      // composition.
      int dirty = (composer.changed(color) ? 4 : 2) | changed | (composer.changedEquals(style) ? 32 : 16);

      // The content bits are computed here only when the caller's changed flags leave that slot
      // unset.
      if ((changed & 384) == 0) {
         dirty |= composer.changedInstance(content) ? 256 : 128;
      }

      // 147 masks bits 0, 1, 4 and 7. The result equals 146 only when color, style and content all
      // report unchanged (2, 16 and 128) and bit 0 is clear, and only then can the skip branch be
      // reached. For example, a changed color gives 4 | 16 | 128 = 148, which masks to 144, so the
      // body runs.
      if (composer.shouldExecute(dirty & 1, (dirty & 147) != 146)) {
         LocalValue[] values = new LocalValue[2];
         LocalKey styleLocal = TextStyleLocals.STYLE;
         TextStyling mergedStyle = ((TextStyling) composer.consume(styleLocal)).merge(style);
         values[0] = LocalFactory.COLOR.provides(new LongLocalValue(color));
         values[1] = styleLocal.provides(mergedStyle);
         // dirty >> 3 & 112 moves the content bits 128 and 256 down to 16 and 32 and drops the
         // rest, and then 8 is added. An unchanged content gives 8 | 16 = 24.
         LocalsProvider.provide(values, content, composer, 8 | dirty >> 3 & 112);
      } else {
         // Nothing relevant changed, so the previous output is kept.
         composer.skipToGroupEnd();
      }

      RestartScope scope = composer.endRestartGroup();
      if (scope != null) {
         // The scope re-runs this function with the same arguments when it recomposes on its own.
         // Null means no restart is possible.
         scope.updateBlock = new ScopeUpdateLambda(color, style, content, changed, (byte) 0);
      }
   }

   /**
    * Start goes in the high 32 bits and end in the low 32. Masking end keeps its sign bits out of
    * start. Example: (3, 7) packs to 0x0000000300000007. Negative values throw.
    */
   public static final long packIntRange(final int start, final int end) {
      // Checked before packing. A negative end would otherwise be masked into a large positive low
      // half, and a negative start would set the sign bit of the result.
      if (start < 0 || end < 0) {
         RangeChecks.throwIllegalArgument("start and end cannot be negative. [start: " + start + ", end: " + end + ']');
      }

      long packed = (long) start << 32 | end & 4294967295L;
      int marker = PackedRange.marker;
      return packed;
   }

   /**
    * Inline descriptors are unwrapped recursively through element 0 until a non-inline one is
    * reached. Contextual descriptors are returned as given after the lookup.
    */
   public static final SchemaNode unwrapWrapper(final SchemaNode descriptor, final SchemaModule module) {
      if (NodeUtils.areEqual(descriptor.getKind(), SchemaKinds.CONTEXTUAL)) {
         FileUriHelper.lookupContextual(descriptor);
         return descriptor;
      } else {
         // Example: an inline wrapper around another inline wrapper around an int descriptor takes
         // two recursive steps and returns the int descriptor. The module is passed along
         // unchanged.
         return descriptor.isInline() ? unwrapWrapper(descriptor.getElement(0), module) : descriptor;
      }
   }

   /**
    * Clamps start and end independently into [0, totalLength] without reordering them, so start
    * may stay above end. Example: (-2, 15) with length 10 gives (0, 10). The input is returned as
    * is when nothing moved.
    */
   public static final long coerceRange(final long range, final int totalLength) {
      int marker = PackedRange.marker;
      // Reads back the packIntRange layout: start comes from the high half and end from the low
      // half.
      int originalStart = (int) (range >> 32);
      int start = originalStart;
      if (start < 0) {
         start = 0;
      }

      // Example: start 12 with length 10 is clamped to 10 while end 5 stays as it is, which leaves
      // start above end.
      if (start > totalLength) {
         start = totalLength;
      }

      // Example: packIntRange(3, 7) unpacks to 3 and 7. With a length of 10 neither value moves,
      // so the same long is returned.
      int originalEnd = (int) (range & 4294967295L);
      int end = originalEnd;
      if (end < 0) {
         end = 0;
      }

      if (end > totalLength) {
         end = totalLength;
      }

      // If totalLength is negative, clamping leaves a negative value and packIntRange throws.
      return start == originalStart && end == originalEnd ? range : packIntRange(start, end);
   }

   /**
    * Needs a public no-argument constructor. A missing or non-public constructor, or a failing
    * construction, throws. Every throwable leaves unchecked through sneakyThrow.
    */
   public static ScopedModel createInstance(final Class modelClass) {
      try {
         Constructor noArgsConstructor;
         try {
            // Called with no argument types, getDeclaredConstructor looks only for the no-argument
            // constructor and ignores all others.
            noArgsConstructor = modelClass.getDeclaredConstructor();
         } catch (NoSuchMethodException e) {
            Failures.throwWithCause("Cannot create an instance of ", modelClass, e);
            return null;
         }

         // getDeclaredConstructor also finds non-public constructors, so visibility is checked
         // here.
         if (!Modifier.isPublic(noArgsConstructor.getModifiers())) {
            throw new RuntimeException("Cannot create an instance of " + modelClass);
         }

         try {
            // A constructor that throws arrives as InvocationTargetException. Neither inner catch
            // takes it, so the outer catch passes it to sneakyThrow, just as it does the
            // RuntimeException above.
            return (ScopedModel) noArgsConstructor.newInstance();
         } catch (InstantiationException e) {
            Failures.throwWithCause("Cannot create an instance of ", modelClass, e);
            return null;
         } catch (IllegalAccessException e) {
            Failures.throwWithCause("Cannot create an instance of ", modelClass, e);
            return null;
         }
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   public static final boolean areEqualLongs(final long q1, final long q2) {
      return q1 == q2;
   }

   public static final String cannotSaveMessage(final Object value) {
      return value + " cannot be saved using the current SaveableStateRegistry. The default implementation only supports types which can be stored inside the Bundle. Please consider implementing a custom Saver for this class and pass it to rememberSaveable().";
   }

   /**
    * Ordinal 0 takes the second component and ordinal 1 the first. Any further constant reaches
    * the unreachable branch.
    */
   public static final float selectAxisValue(final long packed, final AxisOrientation orientation) {
      switch (orientation.ordinal()) {
         case 0:
            return FloatUtils.secondComponent(packed);
         case 1:
            return FloatUtils.firstComponent(packed);
         default:
            Errors.unreachable();
            return 0.0F;
      }
   }

   /**
    * Halves both floats packed as raw bits, high 32 bits first. Example: (4.0, -3.0) gives (2.0,
    * -1.5).
    */
   public static final long halveFloatPair(final long packed) {
      // Example: 4.0F has the raw bits 0x40800000 in the high half, and halving it gives 2.0F.
      float first = Float.intBitsToFloat((int) (packed >> 32)) / 2.0F;
      float second = Float.intBitsToFloat((int) (packed & 4294967295L)) / 2.0F;
      // The low half is masked because a negative float's bits sign-extend when widened to long,
      // which would overwrite the first value in the high half.
      return (long) Float.floatToRawIntBits(first) << 32 | Float.floatToRawIntBits(second) & 4294967295L;
   }

   /**
    * Null when the holder's node is not a ValueNode.
    */
   public static final Object findNodeValue(final NodeHolder holder) {
      Object node = holder.getNode();
      ValueNode it = node instanceof ValueNode ? (ValueNode) node : null;
      return it != null ? it.value : null;
   }

   /**
    * Throws when the key is absent or holds something other than a Bundle.
    */
   public static final Bundle getRequiredBundle(final String issuer, final Bundle savedState) {
      // getBundle returns null both for a missing key and for a value of another type, so this one
      // check covers both failures.
      Bundle bundle = savedState.getBundle(issuer);
      if (bundle != null) {
         return bundle;
      }

      Failures.throwArgument(Strings.concat("No valid saved state was found for the key '", issuer, "'. It may be missing, null, or not of the expected type. This can occur if the value was saved with a different type or if the saved state was modified unexpectedly."));
      return null;
   }

   public static final boolean hasSemanticsFlag(final ColorSpec spec) {
      SemanticsConfig config = spec.getConfig();
      SemanticsKey key = SemanticsKeys.FLAG;
      // The key's presence counts, whatever value it holds.
      return config.entries.contains(key);
   }

   public static final boolean isIdentityMatrix(final float[] m) {
      // Arrays shorter than 16 are never identity, and entries past 16 are ignored. Float equality
      // lets -0.0F count as 0.0F.
      return (m.length >= 16 ? m[0] == 1.0F && m[1] == 0.0F && m[2] == 0.0F && m[3] == 0.0F && m[4] == 0.0F && m[5] == 1.0F && m[6] == 0.0F && m[7] == 0.0F && m[8] == 0.0F && m[9] == 0.0F && m[10] == 1.0F && m[11] == 0.0F && m[12] == 0.0F && m[13] == 0.0F && m[14] == 0.0F && m[15] == 1.0F : false) != false;
   }

   public static final SaveableSpec createLazyItems(final ContentLambda provider, final ProgressCallback itemCount) {
      SaverAdapter adapter = new SaverAdapter(provider, (byte) 20);
      ArityChecks.check(1, itemCount);
      return new SaveableSpec(adapter, itemCount, (byte) 21);
   }

   public static final SchemaCategory resolveSchemaKind(final SchemaContext context, final SchemaNode descriptor) {
      SchemaKind kind = descriptor.getKind();
      // Kinds are checked in order: polymorphic first, then LIST, then MAP. Every other kind
      // becomes OBJ.
      if (kind instanceof PolyObjectSchema) {
         return SchemaCategory.POLY_OBJ;
      } else {
         if (!NodeUtils.areEqual(kind, SchemaTypes.LIST)) {
            if (NodeUtils.areEqual(kind, SchemaTypes.MAP)) {
               // Map keys must resolve, after unwrapping inline wrappers, to a MapSchema kind or
               // an enum. Otherwise this throws.
               SchemaNode newNode = unwrapWrapper(descriptor.getElement(0), context.module);
               SchemaKind keyKind = newNode.getKind();
               if (keyKind instanceof MapSchema || NodeUtils.areEqual(keyKind, ScalarSchemas.ENUM)) {
                  return SchemaCategory.MAP;
               }

               // The exception reports the unwrapped key descriptor, not the descriptor the map
               // declared.
               throw SchemaException.invalidKeyKind(newNode);
            }

            return SchemaCategory.OBJ;
         } else {
            return SchemaCategory.LIST;
         }
      }
   }

   public static final Object rememberSaveableArray(final Object[] inputs, final Producer init, SlotComposer composer) {
      // The copy keeps later changes to the caller's array from altering the inputs compared on
      // the next composition.
      return rememberSaveableWithKey(Arrays.copyOf(inputs, inputs.length), Defaults.DEFAULT_SPEC, init, composer, 3456);
   }

   /**
    * The saved-state key is the composer's compound key hash in base 36. On first composition the
    * value is restored from the registry when present; otherwise init builds it.
    */
   public static final Object rememberSaveableWithKey(
      final Object[] inputs, SaveableSpec spec, final Producer init, SlotComposer composer, final int changed
   ) {
      long keyHash = composer.compoundKeyHash;
      ListUtils.checkRadix(36);
      // Example: a hash of 1295 gives "zz" and -36 gives "-10". The sign is kept, so a negative
      // hash still gives its own key.
      String key = Long.toString(keyHash, 36);
      ListHolder registry = (ListHolder) composer.consume(SaveableKeys.REGISTRY);
      Object remembered = composer.rememberedValue();
      Object value = null;
      EmptyMarker empty = ComposerCompanion.EMPTY;
      // The slot holds EMPTY until updateRememberedValue fills it below, so the holder is built
      // once and later compositions reuse it.
      if (remembered == empty) {
         Object stored;
         Object restored;
         // With no registry or no stored entry, restore is skipped. A stored entry that restore
         // turns into null also falls back to init.
         if (registry != null && (stored = registry.consumeRestored(key)) != null) {
            restored = ((ProgressCallback) spec.restore).invoke(stored);
         } else {
            restored = null;
         }

         Object initial = restored == null ? init.invoke() : restored;
         // The holder keeps the inputs it was built with, and the comparison below checks against
         // them on every later composition.
         SaveableHolder created = new SaveableHolder(spec, registry, key, initial, inputs);
         composer.updateRememberedValue(created);
         remembered = created;
      }

      SaveableHolder holder = (SaveableHolder) remembered;
      // The remembered value is reused only while the inputs equal the stored ones element by
      // element. Otherwise, or when that value is null, init runs again on every composition.
      if (Arrays.equals(inputs, holder.inputs)) {
         value = holder.value;
      }

      if (value == null) {
         value = init.invoke();
      }

      // A change in any of these rebuilds the effect that ties the value to the registry.
      boolean invalid = composer.changedInstance(holder) | composer.changedInstance(spec) | composer.changedInstance(registry)
         | composer.changedEquals(key) | composer.changedInstance(value) | composer.changedInstance(inputs);
      // This second read returns the slot after the holder's, which is where the effect is kept.
      Object effect = composer.rememberedValue();
      if (invalid || effect == empty) {
         SaveableEffect created = new SaveableEffect(holder, spec, registry, key, value, inputs, (byte) 0);
         composer.updateRememberedValue(created);
         effect = created;
      }

      // The effect, whether new or reused, is passed to sideEffect on every call.
      ListUtils.sideEffect((Producer) effect, composer);
      return value;
   }

   public static final Object rememberSaveableDefault(
      final Object[] inputs, final SaveableSpec stateSaver, final Producer init, SlotComposer composer, final int changed
   ) {
      // Copies inputs, as rememberSaveableArray does.
      return rememberSaveableWithKey(Arrays.copyOf(inputs, inputs.length), stateSaver, init, composer, 384 | changed << 3 & 7168);
   }

   public static final FrameRange roundToIntRect(final FloatRect rect) {
      // Math.round rounds halves up, so 1.5 becomes 2 and -1.5 becomes -1.
      return new FrameRange(
         Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom)
      );
   }

   public abstract FloatRect getBounds();
}
