package CyraLor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Gathers writes into a 64 KiB buffer and hands each full or flushed buffer to the compressor; the
 * compressor passes its output back through writeTrailer.
 */
class BufferedChunkStream extends OutputStream implements CompressorCallback {

  private OutputStream out = null;
  private byte[] buffer = new byte[65536];
  private Compressor compressor = null;
  private int bufferCount = 0;
  // The first write error of the underlying stream, reported by the next flush or by close.
  private IOException failure = null;

  public BufferedChunkStream(OutputStream out, int level) {
    this.out = out;

    // The stream passes itself as the callback, so compressed output reaches out through
    // writeTrailer.
    this.compressor = new Compressor(this, new Object());
    this.compressor.setLevel(level);
  }

  @Override
  public void write(int b) throws IOException {
    if (bufferCount >= this.buffer.length)
      flushBuffer();

    buffer[bufferCount++] = (byte) b;
  }

  @Override
  public void write(byte[] headerBytes) throws IOException {
    write(headerBytes, 0, headerBytes.length);
  }

  @Override
  public void write(byte[] b, int offset, int length) throws IOException {
    int written = 0;

    while (written < length) {
      if (bufferCount >= this.buffer.length) {
        flushBuffer();
      }

      // Copies at most the free space left in the buffer, so a long write is split over several
      // flushes.
      int lengthToWrite = Math.min(this.buffer.length - bufferCount, length - written);
      System.arraycopy(b, offset, this.buffer, bufferCount, lengthToWrite);

      bufferCount += lengthToWrite;
      offset += lengthToWrite;
      written += lengthToWrite;
    }
  }

  private void flushBuffer() throws IOException {
    // Only the filled part is copied; an empty buffer still triggers a compressor write and flush.
    compressor.write(ByteUtils.copyOf(buffer, 0, bufferCount));
    compressor.flush();
    bufferCount = 0;
    if (failure != null)
      throw failure;
  }

  @Override
  public void flush() throws IOException {
    flushBuffer();
    out.flush();
  }

  @Override
  public void close() throws IOException {
    try {
      // Flush failures wait until out is closed. The compressor then writes its final block and
      // checksum, so the stream is complete.
      flush();
      compressor.finish();
    } catch (Exception ex) {
    }

    out.close();
    if (failure != null)
      throw failure;
  }

  @Override
  public void writeBinary(byte[] bytes) {
  }

  @Override
  public void writeTrailer(byte[] bytes) {
    // A write error of the underlying stream is kept for flush and close to throw.
    try {
      out.write(bytes, 0, bytes.length);
    } catch (IOException ex) {
      if (failure == null)
        failure = ex;
    }
  }

  @Override
  public void writeMarker(int marker, String message) {
  }

}
