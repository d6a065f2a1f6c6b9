/*
 * Keeps a doubly linked list of values together with a movable cursor. Adding to an empty list
 * puts the cursor on the new node, and next and previous stop at either end. remove matches by
 * reference and updates count through onCountChanged.
 */
package jlyz.gameapi.util;

/************************************************************************************************
 * Class   : CursorList
 *
 ************************************************************************************************/


public final class CursorList {
	
	private Node head = null;
	private Node tail = null;
	private Node cursor = null;
	private int count = 0;


				
	/**
	 * 指针移到列表最前指向最前的元素。
	 *
	 */
	public final void toHead(){
		cursor = head;
	}


	/**
	 * 获得当前指针指向的元素。
	 * @return Object 当前元素。
	 */
	public final Object current(){
		// The list must not be empty, since cursor is null then.
		return cursor.value;
	}



	/**
	 * 指针后移一个元素。已在最末尾时不动。
	 *
	 */
	public final void next(){
		if (cursor.next != null) cursor = cursor.next;
	}

	
	/**
	 * 指针前移一个元素。已在最前面时不动。
	 *
	 */
	public final void previous(){
		if (cursor.prev != null) cursor = cursor.prev;
	}	

	/**
	 * 在指针的**正后面**增加一个节点。
	 * 注意：这不是所有节点的正后面，而是指针的正后面。
	 * @param data Object
	 */
	public final void insertAfter(Object data) {
		Node temp = new Node(data);
		if (cursor != null) {
			Node tempNext = cursor.next;
			cursor.next = temp;
			temp.prev = cursor;
			temp.next = tempNext;
			// No successor means the cursor was on the tail, so the new node becomes the tail.
			if (tempNext != null) {
				tempNext.prev = temp;
			} else {
				tail = temp;
			}
		} else {//list is empty.
			// A null cursor is taken as an empty list, so the new node becomes head, tail and
			// cursor at once.
			head = temp;
			tail = temp;
			cursor = temp;
		}
		
		count++;
	}
	

	public final void addFirst(Object data) {
		Node temp = new Node(data);
		temp.next = head;
		// The head's prev must stay null, because remove and previous treat a null prev as the
		// head.
		temp.prev = null;//important.
		if (head != null) {
			head.prev = temp;
		} else {
			tail = temp;
			cursor = temp;
		}
		head = temp;
		
		count++;
	}
		

		
	public final void addLast(Object data) {
		Node temp = new Node(data);
		if (head == null) {
			head = temp;
			cursor = temp;
		} else {
			tail.next = temp;
		}
		
		// In the empty case tail is still null here, so the new node gets the null prev a head
		// needs.
		temp.prev = tail;
		tail = temp;
		count++;
	}
	

	public final void clear() {
		head = null;
		tail = null;
		cursor = null;
		count = 0;
	}
	
		
	
	
	public final boolean remove(Object data) {
		Node findNode = head;
		while ((findNode != null)) {
			// The test is identity with ==, not equals, and only the first match from the head is
			// removed.
			if (findNode.value == data) {
				if (findNode.prev == null) {//head node.
					head = findNode.next;
					if (head == null) tail = null;
					else head.prev = null;
					onCountChanged();
					return true;					
				} else if (findNode.next == null) {//tail node.					
					tail = findNode.prev;
					if (tail == null) head = null;
					else tail.next = null;					
					onCountChanged();
					return true;
				} else {
					Node temp = findNode.prev;
					temp.next = findNode.next;
					temp = findNode.next;
					temp.prev = findNode.prev;
					onCountChanged();
					return true;
				}
				
			}
			findNode = findNode.next;
		}		
		return false;
	}



	/**
	 * 获取最前面的元素。如果链表为空则返回null。
	 * @return Object 返回最首端的元素。
	 */
	public final Object first(){
		if (head != null) {
			return head.value;
		} else {
			return null;
		}
	}		
		
	

	/**
	 * 返回链表长度。
	 * @return int
	 */
	public final int size() {
		return count;
	}
		

		
	/**
	 * 将列表中的各元素按照顺序排列到一个Object数组中。若列表为空,返回null.
	 * @return Object[] 返回对应的Object数组。
	 */
	public final Object[] toArray(){
		// An empty list gives null, not a zero-length array.
		if (count == 0) return null;
		Object[] result = new Object[count];
		int i = 0;
		Node tempNode = head;
		while (tempNode != null) {
			result[i++] = tempNode.value;
			tempNode = tempNode.next;			
		}
		return result;
	}
	

		
	
			
	/**
	 * 判断是否为空。
	 * @return boolean 是否为空。
	 */
	public final boolean isEmpty() {
		if (count == 0) return true;
		return false;
	}
			
	

	/**
	 * 判断指针是否已经到尾。
	 * @return boolean 是否已经到尾。
	 */
	public final boolean isAtEnd() {
		// On an empty list cursor, head and tail are all null, so this and isAtStart both report
		// true.
		if (cursor == tail) return true;
		else return false;
	}
		
	

	/**
	 * 判断指针是否已经到头。
	 * @return boolean 是否已经到头。
	 */
	public final boolean isAtStart() {
		if (cursor == head) return true;
		else return false;
	}
	
	
	/**
	 * Called once per removal. At zero it nulls the cursor, so the next insertAfter treats the
	 * list as empty.
	 */
	private void onCountChanged(){
		count--;
		if (count == 0) {
			cursor = null;
		}
	}
}
