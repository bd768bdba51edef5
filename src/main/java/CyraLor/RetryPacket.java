/*
 * A retry packet made of a header, a token and a trailing field. read splits incoming bytes into
 * these and also copies the header and token into payload; write emits header, token and trailing
 * field, and toString prints header and token.
 */
package CyraLor;

class RetryPacket extends PacketBase {
  private byte[] payload = CryptoConfig.EMPTY_BYTES;
  private byte[] token = CryptoConfig.EMPTY_BYTES;
  private byte[] tail = CryptoConfig.EMPTY_BYTES;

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
    int pos = writer.position();
    writeHeader(writer);
    // Payload is not written; it is only a copy taken by read.
    writer.put(token);
    writer.put(tail);
    // Length counts the bytes this packet wrote, as read() does.
    length = writer.position() - pos;
  }

  @Override
  public void read(PacketBuffer reader, PacketSettings settings) {
    int pos = reader.position();
    readHeader(reader);
    // The token takes everything after the header except the last 16 bytes, which readRemaining
    // then stores as tail. Example: 60 bytes after the header give a 44-byte token and a 16-byte
    // tail.
    token = reader.readBytes(reader.remaining() - 0x10);
    // Payload copies the packet from its start through the end of the token.
    payload = reader.copyRange(pos, reader.position() - pos);
    tail = reader.readRemaining();
    length = (reader.position() - pos);
  }

  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    buffer.append("[RETRY      ] ");
    appendHeader(buffer);
    // Only header and token are shown; tail and payload are left out.
    buffer.append(", Token(" + ConfigUtils.toHex(token) + ")");
    return buffer.toString();
  }
}
