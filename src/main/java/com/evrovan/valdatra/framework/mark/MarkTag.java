/*
 * Immutable pair of a numeric category and a display name. Equality and hashing use only the name,
 * so two tags with the same name but different types count as one in a set.
 */
package com.evrovan.valdatra.framework.mark;

public class MarkTag {
	
	private int type;//标签分类
	private String name;//标签的显示文本
	
	public MarkTag(int _type, String _name){
		type = _type;
		name = _name;
	}
	
	public int getType() {
		return type;
	}
	
	public String getName() {
		return name;
	}
	
	public int hashCode(){
		return name.hashCode();
	}
	
	public boolean equals(Object o){
		boolean result = false;
		if(o instanceof MarkTag){
			MarkTag other = (MarkTag)o;
			result = name.equals(other.getName());
		}
		return result;
	}
}
