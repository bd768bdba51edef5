package CyraLor;

/**
 * A hint attached to a table of a query.
 */
public interface TableHint
{
}
