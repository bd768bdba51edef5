package CyraLor;

/**
 * The indexes of a table.
 */
public interface IndexList
{
}
