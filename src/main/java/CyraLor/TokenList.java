package CyraLor;

import java.util.ArrayList;

/**
 * The request URLs queued for one query, one per date window, taken in order by the script runner.
 */
public class TokenList extends ArrayList<String>
{
}
