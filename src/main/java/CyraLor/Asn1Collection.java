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

	/** Reads the collection; once its content is complete, the items are created and read from it. */
	@Override
	public int parse(byte[] data, int ofs) throws ProtocolException
	{
		boolean wasFinished = finished;
		int end = super.parse(data, ofs);
		byte[] content = getContent();
		for (int at = 0; !wasFinished && finished && at < content.length;)
		{
			ByteBodySource item = createItem();
			at = item.parse(content, at);
			items.add(item);
		}
		return end;
	}
}
