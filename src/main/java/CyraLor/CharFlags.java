/*
 * Immutable holder pairing a character with two flags that say whether it is marked as a prefix
 * and as a suffix.
 */
package CyraLor;

class CharFlags {
	private char symbol;
	private boolean suffix;
	private boolean prefix;

	public CharFlags(char symbol, boolean isPrefix, boolean isSuffix) {
		this.symbol = symbol;
		this.suffix = isSuffix;
		this.prefix = isPrefix;
	}

	public char getSymbol() {
		return symbol;
	}

	public boolean isSuffix() {
		return suffix;
	}

	public boolean isPrefix() {
		return prefix;
	}
}
