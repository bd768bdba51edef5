/*
 * Holds the outcome of one call: the id and handle fixed at construction, plus a status starting
 * at 0 and an exception, both set later.
 */
package CyraLor;

class CallResult {
    private RequestHandle channel = null;
    private int status = 0;
    private Exception error = null;
    private int id;

    public CallResult(RequestHandle channel, int id) {
        this.channel = channel;
        this.id = id;
        this.status = 0;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public int getStatus() {
        return status;
    }

    public Exception getError() {
        return error;
    }

    public int getId() {
        return id;
    }
}
