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
	private final List<Property> outputs = new ArrayList<Property>();
	private final Map<String, String> settings = new HashMap<String, String>();
	private final Map<String, String> operations = new HashMap<String, String>();

	private RowSource(String name, String description)
	{
		this.name = name;
		this.description = description;
	}

	/** A source of the given columns, such as the result of a view. */
	static RowSource of(String name, List<Property> columns)
	{
		// The description is empty, and there are no inputs, outputs, settings or operations.
		RowSource source = new RowSource(name, "");
		source.properties.addAll(columns);
		return source;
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
		// Without an rsb:info element, item(0) is null and the reads below throw
		// NullPointerException.
		Element info = (Element)root.getElementsByTagName("rsb:info").item(0);
		// desc wins over description when both are present.
		String description = info.hasAttribute("desc") ? info.getAttribute("desc") : info.getAttribute("description");
		RowSource source = new RowSource(info.getAttribute("title"), description);
		// getElementsByTagName searches all descendants in document order, so nested attr elements
		// count too.
		readElements(info, "attr", source.properties);
		readElements(info, "input", source.inputs);
		readElements(info, "output", source.outputs);
		NodeList sets = root.getElementsByTagName("rsb:set");
		for (int i = 0; i < sets.getLength(); i++)
		{
			Element set = (Element)sets.item(i);
			// A later rsb:set of the same attribute overwrites an earlier one.
			source.settings.put(set.getAttribute("attr").toLowerCase(), set.getAttribute("value"));
		}
		// An operation sits in a method's rsb:script, or straight under the root for the system scripts.
		for (String tag : List.of("rsb:call", "rsb:push"))
		{
			NodeList calls = root.getElementsByTagName(tag);
			for (int i = 0; i < calls.getLength(); i++)
			{
				Element call = (Element)calls.item(i);
				Element parent = (Element)call.getParentNode();
				// A call directly under the root maps to the empty method name.
				String method = parent == root ? "" : parent.getAttribute("method").toUpperCase();
				// Only the first op per method is kept; rsb:call is scanned before rsb:push, so a
				// call wins.
				if (call.hasAttribute("op") && !source.operations.containsKey(method))
				{
					source.operations.put(method, call.getAttribute("op"));
				}
			}
		}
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
			// Every attribute is kept under its exact name; an element without a name attribute
			// gives a property named null.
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

	/** The script's rsb:set values, by lower-cased attribute name. */
	public Map<String, String> getSettings()
	{
		return settings;
	}

	/** The operation the script runs for an HTTP-style method (GET, POST, DELETE; "" for a script without methods). */
	public String getOperation(String method)
	{
		return operations.get(method);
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

	/** The outputs of a procedure script, in script order. */
	public List<Property> getOutputs()
	{
		return outputs;
	}

	/** The column or input of that name, ignoring case, or null. */
	public Property getProperty(String column)
	{
		// Columns are searched before inputs, so a column shadows an input of the same name.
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

	/** The count of columns and inputs, the entries that the filter methods index (columns first). */
	public int getFilterCount()
	{
		return properties.size() + inputs.size();
	}

	/** True when the entry can take a filter: an input, or a column with an internal filter name. */
	public boolean isFilter(int i)
	{
		// Indexes past the columns are inputs, which always take a filter.
		return i >= properties.size() || getFilter(i).getAttribute("other:internalFilterName") != null;
	}

	public Property getFilter(int i)
	{
		// i must lie from 0 to getFilterCount()-1; any other index throws
		// IndexOutOfBoundsException.
		return i < properties.size() ? properties.get(i) : inputs.get(i - properties.size());
	}

	public String getFilterAttribute(int i, String attribute)
	{
		return getFilter(i).getAttribute(attribute);
	}
}
