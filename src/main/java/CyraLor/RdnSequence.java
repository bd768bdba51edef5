/*
 * Encodes a list of RelativeDistinguishedName items into the DER form described below and rejects
 * any other item type.
 */
package CyraLor;

/**
 * DER SEQUENCE of relative distinguished names (an X.501 Name); tag 48 is universal SEQUENCE, constructed.
 */
class RdnSequence
  extends Asn1Collection
{
  public RdnSequence()
  {
    this.tag = 48;
  }


  @Override
  public void write(DerWriter out) throws ProtocolException
  {
    DerWriter p = new DerWriter();
    // Items are encoded in list order into a temporary writer, so their total length is known
    // before the header is written.
    for (int i = 0; i < this.items.size(); i++)
    {
      if (this.items.get(i) instanceof RelativeDistinguishedName)
      {
        ((RelativeDistinguishedName)this.items.get(i)).write(p);
      }
      else
      {
        // Any item that is not an RDN aborts the whole encoding with error code 222, and nothing
        // is written to out.
        throw new ProtocolException(222, "Type validation error in RDNSequence.");
      }
    }
    // Wrapping puts the tag and the length of the collected bytes in front of them.
    p.wrap(this.tag);
    out.write(p.toByteArray());
  }


  @Override
protected ByteBodySource createItem()
  {
    return new RelativeDistinguishedName();
  }
}
