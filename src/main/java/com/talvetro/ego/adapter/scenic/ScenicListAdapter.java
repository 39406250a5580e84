/*
 * Fills a scenic-spot list with one row per ScenicData and pages in more rows as the user reaches
 * the end. Binding the last row asks ScenicBiz for the next page of eight, with this adapter as
 * the callback. The callback posts the result to myHandler, which appends it, refreshes the list
 * and hides the progress overlay. The loading and isLast flags keep at most one request running
 * and stop requests once a page comes back empty. Row logos come from a local .icon file, an async
 * loader or a default drawable, and each passes through corp to get a shadowed border.
 */
package com.talvetro.ego.adapter.scenic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetro.ego.adapter.AsyncImageLoader;
import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.common.ScenicOfCityDataReadyInterface;
import com.talvetro.ego.db.scenic.ScenicBiz;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.ScenicData;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ScenicListAdapter extends BaseAdapter implements ScenicOfCityDataReadyInterface{
	
	private ViewGroup viewGroup;
	
	private Context context;
	private AsyncImageLoader imageLoader = null;
	
	private List<ScenicData> data;
	private LayoutInflater inflater;
	private ListView listView;
	View v;
	/**
	 * 偏移量
	 */
	private int mOffset = 0;
	/**
	 * 当前结果集条数
	 */
	private int pageSize = 8;
	
	/**
	 * Set when a page comes back null or empty; once true, binding the last row no longer fetches.
	 */
	private boolean isLast = false;
	
	/**
	 * True from the moment a fetch starts until the callback runs, so binding the last row again
	 * in the meantime does not start a second fetch.
	 */
	private boolean loading = false;
	
	FrameLayout progressBarLayout;
	
	
	/**
	 * Built with no looper argument, so messages run on the thread that created the adapter; what
	 * 1 carries a map with the adapter and the new rows, and what 2 only hides the progress
	 * overlay.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {   
            switch (msg.what) {   
            case 1:
            	HashMap hsMap = (HashMap)msg.obj;
            	ScenicListAdapter scenicListAdapter = null;
            	List<ScenicData> data = null;
            	scenicListAdapter = (ScenicListAdapter)hsMap.get("scenicListAdapter");
            	data = (List<ScenicData>)hsMap.get("listScenic");
            	scenicListAdapter.addData(data);
                scenicListAdapter.notifyDataSetChanged();
                viewGroup.requestFocusFromTouch();
                // Hiding the overlay is sent as its own message, so it runs after this append and
                // refresh.
                myHandler.sendEmptyMessage(2);
                break;
            case 2:
            	progressBarLayout.setVisibility(View.GONE);
            	break;
            }   
            super.handleMessage(msg);   
		} 
	}; 
	
	public ScenicListAdapter(Context context, List<ScenicData> data,ListView listView, FrameLayout progressBarLayout){
		this.context = context;
		this.data = data;
		this.listView = listView;
		this.inflater = LayoutInflater.from(context);
		imageLoader = new AsyncImageLoader();
		this.progressBarLayout = progressBarLayout;
		v = inflater.inflate(R.layout.scenic_list_item, null);
	}
	
	/**
	 * Appends into the same list object held since construction, so a list passed to the
	 * constructor grows with every page; a null list is simply replaced.
	 */
	public void addData(List<ScenicData> data){
		if(this.data == null){
			this.data = data;
		}else{
			this.data.addAll(data);
		}
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The parent is kept so the handler can give it focus after new rows arrive.
		this.viewGroup = parent;
		
		ViewHolder holder = null;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.scenic_list_item, null);
			holder = new ViewHolder();
			holder.addressTextView = (TextView)convertView.findViewById(R.id.address);
			holder.free_card = (ImageView)convertView.findViewById(R.id.free_card);
			holder.hornView = (ImageView)convertView.findViewById(R.id.horn_01);
			holder.indicater = (ImageView)convertView.findViewById(R.id.indicater);
			holder.logoImageView = (ImageView)convertView.findViewById(R.id.logoimage);
			holder.scenicNameTextView = (TextView)convertView.findViewById(R.id.scenic_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.logoImageView.setClickable(false);
		ScenicData scenicData = data.get(position);
		// Example: with eight rows, binding position 7 gives 7 + 1 == 8, so mOffset moves from 0
		// to 8 and a request goes out with offset 8 and page size 8; the next request waits until
		// the new last row is bound.
		if ((position + 1) == data.size() && !this.loading && !this.isLast) {
			try{
				this.progressBarLayout.setVisibility(View.VISIBLE);
				ScenicBiz scenicBiz = new ScenicBiz(this.context);
				mOffset += pageSize;
				// The offset and page size travel inside the last row's own ScenicData, which is
				// handed to ScenicBiz as the request.
				scenicData.setmOffset(mOffset);
				scenicData.setPageSize(pageSize);
				this.loading = true;
				// StartEgo.isfree chooses which of the two ScenicBiz queries is used.
				if(StartEgo.isfree){
					scenicBiz.getFreeScenicList(scenicData,
							(ScenicOfCityDataReadyInterface) this);
				}else{
					scenicBiz.getScenicList(scenicData,
							(ScenicOfCityDataReadyInterface) this);
				}
			}catch(Exception e){
				e.printStackTrace();
				// Rolls back the offset and the flag only if this call had set loading, so the
				// request can be tried again the next time the last row is bound.
				if(this.loading){
					this.loading = false;
					mOffset -= pageSize;
					this.progressBarLayout.setVisibility(View.GONE);
				}
			}
		}
		String gratis_type = scenicData.getGratis_type();
		String ScenicImgPath = scenicData.getScenicImg();
		String pathImgName = null;
		if(ScenicImgPath != null){
			// Keeps the text after the last slash, e.g. ".../img/park.png" gives "park.png"; with
			// no slash lastIndexOf returns -1 and the whole string is kept.
			pathImgName = ScenicImgPath.substring(ScenicImgPath.lastIndexOf("/")+1);
		}
		// "1" and "2" pick one of two card badges; any other value or null hides the badge, which
		// also clears a badge left over on a recycled row.
		if(gratis_type != null&&gratis_type.trim().equals("1")){
			holder.free_card.setVisibility(View.VISIBLE);
			Bitmap yhBitmap = CommonUtil.drawableToBitmap(context.getResources().getDrawable(
					R.drawable.card));
			holder.free_card.setImageBitmap(yhBitmap);
		}else if(gratis_type != null&&gratis_type.trim().equals("2")){
			holder.free_card.setVisibility(View.VISIBLE);
			Bitmap yhBitmap = CommonUtil.drawableToBitmap(context.getResources().getDrawable(
					R.drawable.card_zhe));
			holder.free_card.setImageBitmap(yhBitmap);
		}else{
			holder.free_card.setVisibility(View.GONE);
		}
		if(scenicData.getScenicAudioType() != null && scenicData.getScenicAudioType().trim().equals("1")){
			holder.hornView.setVisibility(View.VISIBLE);
		}else{
			holder.hornView.setVisibility(View.GONE);
		}
		holder.indicater.setImageResource(getImageId(position));
		ImageView imageView = holder.logoImageView;
		// The image view is tagged with its path so the async callback can find the view that
		// still shows that path; a recycled view carrying a different tag is not found and keeps
		// its own image.
		imageView.setTag(ScenicImgPath);
		// Paths of 20 characters or fewer get the default photo.
		if((ScenicImgPath != null) && (ScenicImgPath.length() > 20)){
			// The cached icon is looked up under GlobalStatic.baseSaveUrl as the file name plus
			// ".icon", e.g. "park.png.icon".
			File file = new File(GlobalStatic.baseSaveUrl+"/"+pathImgName +".icon");
			if(file.exists()){
				Bitmap dPhoto = BitmapFactory.decodeFile(GlobalStatic.baseSaveUrl+"/"+pathImgName +".icon");
				//扣Logo图
				imageView.setImageBitmap(corp(dPhoto));
			}else{
				Drawable cachedImage = imageLoader.loadDrawable(ScenicImgPath,new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
						if (imageDrawable != null) {
							Bitmap dPhoto = CommonUtil.drawableToBitmap(imageDrawable);
							//扣Logo图
							if (imageViewByTag != null) {
								imageViewByTag.setImageBitmap(corp(dPhoto));
							}
							// Refreshing the adapter makes the visible rows bind again after an
							// image arrives.
							ScenicListAdapter.this.notifyDataSetChanged();
						}
					}
				});
				// A null return means the image is not ready yet, so the default photo shows until
				// the callback fires.
				if(cachedImage == null ){
					Bitmap dPhoto = CommonUtil.drawableToBitmap(context.getResources().getDrawable(
							R.drawable.img_default_photo));
					//扣Logo图
					imageView.setImageBitmap(corp(dPhoto));
				}else{
					Bitmap dPhoto = CommonUtil.drawableToBitmap(cachedImage);
					//扣Logo图
					imageView.setImageBitmap(corp(dPhoto));
				}
			}
		}else{
			Bitmap dPhoto = CommonUtil.drawableToBitmap(context.getResources().getDrawable(
					R.drawable.img_default_photo));
			//扣Logo图
			imageView.setImageBitmap(corp(dPhoto));
		}
		
		holder.scenicNameTextView.setText(scenicData.getScenicName());
		holder.addressTextView.setText(scenicData.getScenic_address());
		
		return convertView;
	}
	
	private int getImageId(int pos){
		int imageId = R.drawable.img_color01;
		// The colour strip repeats every five rows: positions 0 to 4 give 1, 2, 3, 4 and 0 here,
		// so they get img_color01, 02, 03, 04 and 06 in that order.
		int tmppos = (pos+1)% 5;
		switch(tmppos){
		case 0:
			imageId = R.drawable.img_color06;
			break;
		case 1:
			imageId = R.drawable.img_color01;
			break;
		case 2:
			imageId = R.drawable.img_color02;
			break;
		case 3:
			imageId = R.drawable.img_color03;
			break;
		case 4:
			imageId = R.drawable.img_color04;
			break;
		case 5:
			imageId = R.drawable.img_color05;
			break;
		}
		return  imageId;
	}
	
	/**
	 * 城市景点信息获取完成
	 */
	@Override
	public void nofifyWhenCityScenicDataReady(List<ScenicData> data) {
		this.loading = false;
		if(data != null && data.size() > 0){
			HashMap map = new HashMap();
	        map.put("scenicListAdapter", this);
	        map.put("listScenic", data);
	        Message msg = Message.obtain(this.myHandler, 1,   
	        		map);   
	        myHandler.sendMessage(msg);
		}else{
			this.isLast = true;
			myHandler.sendEmptyMessage(2);
		}
	}
	
	private class ViewHolder{
		ImageView indicater;
		ImageView hornView;
		ImageView free_card;
		ImageView logoImageView;
		TextView scenicNameTextView;
		TextView addressTextView;
	}
	/**
	 * Returns a bitmap five pixels wider and taller than the input, with the input drawn over a
	 * rectangle that casts a black shadow of radius 3. Example: a 100x80 input gives a 105x85
	 * output with the image at 2,2 to 102,82, since (105 - 100) / 2 = 2. A null input returns
	 * null.
	 */
	public Bitmap corp(Bitmap bitmap) {
		Bitmap output = null;
		if(bitmap==null){
			return null;
		}
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int srcLeft = 0, srcTop = 0, dstLeft = 0, dstTop = 0;
		int wi = width + 5;
		int hi = height + 5;

		// the output keeps a 5px margin around the image for the shadow
		output = Bitmap.createBitmap(wi, hi, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// wi starts at width plus 5, so this branch centres the full image with dstLeft 2 and
		// resets wi to the image width; the height below works the same way.
		if (wi >= width) {
			dstLeft = (wi - width) / 2;
			wi = width;
		} else {
			srcLeft = (width - wi) / 2;
		}
		if (hi >= height) {
			dstTop = (hi - height) / 2;
			hi = height;
		} else {
			srcTop = (height - hi) / 2;
		}

		Paint paint = new Paint();
		final Rect dst = new Rect(dstLeft, dstTop, wi + dstLeft, hi + dstTop);
		final Rect src = new Rect(srcLeft, srcTop, wi + srcLeft, hi + srcTop);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		int pre = 3;
		int shadowRadius = pre;
		int shadowDx = 0;
		int shadowDy = 0;
		int shadowColor = Color.BLACK;
		paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

		canvas.drawARGB(0, 0, 0, 0);

		// 画矩形
		canvas.drawRect(rectF, paint);

		// SRC_IN keeps the bitmap only where the rectangle was already painted, so the image takes
		// the rectangle's shape inside the shadow border.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(bitmap, src, dst, paint);

		return output;
	}
}
