package CyraLor;

/**
 * The area an error belongs to.
 */
public enum ErrorCategory
{
	SQL, OAUTH, BULK
}
