/*
 * Copies one bound input stream to one bound output stream as a pipeline component. bindInput and
 * bindOutput store the streams of the ports they bind, so both must run before execute. execute
 * opens output port 0, takes the timeout from input port 0 and lets a StreamCopier do the copy,
 * passing on the payload when one is set.
 */
package CyraLor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Transfers data from an input stream to an output stream.
 */
class StreamTransfer extends StreamComponent
{
    private InputStream input;
    private OutputStream output;
    private byte[] payload;

    public StreamTransfer()
    {
        super(196865L);
    }

    @Override
    public void execute() throws ProtocolException
    {
        // The output port is opened before any copying starts.
        getOutputPort(0).open();
        long timeout = getInputPort(0).getTimeout();
        try
        {
            StreamCopier transferer = new StreamCopier();
            // A null or empty payload is not passed to the copier.
            if (payload != null && payload.length > 0)
            {
                transferer.setPayload(payload);
            }
            transferer.copy(input, output, timeout);
        }
        catch (IOException ioexception)
        {
            // Any I/O failure during the copy is rethrown as a ProtocolException.
            throw new ProtocolException(ioexception);
        }
    }

    @Override
    public void setPayload(byte[] data)
    {
        payload = data;
    }

    @Override
    public void bindInput(int n, InputPort port) throws ProtocolException
    {
        super.bindInput(n, port);
        // The port's stream is captured at bind time; a port bound later for the same index
        // replaces it.
        input = port.getInputStream();
    }

    @Override
    public void bindOutput(int n, OutputPort port) throws ProtocolException
    {
        super.bindOutput(n, port);
        output = port.getOutputStream();
    }
}
