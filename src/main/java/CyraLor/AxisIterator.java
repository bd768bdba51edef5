package CyraLor;

/**
 * Walks the nodes of an XPath axis from a matched node.
 */
public interface AxisIterator
{
}
