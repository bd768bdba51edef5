package CyraLor;

/**
 * One node of a block buffer; its state belongs to the tree hash that uses the buffer.
 */
public class BlockNode
{
}
