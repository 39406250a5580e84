/*
 * One list row with two text cells, a type and a remark. Cell text starts as an empty string,
 * while mtype and remark start null.
 */
package com.talvetro.ego.model.wdep;

/**
 * 列表行：mtype 1 标题，2 中间行，3 末行；没有设的文字为空串（列表按空串跳过）
 */
public class MainItemData {
	/**
	 * The empty-string defaults stay in place only until a setter is called; passing null replaces
	 * them with null.
	 */
	private String item1 = "";
	private String item2 = "";
	private String mtype;
	private String remark;

	public String getItem1() {
		return item1;
	}

	public void setItem1(String item1) {
		this.item1 = item1;
	}

	public String getItem2() {
		return item2;
	}

	public void setItem2(String item2) {
		this.item2 = item2;
	}

	public String getMtype() {
		return mtype;
	}

	public void setMtype(String mtype) {
		this.mtype = mtype;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
