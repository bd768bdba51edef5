package CyraLor;

/**
 * The schema of the document an XPath step is matched in.
 */
public interface Schema
{
}
