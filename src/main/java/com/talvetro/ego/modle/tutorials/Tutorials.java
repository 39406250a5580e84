/*
 * Renders a scrollable, zoomable plan map from image tiles and handles taps on explanation points.
 * The caller calls init to compute the full size and reset zoom. It then repeatedly calls
 * drawPicture for the window at (x, y), placing the returned bitmap using getOffWith and
 * getOffHight. The caller sends tap coordinates in the current scale to playMap3, which records
 * the chosen point in playId so the next draw shows it in red. The fields shared across calls are
 * scale, the tile cache and the offsets; realse recycles the cached tiles.
 */
package com.talvetro.ego.modle.tutorials;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.talvetro.ego.model.DaoLanTuData;
import com.talvetro.ego.service.player.PlayerEngineService;
import com.talvetro.ego.view.Panel;
import com.talvetro.ego.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 街区导览平面图：由切片（TutorialsSection，原图像素坐标）拼成，图上有讲解点（DaoLanTuData，
 * x_height/y_coordinate 为原图像素坐标）。放大缩小按 1.2 倍。
 */
public class Tutorials {
	// 讲解点的点击范围（像素）
	private static final int POINT_RADIUS = 24;

	/**
	 * Stored as the caller's list reference. Each section's x, y, with and hight are in
	 * original-image pixels.
	 */
	private List<TutorialsSection> sections;
	/**
	 * Filled once in the constructor; only points with a non-empty xHeight are kept.
	 */
	private List<DaoLanTuData> points = new ArrayList<DaoLanTuData>();
	// 原图大小
	private int with, hight;
	/**
	 * Current zoom factor, applied to every original-pixel value by px, rect, getWith and
	 * getHight.
	 */
	private float scale = 1f;
	// 请求的坐标在返回位图中的偏移
	private int offWith, offHight;
	// 已读入的切片，按 indexes
	private Map<Integer, Bitmap> tiles = new HashMap<Integer, Bitmap>();
	/**
	 * Null until the first successful tap, so every point draws blue until then.
	 */
	private String playId;
	/**
	 * One shared Paint; each draw overwrites its color and text size.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Tutorials(List<TutorialsSection> sections, List<DaoLanTuData> points) {
		this.sections = sections;
		for (DaoLanTuData p : points) {
			// Points with null or empty xHeight are skipped, so px never receives a null xHeight.
			if (p.getxHeight() != null && p.getxHeight().length() > 0) {
				this.points.add(p);
			}
		}
	}

	/**
	 * 初始化 平面图信息：由切片算出整图大小
	 */
	public void initSectionsCoord() {
		// Reset first so repeated calls do not keep an earlier maximum. With no sections the size
		// stays 0 by 0.
		with = 0;
		hight = 0;
		for (TutorialsSection s : sections) {
			// The size is the farthest right and bottom edge. For example, tiles at (0,0) 512x512
			// and (512,0) 512x512 give with 1024 and hight 512.
			with = Math.max(with, s.x + s.with);
			hight = Math.max(hight, s.y + s.hight);
		}
	}

	/**
	 * 初始化：整图大小，原始比例
	 */
	public void init() {
		initSectionsCoord();
		scale = 1f;
		// Recycles and clears cached tiles, so the next draw decodes them again from disk.
		realse();
	}

	public int getWith() {
		// Truncates after scaling: with 1000 and scale 1.2 gives 1200.
		return (int) (with * scale);
	}

	public int getHight() {
		return (int) (hight * scale);
	}

	public int getOffWith() {
		return offWith;
	}

	public int getOffHight() {
		return offHight;
	}

	public void zoomIn() {
		// Compounds each time: two calls turn 1.0 into 1.44. The tile cache holds unscaled
		// bitmaps, so zooming needs no reload.
		scale *= 1.2f;
	}

	public void zoomOut() {
		scale /= 1.2f;
	}

	/**
	 * 画出从 (x, y) 起一屏大小的平面图（当前比例）。位图从第一个切片的左上角起，
	 * (x, y) 在位图中的位置是 (getOffWith(), getOffHight())
	 */
	public Bitmap drawPicture(int x, int y) {
		// The window size comes from the system display metrics, not from any view, so it always
		// covers the full screen.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		List<TutorialsSection> shown = new ArrayList<TutorialsSection>();
		int left = x;
		int top = y;
		// Section rectangles are in current-scale pixels with no shift, matching the coordinates
		// of x and y. left and top start at x and y, so they can only move up or left, toward the
		// earliest visible section corner.
		for (TutorialsSection s : sections) {
			Rect r = rect(s, 0, 0);
			if (Rect.intersects(r, new Rect(x, y, x + w, y + h))) {
				shown.add(s);
				left = Math.min(left, r.left);
				top = Math.min(top, r.top);
			}
		}
		// For example, with a 480x800 screen, x=100 and y=50, and the only visible tile starting
		// at 0,0, the offsets are 100 and 50 and the bitmap is 580x850.
		offWith = x - left;
		offHight = y - top;
		// RGB_565 has no alpha channel, so the bitmap is filled white before tiles are drawn and
		// any missing tile shows as white.
		Bitmap bitmap = Bitmap.createBitmap(w + offWith, h + offHight, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		for (TutorialsSection s : shown) {
			// Tiles are cached by getIndexes and decoded at their stored size. drawBitmap then
			// scales each into its destination rect, so the same cached bitmap serves every zoom
			// level.
			Bitmap tile = tiles.get(s.getIndexes());
			if (tile == null && s.getLoc_pic_url() != null) {
				// 切片还没下载完时先空着，下次刷新再画
				tile = BitmapFactory.decodeFile(s.getLoc_pic_url());
				if (tile != null) {
					tiles.put(s.getIndexes(), tile);
				}
			}
			if (tile != null) {
				// The destination is shifted by left and top so the earliest visible corner lands
				// at bitmap 0,0.
				canvas.drawBitmap(tile, null, rect(s, left, top), null);
			}
		}
		// 讲解点，正在播放的为红色
		paint.setTextSize(20);
		// Every point is drawn, including points outside the window; the canvas simply clips
		// those.
		for (DaoLanTuData p : points) {
			float px = px(p.getxHeight()) - left;
			float py = px(p.getyCoordinate()) - top;
			// String.equals returns false for a null playId, so no point is red before the first
			// tap.
			paint.setColor(p.getExplainId().equals(playId) ? Color.RED : Color.BLUE);
			// The circle radius is the integer 24/2 = 12 pixels, and it stays 12 at any zoom.
			canvas.drawCircle(px, py, POINT_RADIUS / 2, paint);
			if (p.getSceneryName() != null) {
				canvas.drawText(p.getSceneryName(), px + POINT_RADIUS, py, paint);
			}
		}
		return bitmap;
	}

	/**
	 * 点击平面图 (mapX, mapY)（当前比例的像素）。点中新的讲解点时显示它的名字、
	 * 提示正在加载并开始播放。返回点中的讲解 id，没点中时返回 lastExplainId
	 */
	public String playMap3(int mapX, int mapY, Handler playerHandler,
			Context context, Panel topPanel, String lastExplainId) {
		// The hit box is a square within 24 current-scale pixels on each axis, and that tolerance
		// does not grow with zoom. When boxes overlap, the first point in list order wins.
		for (DaoLanTuData p : points) {
			if (Math.abs(mapX - px(p.getxHeight())) <= POINT_RADIUS
					&& Math.abs(mapY - px(p.getyCoordinate())) <= POINT_RADIUS) {
				String id = p.getExplainId();
				// Tapping the point that is already last leaves playback alone but still returns
				// its id.
				if (!id.equals(lastExplainId)) {
					playId = id;
					((TextView) topPanel.findViewById(R.id.playShow)).setText(p.getSceneryName());
					topPanel.setOpen(true, true);
					// Message 4 is sent to the player handler before the service starts.
					playerHandler.sendEmptyMessage(4);
					Intent intent = new Intent(context, PlayerEngineService.class);
					// The explanation id goes to PlayerEngineService under the key eld_id.
					intent.putExtra("eld_id", id);
					context.startService(intent);
				}
				return id;
			}
		}
		// A tap that misses every point returns lastExplainId unchanged, so the caller's state
		// stays the same.
		return lastExplainId;
	}

	/**
	 * 释放切片位图
	 */
	public void realse() {
		// Recycled bitmaps must not be drawn again, so the cache is cleared right after, forcing
		// drawPicture to decode fresh copies.
		for (Bitmap b : tiles.values()) {
			b.recycle();
		}
		tiles.clear();
	}

	// 原图坐标换算为当前比例
	private int px(String v) {
		// Trims and scales the value: " 120" at scale 1.2 gives 144. A non-numeric value throws
		// NumberFormatException.
		return (int) (Integer.parseInt(v.trim()) * scale);
	}

	private Rect rect(TutorialsSection s, int left, int top) {
		// Scales the section and then shifts it: x 512 at scale 1.2 minus left 100 gives l 514.
		int l = (int) (s.x * scale) - left;
		int t = (int) (s.y * scale) - top;
		return new Rect(l, t, l + (int) (s.with * scale), t + (int) (s.hight * scale));
	}
}
