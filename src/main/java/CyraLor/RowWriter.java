package CyraLor;

/**
 * Writes the rows of a result.
 */
public interface RowWriter
{
}
