/*
 * Shows the saved favorite cupcakes as a grid of thumbnails and lets the user delete, export or
 * open the selected one. getAllImages fills favoriteImageData from DataEncapsulation and fills
 * bitmapsList with scaled thumbnails row for row, so one index addresses both lists. The adapter
 * holds that same bitmapsList, which is why the list is cleared and refilled rather than replaced.
 * selectedIndex is set by grid taps, is -1 while nothing is chosen, and gates each action button.
 * File names stored under "foodImage" and "bgImage" are resolved against the app's private data
 * directory, and exporting runs on a worker thread that reports back through the handler.
 */
package com.lanvenia.cupcake2.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvenia.cupcake2.adapter.GalleryActAdapter;
import com.lanvenia.cupcake2.util.DataEncapsulation;
import com.umeng.analytics.MobclickAgent;

import cooking.games.cupcake.R;
import cooking.games.promote.Unlock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GalleryActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private GridView galleryActGv = null;
	private Button backBtn;
	
	private ImageView blueplateIv;
	private ImageView yummyIv;
	private Button deleteBtn;
	private Button cameraBtn;
	private Button eatBtn;
	
	private List<Bitmap> bitmapsList = null;
	private String appFilePath;
	/**
	 * Position of the chosen grid cell, valid for both favoriteImageData and bitmapsList; -1 means
	 * no selection, and the delete, camera and eat buttons then do nothing.
	 */
	private int selectedIndex = -1;
	private DataEncapsulation dataEncapsulation;
	private List<Map<String, Object>> favoriteImageData;
	private RelativeLayout btnsRl;
	
	private GalleryActAdapter galleryActAdapter = null;
	
	private static final int TOAST = 0;
	/**
	 * Created on the main thread, so it is bound to the main looper; saveBitmap runs on a worker
	 * thread and posts its toasts here so they show on the UI thread. The text travels in the
	 * message bundle under the key "text".
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case TOAST:
				String text = msg.getData().getString("text");
				Toast toast = Toast.makeText(getApplicationContext(), text,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;

			default:
				break;
			}

		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		
		// Order matters: init creates the lists and the path prefix that getAllImages needs, and
		// getAllImages fills bitmapsList before findAllViews hands that list to the adapter.
		init();
		getAllImages();
		findAllViews();
		
		blueplateAnim();
		yummyAnim();
		btnsAnim();
		
		Unlock.getSharedUnlock(this).showAd();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Reloads rows and thumbnails each time the screen comes back, so the grid matches the
		// stored favorites; the adapter is notified because it still holds the same list instance,
		// now refilled.
		getAllImages();
        galleryActAdapter.notifyDataSetChanged();
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void init() {
		// Ends in a slash so stored file names can be appended directly.
		appFilePath = "/data/data/" + getPackageName() + "/";
		dataEncapsulation = new DataEncapsulation(this);
		favoriteImageData = new ArrayList<Map<String,Object>>();
		bitmapsList = new ArrayList<Bitmap>();
	}
	
	private void findAllViews() {
		galleryActGv = findViewById(R.id.gallery_gv);
		backBtn = findViewById(R.id.back_gallery_bt);
		deleteBtn = findViewById(R.id.delete_gallery_bt);
		eatBtn = findViewById(R.id.eat_gallery_bt);
		cameraBtn = findViewById(R.id.camera_gallery_bt);
		blueplateIv = findViewById(R.id.blueplate_iv);
		yummyIv = findViewById(R.id.yummy_title_iv);
		btnsRl = findViewById(R.id.btns_gallery_rl);
		
		//加载图片
		galleryActAdapter = new GalleryActAdapter(getApplicationContext(), bitmapsList);
		// The adapter keeps a reference to bitmapsList; later reloads change that list in place
		// and then notify the adapter.
		galleryActGv.setAdapter(galleryActAdapter);
		
		galleryActGv.setOnItemClickListener(this);
		backBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		eatBtn.setOnClickListener(this);
		cameraBtn.setOnClickListener(this);
	}
	
	//盘子动画
	private void blueplateAnim() {
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blueplate_anim);
		// Keeps the plate at the animation's end state instead of snapping back.
		anim.setFillAfter(true);
		blueplateIv.startAnimation(anim);
	}
	
	//按钮动画
	private void btnsAnim() {
		// Fades the button row from transparent to opaque over one second; it is replayed on every
		// grid tap.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);  
		alphaAnimation.setDuration(1000);  
		btnsRl.startAnimation(alphaAnimation);
	}
	
	//标题动画
	private void yummyAnim() {
		Animation zoominAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
		zoominAnim.setAnimationListener(new ZoominListener());
		yummyIv.startAnimation(zoominAnim);
	}
	/**
	 * ZoomoutListener and ZoominListener start each other's animation when one ends, so the title
	 * pulses in and out for as long as the animations keep completing.
	 */
	private class ZoomoutListener implements Animation.AnimationListener{
		@Override
		public void onAnimationEnd(Animation animation) {
			Animation zoominAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
			zoominAnim.setAnimationListener(new ZoominListener());
			yummyIv.startAnimation(zoominAnim);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}  	
    }
	
	private class ZoominListener implements Animation.AnimationListener{
		@Override
		public void onAnimationEnd(Animation animation) {
			Animation zoomoutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
			zoomoutAnim.setAnimationListener(new ZoomoutListener());
			yummyIv.startAnimation(zoomoutAnim);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}  	
    }
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void getAllImages() {
		// Both lists are cleared first so repeated calls, from onResume and after a delete, do not
		// append duplicates.
		favoriteImageData.clear();
		bitmapsList.clear();
		dataEncapsulation.getItemsForGallery(favoriteImageData);
		int imageNum = favoriteImageData.size();
		
		for (int i = 0; i < imageNum; i++) {
			// The "foodImage" value is a bare file name, relative to appFilePath.
			String filePath = appFilePath + favoriteImageData.get(i).get("foodImage");
			// 80 is the target longest side, in pixels, for each grid thumbnail.
			bitmapsList.add(decodeBitmap(filePath, 80));
		}
	}
	
	//按最长边缩小解码图片
	public Bitmap decodeBitmap(String filePath,int longestSide){
        BitmapFactory.Options options = new BitmapFactory.Options();   
        // First pass reads only the image size into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath,options);
        if(bitmap==null){
            System.out.println("bitmap is null");
        }
       
        float realWidth = options.outWidth;
        float realHeight = options.outHeight;

        // Divides the longer side by longestSide and truncates: a 400x300 image with 80 gives
        // 400/80 = 5, while a 60x40 image gives 0, which is raised to 1 below so it loads at full
        // size.
        int scale=(realHeight>realWidth)?(int)(realHeight/longestSide):(int)(realWidth/longestSide);
        if (scale <= 0) {
            scale = 1;
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        // null for a missing or undecodable file: its grid cell then stays empty.
        bitmap = BitmapFactory.decodeFile(filePath, options);
        return bitmap;
    }
	
	/**
	 * Writes native heap and Java heap figures to the debug log in megabytes, always with two
	 * decimals.
	 */
	public static void logHeap(Class clazz) {
	    String APPTAG = "cupcake";
		
		Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1024 * 1024));
        Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
        Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        
        Log.d(APPTAG, "debug. =================================");
        Log.d(APPTAG, "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free) in [" + clazz.getName().replaceAll("com.myapp.android.", "") + "]");
        // The Java heap values are divided as longs before the Double is made, so they are whole
        // megabytes: 15.9 MB prints as 15.00.
        Log.d(APPTAG, "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only a tap sets the selection; the same index is later used for both lists.
		selectedIndex = position;
		galleryActAdapter.setSelectItem(position);
		btnsAnim();
	}
    
    public void deleteFavoImage() {
		// The name is read before the rows are reloaded, because the reload drops the deleted row.
		String foodImage = (String) favoriteImageData.get(selectedIndex).get("foodImage");
		dataEncapsulation.deleteFavo(foodImage);
		
		// Moves the selection to the previous cell: deleting index 3 selects 2, and deleting index
		// 0 gives -1, so nothing stays selected.
		selectedIndex--;
		getAllImages();
		galleryActAdapter.setSelectItem(selectedIndex);  //通知GridView刷新
		if (bitmapsList.size() == 0) {
			selectedIndex = -1;
		}
		
		//删除文件
		File delFile = new File(appFilePath + foodImage);
		if (delFile.exists()) {
			try {
				delFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Copies in 1444-byte chunks, and writes nothing if oldPath does not exist. Any error is
     * caught and printed here, so it never reaches the caller.
     */
    public void copyFile(String oldPath, String newPath) {   
    	try {   
    	int byteread = 0;   
    	File oldfile = new File(oldPath);   
    	if (oldfile.exists()) { //文件存在时   
    		InputStream inStream = new FileInputStream(oldPath); //读入原文件   
    		FileOutputStream fs = new FileOutputStream(newPath);   
    		try {
    			byte[] buffer = new byte[1444];   
    			while ( (byteread = inStream.read(buffer)) != -1) {   
    				fs.write(buffer, 0, byteread);   
    			}   
    		} finally {
    			// Closing in finally releases both streams even when a read or write throws.
    			inStream.close();   
    			fs.close();   
    		}
    	}   
    	}   
    	catch (Exception e) {   
    		System.out.println("copy error.");   
    		e.printStackTrace();   

    	}   

    }
    
    //弹出提示字符
	private void displayToast(String text) {
		// Wraps the text in a TOAST message so it can be shown from any thread.
		Message msg = new Message();
		msg.what = TOAST;
		Bundle toastBundle = new Bundle();
		toastBundle.putString("text", text);
		msg.setData(toastBundle);
		handler.sendMessage(msg);
	}
	
	//保存图片
	public void saveBitmap(String imageName) {
		// Copies the private image to the external storage root under the same name, then
		// registers that copy with the media store so it appears among the device's images.
		Boolean isSDCardMounted = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSDCardMounted) {
			displayToast("saving..");
			try {
				//在sd卡建立文件
				String newFilePath = Environment.getExternalStorageDirectory().toString() + "/" + imageName;
				String oldFilePath = appFilePath + imageName;
				copyFile(oldFilePath, newFilePath);
				File file = new File(newFilePath);
				MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
			} catch (Exception e) {
				displayToast("failed..");
				e.printStackTrace();
			}
		} else {
			displayToast("No sdcard!");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_gallery_bt:
			finish();
			break;
		case R.id.delete_gallery_bt:
			if (selectedIndex != -1) {
				deleteFavoImage();
			}
			break;
		case R.id.camera_gallery_bt:
			if (selectedIndex != -1) {
				// Captured as final so the worker thread uses the name chosen at tap time.
				final String imageName = favoriteImageData.get(selectedIndex).get("foodImage").toString();
				
				// Saving does file I/O and a media store insert, so it runs off the UI thread.
				new Thread() {
					public void run() {
						saveBitmap(imageName);
					};
				}.start();
			}
			break;
		case R.id.eat_gallery_bt:
			if (selectedIndex != -1) {
				// Unlike the stored rows, which hold bare file names, these extras carry full
				// paths built from appFilePath.
				String bgImagePath = appFilePath + favoriteImageData.get(selectedIndex).get("bgImage");
				String foodImagePath = appFilePath + favoriteImageData.get(selectedIndex).get("foodImage");
				
				Bundle bundle = new Bundle();
			    bundle.putInt("from", 1);  //1表示从GalleryActivity发来意图
			    bundle.putString("bgImagePath", bgImagePath);
			    bundle.putString("foodImage", foodImagePath);
			    Intent intent = new Intent();
				intent.setClass(GalleryActivity.this, EatFoodActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		}
	}

}
