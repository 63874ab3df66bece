/*
 * Modifier element that creates a HandlerNode around its input handler and, when rebound, swaps
 * the node's handler. Two elements are equal only if they hold the same handler object.
 */
package unnamed;

final class HandlerWrapper extends ModifierElement {
   public final InputHandler handler;

   public HandlerWrapper(InputHandler handler) {
      this.handler = handler;
   }

   @Override
   public ModifierNode createNode() {
      return new HandlerNode(this.handler);
   }

   @Override
   public void bindNode(ModifierNode node) {
	   HandlerNode handler = (HandlerNode) node;
      // The new handler is always stored on the node, but it is bound to the node's input state
      // only while the node is attached.
      InputHandler bound = handler.handler = this.handler;
      if (handler.attached) {
    	  bound.bind(handler.inputState);
      }
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof HandlerWrapper)) return false;
      InputHandler c = ((HandlerWrapper) other).handler;
      // Handlers are compared by reference, not with equals, while hashCode delegates to
      // handler.hashCode().
      return this.handler == c;
   }

   @Override
   public int hashCode() {
      return handler.hashCode();
   }

}
