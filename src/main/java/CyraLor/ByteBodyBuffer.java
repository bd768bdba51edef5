package CyraLor;

/**
 * Simple wrapper class implementing ByteBodySource using a
 * BodyReader.
 */
class ByteBodyBuffer extends ByteBodySource
{
    //
    // Member Fields
    //

    /**
     * All bytes accumulated so far from adding from the body reader.
     */
    byte[] accumulated = null;

    /**
     * Body reader to collect data into.
     */
    BodyReader reader = new BodyReader();

    //
    // Methods
    //

    /**
     * Streams the body to the output writer.
     *
     * @param out writer to stream bytes to.
     * @throws ProtocolException
     */
    @Override
    public void writeTo(OutputWriter out) throws ProtocolException
    {
        // Once data has been parsed, the accumulated copy is written. Otherwise the call falls
        // back to the reader.
        if(accumulated != null)
            out.write(accumulated);
        else
            reader.writeTo(out);
    }

    /**
     * Feeds data from ofs into the reader and returns the offset where the reader stopped, which
     * is the body boundary. Input after the body has finished is ignored and ofs is returned
     * unchanged.
     */
    @Override
    public int parse(byte[] data, int ofs) throws ProtocolException
    {
        //if already reached end of body, do nothing.
        if(finished)
            return ofs;

        //add to buffer, seek to boundary.
        final int seek = ofs;
        ofs = reader.parse(data, ofs);

        // Only the bytes the reader consumed are kept. For example, with ofs 10 and a reader stop
        // at 25, 15 bytes are appended.
        if(accumulated == null)
            accumulated = ByteUtils.copyOf(data, seek, ofs-seek);
        else
        {
            byte[] old = accumulated;
            // Each call reallocates and copies the whole buffer, so the cost grows with the number
            // of chunks.
            accumulated = new byte[old.length + (ofs-seek)];
            CoreUtils.copyBytes(old, 0, accumulated, 0, old.length);
            CoreUtils.copyBytes(data, seek, accumulated, old.length, ofs-seek);
        }

        // The finished state mirrors the reader, so later calls become no-ops.
        finished = reader.finished;
        return ofs;
    }
}
