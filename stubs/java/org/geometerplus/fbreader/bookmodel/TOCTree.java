/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.fbreader.bookmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The table of contents: the root has no text and no reference; each node is one heading. */
public final class TOCTree {
	public static final class Reference {
		public final int ParagraphIndex;

		Reference(int paragraphIndex) {
			ParagraphIndex = paragraphIndex;
		}
	}

	public final TOCTree Parent;
	/** 0 for the root, 1 for its children and so on. */
	public final int Level;
	private final String myText;
	private final Reference myReference;
	private final ArrayList<TOCTree> mySubtrees = new ArrayList<TOCTree>();
	private int mySize = 1;

	public TOCTree() {
		Parent = null;
		Level = 0;
		myText = null;
		myReference = null;
	}

	public TOCTree(TOCTree parent, String text, int paragraphIndex) {
		Parent = parent;
		Level = parent.Level + 1;
		myText = text;
		myReference = new Reference(paragraphIndex);
		parent.mySubtrees.add(this);
		for (TOCTree tree = parent; tree != null; tree = tree.Parent) {
			++tree.mySize;
		}
	}

	public String getText() {
		return myText;
	}

	public Reference getReference() {
		return myReference;
	}

	public List<TOCTree> subtrees() {
		return Collections.unmodifiableList(mySubtrees);
	}

	/** The number of nodes in this subtree, itself included. */
	public int getSize() {
		return mySize;
	}

	/** The index-th node of this subtree in pre-order (0 is this node), or null past the end. */
	public TOCTree getTreeByParagraphNumber(int index) {
		if (index < 0 || index >= mySize) {
			return null;
		}
		if (index == 0) {
			return this;
		}
		--index;
		for (TOCTree subtree : mySubtrees) {
			if (index < subtree.mySize) {
				return subtree.getTreeByParagraphNumber(index);
			}
			index -= subtree.mySize;
		}
		return null;
	}
}
