/*
 * Paging parameters kept in a Serializable object. A new instance starts at offset 0 with a page
 * size of 8, and both setters accept any int unchecked.
 */
package com.talvetro.ego.model;

import java.io.Serializable;

/**
 * 分页查询参数
 */
public class CommonData implements Serializable {
	/**
	 * Fixed at 1, so serialized forms stay readable only while the field layout does not change
	 * incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	private int mOffset = 0;
	private int pageSize = 8;

	public int getmOffset() {
		return mOffset;
	}

	public void setmOffset(int mOffset) {
		this.mOffset = mOffset;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
