/*
 * Adapts AbstractList for subclasses that give only a size computation and removal by index: size
 * and remove(int) are final and forward to computeSize and removeAt, so subclasses cannot override
 * them directly.
 */
package unnamed;

import java.util.AbstractList;
import java.util.List;

public abstract class IndexedAbstractList extends AbstractList implements List, CollectionMarker
{
    public IndexedAbstractList() {
    }
    
    public abstract int computeSize();
    
    @Override
    public final int size() {
        return this.computeSize();
    }
    
    @Override
    public final Object remove(final int index) {
        // Subclasses supply the removal, which returns the removed element.
        return this.removeAt(index);
    }
    
    public abstract Object removeAt(final int index);
    
    public IndexedAbstractList(final int capacity) {
    }
}
