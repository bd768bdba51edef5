/*
 * Adapts a ByteAccumulator to OutputStream so that stream-writing code can fill it; single bytes
 * and byte ranges pass straight to the target.
 */
package CyraLor;

import java.io.IOException;
import java.io.OutputStream;

class ForwardingOutputStream extends OutputStream {
    private ByteAccumulator target = null;

    ForwardingOutputStream(ByteAccumulator target) {
        this.target = target;
    }

    @Override
    public void write(int b) throws IOException {
        this.target.writeByte(b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        this.target.write(b, off, len);
    }
}
