/*
 * Handles a VIEW intent for an email attachment by copying its content stream to a numbered file
 * on external storage. The file is then unzipped into an import folder, and that folder name is
 * passed to ReadImportData_Util with a type chosen by extension. A counter kept in
 * SharedPreferences supplies the file number. The copy and import run on a background thread while
 * a ProgressDialog is shown. The thread reports back through handler with what 1 (success, open
 * MainActivity) or 2 (any failure, toast), and both cases dismiss the dialog and finish the
 * activity.
 */
package com.talvetro.ego.view.track;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.view.Window;
import android.widget.Toast;

import com.talvetro.ego.util.track.ReadImportData_Util;
import com.talvetro.ego.util.guide.UnZip;
import com.talvetro.ego.view.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class OpenEmailTrack extends Activity{
	   private static final String FORMAT_RAW = "RAW";
	    private static final String FORMAT_THUMBNAIL = "THUMBNAIL";
	    private static final String E_MAIL_PATH = "com.android.email";
	    /**
	     * Shown just before the background thread starts and dismissed only from handler, so every
	     * path after show must post a message.
	     */
	    private ProgressDialog pd;

	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        pd = new ProgressDialog(this);
	        pd.setMessage("请稍等......");
	        Intent intent = getIntent();
	        String action = intent.getAction();
	        /*action is Intent.ACTION_VIEW*/
	        if (Intent.ACTION_VIEW.equals(action))
	        {
	            String uriString = intent.getDataString();
	            if (uriString != null) {
	                Uri uri = Uri.parse(uriString);
	                List<String> pathSegments = uri.getPathSegments();
	                // Segments are read by index; a URI with fewer than three segments throws
	                // here, outside any try block.
	                String dbName = pathSegments.get(0);
	                String id = pathSegments.get(1);
	                String format = pathSegments.get(2);

	                if (FORMAT_THUMBNAIL.equals(format)) {
	                    Integer.parseInt(pathSegments.get(3));
	                    Integer.parseInt(pathSegments.get(4));

	                    String cacheFileName = "thmb_" + dbName + "_" + id;

	                    File cacheDir = getBaseContext().getCacheDir();
	                    File cacheFile = new File(cacheDir, cacheFileName);
	                    
	                    cacheFile.exists();
	                } else {
	                    String newPath = getBaseContext().getDatabasePath(dbName)
	                            .toString()
	                            + ".db_att";
	                    String filename = newPath + File.separator + id;
	                    String packageName = getPackageName();

	                    filename = filename.replace(packageName, E_MAIL_PATH);

	                    try {
	                        SharedPreferences settings = this
	                                .getSharedPreferences("SETTING_Infos",
	                                        Activity.MODE_PRIVATE);
	                        // The counter is seeded with 1 when absent, then read and stored
	                        // incremented before the copy starts, so each opened attachment gets a
	                        // new number. For example, on the first run the seed is 1, the file
	                        // becomes "/sdcard/1.ego" (or .tjz/.zyt), and 2 is stored for the next
	                        // run.
	                        if (!settings.contains("Email_track")) {
	                            SharedPreferences.Editor editor = settings
	                                    .edit();
	                            editor.putInt("Email_track",1); //存入邮件轨迹下标
	                            editor.commit(); //保存到文件
	                        }
	                        // Declared final because the anonymous thread below reads it.
	                        final int trackCount = settings.getInt("Email_track", 1);

	                        SharedPreferences.Editor et = settings.edit();
	                        et.putInt("Email_track", trackCount + 1);
	                        et.commit();
	                        
	                        pd.show();
	                        
	                        new Thread(){
	                        	public void run(){
	                        		try{
	                        			// The same data URI is used both as the copy source and to
	                        			// pick the suffix, so the saved file keeps the
	                        			// attachment's type.
	                        			File trackFile = runRootCommand(getIntent().getData(), "/sdcard/"+trackCount + trackSuffix(getIntent().getData()));
	                        			System.out.println("cope success");
	                        			
	    	                            if(trackFile.exists()){
	    	                            	String path=trackFile.getPath();
	    	                            	// Derives the base name up to the first dot. For
	    	                            	// example, "/sdcard/3.tjz" gives datas "3.tjz", i1 =
	    	                            	// 1, base "3", and the archive is unzipped into
	    	                            	// ".../Import_Track/3/".
	    	                            	int i=path.lastIndexOf("/");
	    	                            	String datas=path.substring(i+1);
	    	                            	int i1=datas.indexOf(".");
	    	                            	UnZip.Unzip(trackFile.getPath(),"/sdcard/ego/My_Trip/Import_Track/"+datas.substring(0, i1)+"/");
	    	                            	// The extension picks the import type: .zyt and .ego
	    	                            	// pass 1, .tjz passes 2. Because trackSuffix returns
	    	                            	// only these three, exactly one branch runs.
	    	                            	if(trackFile.getPath().endsWith(".zyt")){
	    	                            		ReadImportData_Util.readDatas(1,OpenEmailTrack.this,datas.substring(0, i1),1,null);
	    	                            	}else if(trackFile.getPath().endsWith(".tjz")){
	    	                            		ReadImportData_Util.readDatas(1,OpenEmailTrack.this,datas.substring(0, i1),2,null);
	    	                            	}else if(trackFile.getPath().endsWith(".ego")){
	    	                            		ReadImportData_Util.readDatas(1,OpenEmailTrack.this,datas.substring(0, i1),1,null);
	    	                            	}
	    	                            	// The dialog, toast and startActivity must run on the
	    	                            	// main thread, so the worker only posts a message.
	    	                            	Message tomessage=new Message();
	    	                        		tomessage.what=1;
	    	                        		handler.sendMessage(tomessage);
	    	                            	
	    	                            }else{
	    	                            	Message tomessage=new Message();
	    	                        		tomessage.what=2;
	    	                        		handler.sendMessage(tomessage);
	    	                            }
	    	                           
	                        		}catch(Exception ex){
	                        			// Any exception from the copy, unzip or import ends in the
	                        			// same failure message as a missing file.
	                        			Message tomessage=new Message();
                                		tomessage.what=2;
                                		handler.sendMessage(tomessage);
	                        			ex.printStackTrace();
	                        		}
	                        		
	                        		
	                        	
	                        	}
	                        }.start();
	                       

	                    } catch (Exception e) {
	                        e.printStackTrace();
	                        // A failure while updating the counter, before the thread starts, is
	                        // reported the same way.
	                        Message tomessage=new Message();
                       		tomessage.what=2;
                       		handler.sendMessage(tomessage);
	                    }
	                }

	            }
	            
	        }
	        
	    }
	    /**
	     * Created as a field during construction on the main thread, so its messages are handled
	     * on the main looper.
	     */
	    Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1:
					pd.dismiss();
					Long t_id=msg.getData().getLong("id",0);
					Intent import_track = new Intent(OpenEmailTrack.this, MainActivity.class);
					startActivity(import_track);
					finish();
					
					break;
				case 2:
					pd.dismiss();
					// Case 2 covers every failure path with the same toast text, whatever the
					// cause.
					Toast.makeText(OpenEmailTrack.this, "网络异常！", Toast.LENGTH_LONG).show();
					finish();
					break;
				}
				super.handleMessage(msg);
			}
	    	
	    };

	    /**
	     * Prefers the provider's DISPLAY_NAME and falls back to the URI's last path segment. The
	     * match ignores case, and anything other than .tjz or .zyt maps to .ego. For example,
	     * "trip.TJZ" gives ".tjz" and "trip.zip" gives ".ego".
	     */
	    private String trackSuffix(Uri uri) {
	        String name = uri.getLastPathSegment();
	        Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
	        if (c != null) {
	            if (c.moveToFirst() && c.getString(0) != null) name = c.getString(0);
	            c.close();
	        }
	        if (name != null && name.toLowerCase().endsWith(".tjz")) return ".tjz";
	        if (name != null && name.toLowerCase().endsWith(".zyt")) return ".zyt";
	        return ".ego";
	    }

	    /**
	     * Copies the whole content stream in 1024-byte chunks into mfile, creating or overwriting
	     * it, and returns that File. Exceptions propagate to the worker thread's catch.
	     */
	    private File runRootCommand(Uri emailfile, String mfile) throws Exception{
	       File dbFile = new File(mfile);
	        InputStream instream = getContentResolver().openInputStream(emailfile);
	        OutputStream outstream = new FileOutputStream(dbFile);

	        byte[] buffer=new byte[1024];
	        int len;
	        while((len=instream.read(buffer))!=-1){  
	            outstream.write(buffer,0,len);  
	            outstream.flush();  
	        }  
	        instream.close();  
	        outstream.close();
	        
	        return dbFile;
	    }
}
