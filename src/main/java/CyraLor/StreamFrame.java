package CyraLor;

/**
 * A STREAM frame (RFC 9000 section 19.8): data of one stream.
 */
public class StreamFrame extends Frame
{
	/**
	 * The id of the stream whose data the frame carries.
	 */
	public long streamId;

	public StreamFrame(long streamId)
	{
		this.streamId = streamId;
	}
}
