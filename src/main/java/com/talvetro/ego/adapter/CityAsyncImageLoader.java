/*
 * Loads city images off the calling thread, with a soft in-memory cache and a file copy under
 * GlobalStatic.baseSaveUrl. loadDrawable returns a still-held cached Drawable at once. Otherwise
 * it queues one download per URL on a single worker thread and returns null. When the download
 * finishes, the Drawable is cached and handed to the callback on the thread that called
 * loadDrawable. loadImageFromUrl fetches the bytes, writes them to a .icon file and decodes the
 * Drawable from that file.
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
 * 主界面城市异步加载图片类
 */

public class CityAsyncImageLoader {
	
	/**
	 * Synchronized because the worker thread writes while loadDrawable reads; soft references let
	 * the system reclaim images when memory runs low.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	/**
	 * URLs already queued; nothing removes them, so a URL is queued at most once per loader.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Single worker thread, so downloads run one after another in submission order.
	 */
	private ExecutorService executorService =Executors.newFixedThreadPool(1);//设置线程池的线程数
	
	  /**接口回调方法定义**/				   
	  public interface CityImageCallback {
		   public void imageLoaded(Drawable imageDrawable, String imageUrl);
	                                             }
      /**加载图片的方法**/
	  public Drawable loadDrawable(final String imageUrl,final CityImageCallback callback){
		
		    if (imageCache.containsKey(imageUrl)) {//如果缓存中已经存在，直接返回
				SoftReference<Drawable> softReference = imageCache.get(imageUrl);
				if (softReference.get() != null) {
					return softReference.get();
				}
			}
		    if(!list.contains(imageUrl)){//通过list列表，规避启动多个线程同步加载同一张图片
		    	list.add(imageUrl);//在执行循环中往队列中加图片url名
		    	
		    	// Handler() binds to the current thread's Looper, so loadDrawable must be called
		    	// on a thread with a Looper, and the callback is posted back to that same thread.
		    	final Handler handler = new Handler();//在调用线程上创建，用于回传加载结果
		    	//启动线程加载图片
		    	executorService.submit(new Runnable() {
		    		         public void run() {
					try {
						final Drawable drawable = loadImageFromUrl(imageUrl);//执行具体加载方法
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));//把加载到的图片加入软引用到缓存
						handler.post(new Runnable() {//更新列表项
							public void run() {
								callback.imageLoaded(drawable, imageUrl);//回调刷新页面的方法
							                             }
						});
						                  }    catch (Exception e) {       //异常捕获     
						                        	 // When loading fails, nothing is put in the cache
						                        	 // and no callback is posted.
						                        	 throw new RuntimeException(e);
						                                       }
				                  }
		    	                           });
		    	}
			return null;
      }
	   /**
	    * 加载图片的方法,把网络上加载的城市图片，保存到本地存储目录
	    **/
	   protected Drawable loadImageFromUrl(String imageUrl) {
	    	Drawable d = null;
	    	InputStream instream = null;
	    	FileOutputStream fileOut = null;
	    	// The text after the last slash names the file: a URL ending in /city/7.png is stored
	    	// as 7.png.icon.
	    	String path = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
	    	try {		    	
	    		URL url = new URL(imageUrl);//url地址
	    		HttpURLConnection conn = (HttpURLConnection) url.openConnection();//利用http方法打开链接
	    		conn.setConnectTimeout(30 * 1000);//设置连接超时
	    		conn.setDoInput(true);
	    		conn.setDoOutput(false);
	    		instream = conn.getInputStream();//获取字节流
	    		//创建城市图片的存储目录，存储图片
	    		String baseUrl = GlobalStatic.baseSaveUrl;
	    		File file = new File(baseUrl);
                if (!file.exists()) {
                    file.mkdirs();
                }
                
	    		int len = 0;
	    		fileOut = new FileOutputStream(baseUrl + "/" + path+".icon");
	    		// Copies one byte per read() call until the stream returns -1 at its end.
	    		while ((len = instream.read()) != -1) {
	    			fileOut.write(len);
	    		}
	    		fileOut.flush();
	    		// Decodes from the saved file, so the result may be null when the bytes are not an
	    		// image.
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
