/*
 * An exception for session errors, built with code 310 and the given message.
 */
package CyraLor;

class SessionException extends ProtocolException {
	public SessionException(String message) {
		super(310, message);
	}

}
