/*
 * Sets up the base output filter with the value 6 and a 2048-byte buffer.
 */
package CyraLor;

public class CompressedOutputFilter extends OutputFilter {

	public CompressedOutputFilter( Object first, Object second ) {
		super( first, second, 6 );

		this.setBufferSize( 2048 );
	}

} // class CompressedOutputFilter //
