/*
 * Holds one parsed document and a cursor over it. setInput stores the bytes, parse builds the DOM
 * and puts the cursor on the root, and setPath or trySetPath move it by XPath. The getters read
 * the name, text, parent, children or serialized form of the element under the cursor, and give
 * empty values while nothing is parsed. reset clears input, tree and cursor, so parse must run
 * again before the cursor means anything.
 */
package CyraLor;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A parsed XML document (the JDK's DOM) with one current element, moved by XPath paths; a step "[n]" picks the
 * n-th child element (from 1). Whitespace-only text is dropped unless PreserveWhitespace=true is configured.
 */
public class XmlDocument
{
	private byte[] input;
	private Document document;
	private Element current;
	/**
	 * Follows current: parse sets it to "/" plus the root's tag, and trySetPath sets it to the
	 * caller's expression.
	 */
	private String path = "";
	private boolean preserveWhitespace;

	public XmlDocument(Object context, Object connectorContext)
	{
	}

	public void reset()
	{
		input = null;
		document = null;
		current = null;
		path = "";
	}

	/** The document is always built as a DOM. */
	public void setBuildDom(boolean buildDom)
	{
	}

	/** Takes "Name=Value" options: PreserveWhitespace=true|false; other options do not change the parse. */
	public String config(String option)
	{
		ConfigQuery q = new ConfigQuery(option);
		if (q.isName("PreserveWhitespace"))
		{
			// Affects only parses started after this call.
			preserveWhitespace = q.getBooleanValue();
		}
		return "";
	}

	public void setInput(byte[] xml)
	{
		input = xml;
	}

	public void parse() throws ProtocolException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringComments(true);
			document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(input));
			if (!preserveWhitespace)
			{
				// Runs before current is set, so the cursor and every later read see the pruned
				// tree.
				dropWhitespace(document.getDocumentElement());
			}
		}
		catch (Exception e)
		{
			// Any parse failure, malformed input included, becomes a ProtocolException and leaves
			// current and path as they were.
			throw new ProtocolException(e, 0, "The XML could not be parsed: " + ConfigUtils.getMessage(e));
		}
		current = document.getDocumentElement();
		path = "/" + current.getTagName();
	}

	private static void dropWhitespace(Node node)
	{
		for (Node child = node.getFirstChild(); child != null;)
		{
			// The next sibling is taken before removal, since a removed node no longer has
			// siblings to follow; in an element holding blank text, a child and more blank text,
			// both blank texts go and the child is visited.
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getTextContent().isBlank())
			{
				node.removeChild(child);
			}
			else
			{
				dropWhitespace(child);
			}
			child = next;
		}
	}

	/** The element the path selects, or null. */
	private Element find(String xpath)
	{
		if (document == null || xpath == null)
		{
			return null;
		}
		try
		{
			// The rewrite lets "/a/[2]" select the second child element of a, whatever its name; a
			// result that is not an element, or an expression that fails, gives null.
			Object node = XPathFactory.newInstance().newXPath().evaluate(xpath.replace("/[", "/*["), document, XPathConstants.NODE);
			return node instanceof Element ? (Element)node : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String xpath) throws ProtocolException
	{
		if (!trySetPath(xpath))
		{
			throw new ProtocolException(0, "The path '" + xpath + "' selects no element.");
		}
	}

	public boolean trySetPath(String xpath)
	{
		Element found = find(xpath);
		if (found == null)
		{
			return false;
		}
		current = found;
		// The path is kept exactly as given, not rewritten into a canonical form.
		path = xpath;
		return true;
	}

	public boolean exists(String xpath)
	{
		return find(xpath) != null;
	}

	public Vector getChildren()
	{
		Vector children = new Vector();
		for (Node n = current == null ? null : current.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element)
			{
				children.add(new XmlNode((Element)n));
			}
		}
		return children;
	}

	public int getChildCount()
	{
		return getChildren().size();
	}

	public String getElement()
	{
		return current == null ? "" : current.getTagName();
	}

	public String getParent()
	{
		// The root's parent is the Document, not an Element, so on the root this gives "".
		return current != null && current.getParentNode() instanceof Element ? ((Element)current.getParentNode()).getTagName() : "";
	}

	public String getText()
	{
		return current == null ? "" : current.getTextContent();
	}

	/** The current element as XML text. */
	public String getSubTree()
	{
		if (current == null)
		{
			return "";
		}
		try
		{
			StringWriter out = new StringWriter();
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			// Without this setting the transformer would put an XML declaration before the
			// element.
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(current), new StreamResult(out));
			return out.toString();
		}
		catch (Exception e)
		{
			throw new ProtocolException(e, 0, "The element could not be written.");
		}
	}
}
