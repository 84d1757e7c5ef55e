/*
 * Shows a finished cupcake that the player can erase ("eat"), with looping music, click sounds, a
 * fireworks intro and a pulsing hint image. onCreate takes the food and background bitmaps either
 * from decoded file paths or from the shared ViewUtil, then builds the views and adds an
 * EraserView over them. The camera and heart buttons both draw background and food into one static
 * screen-sized bitmap. Camera writes a JPEG copy of it to external storage, and heart writes JPEGs
 * to private storage plus a gallery record. Worker threads report back through a main-thread
 * Handler that shows toasts. Sound state lives in CupcakeApp.hasSound, which every sound path
 * checks.
 */
package com.lanvenia.cupcake2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvenia.cupcake2.CupcakeApp;
import com.lanvenia.cupcake2.util.DataEncapsulation;
import com.lanvenia.cupcake2.util.EraserView;
import com.lanvenia.cupcake2.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import cooking.games.cupcake.R;
import cooking.games.promote.Unlock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;

public class EatFoodActivity extends Activity implements OnClickListener {

	private RelativeLayout eraserBkRl;

	private Button resetBt;
	private Button homeBt;
	private Button soundBt;
	private Button backBt;
	private Button heartBt;
	private Button cameraBt;

	private ImageView tapeatIv;
	private ImageView fireworkIv;

	private int screenW;
	private int screenH;

	private EraserView eraserView;
	private Animation zoominAnim;
	private Animation zoomoutAnim;

	private int clickBtSound;
	private int cameraSound;

	private SoundPool soundPool;

	private ViewUtil viewUtil;
	private Bitmap itemBitmap;
	private DataEncapsulation dataEncapsulation;
	/**
	 * Message code that the Handler maps to showing a centred toast.
	 */
	private final static int TOAST = 0;

	private boolean hasSound = true;
	private String appFilePath;

	/**
	 * True once cameraBitmap holds the composed image, so getCameraBitmap reuses it; only
	 * onDestroy resets it.
	 */
	private boolean haveCameraBitmap = false;
	/**
	 * Static, so the composed bitmap outlives the instance until onDestroy recycles it.
	 */
	private static Bitmap cameraBitmap;

	private int backgroundResId;
	private Bundle bundle;
	private MediaPlayer mediaPlayer;

	private CupcakeApp cupcakeApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eatfood);
		cupcakeApp = (CupcakeApp) getApplication();

		// Private data directory built from the package name; saveBitmap2File writes its JPEGs
		// here.
		appFilePath = "/data/data/" + getPackageName() + "/";
		setBackgroundMusic();

		viewUtil = ViewUtil.getViewUtil(EatFoodActivity.this);
		bundle = getIntent().getExtras();

		// A "from" of 1 means the images arrive as file paths and are decoded at full size (sample
		// size 1). Any failure ends the activity. Otherwise the front bitmap already in ViewUtil
		// is reused.
		if (bundle.getInt("from") == 1)
		{
			try {
				String foodImagePath = bundle.getString("foodImage").toString();
				itemBitmap = decodeBitmap(foodImagePath, 1);
				viewUtil.setFrontBitmap(itemBitmap);
				String bgImagePath = bundle.getString("bgImagePath").toString();
				viewUtil.setBgBitmap(decodeBitmap(bgImagePath, 1));
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		} else {
			itemBitmap = viewUtil.getFrontBitmap();
			hasSound = bundle.getBoolean("sound");

		}
		init();
		try {
			// Failure to build the eraser layer is only logged, so the activity still shows.
			setBitmapBk();
		} catch (Exception e) {
			e.printStackTrace();
		}
		displayFireworks();

		Unlock.getSharedUnlock(EatFoodActivity.this).showAd();

	}

	private void setBackgroundMusic() {
		try {
			// create can fail or throw, leaving mediaPlayer null; every later use checks for null.
			mediaPlayer = MediaPlayer.create(this, R.raw.bgmusic);
			mediaPlayer.setLooping(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-enables the back button that the back_eat_bt handler disables just before finishing.
		backBt.setClickable(true);
		if (cupcakeApp.hasSound) {
			if (mediaPlayer != null)
				mediaPlayer.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();

		}
		if (eraserView != null) {
			eraserView.release();
		}
		// Releases the SoundPool that init created.
		soundPool.release();

		try {
			// Frees the shared composite and clears the flag, so the next instance builds a fresh
			// one.
			if (cameraBitmap != null) {
				cameraBitmap.recycle();
				cameraBitmap = null;
				haveCameraBitmap = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 释放ImageView资源
	 * 
	 * @param view
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	private void setupAd() {
	}

	/**
	 * 显示进入游戏的烟花效果
	 */
	private void displayFireworks() {
		Animation a = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fireworks_anim);
		a.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {

				// Hides the fireworks overlay once it has played, so it no longer covers the view.
				fireworkIv.setVisibility(View.GONE);
				setupAd();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}
		});
		fireworkIv.startAnimation(a);
	}

	private void init() {

		dataEncapsulation = new DataEncapsulation(EatFoodActivity.this);

		eraserBkRl = findViewById(R.id.eraserbk_rl);
		resetBt = findViewById(R.id.reset_eat_bt);
		homeBt = findViewById(R.id.home_bt);
		soundBt = findViewById(R.id.sound_eat_bt);
		backBt = findViewById(R.id.back_eat_bt);
		heartBt = findViewById(R.id.heart_bt);
		cameraBt = findViewById(R.id.camera_bt);

		tapeatIv = findViewById(R.id.tapeat_iv);

		fireworkIv = findViewById(R.id.fireworks);

		resetBt.setOnClickListener(this);
		homeBt.setOnClickListener(this);
		soundBt.setOnClickListener(this);
		backBt.setOnClickListener(this);
		heartBt.setOnClickListener(this);
		cameraBt.setOnClickListener(this);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;

		zoominAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.zoom_in);
		zoominAnim.setAnimationListener(new ZoominListener());
		tapeatIv.startAnimation(zoominAnim);
		zoomoutAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.zoom_out);

		// 音乐
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		clickBtSound = soundPool.load(this, R.raw.btappear, 0);
		cameraSound = soundPool.load(this, R.raw.shutter, 0);
		// The icon mirrors the app-wide flag, so it stays correct when the user returns from
		// another screen.
		if (cupcakeApp.hasSound) {
			soundBt.setBackgroundResource(R.drawable.volume_icon);
		} else {
			soundBt.setBackgroundResource(R.drawable.muteicon);
		}
	}

	public Bitmap decodeBitmap(String path, int sampleSize) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight and returns no bitmap. The second pass
		// decodes pixels. An inSampleSize of 2 would halve each side, so a 800x600 file would
		// yield 400x300.
		opts.inJustDecodeBounds = true;
		Bitmap tmp = BitmapFactory.decodeFile(path, opts);
		if (tmp == null) {
			System.out.println("");
		}
		float realWidth = opts.outWidth;
		float realHeight = opts.outHeight;

		System.out.println("" + realHeight + "" + realWidth);
		System.out.println("" + sampleSize);
		opts.inSampleSize = sampleSize;
		opts.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(path, opts);
	}

	private void setBitmapBk() {
		// The eraser view receives the container and is added filling it, so it covers the whole
		// area.
		eraserView = new EraserView(getApplicationContext(), eraserBkRl);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		eraserView.setSoundEnable(cupcakeApp.hasSound);
		eraserBkRl.addView(eraserView, lp1);

	}

	private void getCameraBitmap() {
		if (!haveCameraBitmap) {
			// The bitmap is allocated once at screen size in ARGB_4444. On later calls it is
			// cleared to transparent and reused rather than reallocated.
			if (cameraBitmap == null) {
				cameraBitmap = Bitmap.createBitmap(viewUtil.getScreenWidth(),
						viewUtil.getScreenHeight(), Config.ARGB_4444);
			} else {
				cameraBitmap.eraseColor(Color.TRANSPARENT);
			}

			Canvas canvas = new Canvas(cameraBitmap);
			Matrix matrix = new Matrix();
			Paint paint = new Paint();
			// Both layers are drawn at the origin with an identity matrix, unscaled: background
			// first, then food on top.
			canvas.drawBitmap(viewUtil.getBgBitmap(), matrix, paint);
			canvas.drawBitmap(viewUtil.getFrontBitmap(), matrix, null);
			haveCameraBitmap = true;
		}
	}

	public void saveBitmap(Bitmap bitmap) {
		Boolean isSDCardMounted = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSDCardMounted) {
			try {
				String filePath = Environment.getExternalStorageDirectory()
						.toString();
				// File name is the current time in milliseconds plus ".jpg", for example
				// 1700000000000.jpg.
				String fileName = String.valueOf((new Date()).getTime())
						+ ".jpg";

				File file = new File(filePath, fileName);
				OutputStream fOut = new FileOutputStream(file);

				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
				} finally {
					fOut.close();
				}

				// Registers the written file with the system media store so it appears among the
				// device's pictures.
				MediaStore.Images.Media.insertImage(getContentResolver(),
						file.getAbsolutePath(), file.getName(), file.getName());
			} catch (Exception e) {
				// This runs on a worker thread, so the toast goes through the Handler rather than
				// being shown directly.
				displayToast("Failed.Please retry.");
				e.printStackTrace();
			}
		} else {
			displayToast("No sdcard.");
		}
	}

	public void saveBitmap2File() {

		try {
			displayToast("Add to Gallery.");
			// Each name comes from its own clock read, so the two timestamps can differ by a
			// millisecond. The "1" suffix keeps the background file distinct.
			final String fileName = String.valueOf((new Date()).getTime())
					+ ".jpg";
			
			final String bgWithPlate = String.valueOf((new Date()).getTime())
					+ "1.jpg";
			
			// The thread gets its own copy, so it never touches the static bitmap that onDestroy
			// may recycle.
			final Bitmap picture = cameraBitmap.copy(Config.ARGB_4444, false);
			Thread t = new Thread()
			{
				public void run() {
					try
					{
						File file2 = new File(appFilePath, bgWithPlate);
						OutputStream fOut2 = new FileOutputStream(file2);
						try {
							// Background is saved at JPEG quality 70 and then the composite at
							// quality 70, both in private storage.
							viewUtil.getBgBitmap().compress(Bitmap.CompressFormat.JPEG, 70, fOut2);
							fOut2.flush();
						} finally {
							fOut2.close();
						}
						
						
						File file = new File(appFilePath, fileName);
						OutputStream fOut = new FileOutputStream(file);
						try {
							picture.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
							fOut.flush();
						} finally {
							fOut.close();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
				};
			};
			// The gallery record is inserted without waiting for the thread, so the row can exist
			// before both files are written.
			t.start();
			ContentValues values = new ContentValues();
			values.put("bgImage", bgWithPlate);
			values.put("foodImage", fileName);
			dataEncapsulation.insertForGallery(values);

		} catch (Exception e) {
			e.printStackTrace();
			displayToast("Faild.");
		}

	}

	private void displayToast(String text) {
		// Posting a message lets any thread request a toast; handleMessage runs it on the main
		// thread.
		Message message = new Message();
		message.what = TOAST;
		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		message.setData(bundle);
		handler.sendMessage(message);

	}

	private void showDialog() {
		final Dialog dialog = new Dialog(EatFoodActivity.this, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_savepic, null);

		ImageView ivCamera = v.findViewById(R.id.camera_pic);

		ivCamera.setImageBitmap(cameraBitmap);
		ivCamera.setScaleType(ScaleType.FIT_XY);

		Button closeBt = v.findViewById(R.id.camera_close_bt);
		closeBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		displayToast("Image has been saved to your sdcard.");
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// Dialog is 60% of the screen in each direction; on a 1080x1920 screen that is 648x1152.
		lp.width = (int) (screenW * 0.6);
		lp.height = (int) (screenH * 0.6);
		dialogWindow.setAttributes(lp);
	}

	/**
	 * Created when the activity is constructed on the main thread, so it is bound to the main
	 * looper.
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
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:

			// Back finishes the activity and returns true, so the default handling does not run as
			// well.
			finish();
			flag = true;
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	private class ZoominListener implements AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// The two listeners hand off to each other, so the hint zooms in and out continuously.
			zoomoutAnim.setAnimationListener(new ZoomoutListener());
			tapeatIv.startAnimation(zoomoutAnim);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

	}

	private class ZoomoutListener implements AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			zoominAnim.setAnimationListener(new ZoominListener());
			tapeatIv.startAnimation(zoominAnim);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_eat_bt:
			if (cupcakeApp.hasSound) {
				// Click sound at 0.15 volume on both channels, priority 0, no loop, normal rate.
				soundPool.play(clickBtSound, 0.15f, 0.15f, 0, 0, 1);
			}
			eraserView.resetBitmap();
			break;
		case R.id.home_bt:
			if (cupcakeApp.hasSound) {
				soundPool.play(clickBtSound, 0.15f, 0.15f, 0, 0, 1);
			}
			new AlertDialog.Builder(this)
					.setTitle("Warning")
					.setIcon(null)
					.setMessage(R.string.return_home)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
									// CLEAR_TOP removes activities above an existing MainActivity,
									// so the user lands on it.
									Intent intent = new Intent(EatFoodActivity.this, MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							})
					.setNegativeButton("",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			break;
		case R.id.sound_eat_bt:
			// The click plays before the toggle, so it is heard only when sound is being switched
			// off.
			if (cupcakeApp.hasSound) {
				soundPool.play(clickBtSound, 0.15f, 0.15f, 0, 0, 1);
			}
			if (cupcakeApp.hasSound) {

				cupcakeApp.hasSound = false;
				soundBt.setBackgroundResource(R.drawable.muteicon);
				eraserView.setSoundEnable(false);
				if (mediaPlayer != null) {
					mediaPlayer.pause();
				}
			} else {
				cupcakeApp.hasSound = true;
				soundBt.setBackgroundResource(R.drawable.volume_icon);
				eraserView.setSoundEnable(true);
				if (mediaPlayer != null) {
					mediaPlayer.start();
				} else {
					setBackgroundMusic();
					if (mediaPlayer != null)
						mediaPlayer.start();
				}
			}
			break;
		case R.id.back_eat_bt:
			if (cupcakeApp.hasSound) {
				soundPool.play(clickBtSound, 0.15f, 0.15f, 0, 0, 1);
			}
			backBt.setClickable(false);
			finish();
			break;
		case R.id.heart_bt:
			if (cupcakeApp.hasSound) {
				soundPool.play(clickBtSound, 0.15f, 0.15f, 0, 0, 1);
			}
			// At six or more favorites the save is refused; with five stored it proceeds.
			if (dataEncapsulation.getFavoritesCount() >= 6) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"Sorry, you can't have more than 6 favorites.",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				getCameraBitmap();
				saveBitmap2File();
			}
			break;
		case R.id.camera_bt:
			if (cupcakeApp.hasSound) {
				soundPool.play(cameraSound, 0.15f, 0.15f, 0, 0, 1);
			}
			getCameraBitmap();
			// The compression and file write run on a worker thread against a copy, keeping the UI
			// thread free while the dialog shows.
			final Bitmap picture = cameraBitmap.copy(Config.ARGB_4444, false);

			Thread t = new Thread() {
				public void run() {
					saveBitmap(picture);
				};
			};
			t.start();

			showDialog();
			break;
		}
	}

}
