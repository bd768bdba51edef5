package CyraLor;

/**
 * A WHERE or ON condition.
 */
public abstract class Condition extends Expression
{
}
