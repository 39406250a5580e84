/*
 * One menu entry with image, name, id and display text. menuid and display can be set but have no
 * getters here.
 */
package com.talvetro.ego.model;

/**
 * 首页菜单项
 */
public class MainGridViewData {
	private String gridViewImage;
	private String gridViewName;
	private String menuid;
	private String display;

	public String getGridViewImage() {
		return gridViewImage;
	}

	public void setGridViewImage(String gridViewImage) {
		this.gridViewImage = gridViewImage;
	}

	public String getGridViewName() {
		return gridViewName;
	}

	public void setGridViewName(String gridViewName) {
		this.gridViewName = gridViewName;
	}

	public void setMenuid(String menuid) {
		this.menuid = menuid;
	}

	public void setDisplay(String display) {
		this.display = display;
	}
}
