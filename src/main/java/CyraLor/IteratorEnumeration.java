/*
 * Adapts an Iterator to KeyEnumeration: hasMoreElements forwards to hasNext and nextElement to
 * next, in the iterator's order.
 */
package CyraLor;

import java.util.Iterator;

/**
 * An Iterator seen as a KeyEnumeration.
 */
public class IteratorEnumeration implements KeyEnumeration
{
	private final Iterator iterator;

	public IteratorEnumeration(Iterator iterator)
	{
		this.iterator = iterator;
	}

	@Override
	public boolean hasMoreElements()
	{
		return iterator.hasNext();
	}

	@Override
	public Object nextElement()
	{
		return iterator.next();
	}
}
