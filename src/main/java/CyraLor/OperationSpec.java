package CyraLor;

import java.util.Vector;

/**
 * An operation of a service: its input and output columns (ColumnDef) and its description.
 */
public class OperationSpec
{
	/**
	 * The fields are public and mutable. Each spec starts with empty lists and an empty
	 * description.
	 */
	public Vector inputColumns = new Vector();
	public Vector outputColumns = new Vector();
	public String description = "";
}
