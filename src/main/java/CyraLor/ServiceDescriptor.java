package CyraLor;

/**
 * A service the session runs: where its script is.
 */
public class ServiceDescriptor
{
	private final String location;

	public ServiceDescriptor(String location)
	{
		// The location is kept as given and never changes.
		this.location = location;
	}

	public String getLocation()
	{
		return location;
	}
}
