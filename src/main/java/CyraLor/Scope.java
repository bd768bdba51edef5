package CyraLor;

/**
 * The scope of a query an XPath step is matched in.
 */
public interface Scope
{
}
