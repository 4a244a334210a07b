/*
 * Holds a category as string fields. The subclass list holds child categories of the same type, so
 * categories can nest to any depth. HomeClassAdapter reads only icon and name.
 */
package com.renrorio.ss.beans;

import java.util.List;

/**
 * 商品分类，也用作城市（id、name）
 */
public class ClassBeans {
	private String id;
	private String name;
	private String icon;
	private String count;
	/**
	 * Starts as null until set. There is no empty-list default.
	 */
	private List<ClassBeans> subclass;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<ClassBeans> getSubclass() {
		return subclass;
	}

	public void setSubclass(List<ClassBeans> subclass) {
		this.subclass = subclass;
	}
}
