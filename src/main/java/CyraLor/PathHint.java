package CyraLor;

/**
 * A hint about the path an XPath step may take.
 */
public interface PathHint
{
}
