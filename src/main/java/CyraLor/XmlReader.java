package CyraLor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads XML text with the JDK's streaming parser and reports it to an XmlEventHandler as it goes: elements with their
 * attributes, text (CDATA sections included), comments, processing instructions and the document type. Text and
 * attribute values come with each '&' written as "&amp;", so that decoding them gives the parsed value. While a start
 * event is handled, the attribute getters describe that element; an absent attribute reads as "". line and getColumn
 * give where the reader is.
 */
public class XmlReader
{
	private final XmlEventHandler handler;
	private final List<String[]> attributes = new ArrayList<String[]>();
	private XMLStreamReader reader;
	/** The current line, from 1. */
	public int line = 1;

	public XmlReader(XmlEventHandler handler, Object owner)
	{
		this.handler = handler;
	}

	public void reset()
	{
		attributes.clear();
		reader = null;
		line = 1;
	}

	/** Options as "Name=Value"; the reader reads the whole text it is given in any case. */
	public String config(String option)
	{
		return "";
	}

	public int getColumn()
	{
		return reader == null ? 1 : reader.getLocation().getColumnNumber();
	}

	public int getAttributeCount()
	{
		return attributes.size();
	}

	public String getAttributeName(int i)
	{
		return attributes.get(i)[0];
	}

	public String getAttributeValue(int i)
	{
		return attributes.get(i)[1];
	}

	public String getAttribute(String name)
	{
		for (String[] a : attributes)
		{
			if (a[0].equals(name))
			{
				return a[1];
			}
		}
		return "";
	}

	public void parse(String xml) throws Exception
	{
		XMLInputFactory factory = XMLInputFactory.newFactory();
		// The parser is not namespace aware, so the reported name keeps any prefix; local strips
		// it for localName.
		factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
		// External entities are not fetched.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		reader = factory.createXMLStreamReader(new StringReader(xml));
		try
		{
			while (reader.hasNext())
			{
				int event = reader.next();
				// line is updated before the handler is called, so a handler reads the line of the
				// event it receives.
				line = reader.getLocation().getLineNumber();
				switch (event)
				{
					case XMLStreamConstants.START_ELEMENT:
						String name = reader.getLocalName();
						// The list is cleared for each start element, so the getters describe only
						// this element. END_ELEMENT clears it as well.
						attributes.clear();
						for (int i = 0; i < reader.getAttributeCount(); i++)
						{
							attributes.add(new String[]{reader.getAttributeLocalName(i), escape(reader.getAttributeValue(i))});
						}
						handler.onStartElement("", local(name), name, false);
						break;
					case XMLStreamConstants.END_ELEMENT:
						attributes.clear();
						handler.onEndElement("", local(reader.getLocalName()), reader.getLocalName(), false);
						break;
					case XMLStreamConstants.CHARACTERS:
					case XMLStreamConstants.CDATA:
						handler.onCharacters(escape(reader.getText()));
						break;
					case XMLStreamConstants.SPACE:
						handler.onIgnorableWhitespace(reader.getText());
						break;
					case XMLStreamConstants.COMMENT:
						handler.onComment(reader.getText());
						break;
					case XMLStreamConstants.PROCESSING_INSTRUCTION:
						handler.onProcessingInstruction(reader.getPITarget() + " " + reader.getPIData());
						break;
					case XMLStreamConstants.DTD:
						handler.onDocType(reader.getText());
						break;
					default:
						break;
				}
			}
		}
		finally
		{
			// The reader is closed even when a handler throws.
			reader.close();
		}
	}

	private static String local(String name)
	{
		// The name is cut after the first ':', so "a:b" gives "b". Without a ':', -1 + 1 = 0 keeps
		// the whole name.
		return name.substring(name.indexOf(':') + 1);
	}

	private static String escape(String text)
	{
		// Only '&' is rewritten: "a&b" gives "a&amp;b", and '<' stays as it is.
		return text.replace("&", "&amp;");
	}
}
