package CyraLor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A JSON text parsed once (on Jackson) and read by path: $ is the document, .name a member, [n] an array element
 * (from 0).
 */
public class JsonParser
{
	private static final ObjectMapper JSON = new ObjectMapper();
	private String input;
	private JsonNode document;

	public JsonParser(Object owner)
	{
	}

	public void reset()
	{
		input = null;
		document = null;
	}

	/** The document is always built as a tree. */
	public void setBuildDom(boolean buildDom)
	{
	}

	/** Options as "Name=Value"; reading by path does not depend on them. */
	public String config(String option)
	{
		return "";
	}

	public void setInput(String text)
	{
		input = text;
		document = null;
	}

	/** The node at the path, or null when the path leads nowhere. */
	public JsonNode select(String path) throws ConnectorException
	{
		if (document == null)
		{
			try
			{
				// The text is parsed on the first select and kept until setInput or reset is
				// called.
				document = JSON.readTree(input);
			}
			catch (Exception e)
			{
				throw new ConnectorException("Not a JSON text: " + ConfigUtils.getMessage(e));
			}
		}
		JsonNode node = document;
		// A name step runs up to the next '.' or '['. For example, "$.data[0].id" steps through
		// data, then 0, then id.
		java.util.regex.Matcher step = java.util.regex.Pattern.compile("\\.([^.\\[]+)|\\[(\\d+)\\]").matcher(path);
		// The leading "$" is optional, and "" or "$" returns the whole document.
		int at = path.startsWith("$") ? 1 : 0;
		while (node != null && at < path.length())
		{
			// Each step must start exactly where the previous one ended, or the path is rejected.
			if (!step.find(at) || step.start() != at)
			{
				throw new ConnectorException("Not a JSON path: " + path);
			}
			// A missing member or index gives null, which ends the loop and makes select return
			// null.
			node = step.group(1) != null ? node.get(step.group(1)) : node.get(Integer.parseInt(step.group(2)));
			at = step.end();
		}
		return node;
	}
}
