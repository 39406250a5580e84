/*
 * Finishes a downloaded track import. It gets an id from ReadImportData_Util.readDatas and deletes
 * the downloaded file. It records the track name once in the net-track table, calls updateTrack4
 * with the id and 0, and messages the first registered track list handler. Any exception is
 * printed and leaves trackasync.end unset.
 */
package com.talvetro.ego.util.track;

import android.content.Context;
import android.database.Cursor;

import com.talvetro.ego.db.track.NetTrackDbAdapter;
import com.talvetro.ego.db.track.TrackDbAdapter;

import java.io.File;

public class NetTrackInsertdb{
	private Long id;
	
	public synchronized void readTrackDatas(TrackAsync trackasync,String filepath, Context context, String zipName, String trackname,
			File outFile) {
		try {
			// Names ending .zyt or .ego pass 1 as the fourth argument; any other name passes 2.
			if (filepath.endsWith(".zyt")) {
				this.id = ReadImportData_Util.readDatas(2, context, zipName, 1,trackname);
			} else if (filepath.endsWith(".ego")) {
				this.id = ReadImportData_Util.readDatas(2, context, zipName, 1,trackname);
			} else {
				this.id = ReadImportData_Util.readDatas(2, context, zipName, 2,trackname);
			}
			outFile.delete();
			NetTrackDbAdapter nettrackdb = new NetTrackDbAdapter(context);
			nettrackdb.open();
			Cursor cur=nettrackdb.getNetTrack(trackname);
			// A row is added only when none exists for this track name, with the id stored as
			// text.
			if(cur.getCount()==0){
				nettrackdb.createNetTrack("" + id, trackname, "/sdcard/ego/My_Trip/Import_Track/"
						+ zipName);
			}
			cur.close();
			nettrackdb.close();
			TrackDbAdapter mDbHelper = new TrackDbAdapter(context);
			mDbHelper.open();
			mDbHelper.updateTrack4(id, 0);
			mDbHelper.close();
			if(TrackUtil.tracklistactivity.size()!=0){
				try {
					TrackUtil.tracklistactivity.get(0).sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
			trackasync.end=true;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
