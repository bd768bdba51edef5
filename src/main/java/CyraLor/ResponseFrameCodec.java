package CyraLor;

/**
 * The frame is header, length and payload, then optional elements tagged 160 and 161, then the
 * checksum, all wrapped in tag 48.
 */
class ResponseFrameCodec extends ByteBodySource
{
	HeaderField headerField = new HeaderField();
	LengthField lengthField = new LengthField();
	PayloadField payloadField = new PayloadField();
	Flag160Field flag160Field = new Flag160Field();
	Flag161Field flag161Field = new Flag161Field();
	ChecksumField checksumField = new ChecksumField();

	private boolean flag160Checked = false;
	private boolean flag161Checked = false;


	public ResponseFrameCodec()
	{
		tag = 48;
		flag160Field.tag = 160;
		flag161Field.setPresent(false);
	}


	public ResponseFrameCodec(SourceStream value)
	{
		payloadField = new PayloadField(value);
		tag = 48;
		flag160Field.tag = 160;
		flag161Field.setPresent(false);
	}


	@Override
	public void write(DerWriter buffer) throws ProtocolException
	{
		// The fields are written into a scratch buffer so that the outer tag can wrap their full
		// encoded length.
		DerWriter ctx = new DerWriter();

		headerField.value = 1;
		headerField.write(ctx);
		lengthField.write(ctx);
		payloadField.write(ctx);

		if (flag160Field.isPresent())
		{
			flag160Field.setTag(160);
			flag160Field.write(ctx);
		}

		if (flag161Field.isPresent())
		{
			flag161Field.setTag(161);
			flag161Field.write(ctx);
		}

		checksumField.write(ctx);

		ctx.wrap(tag);
		buffer.write(ctx.toByteArray());
	}


	@Override
	protected int read(byte[] buf, int position)
	{
		// Decoding resumes across calls. Each field keeps its own complete flag, and the method
		// returns early with the position reached when a field is partial.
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

		if (!flag160Checked)
		{
			// An optional element cannot be judged present until at least one byte is available.
			// Its checked flag stops a later call from judging it a second time.
			if (position >= buf.length)
			{
				return position;
			}

			readFlag160(buf, position);
		}

		if (flag160Field.isPresent())
		{
			if (!flag160Field.finished)
			{
				position = flag160Field.parse(buf, position);

				if (!flag160Field.finished)
				{
					return position;
				}
			}
		}

		if (!flag161Checked)
		{
			if (position >= buf.length)
			{
				return position;
			}

			readFlag161(buf, position);
		}

		if (flag161Field.isPresent())
		{
			if (!flag161Field.finished)
			{
				position = flag161Field.parse(buf, position);

				if (!flag161Field.finished)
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

		return finishRead(buf, position);
	}


	// the optional element is present when the next byte is its tag
	private void readFlag160(byte[] buf, int position)
	{
		// The byte is only peeked and not consumed. The field's own decode then reads its tag.
		if (peekByte(buf, position) == 160)
			flag160Field.setPresent(true);
		else
			flag160Field.setPresent(false);

		flag160Checked = true;
	}


	// the optional element is present when the next byte is its tag
	private void readFlag161(byte[] buf, int position)
	{
		if (peekByte(buf, position) == 161)
			flag161Field.setPresent(true);
		else
			flag161Field.setPresent(false);

		flag161Checked = true;
	}
}
