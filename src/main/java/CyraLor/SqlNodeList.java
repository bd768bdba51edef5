package CyraLor;

import java.util.ArrayList;

/**
 * A list of parts of a statement.
 */
public class SqlNodeList<E> extends ArrayList<E>
{
}
