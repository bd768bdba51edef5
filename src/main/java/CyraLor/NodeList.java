package CyraLor;

import java.util.Vector;

/**
 * A doubly linked list of values, read by index (add, get, size) or walked and changed node by node.
 */
public class NodeList
{
	/** One entry: its value, an optional sort key, and its neighbours. */
	public static class Node
	{
		public Object key;
		public Object value;
		public Node next;
		/**
		 * previous is package-private, so code outside the package moves only forward through
		 * next.
		 */
		Node previous;
	}

	private Node head;
	private Node tail;
	private int size;

	public Node head()
	{
		return head;
	}

	public boolean isEmpty()
	{
		return head == null;
	}

	public int size()
	{
		return size;
	}

	public void add(Object value)
	{
		appendNode(value);
	}

	public Object get(int index)
	{
		Node n = head;
		// index must be below size. Past the end, n becomes null and n.value throws.
		for (int i = 0; i < index; i++)
		{
			n = n.next;
		}
		return n.value;
	}

	public Node appendNode(Object value)
	{
		return insertAfter(tail, value);
	}

	/** Inserts after the node, or at the head when node is null. */
	public Node insertAfter(Node node, Object value)
	{
		Node n = new Node();
		n.value = value;
		n.previous = node;
		// With node null, the new node goes before the old head, so in an empty list it becomes
		// both head and tail.
		n.next = node == null ? head : node.next;
		link(n);
		return n;
	}

	public Node insertBefore(Node node, Object value)
	{
		return insertAfter(node.previous, value);
	}

	private void link(Node n)
	{
		if (n.previous == null)
		{
			head = n;
		}
		else
		{
			n.previous.next = n;
		}
		if (n.next == null)
		{
			tail = n;
		}
		else
		{
			n.next.previous = n;
		}
		size++;
	}

	/** Takes the node out of the list and returns its value. */
	public Object removeNode(Node node)
	{
		removeRun(node, node);
		// The removed node keeps its links and value until releaseNode.
		return node.value;
	}

	/** Lets go of a node taken out of the list. */
	public void releaseNode(Node node)
	{
		node.next = null;
		node.previous = null;
		node.value = null;
	}

	/** Takes the run first..last out of the list by linking the node before first to the node after last. */
	public void removeRun(Node first, Node last)
	{
		Node before = first.previous;
		Node after = last.next;
		// Counts first..last by following next. last must come at or after first in this list, or
		// the walk reaches null and throws.
		for (Node n = first; n != after; n = n.next)
		{
			size--;
		}
		if (before == null)
		{
			head = after;
		}
		else
		{
			before.next = after;
		}
		if (after == null)
		{
			tail = before;
		}
		else
		{
			after.previous = before;
		}
	}

	public void clear()
	{
		head = null;
		tail = null;
		size = 0;
	}

	public Vector toVector()
	{
		Vector values = new Vector();
		for (Node n = head; n != null; n = n.next)
		{
			values.add(n.value);
		}
		return values;
	}
}
