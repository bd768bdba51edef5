package CyraLor;

import java.util.ArrayList;

/**
 * The values bound to a statement, in the order of its @0, @1, ... places.
 */
public class ParamList extends ArrayList<Param>
{
}
