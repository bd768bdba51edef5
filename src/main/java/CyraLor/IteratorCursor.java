package CyraLor;

import java.util.Iterator;

/**
 * Simple cursor implementation using an Iterator as
 * dataprovider.
 */
class IteratorCursor implements Cursor
{
    private Iterator iterator = null;
    private Object current = null;

    /**
     * Creates a new simple iterator cursor to the given iterator.
     * @param iterator iterator of items.
     */
    IteratorCursor(Iterator iterator)
    {
        this.iterator=iterator;
    }

    @Override
    public boolean moveNext()
    {
        // Once the iterator is exhausted, current keeps the last item it returned.
        if (!iterator.hasNext())
            return false;

        current = iterator.next();

        return true;
    }

    @Override
    public Object getCurrent()
    {
        // Returns null before the first successful moveNext.
        return this.current;
    }
}
