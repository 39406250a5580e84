/*
 * Animation that turns a view about the Y axis between two angles around a chosen centre, then
 * shifts it by left and top.
 */
package com.talvetro.ego.util.track;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴的3D翻转动画
 */
public class Rotate3d extends Animation {
	private float mFromDegree;
	private float mToDegree;
	private float mLeft;
	private float mTop;
	private float mCenterX;
	private float mCenterY;
	private Camera mCamera = new Camera();

	/**
	 * @param left、top 翻转后再平移的距离
	 * @param centerX、centerY 翻转中心
	 */
	public Rotate3d(float fromDegree, float toDegree, float left, float top, float centerX, float centerY) {
		mFromDegree = fromDegree;
		mToDegree = toDegree;
		mLeft = left;
		mTop = top;
		mCenterX = centerX;
		mCenterY = centerY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear interpolation of the angle: going from 0 to 90, an interpolatedTime of 0.5 gives
		// 45.
		float degrees = mFromDegree + (mToDegree - mFromDegree) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		// save and restore stop the Camera's rotation from piling up across frames.
		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Moving the centre to the origin before the rotation and back afterwards makes the turn
		// happen around centerX, centerY rather than the top-left corner.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX + mLeft, mCenterY + mTop);
	}
}
