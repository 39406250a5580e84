package com.talvetro.ego.service.scenic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.common.InfoOfScenicDataReadyInterface;
import com.talvetro.ego.db.ExplainBiz;
import com.talvetro.ego.db.scenic.ScenicBiz;
import com.talvetro.ego.model.ExplainData;
import com.talvetro.ego.model.ScenicData;
import com.talvetro.ego.service.biz.impl.ExplainUpdateBiz;
import com.talvetro.ego.util.XmlUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 景点讲解：本地没有时先从服务器取下存入数据库，再分页交给回调（在主线程回调）
 */
public class ScenicService {
	private Context context;

	public ScenicService(Context context) {
		this.context = context;
	}

	public void getExplains(final ScenicData scenicData, final InfoOfScenicDataReadyInterface callback, final int offset,
			final int pageSize, final boolean isFirst) throws Exception {
		new Thread() {
			public void run() {
				final List<ExplainData> page = new ArrayList<ExplainData>();
				InfoOfScenicDataReadyInterface collect = new InfoOfScenicDataReadyInterface() {
					public void nofifyWhenInfoOfScenicDataReady(List<ExplainData> list) {
						page.clear();
						page.addAll(list);
					}
				};
				ScenicBiz scenicBiz = new ScenicBiz(context);
				try {
					scenicBiz.getExplainsByScenicId(scenicData, collect, offset, pageSize, isFirst);
					if (page.size() == 0 && CommonUtil.checkNetwork(context)) {
						String xml = XmlUtil.HttpURlConn(new URL("http://mobile.tourapp.example/searchXml.do?xmlType=5&sceneryid="
								+ scenicData.getScenicId()), true);
						ExplainUpdateBiz explainUpdateBiz = new ExplainUpdateBiz();
						explainUpdateBiz.setDBBiz(new ExplainBiz(context));
						explainUpdateBiz.parseXml(xml);
						scenicBiz.getExplainsByScenicId(scenicData, collect, offset, pageSize, isFirst);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						callback.nofifyWhenInfoOfScenicDataReady(page);
					}
				});
			}
		}.start();
	}
}
