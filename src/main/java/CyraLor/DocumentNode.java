package CyraLor;

/**
 * A node of the document an XPath step walks.
 */
public interface DocumentNode
{
}
