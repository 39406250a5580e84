/*
 * Mutable pair of public int pixel coordinates, both 0 when created.
 */
package com.talvetro.ego.modle.tutorials;

/**
 * 平面图上的坐标（像素）
 */
public class Coord {
	public int x, y;
}
