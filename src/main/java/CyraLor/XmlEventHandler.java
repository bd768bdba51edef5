/*
 * Callbacks for a streaming XML parse; XmlReader calls them in document order for each event it
 * reports.
 */
package CyraLor;

/**
 * Receives the events of an XML parse.
 */
public interface XmlEventHandler
{
	/**
	 * XmlReader passes "" as namespace and false as empty; rawName keeps any prefix, while
	 * localName drops it.
	 */
	void onStartElement(String namespace, String localName, String rawName, boolean empty);

	void onEndElement(String namespace, String localName, String rawName, boolean empty);

	void onCharacters(String text);

	void onComment(String text);

	void onIgnorableWhitespace(String text);

	void onError(int code, String message);

	void onEvalEntity(String entity, String[] value);

	void onDocType(String text);

	void onMeta(String text);

	void onProcessingInstruction(String text);

	void onSpecialSection(String name, String text);

	void onPrefixMapping(String prefix, String uri);
}
