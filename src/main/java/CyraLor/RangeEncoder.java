/*
 * Range encoder in the LZMA style. Bits are coded either with adaptive 11-bit probabilities in
 * encodeBit or at even odds in encodeDirectBits, each step narrowing range and raising low.
 * Whenever range drops below 2^24, shiftLow moves the top byte of low to the stream, holding back
 * 0xFF bytes in cache and cacheSize until any carry is known. Callers set a stream, call reset,
 * encode, then call flushLow before flush; the static price table estimates bit costs without
 * encoding anything.
 */
package CyraLor;

import java.io.IOException;
import java.io.OutputStream;

public class RangeEncoder {

  /**
   * Equals 0xFF000000; range is renormalized once none of these bits remain.
   */
  static final int kTopMask = ~((1 << 24) - 1);

  OutputStream stream;

  long low;
  int range;
  int cacheSize;
  int cache;
  long processedBytes;

  public void setStream(OutputStream stream) {
    this.stream = stream;
  }

  public void clearStream() {
    this.stream = null;
  }

  public void reset() {
    this.processedBytes = 0;
    this.low = 0;
    // -1 is range 0xFFFFFFFF read as unsigned; cacheSize 1 counts the pending cache byte.
    this.range = -1;
    this.cacheSize = 1;
    this.cache = 0;
  }

  public void flushLow() throws IOException {
    // Five shifts push out the cached byte and all four bytes of low.
    for (int i = 0; i < 5; i++) {
      shiftLow();
    }
  }

  public void flush() throws IOException {
    this.stream.flush();
  }

  public void shiftLow() throws IOException {
    int lowHi = (int) (low >>> 32);
    // A byte is emitted only when a carry arrived (lowHi != 0) or the top byte of low is below
    // 0xFF; otherwise it waits, since a later carry could still change it. On a carry, cache + 1
    // is written and held 0xFF bytes become 0x00, because write keeps only the low 8 bits.
    if (lowHi != 0 || low < 0xFF000000L) {
      this.processedBytes += this.cacheSize;
      int temp = this.cache;
      do {
        this.stream.write(temp + lowHi);
        temp = 0xFF;
      } while (--this.cacheSize != 0);
      this.cache = (((int) this.low) >>> 24);
    }
    this.cacheSize++;
    this.low = (this.low & 0x00FFFFFFL) << 8;
  }

  public void encodeDirectBits(int v, int numTotalBits) throws IOException {
    for (int i = numTotalBits - 1; i >= 0; i--) {
      this.range >>>= 1;
      if (((v >>> i) & 1) == 1) {
        this.low += this.range;
      }
      if ((this.range & kTopMask) == 0) {
        this.range <<= 8;
        shiftLow();
      }
    }
  }

  public long getProcessedSize() {
    // Adds the bytes still held in the cache and the 4 bytes that flushLow would still emit to
    // those already written.
    return this.cacheSize + this.processedBytes + 4;
  }

  static final int kBitModelTotalBits = 11;
  static final int kBitModelTotal = (1 << kBitModelTotalBits);
  static final int kNumMoveBits = 5;
  static final int kNumMoveReducingBits = 2;
  static final int kNumBitPriceShiftBits = 6;

  public static void initProbs(short[] probs) {
    for (int i = 0; i < probs.length; i++) {
      probs[i] = (short) (kBitModelTotal >>> 1);
    }
  }

  public void encodeBit(short[] probs, int index, int symbol) throws IOException {
    int prob = probs[index];
    // Example: prob 1024 (even odds) and symbol 0 give prob 1024 + 32 = 1056; symbol 1 gives 1024
    // - 32 = 992.
    int newBound = (this.range >>> kBitModelTotalBits) * prob;
    if (symbol == 0) {
      this.range = newBound;
      probs[index] = (short) (prob + ((kBitModelTotal - prob) >>> kNumMoveBits));
    } else {
      // newBound can reach 2^32 and so overflow int; masking adds it to low as an unsigned value.
      this.low += newBound & 0xFFFFFFFFL;
      this.range -= newBound;
      probs[index] = (short) (prob - (prob >>> kNumMoveBits));
    }
    if ((this.range & kTopMask) == 0) {
      this.range <<= 8;
      shiftLow();
    }
  }

  // Bit prices, indexed by the probability reduced by kNumMoveReducingBits
  private static final int[] PRICES = new int[kBitModelTotal >>> kNumMoveReducingBits];

  static {
    // PRICES holds costs in 1/64-bit units: PRICES[256], prob 1024, is 64, one bit, and PRICES[1]
    // is 8 * 64 + 64 = 576.
    int kNumBits = (kBitModelTotalBits - kNumMoveReducingBits);
    for (int i = kNumBits - 1; i >= 0; i--) {
      int start = 1 << (kNumBits - i - 1);
      int end = 1 << (kNumBits - i);
      for (int j = start; j < end; j++) {
        PRICES[j] = (i << kNumBitPriceShiftBits) + (((end - j) << kNumBitPriceShiftBits) >>> (kNumBits - i - 1));
      }
    }
  }

  public static int getBitPrice(int prob, int symbol) {
    // For symbol 1, (prob - 1) ^ -1 equals -prob, so the masked index is 2048 - prob as in
    // getPriceOne; symbol 0 leaves prob.
    return PRICES[(((prob - symbol) ^ ((-symbol))) & (kBitModelTotal - 1)) >>> kNumMoveReducingBits];
  }

  public static int getPriceZero(int prob) {
    return PRICES[prob >>> kNumMoveReducingBits];
  }

  public static int getPriceOne(int prob) {
    return PRICES[(kBitModelTotal - prob) >>> kNumMoveReducingBits];
  }
}
