/*
 * Loads images for list rows off the calling thread, keeps each result in a soft in-memory cache
 * and also saves the downloaded bytes to a file under GlobalStatic.baseSaveUrl. loadDrawable
 * returns a cached Drawable at once when it is still held. Otherwise it queues one download per
 * URL on a single worker thread and returns null. The worker then caches the Drawable and posts it
 * to the callback through handler. loadImageFromUrl does the network read, writes the .icon file
 * and decodes the Drawable from that file, so the same file can be found by name later.
 */
package com.talvetro.ego.adapter;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.talvetro.ego.model.GlobalStatic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 魅力风景图片异步加载类
 */

public class AsyncImageLoader {
	
		/**
		 * Synchronized because the worker thread writes entries while loadDrawable reads them;
		 * soft references let the system drop images when memory runs low.
		 */
		private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
		/**
		 * URLs that have already been queued; entries are never removed, so each URL is queued at
		 * most once per loader.
		 */
		private List<String> list = new ArrayList<String>();
		/**
		 * One thread, so downloads run one at a time in the order they were submitted.
		 */
		private ExecutorService executorService =Executors.newFixedThreadPool(1);//设置线程池的线程数
		/**
		 * Created when the loader is constructed and bound to that thread's Looper, so callbacks
		 * run on that thread; the loader must be built on a thread that has a Looper, such as the
		 * main thread.
		 */
		final Handler handler = new Handler();
		public interface ImageCallback {//定义接口，用于回调刷新数据
			public void imageLoaded(Drawable imageDrawable, String imageUrl);
		}
		/**
		 * 加载图片的方法
		 */
		public Drawable loadDrawable(final String imageUrl,
				final ImageCallback callback) {
			if (imageCache.containsKey(imageUrl)) {//如果缓存中已经存在，直接返回
				SoftReference<Drawable> softReference = imageCache.get(imageUrl);
				if (softReference.get() != null) {
					return softReference.get();
				}
			}
			if(!list.contains(imageUrl)){//通过list列表，规避启动多个线程同步加载同一张图片
			    list.add(imageUrl);//在执行循环中往队列中加图片url名
			    executorService.submit(new Runnable() {//执行循环任务的方法
					
					public void run() {
						try {
						
							final Drawable drawable = loadImageFromUrl(imageUrl);//执行url具体加载方法
							imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));//把加载到的图片加入软引用到缓存
							handler.post(new Runnable() {//更新列表项
								public void run() {
									callback.imageLoaded(drawable, imageUrl);//回调刷新页面的方法
								}
							});
						} catch (Exception e) {
							// On failure nothing is cached and no callback is posted.
							throw new RuntimeException(e);
						}
					}
				});
				
			}
			return null;
		}
			/**
			 * 从网络下载图片，保存到本地后加载
			 */
			
		    protected Drawable loadImageFromUrl(String imageUrl) {
		    	Drawable d = null;
		    	InputStream instream = null;
		    	FileOutputStream fileOut = null;
		    	// The file name is the text after the last slash: a URL ending in /img/a.jpg gives
		    	// a.jpg, stored as a.jpg.icon, and a URL with no slash is used whole.
		    	String path = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		    	try {		    	
		    		URL url = new URL(imageUrl);//url地址
		    		HttpURLConnection conn = (HttpURLConnection) url.openConnection();//利用http方法打开链接
		    		conn.setConnectTimeout(30 * 1000);//设置连接超时
		    		conn.setDoInput(true);
		    		conn.setDoOutput(false);
		    		instream = conn.getInputStream();//获取字节流
		    		//创建图片的存储目录，存储图片
		    		String baseUrl = GlobalStatic.baseSaveUrl;
		    		File file = new File(baseUrl);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    
		    		int len = 0;
		    		fileOut = new FileOutputStream(baseUrl + "/" + path+".icon");
		    		// Copies one byte per read() call until the stream reports the end with -1.
		    		while ((len = instream.read()) != -1) {
		    			fileOut.write(len);
		    		}
		    		fileOut.flush();
		    		d  = Drawable.createFromPath(baseUrl + "/" + path+".icon");//从保存的本地文件加载图片
		    	} catch (Exception e) {
		    		throw new RuntimeException(e);
		    	} finally {
		    		try {
		    			if (instream != null) {
		    				instream.close();
		    			}
		    			if (fileOut != null) {
		    				fileOut.close();
		    			}
		    		} catch (IOException e) {
		    			e.printStackTrace();
		    		}
		    }
		    return d;
		}
		
		
	}
