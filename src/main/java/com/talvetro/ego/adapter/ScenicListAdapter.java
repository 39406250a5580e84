/*
 * Binds ScenicData items to list rows that show a logo image, a name, an address, a free-ticket
 * badge, an audio horn icon and a cycling color indicator. When the last row is drawn and a
 * progress layout was given, getView decides from mTatal or mLocalTatal whether another page
 * exists, and asks the LoadingDataFromAdpter for it, guarded by mIsLoading. Logos come from a
 * saved .icon file when one exists, otherwise from AsyncImageLoader with a default picture shown
 * meanwhile. Every bitmap shown passes through getRoundedCornerBitmap.
 */
package com.talvetro.ego.adapter;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.common.LoadingDataFromAdpter;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.ScenicData;
import com.talvetro.ego.view.R;

import java.io.File;
import java.util.List;

/**
 * 主listview的景点列表数据适配器
 */
public class ScenicListAdapter extends BaseAdapter {
	private String TAG = "ScenicListAdapter";
    private LayoutInflater mInflater;
    private List<ScenicData> data;
    private Context mContext;
    private ListView listView;
    private FrameLayout progressBarLayout;
    private LoadingDataFromAdpter loading;
    /**
     * Set to true when a page request starts; only setIsLoading clears it, so the caller must
     * reset it after each load or no further page is requested.
     */
    private boolean mIsLoading = false;
    /**
     * Recomputed in getView each time the last row is drawn with a loader present, which
     * overwrites any value given through setIsEnd.
     */
    private boolean mIsEnd = false;
    /**
     * Total item count; when it is 0, getView falls back to mLocalTatal to decide whether the list
     * has ended.
     */
    private int mTatal = 0;
    private int mLocalTatal = 0;
    /**
     * Lets one more load happen after data reaches mLocalTatal; it is set once and nothing in this
     * class clears it.
     */
    private boolean isLocalLastPage = false;
    
    private View normalView = null;
    private View normalLoadingView = null;
    
    /**
     * One loader per adapter, so its memory cache and queued-URL list are shared by every row.
     */
    private AsyncImageLoader imageLoader=null;
    public int getmLocalTatal() {
		return mLocalTatal;
	}
	public void setmLocalTatal(int mLocalTatal) {
		this.mLocalTatal = mLocalTatal;
	}
	public int getmTatal() {
		return mTatal;
	}
	public void setmTatal(int mTatal) {
		this.mTatal = mTatal;
	}


    /**
     * 设置数据
     * 
     * @param data
     */
    public void setData(List<ScenicData> data) {
        // Stores the caller's list itself, so later changes to that list show once the view
        // refreshes.
        this.data = data;
    }

    /**
     * 添加
     * 
     * @param data
     */
    public void addData(List<ScenicData> data) {
        // A null list is replaced; otherwise the items are appended to the current list, which may
        // be the same object that was passed to setData.
        if(this.data==null){
        	this.data = data;
        }else{
        	 this.data.addAll(data);
        }
       
    }

    /**
     * 设置是否是最后一条
     * 
     * @param isEnd
     */
    public void setIsEnd(boolean isEnd) {
        this.mIsEnd = isEnd;
    }

    /**
     * Without loading and progressBarLayout, the paging block in getView never runs.
     */
    public ScenicListAdapter(Context ct, ListView listView) {
        super();
        mInflater = LayoutInflater.from(ct);
        mContext = ct;
        this.listView = listView;
        this.imageLoader= new AsyncImageLoader();
        Log.i("MainActivity", "ScenicListAdapter");
        
    }

    public ScenicListAdapter(Context ct, LoadingDataFromAdpter loading, ListView listView,
            FrameLayout progressBarLayout) {
        super();
        mInflater = LayoutInflater.from(ct);
        mContext = ct;
        this.progressBarLayout = progressBarLayout;
        this.listView = listView;
        this.loading = loading;
        this.imageLoader= new AsyncImageLoader();
        
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null at position == size; other positions go straight to List.get.
        return data.size() == position ? null : data.get(position);
        
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public void setIsLoading(boolean isLoading) {
        this.mIsLoading = isLoading;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder=null;
    	  if(convertView==null){
			  convertView=mInflater.inflate(R.layout.scenic_list_item, null);
			  holder=new ViewHolder();
			  holder.addressTextView=(TextView)convertView.findViewById(R.id.address);
			  holder.free_card=(ImageView) convertView.findViewById(R.id.free_card);
			  // Keeps the badge drawable from the layout, so type 1 can restore it on a recycled
			  // row that last showed card1.
			  holder.freeCardDefault=holder.free_card.getDrawable();
			  holder.hornView=(ImageView)convertView.findViewById(R.id.horn_01);
			  holder.indicater=(ImageView)convertView.findViewById(R.id.indicater);
			  holder.logoImageView=(ImageView)convertView.findViewById(R.id.logoimage);
			  holder.scenicNameTextView=(TextView)convertView.findViewById(R.id.scenic_name);
			  convertView.setTag(holder);
			  
			  
		  }else{
			  
		   holder=(ViewHolder) convertView.getTag();
		  }

        try {
            // Runs only for the last row and only when a progress layout was given.
            if (position + 1 == data.size() && progressBarLayout != null) {// 当上拉最后一条的时候
            	     progressBarLayout.setVisibility(View.VISIBLE);// 设置上拉显示框可见
                
                if (loading != null&&!mIsLoading) {// 有加载数据接口并且不在加载中时才请求
                	// Set before the totals are checked, so later getView calls for the last row
                	// do not start a second request.
                	mIsLoading = true;
                	// With mTatal 25 and 20 items, more remain; with 25 items, the list has ended.
                	if(mTatal != 0){
                		if(data.size() < mTatal){
                		    mIsEnd = false;
                        }else{
                        	mIsEnd =true;                        
                        }
                	}else if(mTatal == 0 && mLocalTatal != 0){
                		if(data.size()< mLocalTatal){
                        	mIsEnd = false;	
                        }else{
                        	if(!isLocalLastPage){
                        		isLocalLastPage = true;
                        		mIsEnd = false;
                        	}else{
                        		mIsEnd = true;
                        	}
                        }
                	} else if(mTatal == 0 && mLocalTatal == 0){
                        mIsEnd = true;	
                    }
                	
                    // No request is made while the list is empty.
                    if(!mIsEnd&&data.size()!=0){//当你的适配器的数据不为空才去请求下一页请求数据接口  
                    	loading.loadData();// 重新加载数据
                    }
                	
                   
                }
                // Hides the bar once the end is known or the item count matches either total, even
                // when the request above was skipped because one was already running.
                if(mIsEnd||data.size()==mTatal||(mTatal==mLocalTatal&&data.size()==mLocalTatal)){
                  	progressBarLayout.setVisibility(View.GONE);// 清除进度条
                  }
                if (data.size() == 0) {// 如果恰好是最后一条数据，并且适配器的数据为空状态
                	progressBarLayout.setVisibility(View.GONE);// 清除进度条
                }
				
               }
                  ScenicData oneData = data.get(position);
				  holder.logoImageView.setClickable(false);
				  holder.logoImageView.setFocusable(false);
				  holder.logoImageView.setPressed(false);
				

           String gratis_type = oneData.getGratis_type();
           // Same file-name rule as AsyncImageLoader, so an image that loader saved is found here
           // as baseSaveUrl/<name>.icon on later binds.
           String path = oneData.getScenicImg().substring(oneData.getScenicImg().lastIndexOf("/") + 1);
           // 根据收费分类显示免票标识
           
        if (gratis_type != null && gratis_type.trim().equals("1")) {
               holder.free_card.setImageDrawable(holder.freeCardDefault);
               holder.free_card.setVisibility(View.VISIBLE);
        } else if (gratis_type != null && gratis_type.trim().equals("2")) {
               holder.free_card.setImageResource(R.drawable.card1);
               holder.free_card.setVisibility(View.VISIBLE);

        } else {
               holder.free_card.setVisibility(View.GONE);
                
             }
        //景点音频类型分类为1或3时显示喇叭
        if (oneData.getScenicAudioType() != null && oneData.getScenicAudioType().trim().equals("1")) {

            holder.hornView.setVisibility(View.VISIBLE);

         }else if(oneData.getScenicAudioType() != null && oneData.getScenicAudioType().trim().equals("3")){
        	 holder.hornView.setVisibility(View.VISIBLE);
         }
         else {
        	 holder.hornView.setVisibility(View.GONE);
    			
    		}
        // The indicator color depends only on the row position.
        holder.indicater.setImageResource(getImageId(position));
        // The tag records which URL this row currently wants, so a late callback for a recycled
        // row can tell that its image no longer applies.
        holder.logoImageView.setTag(oneData.getScenicImg());
        	    File  file  = null;
        	//判断网址名字的长度要大于20才有地址，否则加载默认图片
        if (oneData.getScenicImg().length() > 20) { 
			   // 当本地有该图片就加载本地的
			   file=new File(GlobalStatic.baseSaveUrl + "/" + path+".icon");
			    if(file.exists()){
				  Bitmap bitmap=BitmapFactory.decodeFile( GlobalStatic.baseSaveUrl + "/" + path+".icon");
				  // When decoding fails, the view is set to a null bitmap.
				  bitmap=(bitmap!= null) ? getRoundedCornerBitmap(bitmap, 10) : null;
				  holder.logoImageView.setImageBitmap(bitmap);
				  
			 }else{//当图片地址有的时候，但是手机上没有的时候，加载网络图片
				 
				 //使用异步加载图片的方式
				      final ViewHolder holder1=holder;
				      final String imgUrl=oneData.getScenicImg();
					  // Returns a cached Drawable at once, or null while a download is queued; the
					  // callback fires later on the thread where the loader was built.
					  Drawable cachedImage = imageLoader.loadDrawable(oneData.getScenicImg(),
							      new AsyncImageLoader.ImageCallback() {
							      public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							    	  
								
								 // Applies the image only if the row's tag still equals this URL,
								 // since the view may have been rebound to another item in the
								 // meantime.
								 if(imageDrawable!=null && imgUrl.equals(holder1.logoImageView.getTag())){
								   Bitmap bitmap = CommonUtil.drawableToBitmap(imageDrawable);
								   bitmap=(bitmap!= null) ? getRoundedCornerBitmap(bitmap, 10) : null;
								   holder1.logoImageView.setImageBitmap(bitmap);
							   }
							}
				});
														                
	           
				// The placeholder stays until the callback replaces it.
				if (cachedImage == null) {// 设置系统默认图片
					Bitmap bitmap=CommonUtil.drawableToBitmap(mContext.getResources().getDrawable(
                                R.drawable.img_default_photo));
							bitmap=(bitmap!= null) ? getRoundedCornerBitmap(bitmap, 10) : null;
					holder.logoImageView.setImageBitmap(bitmap);
			   }else{
				   Bitmap bitmap=CommonUtil.drawableToBitmap(cachedImage);
							bitmap=(bitmap!= null) ? getRoundedCornerBitmap(bitmap, 10) : null;
					holder.logoImageView.setImageBitmap(bitmap);
			   
			   }
			  
			 }
		} else {//当图片地址不存在时，统一加载默认图片处理
				/***** 设置系统默认图片*******/
				Bitmap bitmap=CommonUtil.drawableToBitmap(mContext.getResources().getDrawable(
							R.drawable.img_default_photo));
						bitmap=(bitmap!= null) ? getRoundedCornerBitmap(bitmap, 10) : null;
				holder.logoImageView.setImageBitmap(bitmap);
         }
              holder.scenicNameTextView.setText(oneData.getScenicName());
			  holder.addressTextView.setText(oneData.getScenic_address());
       
      }catch (Exception ex) {
                // Any failure while binding is printed, and the row is returned with whatever was
                // set before the failure.
                ex.printStackTrace();
            }

      return convertView;
   }
    /**
     * 获取循环圆点的指示符
     * @param pos
     * @return
     */
	    private int getImageId(int  pos) {
	    int id = 1;
	    pos=pos+1;
	    // Uses (pos+1) mod 5: positions 0 to 4 give img_color01, 02, 03, 04 and 06, then the cycle
	    // repeats.
	    switch (pos%5)  {
	        
			case 1:
				id = R.drawable.img_color01;
				break;
			case 2:
				id = R.drawable.img_color02;
				break;
			case 3:
				id = R.drawable.img_color03;
				break;
			case 4:
				id = R.drawable.img_color04;
				break;
			case 5:
				id = R.drawable.img_color05;
				break;
			case 0:
				id = R.drawable.img_color06;
				break;
			default:
				id = R.drawable.img_color01;
				break;
		}
		return id;
						}
	    /**
		 * 判断文件是否存在
		 * 
		 * @param url
		 * @return
		 */
		private boolean isAvailable(String url) {
			File file = new File(url);
			return file.exists();
		}
	  /**
	   * 
	   * 获取圆角bitmap
	   * @param bitmap
	   * @param roundPixels
	   * @return
	   */  
		public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPixels)
	    {  
	        // Draws an opaque rounded rectangle on a transparent ARGB_8888 bitmap of the same
	        // size, then draws the input with SRC_IN, so input pixels are kept only inside the
	        // rounded shape and the corners stay transparent.
	        Bitmap roundConcerImage = Bitmap.createBitmap(bitmap.getWidth(),  
	                bitmap.getHeight(), Bitmap.Config.ARGB_8888);  
	        Canvas canvas = new Canvas(roundConcerImage);  
	        Paint paint = new Paint();  
	        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());  
	        RectF rectF = new RectF(rect);  
	        paint.setAntiAlias(true);  
	        canvas.drawARGB(0, 0, 0, 0);  
	        paint.setColor(Color.RED);  
	        // The paint color only supplies opaque alpha for the mask; SRC_IN takes the colors
	        // from the drawn bitmap, so the red never shows.
	        canvas.drawRoundRect(rectF, roundPixels, roundPixels, paint);  
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
	        canvas.drawBitmap(bitmap, rect, rect, paint);  
	        // The input bitmap is recycled, so callers must not use it afterward; the callers here
	        // keep only the returned bitmap.
	        bitmap.recycle();
	               return roundConcerImage;
	    }  
		/**
		 * Caches a row's views and the layout's original badge drawable, and is stored in the
		 * row's tag.
		 */
		private class ViewHolder {
			ImageView logoImageView;
			ImageView indicater;
			TextView   scenicNameTextView;
			TextView addressTextView;
			ImageView free_card;
			ImageView hornView;
			Drawable freeCardDefault;
			
		}
	
}
