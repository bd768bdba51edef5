/*
 * Holds a list of supported versions as unsigned 32-bit values stored after the common packet
 * header. decode reads the list from the remaining bytes, encode writes it back, and toString
 * prints each version in hex.
 */
package CyraLor;

class VersionNegotiationPacket extends PacketBase
{
    private long[] supportedVersions = null;
    
    public VersionNegotiationPacket() 
    {
    }
    
    public long[] getSupportedVersions() 
    {
        return supportedVersions;
    }
    
    @Override
    public void encode(PacketBuffer out, Connection conn)
    {
        writeHeader(out);
        
        // The version array must already be filled; in this class only decode assigns it.
        for (int i = 0; i < supportedVersions.length; i++) 
        {
            out.writeUInt32(supportedVersions[i]);
        }
        
        endOffset = out.position();
    }

    @Override
    public void decode(PacketBuffer packet, Connection conn)
    {
        readHeader(packet);
        
        // The count is the remaining bytes divided by four; for example, 10 remaining bytes give 2
        // entries.
        supportedVersions = new long[packet.remaining() / 4];
        // The mask keeps the value unsigned: a read of -1 becomes 4294967295.
        for (int i = 0; i < supportedVersions.length; i++)
            supportedVersions[i] = packet.readInt() & 0xffffffffL;
        
        endOffset = packet.position();
    }
    
    @Override
    public String toString()
    {
        StringBuilder out = new StringBuilder();
        out.append("[VERSION_NEG] ");
        appendHeader(out);
        out.append(", SupportedVers(");
        for (int i = 0; i < supportedVersions.length; i++) 
        {
            // A separator is placed before every entry except the first.
            out.append((i > 0) ? ", " : "");
            out.append(ByteUtil.toHex(supportedVersions[i], 4));
        }
        out.append(")");
        
        return out.toString();
    }    
}
