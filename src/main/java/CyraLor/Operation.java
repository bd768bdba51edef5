package CyraLor;

/**
 * The kind of a parsed SQL statement; EXECUTE runs a stored procedure.
 */
public enum Operation
{
	SELECT, INSERT, UPDATE, DELETE, EXECUTE
}
