package CyraLor;

import java.util.Vector;

class SortedEntryList
{
	private NodeList list = new NodeList();


	public NodeList.Node first()
	{
		return list.head();
	}


	public boolean isEmpty()
	{
		return list.isEmpty();
	}


	/**
	 * Nodes stay ordered by ascending key. A new node goes before the first node whose key is
	 * larger, so equal keys keep the order they were inserted in; a key larger than or equal to
	 * every other goes at the tail.
	 */
	public NodeList.Node insertByKey(long key, Object value)
	{
		NodeList.Node current = null;
		for (current = list.head(); current != null; current = current.next)
		{
			if (((Long) current.key) > key)
				break;
		}

		NodeList.Node newNode = null;
		if (current == null)
		{
			newNode = list.appendNode(value);
		}
		else
		{
			newNode = list.insertBefore(current, value);
		}

		newNode.key = key;
		return newNode;
	}


	public Object removeNode(NodeList.Node node)
	{
		return list.removeNode(node);
	}


	public void releaseNode(NodeList.Node node)
	{
		list.releaseNode(node);
	}


	public void removeRun(NodeList.Node first, NodeList.Node last)
	{
		list.removeRun(first, last);
	}


	public void clear()
	{
		list.clear();
	}


	public Vector toVector()
	{
		return list.toVector();
	}
}
