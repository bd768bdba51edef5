/*
 * Public-field record for one multipart part, defaulting to empty bytes and strings and no body.
 */
package CyraLor;

class MultipartPart {
	public MessageListener body = null;
	public byte[] bytes = CryptoConfig.EMPTY_BYTES;
	public String name = "";
	public String fileName = "";
	public String contentType = "";
	public String charset = "";
}
