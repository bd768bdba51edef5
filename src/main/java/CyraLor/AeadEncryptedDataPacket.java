/*
 * Reads and writes a version 1 AEAD encrypted data packet (tag 20) and runs its chunked body
 * through a per-chunk AEAD cipher. readPacketHeader takes the version, cipher and AEAD ids, chunk
 * size exponent and IV. setKey stores the key and sizes the chunk buffer, so it must run before
 * processStream or finish. Both of those feed bytes to processChunks. processChunks cuts the data
 * into chunks, starts a new cipher for each one with a nonce made from the IV and the chunk index,
 * and at the end of the input checks the trailing final tag against computeFinalTag.
 */
package CyraLor;

public class AeadEncryptedDataPacket extends Packet {

  private byte cipherAlgorithm, aeadAlgorithm;
  private int chunkSizeExponent;
  private byte[] iv;
  private byte[] authTag;

  private boolean keyed;
  /**
   * Holds input that has not yet gone to processChunks, including up to a tag's length held back
   * between reads; 256 KiB leaves room for one 128 KiB read plus the held bytes.
   */
  private byte[] inputBuffer = new byte[256 << 10];
  private int inputCount;

  /**
   * chunkBuffer holds one chunk of input, tag included; chunkFill counts its bytes; outputLength
   * totals all output for the final tag; chunkIndex counts the data chunks already processed and
   * feeds both the nonce and the chunk header.
   */
  private byte[] chunkBuffer;
  private int chunkFill;
  private long outputLength;
  private long chunkIndex;
  private byte[] key;
  private Digest cipher;

  public AeadEncryptedDataPacket() {
    setPacketTag(20);

    // Defaults used until readPacketHeader replaces them.
    cipherAlgorithm = 9;
    aeadAlgorithm = 2;
    chunkSizeExponent = 6;
    chunkIndex = 0;
    inputCount = 0;
    chunkFill = 0;
    outputLength = 0;
  }

  public void setKey(byte[] aeadKey, int keyLength) throws ProtocolException {
    prepare();

    this.keyed = true;
    // Sized from the current chunkSizeExponent, so setKey must follow readPacketHeader for the
    // packet's own exponent to apply; the default 6 gives 1 << 12 = 4096 data bytes plus the tag
    // length.
    this.chunkBuffer = new byte[(1 << (chunkSizeExponent + 6)) + HashUtils.getAeadTagLength(aeadAlgorithm)];
    this.chunkFill = 0;
    this.outputLength = 0;
    // Only the first keyLength bytes of aeadKey are kept.
    this.key = ByteUtils.copyOf(aeadKey, 0, keyLength);
  }

  // [version][cipher][aead][chunk size exponent][iv][data]
  @Override
  protected void writePacketBody(Sink out) throws ProtocolException {
    // The body is written only when an IV exists and the output streams or an auth tag was read;
    // otherwise error 113 is thrown.
    if (iv != null && (isStreamOutput() || authTag != null)) {
      writeValue(out, 1, 1); // version
      writeValue(out, cipherAlgorithm, 1);
      writeValue(out, aeadAlgorithm, 1);
      writeValue(out, chunkSizeExponent, 1);
      out.write(iv, iv.length);

      if (authTag != null) {
        out.write(authTag, authTag.length);
      }
    } else {
      throw new ProtocolException(113, HashUtils.getErrorMessage(113));
    }
  }

  @Override
  protected void readPacketHeader() throws ProtocolException {
    int version = readValue(1);
    if (version != 1) {
      throw new ProtocolException(108, "Do not support version " + version + " AEAD Encrypted Data Packet.");
    }

    cipherAlgorithm = (byte) readValue(1);
    aeadAlgorithm = (byte) readValue(1);
    // The IV length comes from getTagLength: 15 bytes for AEAD id 2, else 16; any other id is
    // rejected on the next line anyway.
    int ivLength = getTagLength(aeadAlgorithm);
    if (aeadAlgorithm != 2) {
      throw new ProtocolException(108, "Do not support AEAD Algorithm ID " + aeadAlgorithm);
    }

    chunkSizeExponent = readValue(1);
    // The chunk size octet ranges from 0 to 16, chunks of 64 bytes to 4 MiB.
    if (chunkSizeExponent > 16) {
      throw new ProtocolException(108, "Do not support chunk size octet " + chunkSizeExponent);
    }

    // In stream input only the IV is read here and the body is left for processStream; otherwise
    // the bytes after the IV are stored in authTag.
    if (this.isStreamInput()) {
      iv = new byte[ivLength];
      readData(iv, ivLength);
      authTag = null;
    } else {
      iv = readBytes(ivLength);
      authTag = readBytes(-1);
    }
  }

  @Override
  public String toString() {
    prepare();

    super.toString();

    text.append("\r\n\tVersion: 1");
    text.append("\r\n\tCipher Algorithm: ");
    text.append(HashUtils.getCipherName(cipherAlgorithm));
    text.append("\r\n\tAEAD Algorithm: ");
    text.append(HashUtils.getAeadName(aeadAlgorithm));
    text.append("\r\n\tChunk Size: ");
    text.append(chunkSizeExponent);
    text.append("\r\n\tIV: ");
    if (iv != null) {
      HashUtils.appendHex(iv, iv.length, text);
    }

    text.append("\r\n\tEncrypted Data: ");
    // Streamed packets print no data bytes; only stream input also reports the remaining length.
    if (this.isStreamInput() || this.isStreamOutput()) {
      text.append("[Dynamic Data]");
      if (this.isStreamInput()) {
        text.append(", len = ");
        text.append(getRemainingLength());
      }
    }

    return text.build();
  }

  @Override
  public int getPacketFormat() {
    return 4;
  }

  @Override
  protected void processStream() throws ProtocolException {
    // body is refilled from the start with this call's output.
    bodyOffset = 0;
    bodyLength = 0;
    byte[] inputData = new byte[128 << 10];

    while (true) {
      int inputLength = readData(inputData, inputData.length);
      // Input is final once the packet's last byte has been read: nothing remains of a part that no part follows.
      boolean isFinal = getRemainingLength() == 0 && !isPartialLength();

      if (inputLength > 0) {
        CoreUtils.copyBytes(inputData, 0, inputBuffer, inputCount, inputLength);
        inputCount += inputLength;
      }

      if (inputCount > 0) {
        try {
          // Until then, the last tag's length of input may be the final tag: it waits for the next read.
          int ready = isFinal ? inputCount : Math.max(inputCount - HashUtils.getAeadTagLength(aeadAlgorithm), 0);
          byte[] outputData = processChunks(inputBuffer, 0, ready, isFinal);
          // Held-back bytes move to the front so the next read appends after them.
          System.arraycopy(inputBuffer, ready, inputBuffer, 0, inputCount - ready);
          inputCount -= ready;

          if (outputData != null && outputData.length > 0) {
            // body grows to fit the output and is never shrunk.
            if (outputData.length + bodyLength > body.length) {
              byte[] newBody = new byte[outputData.length + bodyLength];
              System.arraycopy(body, 0, newBody, 0, bodyLength);
              body = newBody;
            }

            System.arraycopy(outputData, 0, body, bodyLength, outputData.length);
            bodyLength += outputData.length;

            // Returns after the first pass that yields output, so each call delivers at most one
            // batch.
            return;
          }
        } catch (Exception ex) {
          // Any failure, a tag mismatch included, is rethrown as error 130.
          throw new ProtocolException(ex, 130, HashUtils.getErrorMessage(130));
        }
      }

      // Stops at the final input or when a read returns nothing.
      if (isFinal || inputLength <= 0) {
        break;
      }
    }
  }

  @Override
  protected void unsupportedOperation() throws ProtocolException {
    throw new ProtocolException(123, HashUtils.getErrorMessage(112));
  }

  @Override
  protected void finish() throws ProtocolException {
    try {
      // Without a key, an empty array is written.
      byte[] data = CryptoConfig.EMPTY_BYTES;
      if (keyed) {
        // The whole body counts as final input, so its last tag-length bytes are checked as the
        // final tag.
        data = processChunks(body, 0, bodyLength, true);
      }

      writeData(data, data.length);
      bodyLength = 0;
    } catch (Exception ex) {
      throw new ProtocolException(ex, 130, HashUtils.getErrorMessage(130));
    }
  }

  private byte[] buildChunkHeader() {
    // Associated data for a chunk: packet type byte, version, cipher id, AEAD id, chunk size
    // exponent and an 8-byte chunk index.
    byte[] chunkHeader = new byte[1 + 4 + 8];
    // With tag 20 this byte is 0xC0 | 20 = 0xD4.
    chunkHeader[0] = (byte) (0xC0 | this.getPacketTag()); // packet type

    chunkHeader[1] = 1; // version
    chunkHeader[2] = cipherAlgorithm;
    chunkHeader[3] = aeadAlgorithm;
    chunkHeader[4] = (byte) chunkSizeExponent;
    ByteUtils.writeLong(chunkIndex, chunkHeader, 5, 8);

    return chunkHeader;
  }

  private byte[] processChunks(byte[] data, int start, int length, boolean isFinal) throws Exception {
    ByteAccumulator outputData = new ByteAccumulator();
    int incomplete = length;
    int chunkSize = chunkBuffer.length;
    int tagLength = HashUtils.getAeadTagLength(aeadAlgorithm);
    int index = 0;

    while (index < incomplete) {
      // An empty chunk buffer means a new chunk, which needs a new header and cipher for the
      // current chunkIndex.
      if (chunkFill == 0) {
        byte[] chunkHeader = buildChunkHeader();

        // A new cipher starts for each chunk, its nonce built from the index of the chunk.
        byte[] iv = new byte[this.iv.length];
        buildNonce(iv);
        cipher = HashUtils.createCipher(cipherAlgorithm, aeadAlgorithm, key, iv, chunkHeader, tagLength, true);
      }

      int incompleteLength = incomplete - index;
      if (chunkFill < chunkSize)
      {
        int remaining = chunkSize - chunkFill;
        int copyLength = (remaining <= incompleteLength ? remaining : incompleteLength);
        System.arraycopy(data, start + index, chunkBuffer, chunkFill, copyLength);

        chunkFill += copyLength;
        index += copyLength;
        incompleteLength -= copyLength;
      }

      // The data ends when input is final and fewer than a tag's length of bytes remain after
      // filling the chunk; those bytes and the end of the chunk buffer form the final tag.
      boolean processingLast = (isFinal && chunkFill <= chunkSize && incompleteLength < tagLength); // true if processing the last data.
      if (chunkFill == chunkSize || processingLast) {
        byte[] tag = new byte[tagLength];

        if (processingLast) {
          // Worked example: with a 16-byte tag, chunkFill 100 and 10 bytes left, swap is 6, so
          // chunkFill drops to 94 and the tag is the buffer's last 6 bytes followed by the 10
          // input bytes.
          int swap = tagLength - incompleteLength;
          chunkFill -= swap;
          System.arraycopy(chunkBuffer, chunkFill, tag, 0, swap);
          System.arraycopy(data, start + index, tag, swap, incompleteLength);
        }

        // chunkFill can be 0 when the whole chunk was tag bytes; then nothing is processed and
        // chunkIndex stays the same.
        if (chunkFill > 0) {
          byte[] chunkData = cipher.process(chunkBuffer, 0, chunkFill, true);
          outputLength += chunkData.length;
          outputData.append(chunkData);

          chunkFill = 0;
          // Only a chunk with data counts, so the final tag takes the number of data chunks.
          ++chunkIndex;
        }

        // The tag bytes taken from data never advance index, so this break is what ends the loop.
        if (processingLast) {
          if (!ByteUtils.areEqual(computeFinalTag(), tag)) {
            throw new ProtocolException(130, "Invalid final AEAD authentication tag.");
          }

          break;
        }
      }
    }

    return outputData.toByteArray();
  }

  /**
   * Builds the final tag with the chunk header for the current chunkIndex plus the 8-byte total
   * output length at offset 13 as associated data and a nonce from the same index, then finishes
   * on empty input.
   */
  private byte[] computeFinalTag() throws Exception {
    int tagLength = HashUtils.getAeadTagLength(aeadAlgorithm);
    byte[] chunkHeader = buildChunkHeader();

    byte[] chunkPrefix = new byte[1 + 4 + 8 + 8];
    System.arraycopy(chunkHeader, 0, chunkPrefix, 0, chunkHeader.length);
    ByteUtils.writeLong(outputLength, chunkPrefix, 13, 8);

    byte[] iv = new byte[this.iv.length];
    buildNonce(iv);

    cipher = HashUtils.createCipher(cipherAlgorithm, aeadAlgorithm, key, iv, chunkPrefix, tagLength, false);

    return cipher.doFinal(CryptoConfig.EMPTY_BYTES, 0, 0, true);
  }

  private int getTagLength(int aeadAlgorithm) {
    return aeadAlgorithm == 2 ? 15 : 16;
  }

  /**
   * Copies the IV and XORs the chunk index into its last 8 bytes, lowest byte last; index 0x0102
   * XORs 0x01 into the second-to-last byte and 0x02 into the last.
   */
  private void buildNonce(byte[] iv) {
    CoreUtils.copyBytes(this.iv, 0, iv, 0, iv.length);

    int offset = iv.length - 8;
    long chunkIndex = this.chunkIndex;

    for (int i = 7; i >= 0; --i) {
      iv[offset + i] ^= (byte) (chunkIndex & 0xFF);
      chunkIndex >>>= 8;
    }
  }

}
