package CyraLor;

import java.util.Enumeration;

/**
 * QuotedStringTokenizer tokenizes text based on a list of delimiters. When quote
 * awareness is enabled, text inside quotes (" or ') is kept within a single token
 * even if it contains delimiters.
 */
class QuotedStringTokenizer implements Enumeration {

  private int position;
  private int tokenStart;
  private int length;
  private String text;
  private String delimiters;
  private boolean returnDelims;
  private boolean hasPeeked;
  private boolean quoteAware;
  // by default, we return tokens
  private boolean returnTokens = true;

  public void setReturnTokens(boolean returnTokens) {
    this.returnTokens = returnTokens;
  }

  // this is kept to speed up determining whether a character belongs to a delimiter
  // it's values are only good when a value <= maxDelimiter is given as parameter
  // needs to be char
  private char maxDelim;

  /**
   * Constructs a string tokenizer for the specified string. The characters in
   * the <code>delim</code> argument are the delimiters for separating
   * tokens. If the <code>returnTokens</code> flag is true, then the delimiter
   * charachters are also returned as tokens. Each delimiter is returned as a
   * string of length one. If the flag is false, the delimiter characters are
   * skipped and only serve as separators between tokens.
   *
   * @param input
   *            a string to be parsed.
   * @param delim
   *            the delimiters.
   * @param returnTokens
   *            flag indicating whether to return the delimiters as tokens.
   */
  QuotedStringTokenizer(String input, String delim, boolean returnTokens) {
    this.position = 0;
    this.tokenStart = -1;
    this.hasPeeked = false;

    this.text = input;
    this.length = input.length();
    this.delimiters = delim;
    // The constructor flag sets returnDelims, so a delimiter comes back as a one-char token;
    // returnTokens is a separate switch that always starts true.
    this.returnDelims = returnTokens;
    computeMaxDelim();

    // by default we just returns delims vs tokens
    this.returnTokens = true;
    // by default we are not quote-aware
    this.quoteAware = false;
  }

  /**
   * Constructs a string tokenizer for the specified string using the given
   * delimiters. Delimiter characters themselves will not be treated as
   * tokens.
   *
   * @param input
   *            a string to be parsed.
   * @param delim
   *            the delimiters.
   */
  QuotedStringTokenizer(String input, String delim) {
    this(input, delim, false);
  }

  // Return the index of the next character that is not a delimiter starting at pos
  private int skipDelims(int startPos) {
    if (delimiters == null) {
      delimiters = "";
    }

    int position = startPos;

    // With returnTokens off, leading delimiters are not skipped.
    if (returnTokens == false) {
      return position;
    }

    while (!returnDelims && position < length) {
      char c = text.charAt(position);
      if (c > maxDelim || delimiters.indexOf(c) < 0)
        break;
      position++;
    } // there can be several delims between tokens; skip over them
    // unless returnDelims is true

    return position;

  }

  // Given a position, if it's a quote, skip till past the ending quote
  // and return it. If not a quote, surely return as given
  private int skipQuoted(int position) {
    // The caller must point at a quote. An unclosed quote runs to the end of the text.
    char startQuote = text.charAt(position);
    int l = position + 1; // skip starting quote

    while (l < length) {
      char c = text.charAt(l);

      if (c == '\\') {
        // A backslash skips the next char, so an escaped quote does not close the run.
        l++;
      } else if (c == startQuote) {
        ++l; // skip the ending quote as well
        break;
      }

      ++l; // next char to look at
    }

    return Math.min(l, length);
  }

  // Return the index of the first delimiter character starting from position
  private int scanToken(int position) {
    int start = position;

    while (position < length) {
      char c = text.charAt(position);

      if (quoteAware && (c == '\"' || c == '\'')) {
        position = skipQuoted(position);
        // The char after the closing quote is tested on the next pass.
        continue;
      }

      if (c <= maxDelim && delimiters.indexOf(c) >= 0) {
        // found a delim
        break;
      }

      // not a delim
      position++;
    }

    // With returnDelims set, a delimiter at the start of a token is taken as a one-char token; at
    // the end of text this charAt throws.
    if (returnDelims && (start == position)) {
      char c = text.charAt(position);
      if (c <= maxDelim && delimiters.indexOf(c) >= 0) {
        // we are not skipping all of the delimiters, we just found one
        position++;
      }
    }

    return position;
  }

  /**
   * Tests if there are more tokens available from this tokenizer's string. If
   * this method returns <tt>true</tt>, then a subsequent call to
   * <tt>nextToken</tt> with no argument will successfully return a token.
   *
   * @return <code>true</code> if and only if there is at least one token in
   *         the string after the current position; <code>false</code>
   *         otherwise.
   */
  public boolean hasMoreTokens() {
    // hasMoreTokens and nextToken do interfere with each other
    // use peeking to establish whether there are any (more) tokens
    tokenStart = skipDelims(position);

    // Peeks by recording the start of the next token without moving position.
    return (tokenStart < length);
  }

  /**
   * Returns the next token from this string tokenizer and adjusts the current
   * position after the token or delim.
   */
  public String scanNextToken() {
    // use peeking information
    position = ((tokenStart >= 0) && !hasPeeked) ? tokenStart
            : skipDelims(position);

    hasPeeked = false;
    tokenStart = -1;

    // At the end of input an empty string is returned, not an exception.
    if (position >= length) {
      // we are at the end
      return "";
    }

    int start = position;
    position = scanToken(position);

    if (returnTokens) {
      return text.substring(start, position);
    }
    else {
      // cut off the last bit
      return text.substring(start, position++);
    }
  }

  /**
   * Returns the same value as the <code>hasMoreTokens</code> method. It
   * exists so that this class can implement the <code>Enumeration</code>
   * interface.
   *
   * @return <code>true</code> if there are more tokens; <code>false</code>
   *         otherwise.
   */

  public boolean hasMoreElements() {
    return hasMoreTokens();
  }

  /**
   * Returns the same value as the <code>nextToken</code> method, except that
   * its declared return value is <code>Object</code> rather than
   * <code>String</code>. It exists so that this class can implement the
   * <code>Enumeration</code> interface.
   *
   * @return the next token in the string.
   */

  public Object nextElement() {
    return scanNextToken();
  }

  public void setQuoteAware(boolean newValue) {
    this.quoteAware = newValue;
  }

  QuotedStringTokenizer() {
    reset();
  }

  public void reset() {
    this.text = "";
    this.position = 0;
    this.tokenStart = -1;
    this.hasPeeked = false;
    this.length = 0;
    // After reset the default whitespace delimiters are kept, but maxDelim is not recomputed.
    this.delimiters = " \t\n\r\f";
    this.returnDelims = false;

    // reset flags
    this.returnTokens = true;
    this.quoteAware = false;
  }

  public void reset(String input, String delim) {
    this.position = 0;
    this.tokenStart = -1;
    this.hasPeeked = false;

    this.text = input;
    // The same tokenizer can be reused for new text; returnTokens and quoteAware carry over.
    this.length = this.text.length();
    this.delimiters = delim;
    this.returnDelims = false;
    computeMaxDelim();
    // keep the returnTokens and quoteAware as they were

  }

  public String nextToken() {
    return scanNextToken();
  }

  /**
   * Caches the largest delimiter char; null delimiters give 0.
   */
  private int maxDelimCodePoint() {
    if (delimiters == null) {
      maxDelim = 0;
      return 0;
    }

    char m = 0;
    for (int i = 0; i < delimiters.length(); i++) {

      char c = delimiters.charAt(i);
      if (m < c) {
        m = c;
      }

    }

    maxDelim = m;

    return maxDelim;
  }

  private void computeMaxDelim() {
    this.maxDelimCodePoint();
  }
}
