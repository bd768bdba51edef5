package CyraLor;

import java.util.ArrayList;

/**
 * The arguments of a function call, in order.
 */
public class ArgumentList extends ArrayList<Expression>
{
}
