package CyraLor;

/**
 * Packet holding a header, a token and a 16-byte tail.
 */
class RetryPacket extends PacketBase {
  private byte[] payload = ByteArrays.EMPTY;
  private byte[] token = ByteArrays.EMPTY;
  private byte[] tail = ByteArrays.EMPTY;

  public RetryPacket(long version) {
    // header bits depend on the protocol version
    headerBits = version == 1798521807L ? 192 : 240;
    setVersion(version);
  }

  public byte[] getPayload() {
    return payload;
  }

  public byte[] getToken() {
    return token;
  }

  public byte[] getTail() {
    return tail;
  }

  @Override
  public void write(PacketBuffer writer, PacketSettings settings) {
    writeHeader(writer);
    writer.put(token);
    writer.put(tail);
    // Length is the writer position after writing, so it assumes the writer starts at 0.
    length = writer.position();
  }

  @Override
  public void read(PacketBuffer reader, PacketSettings settings) {
    int pos = reader.position();
    readHeader(reader);
    // Everything but the last 16 bytes is read as token, so input shorter than 16 bytes after the
    // header fails.
    token = reader.readBytes(reader.remaining() - 0x10);
    // Payload is header plus token, the bytes before the tail.
    payload = reader.copyRange(pos, reader.position() - pos);
    tail = reader.readRemaining();
    length = (reader.position() - pos);
  }

  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    buffer.append("[RETRY      ] ");
    appendHeader(buffer);
    buffer.append(", Token(" + HexUtil.toHex(token) + ")");
    return buffer.toString();
  }
}
