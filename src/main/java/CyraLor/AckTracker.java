/*
 * Tracks received packet numbers and decides when to build an acknowledgement frame.
 * onPacketReceived records each number in receivedPackets and, for ack-eliciting packets, queueAck
 * either queues an ACK at once or arms a delayed alarm. generateAck later turns the recorded
 * ranges into an AckFrame and clears the queued flag, alarm, eliciting flag and counter. lastAck
 * is shared by these methods so later packets can be compared with what was last reported.
 * logAcked removes ranges the peer has acknowledged.
 */
package CyraLor;

import java.util.Vector;

class AckTracker {
    PacketNumberRanges receivedPackets = new PacketNumberRanges();
    /**
     * Added to a packet's receive time to arm ackAlarm; with 0 the alarm falls due at that receive
     * time itself.
     */
    long ackAlarmDelay = 0;
    int ackDelayExponent = 3;
    long largestPacketNum = 0;
    long largestRecvTime = 0;
    /**
     * Packets numbered below this are dropped on arrival and never count as missed by the last
     * ACK.
     */
    long ignoreBelow = 0;
    /**
     * Set only by a new ack-eliciting packet; generateAck returns null while it is false.
     */
    boolean ackEliciting = false;
    // ack queued is set new packet received, or received 2 ack eliciting packets since last ACK
    boolean ackQueued = false;
    int packetsSinceAck = 0;
    /**
     * Time in milliseconds at which a delayed ACK falls due; 0 means no alarm is armed.
     */
    long ackAlarm = 0;
    /**
     * Null until the first generateAck call; while null, queueAck queues an ACK for any
     * ack-eliciting packet.
     */
    AckFrame lastAck = null;
    private AckHost connection = null;

    public AckTracker(AckHost connection) {
        this.connection = connection;
    }

    public void onPacketReceived(PacketInfo packetInfo) {
        long packetNum = packetInfo.getPacketNumber();
        if (packetNum < ignoreBelow) {
            return;
        }
        // True when the packet is below the largest number lastAck reported but not covered by it,
        // so it arrived after that ACK had already left it out.
        boolean missedByLastAck = isUnackedPacket(packetNum);
        // Using >= means a repeat of the largest number also refreshes largestRecvTime, which
        // generateAck uses for the reported delay.
        if (packetNum >= largestPacketNum) {
            largestPacketNum = packetNum;
            largestRecvTime = System.currentTimeMillis();
        }
        // A duplicate ack-eliciting packet still reaches queueAck but does not set ackEliciting,
        // so on its own it produces no frame.
        boolean isNew = receivedPackets.add(packetNum);
        boolean isElicited = packetInfo.isAckEliciting();

        if (isNew && isElicited) {
            ackEliciting = true;
        }

        if (isElicited) {
            // The latest arrival time is passed, not this packet's own, so an out-of-order packet
            // arms the alarm from the newest receive time.
            queueAck(largestRecvTime, missedByLastAck);
        }
    }

    public void logAcked(long[] acknowledged) {
        // The acknowledged numbers leave receivedPackets so later frames stop reporting them; the
        // trace loop reads the returned vector as start/end pairs.
        Vector ranges = receivedPackets.removeRanges(acknowledged);


        if (connection.options.isTraceEnabled()) {
            StringBuilder logger = new StringBuilder();
            logger.append("Acked Packets: ");
            for (int i = 0; i < ranges.size(); i = i + 2) {
                logger.append("[" + ranges.get(i) + ", " + ranges.get(i + 1) + "]");
            }
            logState(logger.toString());
        }
    }

    /**
     * Once ackQueued is true, further calls change nothing until generateAck clears it. Example:
     * after an ACK, a first in-order ack-eliciting packet with no gap sets packetsSinceAck to 1
     * and arms the alarm at recvTime + ackAlarmDelay; a second raises it to 2, queues the ACK and
     * disarms the alarm.
     */
    private void queueAck(long recvTime, boolean missedByLastAck) {
        if (lastAck == null) {
            if (ackQueued == false)
                connection.log("Queueing ACK because the first packet should be acknowledged.");
            ackQueued = true;
        } else if (!ackQueued) {
            packetsSinceAck++;
            if (missedByLastAck)
                ackQueued = true;
            if (packetsSinceAck >= 2) {
                connection.log("Queueing ACK because we have " + packetsSinceAck + " received after the last ACK");
                ackQueued = true;
            } else if (ackAlarm == 0) {
                ackAlarm = recvTime + ackAlarmDelay;
                connection.log("Set ACK Alarm to " + ackAlarm);
            }

            // A new single-packet range above what lastAck covered means packets in between are
            // missing, so the ACK is queued at once.
            if (hasNewerGap())
                ackQueued = true;
            // A queued ACK makes the timer redundant, so the alarm is disarmed.
            if (ackQueued)
                ackAlarm = 0;
        }
    }

    /**
     * With isAlarmed false a frame is built whenever ackEliciting is set; with it true, only when
     * an ACK is queued or the alarm time has been reached. Example: ackAlarm 1000 at time 999
     * returns null, while at 1000 a frame is built.
     */
    public AckFrame generateAck(boolean isAlarmed) {
        if (ackEliciting == false)
            return null;

        long currTime = System.currentTimeMillis();
        if (isAlarmed) {
            if (ackQueued == false && (ackAlarm == 0 || ackAlarm > currTime))
                return null;
            else if (ackQueued == false && ackAlarm != 0)
                connection.log("Sending ACK because the ACK timer expired");
        }

        AckFrame ack = new AckFrame();

        // Milliseconds since the largest packet number arrived; encodeDelay applies
        // ackDelayExponent to it.
        long delay = currTime - largestRecvTime;
        ack.ackDelay = AckFrame.encodeDelay(delay, ackDelayExponent);
        ack.ackRanges = buildAckRanges(ack.ackDelay);

        // All pending state is reset here, so another frame needs a new ack-eliciting packet;
        // lastAck becomes the reference for isUnackedPacket and hasNewerGap.
        lastAck = ack;
        ackAlarm = 0;
        ackQueued = false;
        ackEliciting = false;
        packetsSinceAck = 0;

        return ack;
    }

    private boolean isUnackedPacket(long packetNum) {
        if (lastAck == null || packetNum < ignoreBelow)
            return false;

        return packetNum < lastAck.getLargestAcked() && !lastAck.contains(packetNum);
    }

    /**
     * Example: largest acked 10 with a first range [12,12] gives true, while [11,11] gives false
     * because its start is not above 11.
     */
    private boolean hasNewerGap() {
        if (lastAck == null)
            return false;

        AckRange range = receivedPackets.firstRange();
        if (range != null) {
            return range.start > lastAck.getLargestAcked() + 1 && range.size() == 1;
        }

        return false;
    }

    private long[] buildAckRanges(long delay) {
        if (receivedPackets.isEmpty())
            return new long[0];

        Vector ranges = receivedPackets.ranges();
        long[] acks = new long[ranges.size() * 2];

        int count = 0;
        // Ranges are walked from last to first, so the pairs in acks are in reverse of the order
        // ranges() returns them.
        for (int i = ranges.size() - 1; i >= 0; i--) {
            AckRange r = (AckRange) ranges.get(i);
            acks[count++] = r.start;
            acks[count++] = r.end;
        }

        // number of ranges that fit into the frame
        int fitting = AckFrame.fittingRangeCount(acks, delay);
        // If every pair fits, all are returned. Otherwise the pairs beyond the first fitting ones
        // are removed from receivedPackets, and dropped[1] is the end of the first dropped range.
        if (fitting * 2 == acks.length)
            return acks;

        // Example: five ranges of which three fit give sent six values and dropped four; the
        // dropped ranges are removed from receivedPackets and are never reported again.
        long sent[] = new long[fitting * 2];
        long dropped[] = new long[acks.length - fitting * 2];
        System.arraycopy(acks, 0, sent, 0, fitting * 2);
        System.arraycopy(acks, fitting * 2, dropped, 0, acks.length - fitting * 2);
        receivedPackets.removeRanges(dropped);
        connection.log("The number of Ack ranges are too large, drop the Ack ranges below " + dropped[1]);

        return sent;
    }

    /**
     * Returns at once unless tracing is on; a non-empty msg is placed before the largest number,
     * its receive time and every recorded range.
     */
    private void logState(String msg) {
        if (!connection.options.isTraceEnabled())
            return;

        StringBuilder logger = new StringBuilder();

        if (msg.length() > 0)
            logger.append(msg + ", ");

        logger.append("LargestPacketNum: " + largestPacketNum + ", ");
        logger.append("LargestPacketRecvTime: " + largestRecvTime + ", ");
        logger.append("Packet Num Ranges: ");
        Vector ranges = receivedPackets.ranges();
        for (int i = 0; i < ranges.size(); i++) {
            AckRange r = (AckRange) ranges.get(i);
            logger.append("[" + r.start + ", " + r.end + "]");
        }
        logger.append(",");

        connection.log(logger.toString());
    }
}
