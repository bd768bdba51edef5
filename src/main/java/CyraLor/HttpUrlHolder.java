/*
 * Builds a URL from endpoint parts and later sends one request to it; clearing the URL afterwards
 * means each setEndpoint leads to at most one request.
 */
package CyraLor;

public class HttpUrlHolder implements EndpointTarget {
  private String url;

  @Override
  public void setEndpoint(String host, int port, String query, boolean secure) {
    StringBuilder buf = new StringBuilder();

    if (secure) {
      buf.append("https://"); //$NON-NLS-1$
    } else {
      buf.append("http://"); //$NON-NLS-1$
    }

    buf.append(host).append(":").append(port).append("?").append(query); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    this.url = buf.toString();
  }

  public void notifyEndpoint() {
    if (!ConfigUtils.isNullOrEmpty(url)) {
      HttpRequest connection = new HttpRequest();
      connection.setOptions("DetectThreadInterrupt=true"); //$NON-NLS-1$
      try {
        connection.send(url);
      } catch (RequestException e) {
        // Failures are logged and not rethrown, and the URL is cleared either way.
        ErrorLog.record(e);
      }
      url = null;
    }
  }
}
