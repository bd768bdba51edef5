package CyraLor;

/**
 * Base of the SQL scalar functions.
 */
public abstract class FunctionBase
{
}
