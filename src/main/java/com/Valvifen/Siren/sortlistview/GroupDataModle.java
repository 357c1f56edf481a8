/*
 * Plain holder pairing one group letter with the list of GroupMemberBean entries shown under it;
 * the list reference is stored as given, not copied.
 */
package com.Valvifen.Siren.sortlistview;

import java.util.List;

public class GroupDataModle {
	private String type;//用户分组对应字母
	private List<GroupMemberBean>ls;//每组对应数据
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public List<GroupMemberBean> getLs() {
		return ls;
	}
	public void setLs(List<GroupMemberBean> ls) {
		this.ls = ls;
	}
	public GroupDataModle(String type, List<GroupMemberBean> ls) {
		super();
		this.type = type;
		this.ls = ls;
	}
	public GroupDataModle() {
	}
}
