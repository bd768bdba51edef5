package CyraLor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads XML text and reports it to an XmlEventHandler as it goes: elements with their attributes, text (raw, with
 * its references as written; whitespace-only text as ignorable), comments, CDATA sections, processing
 * instructions and the document type. While a start event is handled, the attribute getters describe that element;
 * an absent attribute reads as "". line and getColumn give where the reader is.
 */
public class XmlReader
{
	private final XmlEventHandler handler;
	private final List<String[]> attributes = new ArrayList<String[]>();
	private String text = "";
	private int position;
	/** The current line, from 1. */
	public int line = 1;
	private int lineStart;

	public XmlReader(XmlEventHandler handler, Object owner)
	{
		this.handler = handler;
	}

	public void reset()
	{
		attributes.clear();
		text = "";
		position = 0;
		line = 1;
		lineStart = 0;
	}

	/** Options as "Name=Value"; the reader reads the whole text it is given in any case. */
	public String config(String option)
	{
		return "";
	}

	public int getColumn()
	{
		return position - lineStart + 1;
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
		text = xml;
		position = 0;
		while (position < text.length())
		{
			if (text.startsWith("<!--", position))
			{
				handler.onComment(until("-->", 4));
			}
			else if (text.startsWith("<![CDATA[", position))
			{
				handler.onSpecialSection("CDATA", until("]]>", 9));
			}
			else if (text.startsWith("<!", position))
			{
				handler.onDocType(until(">", 2));
			}
			else if (text.startsWith("<?", position))
			{
				String instruction = until("?>", 2);
				if (instruction.startsWith("xml "))
				{
					handler.onMeta(instruction);
				}
				else
				{
					handler.onProcessingInstruction(instruction);
				}
			}
			else if (text.startsWith("</", position))
			{
				String name = until(">", 2).trim();
				attributes.clear();
				handler.onEndElement("", local(name), name, false);
			}
			else if (text.charAt(position) == '<')
			{
				startElement();
			}
			else
			{
				int end = text.indexOf('<', position);
				String chars = advance(end < 0 ? text.length() : end);
				if (chars.isBlank())
				{
					handler.onIgnorableWhitespace(chars);
				}
				else
				{
					handler.onCharacters(chars);
				}
			}
		}
	}

	private void startElement() throws Exception
	{
		int end = text.indexOf('>', position);
		if (end < 0)
		{
			throw error("Unterminated element");
		}
		position++;
		String tag = advance(end);
		position++;
		boolean empty = tag.endsWith("/");
		if (empty)
		{
			tag = tag.substring(0, tag.length() - 1);
		}
		String[] parts = tag.trim().split("\\s+", 2);
		String name = parts[0];
		attributes.clear();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("([^\\s=]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')")
			.matcher(parts.length > 1 ? parts[1] : "");
		while (m.find())
		{
			attributes.add(new String[]{m.group(1), m.group(3) != null ? m.group(3) : m.group(4)});
		}
		handler.onStartElement("", local(name), name, empty);
		if (empty)
		{
			attributes.clear();
			handler.onEndElement("", local(name), name, true);
		}
	}

	private static String local(String name)
	{
		return name.substring(name.indexOf(':') + 1);
	}

	/** The text from here (after skip characters) to the terminator, which is passed. */
	private String until(String terminator, int skip) throws Exception
	{
		int end = text.indexOf(terminator, position + skip);
		if (end < 0)
		{
			throw error("Missing " + terminator);
		}
		position += skip;
		String content = advance(end);
		position += terminator.length();
		return content;
	}

	/** The text up to end; lines are counted on the way. */
	private String advance(int end)
	{
		String s = text.substring(position, end);
		for (int i = position; i < end; i++)
		{
			if (text.charAt(i) == '\n')
			{
				line++;
				lineStart = i + 1;
			}
		}
		position = end;
		return s;
	}

	private Exception error(String message)
	{
		return new Exception(message + " at (" + line + "," + getColumn() + ").");
	}
}
