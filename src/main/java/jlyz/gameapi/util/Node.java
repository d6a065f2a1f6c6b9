package jlyz.gameapi.util;

/************************************************************************************************
 * Class   : Node
 *
 * Purpose : Node class of the CursorList.
 *
 ************************************************************************************************/


final class Node {
	/**
	 * Links to the neighbours; prev is null only for the head and next is null only for the tail.
	 */
	Object value;
	Node next;
	Node prev;
	
	Node(Object value){
		this.value = value;
		next = null;//default.
		prev = null;//default.
	}
}
