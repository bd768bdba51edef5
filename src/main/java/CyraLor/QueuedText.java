package CyraLor;

/**
 * A text waiting to be written, with the id of what it belongs to.
 */
public class QueuedText
{
	private final int id;
	private final String text;

	/**
	 * Both fields are final, so a queued text never changes.
	 */
	public QueuedText(int id, String text)
	{
		this.id = id;
		this.text = text;
	}

	public int getId()
	{
		return id;
	}

	public String getText()
	{
		return text;
	}
}
