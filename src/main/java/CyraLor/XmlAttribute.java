package CyraLor;

/**
 * An attribute of an XmlElement: its name, its value and its namespace prefix ("" for none).
 */
public class XmlAttribute
{
	public String name;
	public String value;
	/**
	 * Starts as "", not null, when no prefix is set.
	 */
	public String prefix = "";

	public String getName()
	{
		return name;
	}
}
