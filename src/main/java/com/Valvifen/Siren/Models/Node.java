/*
 * Builds a tree of Productids items for a grouped, checkable list, where each Node holds a parent
 * link, a child list, a group name and display flags. Links must be made at both ends by hand: add
 * only appends to children and never calls setParent. getLevel and isParent walk up the parent
 * chain recursively.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Node {
	private Node parent;
	private List<Node> children = new ArrayList<Node>();
	private boolean isChecked = true;
	private boolean isEdit = false;
	private boolean hasCheckBox = true;
	private String groupName = "";
	private boolean isLastByGroup = false;
	

	private Productids model;

	public Node(String groupname, boolean islast, Productids model) {
		this.groupName = groupname;
		this.isLastByGroup = islast;
		this.model = model;
	}

	public Productids getModel() {
		return model;
	}

	public void setModel(Productids model) {
		this.model = model;
	}

	public boolean isLastByGroup() {
		return isLastByGroup;
	}

	public void setLastByGroup(boolean isLastByGroup) {
		this.isLastByGroup = isLastByGroup;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public void setParent(Node node) {
		this.parent = node;
	}

	public Node getParent() {
		return parent;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public List<Node> getChildren() {
		return children;
	}

	public void add(Node node) {
		// contains relies on equals, which Node does not override, so the same instance is never
		// added twice but separate look-alike nodes can both be added.
		if (!this.children.contains(node)) {
			this.children.add(node);
		}
	}

	public void clear() {
		this.children.clear();
	}

	public void remove(Node node) {
		if (this.children.contains(node)) {
			this.children.remove(node);
		}
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside 0 to size-1.
	 */
	public void remove(int location) {
		this.children.remove(location);
	}

	public int getLevel() {
		// For example, root A is at level 0, its child B at level 1, and B's child C at level 2.
		return this.parent == null ? 0 : parent.getLevel() + 1;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	public boolean hasCheckBox() {
		return hasCheckBox;
	}

	public boolean isLeaf() {
		return children.size() < 1;
	}

	/**
	 * Checks every ancestor, not just the direct parent: with A above B above C, C.isParent(A) is
	 * true, and a root always returns false.
	 */
	public boolean isParent(Node node) {
		if (parent == null) {
			return false;
		}
		return node.equals(parent) ? true : parent.isParent(node);
	}
}
