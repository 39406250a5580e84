/*
 * Lists two downloadable apps and, on a tap, has a bound background service fetch the chosen
 * package and hand it to the system installer. The activity fills the static url map in onCreate,
 * starts and binds DownLoadService on each resume, unbinds on pause, and keeps the bound instance
 * for item clicks. The service routes all work through its handler: message 1 spawns a download
 * thread, that thread posts message 0 with percent progress to update a notification, and message
 * 2 reports failure. Because the service is started as well as bound, a download keeps running
 * after the activity is paused.
 */
package com.talvetro.ego.view.order;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.talvetro.ego.adapter.order.MoreApplicatinoAdapter;
import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.scenic.BaseScenicActivity;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class MoreApplicationActivity extends BaseScenicActivity {
	
	private ListView gridview;
	private Button backButton;
	
	
	NotificationManager m_NotificationManager;
	Notification m_Notification;
	Intent m_Intent;
	PendingIntent m_PendingIntent; 
	
	/**
	 * Null until onServiceConnected delivers the bound instance, for example just after a resume.
	 * While it is still null, item clicks show a toast and start no download.
	 */
	private DownLoadService downLoadService;

	/**
	 * Maps the keys passed to startDownLoad to download addresses. It is static so the service's
	 * download thread can read the entries this activity puts in during onCreate.
	 */
	static final Map<String,String> url = new HashMap<String,String>();
	static  String currentTempFilePath;//下载得文件地址
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_NotificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		setContentView(R.layout.more_application_view);
	
		url.put("egoScenic", "http://mobile.travelguide.example/mobileDownloadScenic.do");
		url.put("egoStrategy", "http://mobile.travelguide.example/mobileDownloadStrategy.do");
		
		gridview = (ListView)findViewById(R.id.gridview);
		
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(myListener);
		
        // Images and names are parallel arrays, and their order sets the list positions that
        // onItemClick maps to download keys: position 0 is egoScenic and position 1 is
        // egoStrategy.
        Integer[] mImageIds  = new Integer[]{
			R.drawable.application4,
			R.drawable.application3,	
        };
              
        String[] names=new String[]{"景点讲解导览","旅游景点攻略"};
        
        
        gridview.setOnItemClickListener(onItemClickListener);
		 
        gridview.setAdapter(new MoreApplicatinoAdapter(MoreApplicationActivity.this,mImageIds,names));
        
		
	}  
	
	
	private OnItemClickListener onItemClickListener = new OnItemClickListener(){
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		   
		// Checks run in order: network first, then whether the service is bound yet. A download
		// starts only when both pass, and any exception is printed rather than thrown.
		try{
			//首先检测网络状态
			if (!CommonUtil.checkNetwork(MoreApplicationActivity.this)) {
				Toast.makeText(MoreApplicationActivity.this, "哎呀,您的网络好像有点问题，请重试！", Toast.LENGTH_LONG).show();
			}else if (downLoadService == null) {
				Toast.makeText(MoreApplicationActivity.this, "暂时无法下载", Toast.LENGTH_SHORT).show();
			}else{
		    	Toast.makeText(MoreApplicationActivity.this, "正准备下载，请稍后...", Toast.LENGTH_SHORT).show();
		    	
				// The preparing toast is already shown, so a position beyond 1 shows it and starts
				// nothing.
				switch(position){	
    				case 0: //点击了景点讲解导览
    					downLoadService.startDownLoad("egoScenic");
    					break;
    				case 1: //点击了旅游景点攻略
    					downLoadService.startDownLoad("egoStrategy");
    					break;
	    			default:break;
				}
			}
		}catch(Exception e){e.printStackTrace();}
	  }
	};
	private ServiceConnection serviceConnection = new ServiceConnection(){
	    public void onServiceConnected(ComponentName className, IBinder service){
	    	// The binder is the service's own DownLoadServiceBinder, so the cast works and
	    	// getService hands back the service instance itself.
	    	downLoadService = ((DownLoadService.DownLoadServiceBinder) service).getService();
	    }
	    public void onServiceDisconnected(ComponentName className){
	    }
	};
	
	@Override  
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	    // Starting the service before binding keeps it alive after unbindService in onPause, so a
	    // running download isn't cut off when the screen is left. Later resumes reach the same
	    // running instance rather than a new one.
	    this.startService(new Intent(this, DownLoadService.class));
	    Intent intent = new Intent(this, DownLoadService.class);    
	    bindService(intent, serviceConnection, BIND_AUTO_CREATE);  
	}	   
	
	  
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
		// Undoes the bind made in the matching onResume. downLoadService keeps its last reference.
		unbindService(serviceConnection);
	}
	

    /**
     * Static so Android can create it through the public no-argument constructor without an
     * activity instance. It still shares the activity's static url map and currentTempFilePath.
     */
    public static class DownLoadService extends Service{   
    	
    	Notification notification = null;
    	NotificationManager manager = null;  
    	/**
    	 * Last percent reported. The download loop compares against it so it only sends a message
    	 * when the value moves to a new multiple of 5. It is reset to 0 on completion or failure.
    	 */
    	int _progress = 0 ;
    	public DownLoadService(){}  
    	boolean isStop = false;
	
		private Binder serviceBinder = new DownLoadServiceBinder();

        public class DownLoadServiceBinder extends Binder {
            public  DownLoadService getService() {
                    return DownLoadService.this;
        	}
        }

        @Override
	    public void onCreate() {
	        super.onCreate();

	        // One notification object is built once and reused. Each progress message edits its
	        // RemoteViews and re-posts it under NOTIFICATION_ID, replacing the earlier one.
	        notification = new Notification(R.drawable.app_icon, "正在下载...", System.currentTimeMillis());
	        notification.contentView = new RemoteViews(this.getApplication().getPackageName(),R.layout.notify_content);
	        notification.contentView.setProgressBar(R.id.progressBar1,100,0,false);
	        notification.contentView.setTextViewText(R.id.textView1, "进度" + _progress +"%");
	        //点击查看下载信息
	        notification.contentIntent = PendingIntent.getActivity(this, 0,new Intent(this, MoreApplicationActivity.class), 0);
	        manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        }
        
        @Override
        public IBinder onBind(Intent intent) {
        	return serviceBinder;
        }
        
        @Override
		public void onDestroy() {
			isStop = false;
			//取消通知
	        manager.cancel(NOTIFICATION_ID);
			super.onDestroy();
		}
		
		private static final int NOTIFICATION_ID = 18;
         
		/**
		 * Created while the service is constructed on the main thread, so its messages, including
		 * those posted from the download thread, are handled on that thread, where the
		 * notification and toasts are touched.
		 */
		public Handler handler = new Handler(){
	    	
			public void handleMessage(Message msg){  
	            switch (msg.what){
	            	case 0: //更新Progress进度
	            		notification.contentView.setProgressBar(R.id.progressBar1, 100, msg.arg1, false);
	            		notification.contentView.setTextViewText(R.id.textView1, "进度" + msg.arg1 +"%");
	            		manager.notify(NOTIFICATION_ID, notification);  
	            		// Reaching 100 ends the download: the notification is removed and
	            		// _progress is reset so the next download reports from 0 again.
	            		if(msg.arg1 == 100){
	            			_progress = 0;
	            			manager.cancel(NOTIFICATION_ID);
	            			isStop = false;
	            			Toast.makeText(DownLoadService.this, "下载完毕", 1000).show();
	            		}
	            		break;
	            	case 1:
	            		final String fileName = (String) msg.obj;
	            		// The network read and file write run on this thread so the handler's
	            		// thread isn't blocked. Results come back only as messages 0 and 2.
	            		new Thread(){
	            			public void run() { 
	            				String strPath = url.get(fileName);
	            				InputStream is = null;
	            				FileOutputStream fos = null;
	            				try {
	            					if(URLUtil.isNetworkUrl(strPath)){
	            			            URL myURL = new URL(strPath);  
	            			            URLConnection conn = myURL.openConnection();  
	            			            conn.connect();  
	            			            is = conn.getInputStream();  
	            			            if (is == null) {  
	            			                throw new RuntimeException("stream is null");  
	            			            }  
	            			            // 下载到 baseSaveUrl/temp/ 下，不放应用私有的缓存，安装程序才读得到
	            			            File dir = new File(GlobalStatic.baseSaveUrl + "/temp/");
	            			            dir.mkdirs();
	            			            // createTempFile adds a unique part to the name, so each
	            			            // download gets its own file in dir, with the key as
	            			            // prefix and .apk as suffix.
	            			            File myTempFile = File.createTempFile(fileName, ".apk", dir); 
	            			            currentTempFilePath = myTempFile.getAbsolutePath();
	            			            fos = new FileOutputStream(myTempFile);  
	            			            byte buf[] = new byte[128];  
	            			            int numread = 0;
	            			            int curSize = 0;
	            			            // Can be -1 when the server sends no length. The loop then
	            			            // sends no progress, and the single 100 message after the
	            			            // loop closes the notification.
	            			            int totalLength = conn.getContentLength();  
	            			            while(true){
	            			            	numread =  is.read(buf);
	            			            	if(numread<=0){
	            			            		break;
	            			            	}
	            			            		
	            			            	curSize +=numread;
		            						// Float division keeps a zero length from throwing,
		            						// and the totalLength check below discards that
		            						// result. Example with 1000 bytes and 128-byte reads:
		            						// the percents are 12, 25, 38, 51, 64, 76, 89 and 100,
		            						// so only 25 and 100 are sent, and the multiples of 5
		            						// that get skipped over are never reported.
		            						int flag = (int)(curSize*100.0f/totalLength);
		            						
		            						if(totalLength > 0 && flag != _progress && flag%5 == 0){
		            							_progress = flag;
		            							Message msg = new Message();  
				                				msg.what = 0;  
				                				msg.arg1 = _progress; 
				                				handler.sendMessage(msg); 
		            						}
	            			            	fos.write(buf, 0, numread);
	            			            }  
	            			            fos.close();
	            			            if(totalLength <= 0){
	            			            	Message done = new Message();
	            			            	done.what = 0;
	            			            	done.arg1 = 100;
	            			            	handler.sendMessage(done);
	            			            }
	            			            // Called from this worker thread after the file is fully
	            			            // written and closed, so the installer sees the complete
	            			            // package.
	            			            openFile(myTempFile);
	            			        	is.close();
	            			        }else{
	            			        	//当前url是非法的
	            			        	handler.sendEmptyMessage(2);
	            			        }
	            				}catch (Exception e) {
	            					e.printStackTrace();
	            					// Any failure, such as a failed connection or write, takes the
	            					// same path as a non-network URL: message 2 clears the
	            					// progress and the notification.
	            					handler.sendEmptyMessage(2);
	            				}finally{
	            					try{ if(fos != null) fos.close(); }catch(Exception e){}
	            					try{ if(is != null) is.close(); }catch(Exception e){}
	            				}
	            			} 
	            		}.start();
	            		break;
	            	case 2:
	            		_progress = 0;
	            		manager.cancel(NOTIFICATION_ID);
	            		isStop = false;
	            		Toast.makeText(DownLoadService.this, "暂时无法下载", Toast.LENGTH_LONG).show();
	            		break;
	            }
	    	}
		}; 

		/**
		 * Shows the notification at its current progress first, then queues message 1. The
		 * download thread starts only once the handler processes that message.
		 */
		public void startDownLoad(String name){
			isStop = true;
			manager.notify(NOTIFICATION_ID, notification);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = name;
			handler.sendMessage(msg);
		}
	
	    final void openFile(File f){  
	        Intent intent = new Intent();  
	        // A service has no task of its own, so starting an activity from it needs
	        // FLAG_ACTIVITY_NEW_TASK.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        intent.setAction(android.content.Intent.ACTION_VIEW);  
	        Uri uri = Uri.fromFile(f);  
	        // The package-archive MIME type on a file Uri makes the system installer open the
	        // downloaded file.
	        intent.setDataAndType(uri, "application/vnd.android.package-archive");  
	        startActivity(intent);  
	    }
    }
	
	
	private OnClickListener myListener = new OnClickListener(){
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.backButton: //关闭当前页
				MoreApplicationActivity.this.finish();
				break;
			}			
		}
    };
}
