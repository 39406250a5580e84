/*
 * Shared helpers for the scenic tests: they reset static state, open activities as a device would,
 * and walk from a city's spot list to a spot's detail page. Every activity opened through open()
 * is recorded in the static list opened. closeAll() tears them down newest first and empties the
 * list, so only screens routed through open() get closed. detail(row) builds a new tab host and
 * city page on each call, while detail(city, row) reuses the city page it is given.
 */
package com.talvetro.ego.view.scenic;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;

import com.talvetro.ego.Host;
import com.talvetro.ego.common.LoginDialog;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.util.DownManagerUtil;
import com.talvetro.ego.util.guide.Utils;
import com.talvetro.ego.util.track.TrackUtil;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;
import com.talvetro.ego.view.ViewUitil;
import com.talvetro.ego.view.wdep.SceneryDownListActivity;
import com.talvetro.ego.view.wdep.StrategyDownListActivity;
import com.talvetro.ego.view.wdep.TrackDownListActivity;

/** 景点导游各测试共用：设备、各静态状态、按 intent 打开画面、读画面上的字 */
class Scenic {

	/** 设备就绪；首页定位后的城市是北京，网络可用，谷歌地图可用，没有下载任务，没有登录 */
	static void device() {
		Host.device();
		// Static fields keep their values between tests in one JVM. Each is reset here, so that
		// download queues, upload flags and a login left by an earlier test do not carry over.
		GlobalStatic.cityname = "北京";
		GlobalStatic.scenicCityId = null;
		StartEgo.isfree = false;
		StartEgo.mIsNetworkAvailable = true;
		StartEgo.mISGoogleGPSAvailable = true;
		DownManagerUtil.listTask.clear();
		DownManagerUtil.nameList.clear();
		ViewUitil.elist.clear();
		Utils.listTask.clear();
		TrackUtil.map.clear();
		SceneryDownListActivity.sceneryUpload = true;
		TrackDownListActivity.trackUpload = true;
		StrategyDownListActivity.strategyUpload = true;
		LoginDialog.userData = null;
	}

	/** 首页“景点导游”打开的三个标签 */
	static MainScenicActivity tabs() {
		return Robolectric.buildActivity(MainScenicActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainScenicActivity.class))
				.setup().get();
	}

	/** 标签设定的 intent */
	static Intent tab(android.app.TabActivity host, String tag) {
		// Reads the spec by its tag, so the tab does not need to be the current one.
		return shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	/**
	 * Every controller built through open(), in opening order, kept so that closeAll() can destroy
	 * them.
	 */
	static List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** 打开 intent 指向的画面；intent 像在设备上一样经过打包，附带的对象是副本 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent i) throws Exception {
		// Writing the intent to a Parcel and reading it back gives the page copies of Parcelable
		// and Serializable extras, as happens when an intent crosses processes.
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		i = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		ActivityController<?> c = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
		// Recorded before setup, so closeAll() still tries to close an activity even if its setup
		// throws.
		opened.add(c);
		return (T) c.setup().get();
	}

	/** 关掉打开过的画面（停下讲解画面每 200 毫秒的轮询） */
	static void closeAll() {
		// Newest first, so screens close before the screens that opened them. A controller whose
		// activity is already destroyed throws, and it is skipped.
		for (int i = opened.size() - 1; i >= 0; i--)
			try {
				opened.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// 已经关掉的
			}
		opened.clear();
	}

	/** 画面刚打开的下一个画面 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** 景点标签的第一页：当前城市的景点 */
	static CurrentlyCityActivity city() throws Exception {
		CurrentlyCityActivity city = open(tab(tabs(), MainScenicActivity.TAB_CURRENTLY));
		// Waits for the city's spot list to load.
		Host.run(300);
		return city;
	}

	/** 从城市列表点开第 row 行的景点，等讲解取到 */
	static DetailScenicActivity detail(CurrentlyCityActivity city, int row) throws Exception {
		ListView list = (ListView) city.findViewById(R.id.my_city_scenic_listview);
		// The row's child view is passed along with its position to the click.
		list.performItemClick(list.getChildAt(row), row, row);
		DetailScenicActivity d = open(next(city));
		// Waits for the spot's explanations to arrive before the page is returned.
		Host.run(1000);
		return d;
	}

	static DetailScenicActivity detail(int row) throws Exception {
		return detail(city(), row);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
