/*
 * Tracks sent packets by packet number until they are acknowledged or declared lost. onPacketSent
 * records each packet with its send time and reports in-flight ones to connection.state.
 * onAckReceived removes acknowledged records, feeds an RTT sample to connection.rttEstimator, runs
 * loss detection, and reports lost and acked packets. getAckedPackets and detectLostPackets return
 * shared buffers that the next call clears, so callers must use a result before calling again.
 */
package CyraLor;

import java.util.Vector;

class SentPacketManager {
    SortedEntryList sentPackets = new SortedEntryList();

    /**
     * It stays -1 until the first ACK, so loss detection stops at the first packet numbered 0 or
     * higher and declares nothing lost before then.
     */
    long largestAcked = -1;
    long largestSent = -1;
    /**
     * 0 means no pending packet is waiting on the time threshold; otherwise it holds the earliest
     * deadline found by the last detectLostPackets call.
     */
    long lossTime = 0;
    long lastAckElicitingSendTime = 0;
    private Connection connection = null;
    private Vector ackedBuffer = new Vector();
    private Vector lostBuffer = new Vector();

    public SentPacketManager(Connection conn) {
        connection = conn;
    }

    public void onPacketSent(PacketInfo sourcePacket) {
        long packetNumber = sourcePacket.getPacketNumber();
        PacketRecord wrapper = new PacketRecord(sourcePacket, System.currentTimeMillis());
        sentPackets.insertByKey(packetNumber, wrapper);
        if (packetNumber > largestSent)
            largestSent = packetNumber;

        // Every packet is tracked for ACK matching, but only in-flight ones update
        // lastAckElicitingSendTime and reach connection.state.
        if (wrapper.inFlight) {
            if (wrapper.ackEliciting)
                lastAckElicitingSendTime = wrapper.sendTime;

            connection.state.onPacketSent(wrapper);
        }
    }

    public boolean onAckReceived(AckFrame ackFrame, long receiveTime) {
        // The frame can only raise this.largestAcked, so an older ACK arriving late never moves it
        // back.
        long largestAcked = ackFrame.getLargestAcked();
        if (largestAcked > this.largestAcked)
            this.largestAcked = largestAcked;

        Vector acked = getAckedPackets(ackFrame);
        if (acked.size() == 0)
            return false;

        // acked is filled in ascending packet order, so its last element is the highest newly
        // acknowledged packet.
        PacketRecord largestAckedPacket = (PacketRecord)acked.get(acked.size() - 1);
        // An RTT sample is taken only when the frame's largest acknowledged packet was
        // acknowledged by this call and some acked packet was ack-eliciting. The ack delay is used
        // only for packets acked with delay; it is scaled by the exponent from connection.state
        // and capped at the congestion limit. For example, a packet sent at 1000 and acknowledged
        // at 1120 gives a 120 ms sample.
        if (largestAckedPacket.packetNumber == ackFrame.getLargestAcked() && containsAckEliciting(acked)) {
            int ackDelay = 0;
            if (largestAckedPacket.isAckedWithDelay())
                ackDelay = (int)Math.min(AckFrame.scaleAckDelay(ackFrame.ackDelay, connection.state.getAckDelayExponent()), connection.state.getCongestionParams().limit);

            connection.rttEstimator.update((int)(receiveTime - largestAckedPacket.sendTime), ackDelay);
            if (connection.state.isQlogEnabled())
                connection.state.writeQlog(connection.rttEstimator.toString());
        }

        // Loss detection runs after largestAcked is raised, so the packet threshold uses the new
        // value.
        Vector lostPackets = detectLostPackets();
        if (lostPackets.size() > 0)
            connection.state.onLost(lostPackets);

        connection.state.onAcked(acked);

        logAckState("On receive ACK", acked, lostPackets);

        // acked is non-empty here, so this returns true.
        return acked.size() > 0;
    }

    /**
     * Removes and returns the first ack-eliciting record in list order, or null if none remains;
     * earlier records are left in place.
     */
    public PacketRecord removeFirstAckEliciting() {
        NodeList.Node node =  sentPackets.first();

        while (node != null) {
            PacketRecord rec = (PacketRecord)node.value;
            if (rec.ackEliciting) {
                sentPackets.removeNode(node);
                return rec;
            }

            node = node.next;
        }

        return null;
    }

    /**
     * Example: with records 1..10 and ackRanges [8,10,2,4], the range 2..4 is taken first. 1 is
     * skipped and 2, 3, 4 are collected and removed. Then 5..7 are skipped and 8, 9, 10 are
     * collected, giving [2,3,4,8,9,10]. An empty list or empty ackRanges returns an empty buffer.
     */
    public Vector getAckedPackets(AckFrame ackFrame) {
        ackedBuffer.clear();
        NodeList.Node node = sentPackets.first();
        if (node == null)
            return ackedBuffer;

        PacketRecord current = (PacketRecord)node.value;
        // ackRanges holds start/end pairs, highest range first, so walking them from the end in
        // pairs visits the lowest range first, as the packets are walked upward. Each step of the outer loop consumes a range or advances the
        // node.
        int rangeIndex = ackFrame.ackRanges.length - 2;
        while (node != null && rangeIndex >= 0) {
            long rangeStart = ackFrame.ackRanges[rangeIndex];
            long rangeEnd = ackFrame.ackRanges[rangeIndex + 1];

            // Three cases: the packet is in the range and a run is collected; it lies above the
            // range, so the next higher range is taken; or it lies below, so packets are skipped
            // up to rangeStart.
            if (current.packetNumber <= rangeEnd && current.packetNumber >= rangeStart) {
                NodeList.Node headNode = node;
                NodeList.Node tailNode = node;
                while (node != null && current.packetNumber <= rangeEnd) {
                    ackedBuffer.add(current);
                    tailNode = node;
                    node = node.next;
                    if (node != null) current = (PacketRecord)node.value;
                }

                // The matched run headNode..tailNode is taken out of the list; matched records are
                // also collected in ackedBuffer.
                sentPackets.removeRun(headNode, tailNode);
                rangeIndex -= 2;
            } else if (current.packetNumber > rangeEnd) {
                rangeIndex -= 2;
            } else
                while (node != null && current.packetNumber < rangeStart) {
                    node = node.next;
                    if (node != null) current = (PacketRecord)node.value;
                }
        }

        return ackedBuffer;
    }

    /**
     * Removes and returns every packet at or below largestAcked that either was sent before the
     * time threshold or lies at least 3 below largestAcked. lossTime is recomputed from zero on
     * each call.
     */
    public Vector detectLostPackets() {
        lostBuffer.clear();
        lossTime = 0;
        // The time threshold (RFC 9002 6.1.2) is 9/8 of the larger of smoothed and latest RTT, at least 1 ms.
        long lossTimeSlot = Math.max(9 * Math.max(connection.rttEstimator.getSmoothedRtt(), connection.rttEstimator.getLatestRtt()) / 8, 1L);
        long lossTimeLimit = System.currentTimeMillis() - lossTimeSlot;

        NodeList.Node node = sentPackets.first();
        PacketRecord packet;
        while (node != null) {
            NodeList.Node currentNode = node;
            packet = (PacketRecord)currentNode.value;
            // The next node is taken before any removal, so removing currentNode does not break
            // the walk.
            node = node.next;

            // Packets above largestAcked cannot be judged yet, so the walk stops at the first one.
            if (packet.packetNumber > largestAcked)
                break;

            // Example with largestAcked 10: packet 8 (10 < 11) is kept if sent within the slot,
            // and its deadline feeds lossTime. Packet 7 fails 10 < 10, so it is lost whatever its
            // send time.
            if (packet.sendTime > lossTimeLimit && largestAcked < packet.packetNumber + 3L) {
                if (lossTime == 0)
                    lossTime = packet.sendTime + lossTimeSlot;
                else
                    lossTime = Math.min(lossTime, packet.sendTime + lossTimeSlot);
            } else {
                sentPackets.removeNode(currentNode);

                lostBuffer.add(packet);

                // When both thresholds apply, the log names the time threshold.
                if (packet.sendTime <= lossTimeLimit) {
                    if (connection.state.isDebugEnabled())
                        connection.log("Packet lost detected: PktNum(" + packet.packetNumber + "), Reason: Time threshold exceed. SendTime(" + packet.sendTime + "), LossTime(" + lossTimeLimit + ")");
                } else {
                    if (connection.state.isDebugEnabled())
                        connection.log("Packet lost detected: PktNum(" + packet.packetNumber + "), Reason: Packet threshold exceed. CurrentAckedPacketNum(" + largestAcked + ")");
                }
            }
        }

        return lostBuffer;
    }

    /**
     * True while any record has been neither acknowledged, declared lost, nor taken by another
     * method.
     */
    public boolean hasUnackedPackets() {
        NodeList.Node n = sentPackets.first();
        return (n != null);
    }

    /**
     * The break adds each record only once, even if it holds several frames for the stream. n is
     * advanced before removal so the walk survives it.
     */
    public Vector takePacketsWithStream(long streamId) {
        Vector streamPackets = new Vector();
        NodeList.Node n = sentPackets.first();

        while (n != null) {
            NodeList.Node node = n;
            n = n.next;

            PacketRecord packet = (PacketRecord)node.value;
            Vector frames = packet.getPacketInfo().getFrames();
            for (int i = 0; i < frames.size(); i++) {
                Frame f = (Frame)frames.get(i);
                if (!(f instanceof StreamFrame)) continue;

                StreamFrame pf = (StreamFrame)f;
                if (pf.streamId == streamId) {
                    streamPackets.add(packet);
                    sentPackets.removeNode(node);
                    break;
                }
            }
        }

        return streamPackets;
    }

    private boolean containsAckEliciting(Vector packets) {
        for (int i = 0; i < packets.size(); i++)
            if (((PacketRecord)packets.get(i)).ackEliciting)
                return true;

        return false;
    }

    private void logAckState(String message, Vector ackedPackets, Vector lossPackets) {
        if (!connection.state.isDebugEnabled())
            return;

        message += ", Acked Packets: [" + formatPacketNumbers(ackedPackets) + "]";
        message += ", Loss Packets: [" + formatPacketNumbers(lossPackets) + "]";
        message += ", UnAcked Packets: [" + formatPacketNumbers(sentPackets.toVector()) + "]";

        connection.log(message);
    }

    /**
     * Returns "EMPTY" for a null or empty vector.
     */
    private String formatPacketNumbers(Vector packets) {
        if (packets == null || packets.size() == 0)
            return "EMPTY";

        String s = "";
        for (int i = 0; i < packets.size(); i++) {
            PacketRecord r = (PacketRecord)packets.get(i);
            if (i > 0) s += ",";

            s += "" + r.packetNumber;
        }

        return s;
    }

}
