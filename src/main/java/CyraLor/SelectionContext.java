package CyraLor;

/**
 * The clauses of the selection an XPath step runs in.
 */
public interface SelectionContext
{
	boolean contains(Object clause);
}
