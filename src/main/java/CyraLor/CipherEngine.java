/*
 * Adapts a CipherCore to the CipherProvider interface and keeps the DsaKey it was last initialized
 * with. init swaps in a fresh core keyed with the given key, and sign sets the cipher mode on the
 * core before every signing. verify hands the signature over ahead of the message, in the order
 * the core's verify takes them.
 */
package CyraLor;

public class CipherEngine implements CipherProvider
{
    CipherCore engine;
    DsaKey params;

    public CipherEngine()
    {
        engine = new CipherCore();
        params = new DsaKey();
    }

    @Override
    public void init(DsaKey params) throws KeyException
    {
        // A new core is built on every init, so whatever state the previous core held is dropped
        // rather than rekeyed.
        engine = new CipherCore();
        engine.setKey(params);
        this.params = params;
    }

    @Override
    public DsaKey getParams()
    {
        return params;
    }

    @Override
    public void reset()
    {
        engine.reset();
    }

    @Override
    public byte[] sign(byte[] message, String algorithm, int cipherMode) throws KeyException
    {
        engine.setMode(cipherMode);
        return engine.sign(message, algorithm);
    }

    @Override
    public boolean verify(byte[] message, byte[] signature, String algorithm) throws KeyException
    {
        return engine.verify(signature, algorithm, message);
    }
}
