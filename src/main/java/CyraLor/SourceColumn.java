package CyraLor;

/**
 * The position in a statement's text something was parsed from.
 */
public class SourceColumn
{
	public final int column;

	public SourceColumn(int column)
	{
		this.column = column;
	}
}
