/*
 * Writes and incrementally reads a tagged frame whose fields come in a fixed order: header,
 * length, payload, two optional fields marked by tag bytes 160 and 161, and a checksum. write
 * encodes each present field into a scratch writer and wraps the whole under the outer tag 48.
 * read can resume across calls: each field keeps its own finished flag, and the two checked flags
 * record whether an optional field's presence has been decided, so a buffer that ends mid-frame
 * returns its position and the next call continues there.
 */
package CyraLor;

class ResponseFrameCodec extends ByteBodySource
{
	HeaderField headerField = new HeaderField();
	LengthField lengthField = new LengthField();
	PayloadField payloadField = new PayloadField();
	CertificatesField certificatesField = new CertificatesField();
	CrlsField crlsField = new CrlsField();
	ChecksumField checksumField = new ChecksumField();

	private boolean certificatesChecked = false;
	private boolean crlsChecked = false;


	public ResponseFrameCodec()
	{
		tag = 48;
		certificatesField.tag = 160;
		// The field for tag 161 starts absent, so write omits it unless it is marked present.
		crlsField.setPresent(false);
	}


	public ResponseFrameCodec(SourceStream value)
	{
		payloadField = new PayloadField(value);
		tag = 48;
		certificatesField.tag = 160;
		crlsField.setPresent(false);
	}


	@Override
	public void write(DerWriter buffer) throws ProtocolException
	{
		DerWriter ctx = new DerWriter();

		// The header is always written with value 1, whatever was read.
		headerField.value = 1;
		headerField.write(ctx);
		lengthField.write(ctx);
		payloadField.write(ctx);

		if (certificatesField.isPresent())
		{
			certificatesField.setTag(160);
			certificatesField.write(ctx);
		}

		if (crlsField.isPresent())
		{
			crlsField.setTag(161);
			crlsField.write(ctx);
		}

		checksumField.write(ctx);

		ctx.wrap(tag);
		buffer.write(ctx.toByteArray());
	}


	@Override
	protected int read(byte[] buf, int position)
	{
		if (!headerField.finished)
		{
			position = headerField.parse(buf, position);

			if (!headerField.finished)
			{
				return position;
			}
		}

		if (!lengthField.finished)
		{
			position = lengthField.parse(buf, position);

			if (!lengthField.finished)
			{
				return position;
			}
		}

		if (!payloadField.finished)
		{
			position = payloadField.parse(buf, position);

			if (!payloadField.finished)
			{
				return position;
			}
		}

		// Presence is decided only once a byte is available; at the end of the buffer it stays
		// undecided so the next call can peek.
		if (!certificatesChecked)
		{
			if (position >= buf.length)
			{
				return position;
			}

			// The check only peeks; the field's own parse consumes the tag byte.
			checkCertificates(buf, position);
		}

		if (certificatesField.isPresent())
		{
			if (!certificatesField.finished)
			{
				position = certificatesField.parse(buf, position);

				if (!certificatesField.finished)
				{
					return position;
				}
			}
		}

		if (!crlsChecked)
		{
			if (position >= buf.length)
			{
				return position;
			}

			checkCrls(buf, position);
		}

		if (crlsField.isPresent())
		{
			if (!crlsField.finished)
			{
				position = crlsField.parse(buf, position);

				if (!crlsField.finished)
				{
					return position;
				}
			}
		}

		if (!checksumField.finished)
		{
			position = checksumField.parse(buf, position);

			if (!checksumField.finished)
			{
				return position;
			}
		}

		// Reached only after the checksum finished parsing.
		return finishRead(buf, position);
	}


	// the optional element is present when the next byte is its tag
	private void checkCertificates(byte[] buf, int position)
	{
		if (peekByte(buf, position) == 160)
			certificatesField.setPresent(true);
		else
			certificatesField.setPresent(false);

		certificatesChecked = true;
	}


	// the optional element is present when the next byte is its tag
	private void checkCrls(byte[] buf, int position)
	{
		if (peekByte(buf, position) == 161)
			crlsField.setPresent(true);
		else
			crlsField.setPresent(false);

		crlsChecked = true;
	}
}
