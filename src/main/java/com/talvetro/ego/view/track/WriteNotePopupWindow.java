/*
 * Shows a full-screen popup in which the user types a note for one track. The constructor inflates
 * the layout and wires its buttons once. show_WriteNote then toggles that same window open or
 * closed at the top of the anchor view. Save inserts the text as a note row for the stored track
 * id and closes the window, while cancel only closes it.
 */
package com.talvetro.ego.view.track;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.talvetro.ego.db.track.NoteDbAdapter;
import com.talvetro.ego.view.R;

public class WriteNotePopupWindow{

		   private PopupWindow muenpopup;	    
		   private Context context;
		   private View view;
		   private int track_id;

		   /**
		    * view serves only as the anchor for showAtLocation; track_id is the track the saved
		    * note is attached to.
		    */
		   public WriteNotePopupWindow(Context context,View view,int track_id){
		       this.context = context;	          
		       this.view = view;
		       this.track_id = track_id;
		       initMuenPopupMenu();
		   }
		   private void initMuenPopupMenu(){
		       //装载R.layout.track_writenote对应的布局文件	                
		       LayoutInflater inflater = (LayoutInflater)context.getSystemService
		           (Context.LAYOUT_INFLATER_SERVICE);
		       View menulayout = inflater.inflate(R.layout.track_writenote, null);

		       final EditText note = (EditText)menulayout.findViewById(R.id.note);
		       Button save = (Button)menulayout.findViewById(R.id.note_save);
		       Button cancel = (Button)menulayout.findViewById(R.id.note_cancel);
		       
		       // construct a popup window that can host R.layout.track_writenote as its content	        		         
		       muenpopup = new PopupWindow(menulayout,
		    		   LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT );
		        
		       //设置弹出窗口背景
		      
		       muenpopup.setBackgroundDrawable(
		    		   context.getResources().getDrawable(R.drawable.ll));
		        
		       // Focusable so the EditText can receive key input while the popup is shown.
		       muenpopup.setFocusable(true);
		       muenpopup.update();			
		       
		       save.setOnClickListener(new OnClickListener(){
		            @Override
		            public void onClick(View v){		                
		                // Each press opens, writes and closes its own adapter, so every save adds
		                // one note row.
		                NoteDbAdapter noteDb = new NoteDbAdapter(context);
		                noteDb.open();
		                
		                noteDb.createNote(track_id,note.getText().toString());
		                
		                noteDb.close();
		                
		                muenpopup.dismiss();
		            } 
		            });
		       
		       cancel.setOnClickListener(new OnClickListener(){
		            @Override
		            public void onClick(View v){

		                muenpopup.dismiss();

		            } 
		            });	        
	
		   }
		   /**
		    * Acts as a toggle: calling it while the window is open closes it without saving.
		    */
		   public void show_WriteNote() {

			  if (muenpopup != null) {
			         if (muenpopup.isShowing()) {
			        	 muenpopup.dismiss();
			         } else {
			        	 muenpopup.showAtLocation(view, Gravity.TOP, 0, 0); 
			         }
			     }
			 }

}
