/*
 * The same city list adapter under another package, with no change to its behavior.
 */
package com.talvetro.ego.adapter.order;

import android.app.Activity;

/**
 * 门票打折的热门城市列表适配器，同 com.talvetro.ego.adapter.CityListAdapter
 */
public class CityListAdapter extends com.talvetro.ego.adapter.CityListAdapter {

	public CityListAdapter(Activity context) {
		super(context);
	}
}
