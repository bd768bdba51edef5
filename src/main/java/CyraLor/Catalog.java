package CyraLor;

/**
 * The catalog the tables are listed under.
 */
public class Catalog
{
	private final String name;

	/**
	 * The name is kept as given; null is not refused.
	 */
	public Catalog(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
