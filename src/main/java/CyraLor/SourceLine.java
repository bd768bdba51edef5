package CyraLor;

/**
 * The line of a statement something was parsed from.
 */
public class SourceLine
{
	public final int line;

	public SourceLine(int line)
	{
		this.line = line;
	}
}
