/*
 * Builds a credential string from a user name and a bearer token, optionally passed through
 * EncodingUtil.
 */
package CyraLor;

class LoginCredentials extends HashBuilderBase {
  public String buildCredentials(String user, String passwordCiphered, String token) {
    if( !token.startsWith("Bearer ") ) {
      token = "Bearer " + token;
    }

    // Example: user "u" and token "abc" give "user=u", separator, "auth=Bearer abc", then two more
    // separators, each separator being the character with code 1.
    String fullCredentials = "user=" + user + '\1' + "auth=" + token + '\1' + '\1';
    // A digestMode of -1 leaves the string as text; any other value encodes its bytes and turns
    // the result back into text.
    if( digestMode != -1 ) {
      fullCredentials = EncodingUtil.toText(EncodingUtil.encode(EncodingUtil.toBytes(fullCredentials), false));
    }

    return fullCredentials;
  }
}
