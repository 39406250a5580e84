/*
 * A worker thread that downloads one city's image to GlobalStatic.baseSaveUrl/<cityId>.icon. It
 * then sends the saved path to the given Handler as a Message with what 1 and the path as obj. On
 * any failure the stack trace is printed and no message is sent.
 */
package com.talvetro.ego.adapter;

import android.os.Handler;
import android.os.Message;

import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.model.CityData;
import com.talvetro.ego.model.GlobalStatic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class Cityup extends Thread {
	CityData list;
	Handler h;//通过Handler使工作线程的数据在主线程显示
	public Cityup(CityData data, Handler h) {
		list = data;
		this.h = h;
	}
	@Override
	public void run() {
		InputStream in = null;
		FileOutputStream out = null;
		try {		
			URL url = new URL(list.getCityImg());//url地址
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();//利用http方法打开链接
			// Only the connect step is limited, to 20 seconds.
			conn.setConnectTimeout(20 * 1000);//设置连接超时
			in = conn.getInputStream();//获取字节流
			//创建城市图片的存储目录，存储图片
			String baseUrl = GlobalStatic.baseSaveUrl;
			File file = new File(baseUrl);
            if (!file.exists()) {
                file.mkdirs();
            }
            
			int len = 0;
			// The file is named by city id, not by the image URL.
			out = new FileOutputStream(baseUrl + "/"
					+ list.getCityId()+".icon");
			while ((len = in.read()) != -1) {
				out.write(len);
			}
			out.flush();
			in.close();
			out.close(); // 关闭流
			// 把保存的图片路径传给Handler
			Message msg = Message.obtain(h, 1, baseUrl + "/"+ list.getCityId()+".icon");
			// Sent only after both streams are closed, so the file is complete when the receiver
			// reads it.
			h.sendMessage(msg);
				
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtil.closeQuietly(in);
			CommonUtil.closeQuietly(out);
		}
		
		
	}

	
}
