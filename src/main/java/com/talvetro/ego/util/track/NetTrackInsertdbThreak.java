/*
 * Runnable that stores one import's arguments and, when run, hands them to a NetTrackInsertdb
 * shared by every instance, whose synchronized method lets only one import proceed at a time.
 */
package com.talvetro.ego.util.track;

import android.content.Context;

import java.io.File;

public class NetTrackInsertdbThreak implements Runnable{
	
	private Context context;
	private TrackAsync trackasync;
	private String zipName;
	private String filepath;
	private String trackname;
	private static NetTrackInsertdb insertdb=new NetTrackInsertdb();
	private File outFile;
	
	public NetTrackInsertdbThreak(TrackAsync trackasync,String filepath, Context context,
			String zipName, String trackname,File outFile) {
		this.trackasync=trackasync;
		this.filepath=filepath;
		this.context=context;
		this.zipName=zipName;
		this.trackname=trackname;
		this.outFile=outFile;
	}

	@Override
	public void run() {
		insertdb.readTrackDatas(trackasync,filepath,context,zipName,trackname,outFile);
		
	}

}
