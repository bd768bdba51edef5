package CyraLor;

/**
 * A bare name in a statement.
 */
public class Identifier
{
	private final String name;

	/**
	 * The name is stored exactly as given.
	 */
	public Identifier(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
