package CyraLor;

import java.util.Vector;

/**
 * A packet as loss recovery and acknowledgement see it: its number and its frames.
 */
public class PacketInfo
{
	private final long packetNumber;
	/**
	 * Elements are Frame objects.
	 */
	private final Vector frames;

	public PacketInfo(long packetNumber, Vector frames)
	{
		this.packetNumber = packetNumber;
		this.frames = frames;
	}

	public long getPacketNumber()
	{
		return packetNumber;
	}

	public Vector getFrames()
	{
		return frames;
	}

	public boolean isAckEliciting()
	{
		// One ack-eliciting frame is enough. An empty frame list gives false.
		for (Object f : frames)
		{
			if (((Frame)f).isAckEliciting())
			{
				return true;
			}
		}
		return false;
	}
}
