package CyraLor;

/**
 * The kind of a parsed SQL statement.
 */
public enum Operation
{
	SELECT, INSERT, UPDATE, DELETE
}
