package CyraLor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An X.501 RelativeDistinguishedName: a SET OF AttributeTypeAndValue, such as CN=test. A value is an IA5String for
 * the types that take one, a PrintableString when its characters allow, else a UTF8String; the set is sorted by encoding as DER requires.
 */
public class RelativeDistinguishedName extends ByteBodySource
{
	/** The types whose values are IA5Strings: domainComponent and emailAddress. */
	private static final List<String> IA5_TYPES = List.of("0.9.2342.19200300.100.1.25", "1.2.840.113549.1.9.1");

	private final List<byte[]> attributes = new ArrayList<byte[]>();

	public RelativeDistinguishedName()
	{
		// 0x31 is the DER tag of a SET, 0x11 with the constructed bit.
		tag = 0x31;
	}

	/** Adds one attribute: its type's object identifier (2.5.4.3 for CN) and its value. */
	public void add(String oid, String value)
	{
		DerWriter type = new DerWriter();
		type.write(oidContent(oid));
		type.wrap(0x06);
		DerWriter text = new DerWriter();
		text.write(value.getBytes(StandardCharsets.UTF_8));
		// 0x16 is IA5String, 0x13 PrintableString (whose characters the regex lists) and 0x0c
		// UTF8String.
		text.wrap(IA5_TYPES.contains(oid) ? 0x16 : value.matches("[A-Za-z0-9 '()+,\\-./:=?]*") ? 0x13 : 0x0c);
		DerWriter pair = new DerWriter();
		pair.write(type.toByteArray());
		pair.write(text.toByteArray());
		pair.wrap(0x30);
		attributes.add(pair.toByteArray());
	}

	/** Once its content is read, each attribute's encoding is kept, so that it writes back as it was read. */
	@Override
	protected int finishRead(byte[] buf, int position)
	{
		for (BodyReader attribute : readElements(BodyReader::new))
		{
			DerWriter encoded = new DerWriter();
			encoded.write(attribute.getContent());
			// The tag read back is applied again, so each pair keeps the type it was read with.
			encoded.wrap(attribute.readTag());
			attributes.add(encoded.toByteArray());
		}
		return super.finishRead(buf, position);
	}

	private static byte[] oidContent(String oid)
	{
		String[] arcs = oid.split("\\.");
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// The first two arcs share one byte: 2.5 gives 2*40+5 = 85.
		out.write(Integer.parseInt(arcs[0]) * 40 + Integer.parseInt(arcs[1]));
		for (int i = 2; i < arcs.length; i++)
		{
			long arc = Long.parseLong(arcs[i]);
			// The count of base-128 digits: 127 needs one group, 128 needs two, and zero still
			// needs one.
			int groups = Math.max(1, (64 - Long.numberOfLeadingZeros(arc) + 6) / 7);
			for (int g = groups - 1; g >= 0; g--)
			{
				// Every group but the last has the high bit set to mark that more follow; 840
				// gives 0x86 0x48.
				out.write((int)((arc >>> (7 * g)) & 0x7f) | (g > 0 ? 0x80 : 0));
			}
		}
		return out.toByteArray();
	}

	@Override
	public void write(DerWriter out) throws ProtocolException
	{
		DerWriter set = new DerWriter();
		// Sorting the encodings as unsigned bytes gives the DER order of a SET OF.
		attributes.stream().sorted(Arrays::compareUnsigned).forEach(set::write);
		set.wrap(tag);
		out.write(set.toByteArray());
	}
}
