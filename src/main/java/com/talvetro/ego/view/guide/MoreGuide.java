/*
 * A settings menu whose two entries open sub pages within the same activity: oneLayout shows the
 * menu list, and twoLayout swaps the content view for the font-size page or the help page. The
 * field is tracks whether the menu is showing, so Back finishes the activity from the menu and
 * returns to the menu from a sub page. textsize is static, so the chosen size lasts beyond this
 * activity for the life of the process.
 */
package com.talvetro.ego.view.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talvetro.ego.view.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreGuide extends Activity {
	/**
	 * True while the menu list is showing, and false on a sub page.
	 */
	private boolean is = true;
	private String[] titles = new String[] { "设置", "系统帮助" };
	private LayoutInflater mInflater;
	View v;
	ListView list;
	/**
	 * Font size equals seek progress plus 14, so progress 0 gives 14 and progress 6 gives 20.
	 */
	public static int textsize = 14;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mInflater = LayoutInflater.from(this);
		oneLayout();
	}

	private void oneLayout() {
		// 实例化主界面
		v = mInflater.inflate(R.layout.guide_more, null);
		list = (ListView) v.findViewById(R.id.province_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				twoLayout(position);
			}
		});
		// 创建一个SimpleAdapter
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < titles.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", titles[i]);// 为map设置标题内容
			listItem.add(map);
		}
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,// 数据源
				R.layout.guide_moreitem,// ListItem的XML实现
				new String[] { "title" }, new int[] { R.id.guide_morename });
		list.setAdapter(listItemAdapter);
		// 显示主界面
		setContentView(v);
	}

	/**
	 * Positions 0 and 1 follow the order of titles; any other position leaves v unchanged and
	 * shows the current view again.
	 */
	private void twoLayout(int id) {
		is = false;
		// 根据主界面item，分别加载子界面
		switch (id) {
		case 0:
			v = setupView();
			break;
		case 1:
			v = systemhelpView();
			break;
		}
		// 显示指定布局的子界面
		setContentView(v);
	}

	// 设置字体大小
	private View setupView() {
		// 加载子页面1
		v = mInflater.inflate(R.layout.guide_moretext, null);
		ImageButton back = (ImageButton) v.findViewById(R.id.guide_moreback);// 加载子页面的返回按钮
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oneLayout();
				is = true;
			}
		});
		final TextView text = (TextView) v.findViewById(R.id.guide_morecontest);
		text.setTextSize(textsize);
		SeekBar seek = (SeekBar) v.findViewById(R.id.guide_seek);
		// Inverts the size mapping, so a stored size of 20 places the thumb at 6.
		seek.setProgress(textsize - 14);
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The size is stored only when the drag ends, while onProgressChanged previews
				// each step on the sample text.
				textsize = seekBar.getProgress() + 14;
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				text.setTextSize(progress + 14);
			}
		});
		return v;
	}

	private View systemhelpView() {
		// 加载子页面2
		v = mInflater.inflate(R.layout.guide_systemhelp, null);
		ImageButton back = (ImageButton) v
				.findViewById(R.id.guide_systemhelpback);// 加载子页面的返回按钮
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oneLayout();
				is = true;
			}
		});
		return v;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean f=true;
		 if (android.view.KeyEvent.KEYCODE_BACK == keyCode) {
			 if(is){
					finish();
				}else{
					oneLayout();
					is=true;
				}
			}else{
				f = super.onKeyDown(keyCode, event);
			}
		return f;
	}

}
