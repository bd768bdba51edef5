package CyraLor;

/**
 * A QUIC frame. Every frame but ACK, PADDING and CONNECTION_CLOSE makes its packet ack-eliciting (RFC 9002 section 2).
 */
public abstract class Frame
{
	/**
	 * The default for every frame; a frame type that does not elicit an ack must override this.
	 */
	public boolean isAckEliciting()
	{
		return true;
	}
}
