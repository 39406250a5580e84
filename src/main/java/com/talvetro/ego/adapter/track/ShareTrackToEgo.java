/*
 * Sets the shared TrackUtil.name from the share menu's selected entry and passes its id to
 * TJZ_File in mode 2; all the work happens in the constructor.
 */
package com.talvetro.ego.adapter.track;

import android.content.Context;

import com.talvetro.ego.util.track.TJZ_File;
import com.talvetro.ego.util.track.TrackUtil;
import com.talvetro.ego.view.track.ShareMenuPopupWindow;

/**
 * 把分享菜单所在的轨迹打包成.ego文件并上传到社区(通知栏显示进度)
 */
public class ShareTrackToEgo {

	public ShareTrackToEgo(Context context) {
		TrackUtil.name = ShareMenuPopupWindow.weiboadapter.getName();
		new TJZ_File(2, ShareMenuPopupWindow.weiboadapter.getId(), context);
	}
}
