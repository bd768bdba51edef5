package CyraLor;

import java.util.ArrayList;

/**
 * The columns of a CREATE TABLE.
 */
public class ColumnList extends ArrayList<ColumnDef>
{
}
