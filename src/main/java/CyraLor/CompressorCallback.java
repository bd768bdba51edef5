package CyraLor;

/**
 * Receives what a Compressor produces: the compressed bytes (writeTrailer), other binary output and progress marks.
 */
public interface CompressorCallback
{
	void writeBinary(byte[] bytes);

	/**
	 * The Compressor hands every compressed chunk here, not to writeBinary.
	 */
	void writeTrailer(byte[] bytes);

	void writeMarker(int marker, String message);
}
