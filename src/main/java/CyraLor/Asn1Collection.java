package CyraLor;

import java.util.ArrayList;
import java.util.List;

/**
 * An ASN.1 SEQUENCE OF or SET OF: its items, and the factory of a new item for decoding.
 */
public abstract class Asn1Collection extends ByteBodySource
{
	public final List<ByteBodySource> items = new ArrayList<ByteBodySource>();

	protected abstract ByteBodySource createItem();

	/** Once its content is read, the items are created and read from it. */
	@Override
	protected int finishRead(byte[] buf, int position)
	{
		// The items are decoded from the complete content before super marks the collection
		// finished.
		items.addAll(readElements(this::createItem));
		return super.finishRead(buf, position);
	}
}
