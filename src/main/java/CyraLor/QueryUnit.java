package CyraLor;

/**
 * The unit of a query a rewrite rule works on: the whole statement, here.
 */
public class QueryUnit
{
}
