/*
 * Sends one HTTP request described by an OperationContext and feeds the response body into a
 * GraphResponseParser. authenticate builds the request and configures the parser's columns and
 * aggregates. It then runs a GET, POST or DELETE. During the transfer, onHeader passes the content
 * type to the parser, and onChunk sends body bytes to textWriter, which was built with this object
 * and hands characters back through write. onChunk also keeps the start of the body in
 * responseBuffer for error analysis. Exceptions raised inside onChunk are stored in lastError and
 * rethrown after the connection closes; the parser is flushed last.
 */
package CyraLor;

import java.util.Hashtable;

/** Performs a single Request and writes it */
public class GraphPagedRequest implements DataListener, Authenticator, TransferListener {
	private GraphResponseParser dataProcessor;
	private TextStreamWriter textWriter;
	private ResponseBuffer responseBuffer = new ResponseBuffer();
	private Exception lastError = null;

	@Override
	public void authenticate(OperationContext conn) throws ConnectorException {
		// textWriter and dataProcessor must exist before the connection runs, because onChunk and
		// onHeader use them during the transfer.
		textWriter = new TextStreamWriter("UTF-8", this);

		String requestType = conn.getParam("requesttype");
		boolean isTestRequest = !ConfigUtils.isNullOrEmpty(conn.getParam("__httptestfile"));
		boolean isDataRequest = true;

		HttpRequest request = new HttpRequest(conn.getUrl(), ConnectionStringParser.getHeaders(conn));
		// A token is required only when "_oauth_process" is empty. If it is missing, the exception
		// is thrown before any connection opens; otherwise the URL is replaced by
		// buildRequestUrl's result.
		if (ConfigUtils.isNullOrEmpty(conn.getParam("_oauth_process"))) {
			String token = conn.getParam("token");
			if(ConfigUtils.isNullOrEmpty(token))
				throw ErrorFactory.create(ErrorCategory.OAUTH, 196611, ErrorFactory.DEFAULT_MESSAGE);
			request.setHeader("token " + token);
			request.setUrl(buildRequestUrl(conn));
		}

		HttpConnection httpConn = new HttpConnection(request);
		httpConn.setListener(this);
		dataProcessor = new GraphResponseParser(conn);
		dataProcessor.setMode(GraphResponseParser.DEFAULT_MODE);
		dataProcessor.setInsightsMode(ConfigUtils.equalsIgnoreCase(conn.getParam("tablename"), "AccountInsights"));
		dataProcessor.setPagingEnabled(false);
		dataProcessor.setFlatten(true);
		dataProcessor.setPreserveCase(false);
		if (conn.getParam("subrepeatelement") != null)
			dataProcessor.setSubRepeatElement(conn.getParam("subrepeatelement"));

		// Unless "insights" is set, the next-page link is exposed as the rows@next column.
		// internalnames and columnnames are paired by index, and a repeated internal name keeps
		// the last column name.
		Hashtable columns = new Hashtable();
		if (conn.getParam("insights") == null)
			columns.put("/json/paging/next", "rows@next");
		for (int i = 0; i < conn.getCount("internalnames"); i++)
			columns.put(conn.getElement("internalnames", i), conn.getElement("columnnames", i));

		Hashtable aggregates = new Hashtable();
		for (int i = 0; i < conn.getCount("aggregatexpaths"); i++) {
			aggregates.put(conn.getElement("aggregatexpaths", i), conn.getElement("aggregatenames", i));
		}

		dataProcessor.setAggregates(aggregates);

		dataProcessor.setColumnMap(columns, conn.getParam("repeatElementXpath"), true);

		String elementType = "";
		boolean isInsightBadFormatError = false;

		if (requestType.equals("GET")) {
			try {
				httpConn.get();
			} catch (ConnectorException ce) {
				// The start of the body is parsed at /json/error to read error_subcode. A 400 with
				// that subcode, or any body containing "Object with ID", marks the call as not a
				// data request, so nothing is flushed. Specific 400 messages become retryable or
				// request errors. Any other failure is rethrown, except a 404 or a body saying "No
				// Record found"; those are swallowed and the flush still runs.
				String response = responseBuffer.getContent();
				dataProcessor.setContentType("application/json");
				dataProcessor.parse(response, "/json/error");
				if (dataProcessor.getRecords().size() > 0)
					isInsightBadFormatError = ConfigUtils.equalsIgnoreCase(((Record)dataProcessor.getRecords().get(0)).get("error_subcode"), "2108006");

				if(httpConn.getStatusCode() == 400 && isInsightBadFormatError || response.contains("Object with ID"))
					isDataRequest = false;
				else if(httpConn.getStatusCode() == 400 && response.contains("since param is not valid"))
					throw ErrorWrapper.wrapRetryable(new ApiException("Delaying and then retrying in order to properly paginate"), ce);
				else if(httpConn.getStatusCode() == 400 && response.contains("Metrics data is available for"))
					throw ErrorWrapper.wrapRequestError(new ApiException(ConfigUtils.getMessage(ce)), ce);
				else if(httpConn.getStatusCode() == 400 && ConfigUtils.equalsIgnoreCase(conn.getParam("tablename"), "Pages"))
					if (ConfigUtils.containsText(ConfigUtils.getMessage(ce), "This endpoint requires the 'pages_read_engagement' permission or the 'Page Public Content Access' feature or the 'Page Public Metadata Access' feature.", true))
						throw ErrorWrapper.wrap(ce, new ApiException("A custom OAuth app with the 'pages_read_engagement' permission or 'Page Public Content Access' feature is required to access owned or public pages, respectively, through the Pages view."));
					else
						throw ce;
				else if(httpConn.getStatusCode() != 404 && (response == null || !response.contains("No Record found")))
					throw ce;
			} finally {
				httpConn.close();
			}
		} else if (requestType.equals("POST")) {
			// The body is taken verbatim from the "multipart" param, so its parts must use the
			// boundary declared in this content type.
			request.setContentType("multipart/form-data; boundary=------------------------69e39b6336b56e07d");
			httpConn.setBody(ConfigUtils.getBytes(conn.getParam("multipart")));
			try {
				httpConn.post();
			} finally {
				httpConn.close();
			}
		} else if (requestType.equals("DELETE")) {
			try {
				httpConn.delete();
			} catch (ConnectorException ce) {
				String response = responseBuffer.getContent();
				if (httpConn.getStatusCode() == 404 && response.contains("Some of the aliases you requested do not exist")) {
					throw ErrorWrapper.wrapRequestError(new ApiException("Some of the aliases you requested do not exist"), ce);
				}
				throw ce;
			} finally {
				httpConn.close();
			}
		}

		// An error stored by onChunk did not stop the transfer; it surfaces here, after close.
		if(lastError != null)
			throw ErrorWrapper.wrap(lastError, new ApiException(ConfigUtils.getMessage(lastError)));

		// This is the same as isDataRequest && (!isTestRequest || !isInsightBadFormatError). In
		// test mode, the insights bad-format subcode also suppresses the flush.
		if ((isDataRequest && isTestRequest && !isInsightBadFormatError) || (isDataRequest && !isTestRequest)) {
			dataProcessor.flush();
		}
	}

	/**
	 * Appends appsecret_proof unless this is a page request, the token or secret is empty, or
	 * UseAppSecretProof is false (the default is true). The proof is joined with "&", so the url
	 * param must already hold a query string.
	 */
	private String buildRequestUrl(OperationContext conn) throws ConnectorException {
		boolean isPageRequest = ConfigUtils.toBoolean(conn.getParam("ispagerequest"), false);
		String token = conn.getParam("token");
		String clientSecret = conn.getParam("client_secret");
		String requestUrl = conn.getParam("url");

		// Append the appsecret_proof derived from the token and the client secret
		if (!isPageRequest && !ConfigUtils.isNullOrEmpty(token) && !ConfigUtils.isNullOrEmpty(clientSecret)
				&& ConfigUtils.toBoolean(conn.getParam("UseAppSecretProof"), true)) {
			try {
				// The HMAC-SHA256 of the token keyed by the client secret, all 32 bytes, is
				// hex-encoded and appended as appsecret_proof.
				byte[] hash = HmacFactory.computeHmac(ConfigUtils.getBytes(token), ConfigUtils.getBytes(clientSecret));
				byte[] truncateHash = ByteUtils.truncate(hash, 32);
				String authStr = ConfigUtils.toHex(truncateHash);
				requestUrl += "&appsecret_proof=" + ConfigUtils.urlEncode(authStr);
			} catch (Exception e) {
				throw ErrorWrapper.wrapThrowable(e);
			}
		}

		return requestUrl;
	}

	@Override
	public String getAuthMode() {
		return null;
	}

	@Override
	public void onError(int errorCode, String errorMessage) {

	}

	@Override
	public void onWarning(String tag, int id, String message) {

	}

	@Override
	public void onNotice(int id, String message) {

	}

	@Override
	public void onStatus(int status) {

	}

	@Override
	public void onProgress(int type, String channel) {

	}

	@Override
	public void onHeader(String header, String value) {
		if(ConfigUtils.equalsIgnoreCase(header, "content-type"))
			dataProcessor.setContentType(value);
	}

	@Override
	public void onData(int type, String value, String encoding) {

	}

	@Override
	public void onFlags(String type, boolean[] data) {

	}

	@Override
	public void onField(String name, String value, String type, String format, String contentType, boolean isFile) {

	}

	@Override
	public void onBytes(byte[] bytes, String name, String type, String format, boolean[] flags) {

	}

	@Override
	public void onText(String text) {

	}

	@Override
	public void onCount(int count) {

	}

	@Override
	public void onRange(String type, int count, String data) {

	}

	@Override
	public void onChunk(int type, long offset, int count, byte[] buffer) {
		// Only chunks of type 1 are handled.
		if(type == 1) {
			try {
				// A chunk is appended to responseBuffer only while the buffer holds under 1024
				// bytes. A large chunk arriving below that mark goes in whole, so the buffer can
				// exceed 1024. Every chunk still reaches textWriter.
				if (responseBuffer.size() < 1024)
					responseBuffer.append(buffer);
				textWriter.write(buffer, 0, buffer.length);
			}catch(Exception ex) {
				// The exception is stored instead of propagating out of the callback, so
				// authenticate can rethrow it after the request.
				lastError = ex;
			}
		}
	}

	@Override
	public void write(char[] data, int stringOffset, int count) throws Exception {
		dataProcessor.write(data, stringOffset, count);
	}
}
