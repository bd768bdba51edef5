package CyraLor;

/**
 * The key a template resolution is stored under.
 */
public interface ResolutionKey
{
}
