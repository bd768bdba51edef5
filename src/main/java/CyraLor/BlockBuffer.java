/*
 * Holds working state for block processing: an input reference, a 64-byte buffer, offset and
 * length, and a node array.
 */
package CyraLor;

class BlockBuffer
{
	public byte[] input = null;
	public byte[] buffer = new byte[64];
	public int offset = 0;
	public int length = 0;
	public BlockNode[] nodes;

	public BlockBuffer(int nodeCount)
	{
		// Every slot gets its own BlockNode, so no entry starts out null.
		this.nodes = new BlockNode[nodeCount];

		for (int i = 0; i < nodeCount; i++)
		{
			nodes[i] = new BlockNode();
		}
	}
}
