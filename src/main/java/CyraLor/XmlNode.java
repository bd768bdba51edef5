package CyraLor;

/**
 * An element of a parsed document: its name and its text.
 */
public class XmlNode
{
	private final org.w3c.dom.Element element;

	XmlNode(org.w3c.dom.Element element)
	{
		this.element = element;
	}

	public String getName()
	{
		return element.getTagName();
	}

	public String getText()
	{
		// Includes the text of all descendant elements, joined.
		return element.getTextContent();
	}
}
