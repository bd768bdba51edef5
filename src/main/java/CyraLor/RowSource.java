package CyraLor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The column schema of one table script: its attr columns, its input pseudo-columns, and the rsb:info title.
 */
public class RowSource
{
	private final String name;
	private final String description;
	private final List<Property> properties = new ArrayList<Property>();
	private final List<Property> inputs = new ArrayList<Property>();

	private RowSource(String name, String description)
	{
		this.name = name;
		this.description = description;
	}

	/**
	 * Reads a script. The parser is not namespace aware, since most scripts use prefixes (xs:, other:) that they
	 * never declare.
	 */
	public static RowSource parse(String script) throws ConnectorException
	{
		Element root;
		try
		{
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(script))).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new ConnectorException("The script could not be read: " + e.getMessage());
		}
		Element info = (Element)root.getElementsByTagName("rsb:info").item(0);
		String description = info.hasAttribute("desc") ? info.getAttribute("desc") : info.getAttribute("description");
		RowSource source = new RowSource(info.getAttribute("title"), description);
		readElements(info, "attr", source.properties);
		readElements(info, "input", source.inputs);
		return source;
	}

	private static void readElements(Element info, String tag, List<Property> into)
	{
		NodeList nodes = info.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
		{
			NamedNodeMap attrs = nodes.item(i).getAttributes();
			Map<String, String> values = new HashMap<String, String>();
			for (int a = 0; a < attrs.getLength(); a++)
			{
				values.put(attrs.item(a).getNodeName(), attrs.item(a).getNodeValue());
			}
			into.add(new Property(values.get("name"), values));
		}
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	/** The attr columns, in script order. */
	public Iterable<Property> getProperties()
	{
		return properties;
	}

	/** The input pseudo-columns (filters and procedure parameters), in script order. */
	public List<Property> getInputs()
	{
		return inputs;
	}

	/** The column or input of that name, ignoring case, or null. */
	public Property getProperty(String column)
	{
		for (List<Property> list : List.of(properties, inputs))
		{
			for (Property p : list)
			{
				if (p.getName().equalsIgnoreCase(column))
				{
					return p;
				}
			}
		}
		return null;
	}
}
