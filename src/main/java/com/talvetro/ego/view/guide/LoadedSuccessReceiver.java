/*
 * Responds to a broadcast by restyling the download button at "position" in Utils.listbutton: type
 * 1 shows the loaded image and disables the button, and type 2, the default when the extra is
 * missing, shows the load image and re-enables it.
 */
package com.talvetro.ego.view.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvetro.ego.util.guide.Utils;
import com.talvetro.ego.view.R;

public class LoadedSuccessReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int type = intent.getIntExtra("type", 2);
		int position = intent.getIntExtra("position", 0);
		if(type == 1){
		Utils.listbutton.get(position).setBackgroundResource(R.drawable.guide_loaded);
		Utils.listbutton.get(position).setEnabled(false);
		}
		else if(type == 2){
			Utils.listbutton.get(position).setBackgroundResource(R.drawable.guide_load);
			Utils.listbutton.get(position).setEnabled(true);
		}
		
	}

}
