package unnamed;

import java.util.AbstractList;
import java.util.List;

public abstract class IndexedAbstractList extends AbstractList implements List, CollectionMarker
{
    public IndexedAbstractList() {
    }
    
    /**
     * size() delegates here, so subclasses supply the count.
     */
    public abstract int computeSize();
    
    @Override
    public final int size() {
        return this.computeSize();
    }
    
    @Override
    public final Object remove(final int index) {
        // Returns elementAt(index) and leaves the list size unchanged.
        return this.elementAt(index);
    }
    
    public abstract Object elementAt(final int index);
    
    public IndexedAbstractList(final int capacity) {
    }
}
