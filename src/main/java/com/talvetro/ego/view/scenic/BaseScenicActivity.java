/*
 * Base for the scenic screens, sharing a progress dialog, a button that opens OtherCityActivity
 * for a result, and an update check. updateData compares the stored total for a city with its
 * local detail count. When they match and are nonzero, it posts a message whose handler fetches
 * update XML on a background thread, parses it into the local store, and reads the list back into
 * the caller's callback. notUpdate tells the subclass whether such a refresh was started.
 */
package com.talvetro.ego.view.scenic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talvetro.ego.common.AppConfig;
import com.talvetro.ego.common.ScenicOfCityDataReadyInterface;
import com.talvetro.ego.db.scenic.ScenicBiz;
import com.talvetro.ego.model.ScenicData;
import com.talvetro.ego.model.ScenicTotal;
import com.talvetro.ego.service.biz.impl.ScenicUpdateBiz;
import com.talvetro.ego.util.XmlUtil;
import com.talvetro.ego.view.StartEgo;

import java.net.URL;

public class BaseScenicActivity extends Activity {
	final protected int SHOW_DIALOG = 3;
	final protected int DISS_MISS_DIALOG = 4;
	final protected int UPDATE_SCENIC_DATA = 5;

	protected ProgressDialog progressDialog;
	/**
	 * True means no refresh was started and the subclass must load its list itself. The
	 * constructor sets it, updateData clears it, and the subclass resets it.
	 */
	protected boolean notUpdate;
	protected ScenicOfCityDataReadyInterface scenicOfCityDataReadyInterface;

	public BaseScenicActivity() {
		notUpdate = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The dialog is built here, so subclasses must call super.onCreate before showing it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		super.onCreate(savedInstanceState);
	}

	public void showProgressDialog(String msg) {
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	public void dismissDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public boolean isShowing() {
		return progressDialog.isShowing();
	}

	protected View.OnClickListener onMoreCityClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(BaseScenicActivity.this, OtherCityActivity.class);
			startActivityForResult(intent, 0);
		}
	};

	/**
	 * Keeps the callback in a field so the background thread can deliver results to it.
	 * StartEgo.isfree selects the free or the full set of queries throughout.
	 */
	protected void updateData(String cityId, ScenicOfCityDataReadyInterface scenicOfCityDataReadyInterface) {
		this.scenicOfCityDataReadyInterface = scenicOfCityDataReadyInterface;
		int total = 0;
		int netTotal=0;
		ScenicTotal st = null;
		String updateTime = null;

		ScenicBiz sb = new ScenicBiz(this);
		if (StartEgo.isfree) {
			st = sb.getFreeTotal(cityId);
			netTotal=st.getTotle();
			updateTime = sb.getMaxFreeUpdateTime(cityId);
		} else {
			st = sb.getTotal(cityId);
			netTotal = st.getTotle();
			updateTime = sb.getMaxUpdateTime(cityId);
		}

		// A null update time ends the check with no refresh, and notUpdate is left unchanged.
		if (updateTime != null) {
			// The time goes into a URL query, so each space is encoded as %20.
			final String dataTime = updateTime.replace(" ", "%20");
			if (StartEgo.isfree) {
				total = sb.getFreeCountByCityId(cityId, AppConfig.SCENIC_FLAG_DETAIL);
			} else {
				total = sb.getCountByCityId(cityId, AppConfig.SCENIC_FLAG_DETAIL);
			}

			// Refreshes only when the counts agree and are nonzero. For example, 40 and 40 starts
			// a refresh, while 40 and 35, or 0 and 0, do not.
			if (netTotal == total && netTotal != 0) {
				notUpdate = false;
				ScenicData scenicData = new ScenicData();
				scenicData.setUpdateDateTimes(dataTime);
				scenicData.setCityId(cityId);
				// Queues the work to the handler, which starts the thread; the dialog is shown
				// only if it is not already up.
				Message msgMessage = Message.obtain(mySuperHandler, UPDATE_SCENIC_DATA, scenicData);
				mySuperHandler.sendMessage(msgMessage);
				if (!isShowing()) {
					showProgressDialog("获取新数据，请稍后。");
				}
			}

		}
	}

	Handler mySuperHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG:
				showProgressDialog("正在加载数据...请稍后..");
				break;
			case DISS_MISS_DIALOG:
				dismissDialog();
				break;
			case UPDATE_SCENIC_DATA:
				final ScenicData scenicData = (ScenicData) msg.obj;
				// The network fetch and parsing run off the UI thread. Any exception reports null
				// to the callback so the screen can react.
				Thread t = new Thread() {
					public void run() {
						try {
							URL url = null;
							if (StartEgo.isfree) {
								// xmlType 4 is requested in free mode and 3 otherwise; updateDate
								// is the encoded latest local update time.
								url = new URL("http://mobile.tourapp.example/searchXml.do?xmlType=4&cityid=" + scenicData.getCityId() + "&updateDate=" + scenicData.getUpdateDateTimes());
							} else {
								url = new URL("http://mobile.tourapp.example/searchXml.do?xmlType=3&cityid=" + scenicData.getCityId() + "&updateDate=" + scenicData.getUpdateDateTimes());
							}
							String xml = XmlUtil.HttpURlConn(url, true);
							ScenicUpdateBiz scenicUpdateBiz = new ScenicUpdateBiz();
							scenicUpdateBiz.setScenicOfCityDataReadyInterface(scenicOfCityDataReadyInterface);
							scenicUpdateBiz.setDBBiz(new ScenicBiz(BaseScenicActivity.this));
							// Stores the parsed update first, then reads the list back from the
							// database and delivers it through the same callback.
							scenicUpdateBiz.parseXml(xml, true);

							ScenicBiz sb = new ScenicBiz(BaseScenicActivity.this);

							if (StartEgo.isfree) {
								sb.getFreeScenicList(scenicData, scenicOfCityDataReadyInterface);
							} else {
								sb.getScenicList(scenicData, scenicOfCityDataReadyInterface);
							}
						} catch (Exception e) {
							scenicOfCityDataReadyInterface.nofifyWhenCityScenicDataReady(null);
						}
					}
				};
				t.start();
				break;

			default:
				break;
			}
		}
	};
}
