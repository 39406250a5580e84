package com.talvetro.ego.service.biz.impl;

import com.talvetro.ego.common.InfoOfScenicDataReadyInterface;
import com.talvetro.ego.db.ExplainBiz;
import com.talvetro.ego.model.ExplainData;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.util.ReNameFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析景点的讲解 XML（&lt;explains&gt;&lt;explain&gt;…，服务器返回的和讲解包里的相同），存入数据库后交给回调。
 * 景点的讲解包已解压时（baseSaveUrl/zip/包名/），讲解用包里的录音和图片
 */
public class ExplainUpdateBiz {
	private ExplainBiz explainBiz;
	private InfoOfScenicDataReadyInterface infoOfScenicDataReadyInterface;

	public void setDBBiz(ExplainBiz explainBiz) {
		this.explainBiz = explainBiz;
	}

	public void setInfoOfScenicDataReadyInterface(InfoOfScenicDataReadyInterface infoOfScenicDataReadyInterface) {
		this.infoOfScenicDataReadyInterface = infoOfScenicDataReadyInterface;
	}

	/**
	 * @param xml 解开后的 XML，"0" 表示没有讲解
	 */
	public void parseXml(String xml) throws Exception {
		List<Map<String, String>> records = "0".equals(xml) ? new ArrayList<Map<String, String>>()
				: ScenicUpdateBiz.parseRecords(xml, "explain", new HashMap<String, String>());
		// 包名取自讲解包地址（主讲解的 downurl）：.../名.zip
		String packageDir = null;
		for (Map<String, String> m : records) {
			String downurl = m.get("downurl");
			if (downurl != null && downurl.endsWith(".zip")) {
				packageDir = GlobalStatic.baseSaveUrl + "/zip/"
						+ downurl.substring(downurl.lastIndexOf('/') + 1, downurl.length() - 4) + "/";
			}
		}
		List<ExplainData> list = new ArrayList<ExplainData>();
		for (Map<String, String> m : records) {
			ExplainData data = new ExplainData();
			data.setExplainId(m.get("explain_id"));
			data.setScenicId(m.get("scenery_id"));
			data.setExplainName(m.get("explain_name"));
			data.setScenicContent(m.get("explain_content"));
			data.setExplainImg(m.get("explain_img"));
			data.setMp3Url(m.get("mp3_url"));
			data.setFlag(Integer.valueOf(m.get("flag")));
			data.setExplain_preferential(m.get("explain_preferential"));
			data.setDownurl(m.get("downurl"));
			data.setLat(m.get("lat"));
			data.setLongs(m.get("longs"));
			// 图片缓存为 resourcePath + ".icon"
			data.setResourcePath(GlobalStatic.baseSaveUrl + "/" + data.getExplainId());
			if (packageDir != null) {
				File mp3 = packageFile(packageDir, data.getMp3Url());
				if (mp3 != null) {
					data.setMp3Url(mp3.getPath());
				}
				File img = packageFile(packageDir, data.getExplainImg());
				if (img != null) {
					img.renameTo(new File(data.getResourcePath() + ".icon"));
				}
			}
			explainBiz.saveExplain(data, m.get("map_url"), list.size());
			list.add(data);
		}
		if (infoOfScenicDataReadyInterface != null) {
			infoOfScenicDataReadyInterface.nofifyWhenInfoOfScenicDataReady(list);
		}
	}

	/**
	 * 讲解包里与该地址同名的文件，没有时 null
	 */
	private File packageFile(String packageDir, String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		// 解压时文件名经 ReNameFile 改过，这里取同样的名字
		String name = ReNameFile.renameFileName(url);
		File file = new File(packageDir + name.substring(name.lastIndexOf('/') + 1));
		return file.exists() ? file : null;
	}
}
