package com.talvetro.ego.util;

import android.content.Context;

import com.talvetro.ego.db.wdep.DownListBiz;
import com.talvetro.ego.model.Down;
import com.talvetro.ego.model.ScenicData;
import com.talvetro.ego.model.wdep.DownInfoData;
import com.talvetro.ego.view.ViewUitil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 景点讲解包下载管理：正在下载的任务（以景点名为键）
 */
public class DownManagerUtil {
	public static Map<String, Async> listTask = new HashMap<String, Async>();
	// 正在下载的景点名
	public static List<String> nameList = new ArrayList<String>();

	/**
	 * 开始下载 ViewUitil.elist 里等待下载的景点：记一条未完成的下载记录，启动下载任务
	 */
	public void downing(Context context) {
		DownListBiz dlb = new DownListBiz(context);
		for (ScenicData data : ViewUitil.getElist()) {
			String name = data.getScenicName();
			if (nameList.contains(name) || listTask.containsKey(name)) {
				continue;
			}
			nameList.add(name);
			Down.url.put(name, data.getDownurl());
			DownInfoData info = new DownInfoData();
			info.setResource_name(name);
			info.setUrl(data.getDownurl());
			info.setScenicId(data.getScenicId());
			info.setCityId(data.getCityId());
			info.setCityname(data.getCityName());
			dlb.insert(info, DownListBiz.scenic_Type, DownListBiz.undone);
			Async async = new Async();
			async.scenicIdMap.put(name, data.getScenicId());
			async.setContext(context);
			listTask.put(name, async);
			async.execute(name);
		}
		ViewUitil.getElist().clear();
	}
}
