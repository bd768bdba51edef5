/*
 * In-memory XML node whose children are the Vector's own elements and whose attributes are kept in
 * attributes. Child lookups take paths such as "entry[1]" for the second child named entry and
 * "entry@id" for an attribute. setChildValue creates a missing child and sets dirty. writeTo
 * serializes the start tag, content and end tag recursively and clears dirty. Elements whose name
 * starts with "image/", or with "textinput/" in any case, write nothing, and neither do their
 * children.
 */
package CyraLor;

import java.util.Vector;

class XmlElement extends Vector {
	private String name = "";
	private String value = "";
	boolean dirty = false;
	Vector attributes = new Vector();
	Vector extraNodes = new Vector();
	public int indent = 0;

	public XmlElement(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String countChildren(String name) {
		int count = 0;
		for (int i = 0; i < size(); i++) {
			XmlElement child = getChild(i);
			if (child.getName().equals(name))
				count++;
		}

		return count + "";
	}

	/**
	 * A missing child gives "", but a missing attribute on an existing child gives null.
	 */
	public String getChildValue(String name) {
		String[] parts = ConfigUtils.split(name, "@");
		XmlElement child = findChild(parts[0]);
		if (child == null)
			return "";
		else if (parts.length > 1)
			return child.getAttribute(parts[1]);
		else
			return child.getValue();
	}

	/**
	 * Example: "link@href" with no link child adds an empty link element, then sets its href
	 * attribute.
	 */
	public void setChildValue(String name, String value) {
		String[] parts = ConfigUtils.split(name, "@");
		XmlElement child = findChild(parts[0]);
		if (child == null) {
			child = new XmlElement(parts[0], "");
			add(child);
		}

		if (parts.length > 1) {
			child.setAttribute(parts[1], value);
		}
		else
			child.setValue(value);

		dirty = true;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getAttribute(String name) {
		XmlAttribute attr = findAttribute(name);
		if (attr == null)
			return null;
		else
			return attr.value;
	}

	private XmlAttribute findAttribute(String name) {
		for (int i = 0; i < attributes.size(); i++) {
			if (((XmlAttribute)attributes.elementAt(i)).getName().equals(name))
				return (XmlAttribute)attributes.elementAt(i);
		}

		return null;
	}

	/**
	 * The first attribute with that name is updated in place; otherwise a new one is appended.
	 */
	public void setAttribute(String name, String value) {
		XmlAttribute attr = findAttribute(name);
		if (attr == null) {
			attr = new XmlAttribute();
			attributes.add(attr);
			attr.name = name;
		}

		attr.value = value;
	}

	public XmlElement getChild(int index) {
		return (XmlElement)elementAt(index);
	}

	public XmlElement findChild(String name) {
		for (int i = 0; i < size(); i++) {
			XmlElement child = getChild(i);
			if (child.getName().equals(name))
				return child;
			else if (name.startsWith(child.getName()) && name.endsWith("]")) {
				int expr_start = name.indexOf("[");
				int index = Integer.parseInt(name.substring(expr_start + 1, name.length() - 1));

				// The index counts only the children of that name, from 0; past the last one there is none.
				String childName = name.substring(0, expr_start);
				for (int j = i; j < size(); j++) {
					if (getChild(j).getName().equals(childName) && index-- == 0)
						return getChild(j);
				}
				return null;
			}
		}

		return null;
	}

	public void appendStartTag(StringBuffer sw) {
		if (name.startsWith("image/"))
			return;
		else if (name.toLowerCase().startsWith("textinput/"))
			return;

		sw.append("<" + name);

		appendAttributes(sw);

		// An element with no value or children closes itself. A value follows ">" on the same
		// line, while children alone start on a new line.
		if (hasContent())
			sw.append(value.length() > 0 ? ">" : ">\r\n");
		else
			sw.append("/>\r\n");
	}

	public boolean hasContent() {
		return value.length() > 0 || size() > 0;
	}

	public void appendAttributes(StringBuffer sw) {
		for (int j = 0; j < attributes.size(); j++) {
			XmlAttribute attr = (XmlAttribute)attributes.elementAt(j);
			sw.append(" ");
			if (attr.prefix.length() > 0)
				sw.append(attr.prefix + ":");
			sw.append(attr.name + "=\"" + XmlElement.escapeXml(attr.value, true) + "\"");
		}
	}

	public void appendEndTag(StringBuffer sw) {
		if (name.startsWith("image/"))
			return;
		if (name.toLowerCase().startsWith("textinput/"))
			return;

		// No end tag is written when appendStartTag closed the element itself.
		if (hasContent())
			sw.append("</" + name + ">\r\n");
	}

	public void appendContent(StringBuffer sw) {
		if (name.startsWith("image/"))
			return;
		else if (name.toLowerCase().startsWith("textinput/"))
			return;

		if (hasContent()) {
			// Indent 0 escapes the value; any other indent writes it raw. Each child is given this
			// node's indent before it writes.
			sw.append(indent == 0 ? escapeXml(value, false) : value);

			for (int i = 0; i < size(); i++) {
				getChild(i).setIndent(indent);
				getChild(i).writeTo(sw);
			}
		}
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	/**
	 * <, > and & are always escaped, double quotes only when encodeSpecials is set, and all other
	 * characters are copied. Example: a"<b becomes a&quot;&lt;b in an attribute and a"&lt;b in
	 * content.
	 */
	private static String escapeXml(String src, boolean encodeSpecials) {
		StringBuffer sw = new StringBuffer();
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			switch (c) {
				case '<':
					sw.append("&lt;");
					break;
				case '>':
					sw.append("&gt;");
					break;
				case '&':
					sw.append("&amp;");
					break;
				case '\"':
					if (encodeSpecials)
						sw.append("&quot;");
					else
						sw.append(c);
					break;
				case '\n':
				case '\r':
				case '\t':
				case ' ':
					sw.append(c);
					break;
				default:
					sw.append(c);
					break;
			}
		}

		return sw.toString();
	}

	public void writeTo(StringBuffer sw) {
		appendStartTag(sw);
		appendContent(sw);
		appendEndTag(sw);
		dirty = false;
	}

	/**
	 * The name is kept, except that "item" becomes empty.
	 */
	public void reset() {
		this.clear();
		this.attributes.clear();
		this.extraNodes.clear();
		if (name.equals("item"))
			name = "";
		value = "";

		dirty = false;

	}

	/** A deep copy: the attributes, extra nodes and children are copies too, so changing one leaves the other. */
	@Override
	public Object clone() {
		XmlElement copy = (XmlElement)super.clone();
		copy.attributes = new Vector();
		for (int i = 0; i < attributes.size(); i++) {
			XmlAttribute source = (XmlAttribute)attributes.elementAt(i);
			XmlAttribute attr = new XmlAttribute();
			attr.name = source.name;
			attr.value = source.value;
			attr.prefix = source.prefix;
			copy.attributes.add(attr);
		}
		// extraNodes gets its own Vector, but Vector.clone shares its elements. The children
		// shared by super.clone are replaced with recursive clones.
		copy.extraNodes = (Vector)extraNodes.clone();
		for (int i = 0; i < size(); i++) {
			copy.set(i, getChild(i).clone());
		}
		return copy;
	}
}
