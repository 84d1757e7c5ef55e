/*
 * Lets the user dress a cupcake scene: a horizontal category list opens a grid of items, and a
 * pick either swaps the background, plate or cake image or adds a new TouchView item to one of two
 * layered layouts. The selected item is held in currentItemView, gets a glowing edge, and is the
 * target of the zoom, flip, delete and copy buttons. Each added item takes the next number from
 * itemViewCur and is stored under it in allItemMap. The next button snapshots both layouts through
 * ViewUtil and opens EatFoodActivity. Music and click sounds follow the app-wide hasSound flag.
 */
package com.lanvenia.cupcake2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvenia.cupcake2.CupcakeApp;
import com.lanvenia.cupcake2.adapter.GridViewAdapter;
import com.lanvenia.cupcake2.adapter.ListViewAdapter;
import com.lanvenia.cupcake2.util.Constant;
import com.lanvenia.cupcake2.util.DataEncapsulation;
import com.lanvenia.cupcake2.util.HorizontalListView;
import com.lanvenia.cupcake2.util.TouchItemInterface;
import com.lanvenia.cupcake2.util.TouchView;
import com.lanvenia.cupcake2.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import cooking.games.cupcake.R;
import cooking.games.promote.Unlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * TouchView items call setControllPoint through TouchItemInterface when added or touched. onClick
 * serves every button, and onTouch serves the plate area and the category list.
 */
public class CookFoodActivity extends Activity implements TouchItemInterface,View.OnClickListener,View.OnTouchListener {
	
	private DataEncapsulation dataEncapsulation = null;
	/**
	 * Filled once by getDataFromDb and handed to ListViewAdapter in init.
	 */
	private List<Map<String,Object>> categoryList;
	/**
	 * This same list object is given to GridViewAdapter, so it is always cleared and refilled in
	 * place, never reassigned. Otherwise the grid would keep showing the old list.
	 */
	private List<Map<String,Object>> itemsForCategory;
	
	/**
	 * These are only defaults; init overwrites both with the display size before any image is
	 * sized from them.
	 */
	private int screenW = 320;
	private int screenH = 480;  
	
	private HorizontalListView horizontalListView ;
	private ListViewAdapter listViewAdapter ;
	private GridViewAdapter gridViewAdapter ;
	/**
	 * Touches on this area are forwarded by onTouch to the selected item.
	 */
	private AbsoluteLayout plateItemsAb;
	private GridView gridView ;
	private RelativeLayout gridViewBkRl;
	private RelativeLayout	btsParentRl ;
	
	
	/**
	 * Holds the cake, the sprinkles and every free item whose plate flag is not 1. Reset removes
	 * views only from this layout.
	 */
	private AbsoluteLayout itemParentRl ;
	/**
	 * The tag is 0 when there is nothing to copy; otherwise it holds the drawable id of the
	 * selected item. Every shown path that sets currentItemView to null also sets this tag to 0.
	 */
	private ImageButton copyViewBt;
	/**
	 * Null when nothing is selected; the zoom, flip and delete buttons do nothing in that state.
	 */
	private TouchView currentItemView;
	private Button deleteBt;
	private Button resetBt;
	private Button backBt;
	private Button zoominBt;
	private Button zoomoutBt;
	private Button reverseBt;
	private Button nextBt;
	private Button	soundBt;

	
	/**
	 * Keys are the decimal strings of item numbers, for example "3" for the third item added.
	 * Reset walks them from "1" up.
	 */
	private Map<String,TouchView> allItemMap = new HashMap<String, TouchView>();	
	
	/**
	 * This is the last number handed out. It is incremented before tagging, so the first item gets
	 * 1; reset sets it back to 0.
	 */
	private int itemViewCur = 0;
	
	private MediaPlayer mediaPlayer = null;
	
	private boolean hasSound = true;
	
	/**
	 * Shown with a fade when an item is selected, and faded out by runnable three seconds after
	 * the last action.
	 */
	private RelativeLayout	popupRl;
	//some flag records what's touched
	private boolean isBackgroundRes = false;
	private boolean isPlate = false;
	private boolean isCake = false;
	private boolean isSprinkles = false;
	
	private ViewUtil viewUtil;
	
	//animations for slide effect
	private final int LEFT_SLIDE = 0;
	/**
	 * Values 0 to 3 must stay in step with randomAnim, which picks from nextInt(4).
	 */
	private final int RIGHT_SLIDE = 1;
	private final int TOP_SLIDE = 2;
	private final int BOTTOM_SLIDE = 3;
	
	
	private AbsoluteLayout plateParentAl;
	private ImageView plateIv;
	private ImageView cakeIv;
	private ImageView sprinklesIv;
	private TouchView sprinklesTouchView;
	
	
	private SoundPool soundPool;
	/**
	 * Sound id returned by SoundPool.load, played on every button click and every grid pick.
	 */
	private int clickBtSound;
	
	/**
	 * The current background drawable id, passed to EatFoodActivity. It stays 0 if the background
	 * category had no items.
	 */
	private int backgroundResId = 0;
	
	//horizon list view indicator
	private ImageView nextIndicatorIv;
	/**
	 * These arrows pulse with alphaAnim. onTouch shows or hides them from the list's scroll
	 * position.
	 */
	private ImageView preIndicatorIv;
	private Animation leftAnim;
	private Animation rightAnim;
	private Animation topAnim;
	private Animation bottomAnim;
	/**
	 * The end listener set in init hides the grid panel, so starting this animation is how the
	 * grid is closed.
	 */
	private Animation bottomoutAnimation;
	private Animation topInAnimation;
	/**
	 * alphaAnim is an endless pulse shared by both indicators; alphaAnim2 is a one-shot fade-in.
	 */
	private AlphaAnimation alphaAnim = null;
	private AlphaAnimation alphaAnim2 = null;
	
	/**
	 * Recomputed from the delete button and list bounds on every trashAnim call.
	 */
	private int	trashX;
	private int	trashY;
	private int	listHeight;
	
	private CupcakeApp cupcakeApp;
	
	private Unlock unlock = null;
	private WebView revMobView = null;
	
	private void setupAd() {
	}
	
	public final Handler cwjHandler = new Handler();
	
	private final Runnable refreshLockStatus = new Runnable() {
		@Override
		public void run() {
		}
	};
	
	/**
	 * Posts runnable to hide the popup; pausePoprlGone cancels and reposts it.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Fades the popup over 500 ms. The visibility check makes a late run after the popup is
	 * already gone do nothing.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
		
			if(popupRl.getVisibility()==View.VISIBLE){
				AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
				alphaAnim.setDuration(500);
				alphaAnim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
					
						// Setting GONE at the end keeps the fade visible. It also lets
						// setControllPoint see GONE and fade the popup in again next time.
						popupRl.setVisibility(View.GONE);
					}
				});
				popupRl.startAnimation(alphaAnim);
			}
		}
	};
	
	/**
	 * Order matters here. getDataFromDb creates the lists that init gives to the adapters, and
	 * init reads the screen size and layouts that the default-image steps use.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cookfood);
		setupAd();
		getDataFromDb();
		
		init();
		
		// Each of these refills itemsForCategory, so the grid list holds the default plate
		// category's items until a category is clicked.
		setDefaultBackground();
		setDefaultPlateSrc();
		
		Unlock.getSharedUnlock(this).showAd();
		
	}

	/**
	 * Loads the first item of category 1 as the cake and of category 6 as the plate. These match
	 * the category positions the list click handler treats as cake and plate. itemsForCategory is
	 * the grid adapter's list, so it is refilled on the next category click.
	 */
	private void setDefaultPlateSrc(){
		itemsForCategory.clear();
		dataEncapsulation.getItemsForCategory(itemsForCategory, Constant.CAKE_INDEX);
		if(itemsForCategory.size()!=0){
			// The value under DB_IMAGE_NAME is cast to Integer, so the data layer stores a
			// drawable resource id there.
			int	imgId = (Integer)itemsForCategory.get(0).get(Constant.DB_IMAGE_NAME);
			setCakeIv(imgId);
		}
		
		itemsForCategory.clear();
		dataEncapsulation.getItemsForCategory(itemsForCategory, Constant.PLATE_INDEX);
		if(itemsForCategory.size()!=0){
			int	imgId = (Integer)itemsForCategory.get(0).get(Constant.DB_IMAGE_NAME);
			setPlateIv(imgId);
		}
	}
	
	/**
	 * Square plate at 80 percent of the shorter screen side, centred horizontally; the top offset
	 * is also taken from the width. On 320x480: wh=256, x=(320-256)/2=32, y=(int)(320*1.5/3)=160.
	 */
	private void	setPlateIv(int resourceId){
		plateIv = new ImageView(getApplicationContext());
		plateIv.setImageResource(resourceId);
		plateIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		int	wh = screenW<=screenH?screenW:screenH;
		wh = (int)(wh*0.8);
		AbsoluteLayout.LayoutParams plateLP = new AbsoluteLayout.LayoutParams(wh,wh,(screenW-wh)/2,(int)(screenW*1.5/3));
		plateParentAl.addView(plateIv, plateLP);
	}
	
	/**
	 * Square cake at 60 percent of the shorter side, placed in itemParentRl rather than with the
	 * plate. On 320x480: wh=192, x=64, y=(int)(384/3)=128.
	 */
	private void	setCakeIv(int resourceId){
		cakeIv= new ImageView(getApplicationContext());
		cakeIv.setImageResource(resourceId);
		cakeIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		int	wh = screenW<=screenH?screenW:screenH;
		wh = (int)(wh*0.6);
		AbsoluteLayout.LayoutParams plateLP = new AbsoluteLayout.LayoutParams(wh,wh,(screenW-wh)/2,(int)(screenW*1.2/3));
		itemParentRl.addView(cakeIv, plateLP);
	}
	
	/**
	 * Square at half the shorter side; on 320x480: wh=160, x=80, y=(int)(288/3)=96.
	 */
	private void	setSprinklesIv(int resourceId){
		sprinklesIv= new ImageView(getApplicationContext());
		sprinklesIv.setImageResource(resourceId);
		sprinklesIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		int	wh = screenW<=screenH?screenW:screenH;
		wh = (int)(wh*0.5);
		AbsoluteLayout.LayoutParams plateLP = new AbsoluteLayout.LayoutParams(wh,wh,(screenW-wh)/2,(int)(screenW*0.9/3));
		itemParentRl.addView(sprinklesIv, plateLP);
	}
	
	/**
	 * Creates a looping player for the bgmusic resource. It is called from init, and again from
	 * the sound toggle and onResume whenever mediaPlayer is null.
	 */
	private void setBackgroundMusic(){
		try {
			// mediaPlayer stays null if creation fails; callers check it before starting it.
			mediaPlayer  = MediaPlayer.create(this, R.raw.bgmusic);
			mediaPlayer.setLooping(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only if the data source was built and the category list filled. On any
	 * exception it returns false and swallows the error.
	 */
	private boolean getDataFromDb(){
		boolean ifWell = false;
		try {
			dataEncapsulation = new DataEncapsulation(this);
			categoryList = new ArrayList<Map<String,Object>>();
			itemsForCategory = new ArrayList<Map<String,Object>>();
			dataEncapsulation.getDataForCategory(categoryList);
			ifWell = true;
		} catch (Exception e) {
		}
		return ifWell;
	}
	
	/**
	 * Clears before filling so the grid shows only the new category. On an exception the list may
	 * be empty or partly filled, and false is returned.
	 */
	private boolean getItemsForCategory(int pos){
		boolean ifWell = false;
		try {
			itemsForCategory.clear();
			dataEncapsulation.getItemsForCategory(itemsForCategory, pos);
			ifWell = true;
		} catch (Exception e) {
		}
		return ifWell;
	}
	
	private void init(){
		cupcakeApp = (CupcakeApp)getApplication();
		viewUtil = ViewUtil.getViewUtil(this);
		
		revMobView = new WebView(this);
		
		
		unlock = Unlock.getSharedUnlock(this);
		
		
		plateItemsAb = findViewById(R.id.plate_items_ab);
		horizontalListView = findViewById(R.id.category_lv);
		
		itemParentRl = findViewById(R.id.itemOn_layout);
		plateParentAl = findViewById(R.id.plateOn_layout);
		
		gridViewBkRl = findViewById(R.id.gridviewBk_rl);
		
		btsParentRl = findViewById(R.id.cookfood_rlLayout);

		popupRl = findViewById(R.id.popup_rl);
		gridView = findViewById(R.id.res_items_gv);
		copyViewBt = findViewById(R.id.blank_bt);
		deleteBt = findViewById(R.id.delete_bt);
		resetBt = findViewById(R.id.reset_bt);
		backBt = findViewById(R.id.back_bt);
		zoominBt= findViewById(R.id.zoomin_bt);
		zoomoutBt = findViewById(R.id.zoomout_bt);
		reverseBt = findViewById(R.id.reverse_bt);
		nextBt = findViewById(R.id.next_bt);
		soundBt = findViewById(R.id.sound_bt);
		nextIndicatorIv = findViewById(R.id.nextindicator_iv);
		preIndicatorIv = findViewById(R.id.preindicator_iv);
		
		listViewAdapter  = new ListViewAdapter(getApplicationContext(), categoryList);
		horizontalListView.setAdapter(listViewAdapter);
		
		gridViewAdapter = new GridViewAdapter(this,itemsForCategory);
		
		horizontalListView.setOnItemClickListener(horizonListClickListener);
		horizontalListView.setOnTouchListener(this);
		
		gridView.setOnItemClickListener(gridViewClickListener);

		copyViewBt.setOnClickListener(this);
		// Starts at 0 so the copy button does nothing until an item is selected.
		copyViewBt.setTag(0);
		deleteBt.setOnClickListener(this);
		resetBt.setOnClickListener(this);
		backBt.setOnClickListener(this);
		zoominBt.setOnClickListener(this);
		zoomoutBt.setOnClickListener(this);
		reverseBt.setOnClickListener(this);
		nextBt.setOnClickListener(this);
		soundBt.setOnClickListener(this);
		// onTouch passes touches here on to the selected item.
		plateItemsAb.setOnTouchListener(this);

		screenW = this.getWindowManager().getDefaultDisplay().getWidth();
		screenH = this.getWindowManager().getDefaultDisplay().getHeight();
		
		alphaAnim2 = new AlphaAnimation(0f, 1f);
		alphaAnim2.setDuration(250);
		
		bottomoutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_bottom_out);
		topInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_top_in);
		
		leftAnim= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_left_slide);
		rightAnim= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_right_slide);
		topAnim= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_top_slide);
		bottomAnim= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_bottom_slide);
		
		
		// Hiding the panel only when the slide-out ends keeps the animation on screen.
		bottomoutAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				gridViewBkRl.setVisibility(View.GONE);
			}
		});

		
		// Fades from 0.1 to 1 and back each second, forever, for as long as it runs on an
		// indicator.
		alphaAnim = new AlphaAnimation(0.1f, 1.0f);
		alphaAnim.setRepeatMode(Animation.REVERSE);
		alphaAnim.setRepeatCount(Animation.INFINITE);
		alphaAnim.setDuration(1000);
		nextIndicatorIv.startAnimation(alphaAnim);
		
		// Only the next arrow shows at first.
		preIndicatorIv.setVisibility(View.INVISIBLE);
		
		setBackgroundMusic();
		
		// Up to 10 streams on the music stream. The last load argument is the priority.
		soundPool =  new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		//the lowest priority
		clickBtSound = soundPool.load(getApplicationContext(), R.raw.btappear, 0);
		
		
		// hasSound lives on the application object, so the icon reflects the state set on any
		// screen.
		if(cupcakeApp.hasSound){
			soundBt.setBackgroundResource(R.drawable.volume_icon);
		}else{
			soundBt.setBackgroundResource(R.drawable.muteicon);
		}
		
	}
	
	//init
	private void	setDefaultBackground(){
		// Uses the first background item and records its id in backgroundResId for the next
		// screen.
		itemsForCategory.clear();
		dataEncapsulation.getItemsForCategory(itemsForCategory, Constant.BACKGROUND_INDEX);
		if(itemsForCategory.size()!=0){
			int	imgId = (Integer)itemsForCategory.get(0).get(Constant.DB_IMAGE_NAME);
			plateParentAl.setBackgroundResource(imgId);
			backgroundResId = imgId;
		}
	}
	
	/**
	 * Removing the pending hide first keeps a single countdown. For example, selecting at 0 s and
	 * zooming at 2 s hides the popup at 5 s, not 3 s.
	 */
	private void pausePoprlGone(){
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 3000);
	}
	
	/**
	 * Decodes the resource, then adds a transparent border around it.
	 */
	private Bitmap padBitmap(int resId){
		Bitmap	pBitmap = getBitmapById(resId);
		return PadBitmap(pBitmap);
	}
	
	/**
	 * Adds an 8-pixel margin on each side; a 100x60 bitmap becomes 116x76 with the image drawn at
	 * (8,8). The result is a mutable ARGB_8888 copy.
	 */
	private Bitmap PadBitmap(Bitmap tempBitmap){
		Bitmap resultBitmap = Bitmap.createBitmap(tempBitmap.getWidth() + 16 , tempBitmap.getHeight() + 16 , Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawBitmap(tempBitmap, 8, 8, null);
		return resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	//get the bitmap by id
	private Bitmap getBitmapById(int resId){
		return BitmapFactory.decodeResource(getApplicationContext().getResources(),resId);
	}
	
	//called when new item is added or touched by user.
	@Override
	public void setControllPoint(TouchView touchView) {
		try {
			if(currentItemView != null && currentItemView.getGlowedFlag()){
				currentItemView.trimGlowedEdge();
				currentItemView.setGlowedFlag(false);
			}
			currentItemView = touchView;
			copyViewBt.setImageResource((Integer)touchView.getTag(R.id.RES_ID));
			copyViewBt.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			// Views with plate flag 2 are selected without a glow or popup, and tag 0 stops the
			// copy button from duplicating them.
			if(currentItemView.getPlateFlag()==2){
				copyViewBt.setTag(0);
				return;
			}
			
			currentItemView.addGlowedEdge();
			currentItemView.setGlowedFlag(true);
			copyViewBt.setTag(touchView.getTag(R.id.RES_ID));
			
			
			
			// The popup fades in and the hide is scheduled; if it is already showing, only the
			// countdown restarts.
			if(popupRl.getVisibility()==View.GONE){
				popupRl.setVisibility(View.VISIBLE);
				alphaAnim2.setDuration(500);
				popupRl.startAnimation(alphaAnim2);
				handler.postDelayed(runnable, 3000);
			}else{
				pausePoprlGone();
			}
		} catch (Exception e) {
			// Any exception is printed and ignored; for example, a view with no RES_ID tag fails
			// the Integer cast.
			e.printStackTrace();
		}
	}
	
	// get random int
	private int	getIntRandom(int num){
		Random random = new Random();
		// For 4 this gives 0..3, one per slide constant.
		int randomNum = random.nextInt(num);
		return randomNum;
	}
	
	/**
	 * Any orient outside 0 to 3 falls to default and plays no animation.
	 */
	private void	displayItemAnim(View imageView,int orient){
		switch (orient) {
		case LEFT_SLIDE:
			imageView.startAnimation(leftAnim);
			break;
		case RIGHT_SLIDE:
			imageView.startAnimation(rightAnim);
			break;
		case TOP_SLIDE:
			imageView.startAnimation(topAnim);
			break;
		case BOTTOM_SLIDE:
			imageView.startAnimation(bottomAnim);
			break;

		default:
			break;
		}
	}
	
	
	//do random slide animations.
	private void	randomAnim(View imageView){
		int randomAnimInt = getIntRandom(4);
		displayItemAnim(imageView, randomAnimInt);
	}
	
	//spin, shrink and move the item towards the delete button
	public void trashAnim(final TouchView imageView) {
		
		// The remove flag makes repeated delete taps on the same item start only one animation.
		if(imageView.isRemoved()){
			return;
		}else{
			imageView.setRemoveFlag(true);
		}
		
		int ivX = imageView.getLeft();
		int ivY = imageView.getTop();
		
		trashX = deleteBt.getRight();
		trashY = deleteBt.getBottom();
		listHeight = horizontalListView.getBottom();
		
		AnimationSet animationSet = new AnimationSet(true);
		RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(500);
		animationSet.addAnimation(rotateAnimation);
		
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f);
		scaleAnimation.setDuration(500);
		animationSet.addAnimation(scaleAnimation);
		
		// The x shift is trashX-ivX-width/2; with ivX=200, trashX=60 and a 40-pixel button, that
		// gives -160. The y shift is trashY+listHeight-ivY-height/2; with 50, 80, 300 and 40, that
		// gives -190.
		TranslateAnimation translateAnimation = new TranslateAnimation(0f,-(ivX-trashX+deleteBt.getWidth()/2),0f,(trashY+listHeight-ivY-deleteBt.getHeight()/2));
		translateAnimation.setDuration(500);
		
		animationSet.addAnimation(translateAnimation);
		// fillAfter keeps the shrunken, moved end state instead of snapping back.
		animationSet.setFillAfter(true);
		animationSet.setAnimationListener(new TrashAnimListener(imageView));
		imageView.startAnimation(animationSet);
		
	}
	
	/**
	 * Finishes a deletion. The view is taken out of both layouts because an item can sit in either
	 * one.
	 */
	private class	TrashAnimListener implements Animation.AnimationListener{
		
		private TouchView tv;
		
		public TrashAnimListener(TouchView tv) {
			this.tv = tv;
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {

			// The selection and copy button are cleared even if another item was selected during
			// the animation.
			currentItemView = null;
			copyViewBt.setImageResource(R.drawable.blank);
			copyViewBt.setTag(0);
			
			if(tv.getPlateFlag()==2){
				sprinklesTouchView = null;
			}
			
			// The default tag holds the Integer item number, which matches the allItemMap key once
			// turned into a string.
			int id = (Integer)tv.getTag();
			allItemMap.remove(String.valueOf(id));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			itemParentRl.removeView(tv);
			plateParentAl.removeView(tv);
		}
	}
	
	/**
	 * Delegates to ViewUtil.clearBitmap. It runs before new snapshots are taken and before leaving
	 * the screen.
	 */
	private void	clear(){
		viewUtil.clearBitmap();
	}
	
	@Override
	public void onClick(View v) {
		
		if(cupcakeApp.hasSound){
			// Volume 0.15 on both channels, priority 0, no loop, normal rate, played before any
			// button's action.
			soundPool.play(clickBtSound, 0.15f, 0.15f, 0, 0, 1.0f);
		}
		switch (v.getId()) {
		case R.id.zoomin_bt:
			{
				// Each edit restarts the popup's three-second countdown so the popup stays up
				// while the user works.
				if(currentItemView != null){
					pausePoprlGone();
					currentItemView.setScale(TouchView.BIGGER);
				}
			}
			
			break;
		case R.id.zoomout_bt:
			{
				if(currentItemView != null){
					pausePoprlGone();
					currentItemView.setScale(TouchView.SMALLER);
				}
			}
			
			break;
		case R.id.reverse_bt:	
			{
				if(currentItemView != null){
					pausePoprlGone();
					currentItemView.reverse();
				}
			}
			
			break;
		case R.id.sound_bt:
			// Flips the app-wide flag. When sound is switched on, it rebuilds the player if a
			// previous creation left it null.
			if(cupcakeApp.hasSound){
				cupcakeApp.hasSound = false;
				soundBt.setBackgroundResource(R.drawable.muteicon);
				if(mediaPlayer!=null){
					mediaPlayer.pause();
				}
			}else{
				cupcakeApp.hasSound = true;
				soundBt.setBackgroundResource(R.drawable.volume_icon);
				if(mediaPlayer!=null){
					mediaPlayer.start();
				}
				else
				{
					setBackgroundMusic();
					if(mediaPlayer!=null){
						mediaPlayer.start();
					}
				}
			}
			
			break;
		case R.id.delete_bt:
			
			if(currentItemView != null){
				trashAnim(currentItemView);
			}
			break;
		case R.id.back_bt:
			//close the item grid, or ask if the user really wants to return
			if(gridViewBkRl.getVisibility()==View.VISIBLE){
				gridViewBkRl.startAnimation(bottomoutAnimation);
			}else{
				exitAffirm();
			}
			
			break;
		case R.id.blank_bt:
			{
				// A non-zero tag means a copyable item is selected, so currentItemView is not null
				// here.
				if((Integer)copyViewBt.getTag()!=0){
					int plateFlag = currentItemView.getPlateFlag();
					int resId = (Integer)copyViewBt.getTag();
					
					TouchView itemView = null;
					
					// Plate flag 1 places the copy in the plate layout; any other flag places it
					// in itemParentRl. The flag is also passed to the new TouchView.
					if(plateFlag==1){
						itemView = new TouchView(this, plateParentAl, screenW,screenH,plateFlag);
					}
					else{
						itemView = new TouchView(this, itemParentRl, screenW,screenH,plateFlag);
					}
					itemView.setBitmap(getBitmapById(resId));
					itemView.setInterfacePoint(this);
					
					
					if(plateFlag==1){
						plateParentAl.addView(itemView);
					}else{
						itemParentRl.addView(itemView);
					}
					
					
					randomAnim(itemView);
					itemViewCur++;
					// The default tag gets the new number and RES_ID gets the drawable, matching
					// what the grid path sets. The copy button's tag already equals resId.
					itemView.setTag(itemViewCur);
					itemView.setTag(R.id.RES_ID, resId);
					allItemMap.put(String.valueOf(itemViewCur),itemView);
					//move the glowing edge to the copy
					{
						if(currentItemView != null && currentItemView.getGlowedFlag()){
							currentItemView.trimGlowedEdge();
							currentItemView.setGlowedFlag(false);
						}
						currentItemView = itemView;
						currentItemView.addGlowedEdge();
						currentItemView.setGlowedFlag(true);
					}
					
					copyViewBt.setImageResource(resId);
					copyViewBt.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
			}

			break;
		case R.id.reset_bt:

			// Confirming clears every numbered item. The cake, plate and sprinkles ImageViews and
			// the background are not in allItemMap, so they stay.
			new AlertDialog.Builder(this).setTitle("Start over").setIcon(null).setMessage(R.string.start_over_tip).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Walks the keys "1" up to the last item number and removes those views from
					// itemParentRl, then resets numbering to 1.
					int size = itemViewCur;

					for(int index=0;index<size;index++){
						itemParentRl.removeView(allItemMap.get(""+(index+1)));
					}
					sprinklesTouchView = null;
					allItemMap.clear();
					itemViewCur = 0;
					currentItemView = null;
					copyViewBt.setImageResource(R.drawable.blank);
					copyViewBt.setTag(0);
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
				}).show();
			break;
		case R.id.next_bt:
			{
				// Blocks repeat taps while EatFoodActivity starts; onResume makes the button
				// clickable again.
				nextBt.setClickable(false);
				if(currentItemView != null&&currentItemView.getGlowedFlag()){
					currentItemView.trimGlowedEdge();
					currentItemView.setGlowedFlag(false);
				}
				
				
				//store all bitmap.
				clear();
				
				try {
					// The item layout and the plate layout are stored under indices 0 and 1. Any
					// failure is printed and no screen is opened.
					viewUtil.getViewBitmap(itemParentRl,0);
					viewUtil.getViewBitmap(plateParentAl, 1);
					
					Intent intent = new Intent(this,EatFoodActivity.class);
					Bundle bundle = new Bundle();
					// EatFoodActivity receives from=0, the background id and the current sound
					// flag.
					bundle.putInt("from", 0);
					bundle.putInt("backgroundResId", backgroundResId);
					bundle.putBoolean("sound", cupcakeApp.hasSound);
					intent.putExtras(bundle);
					startActivity(intent);
					{
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		
		// Fetches the shared Unlock again, and brings the icon and music in line with hasSound,
		// which may have been changed on another screen.
		unlock = Unlock.getSharedUnlock(this);
		
		if(cupcakeApp.hasSound){
			soundBt.setBackgroundResource(R.drawable.volume_icon);
			if(mediaPlayer!=null){
				mediaPlayer.start();
			}
			else
			{
				setBackgroundMusic();
				if(mediaPlayer!=null){
					mediaPlayer.start();
				}
			}
		}else{
			soundBt.setBackgroundResource(R.drawable.muteicon);
		}
		
		nextBt.setClickable(true);
		
		// Opens the analytics session; onPause closes it.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	
	@Override
	protected void onPause() {
		try {
			// Music is paused only if it is playing; any error is printed.
			if(mediaPlayer!=null)
				if(mediaPlayer.isPlaying())
					mediaPlayer.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		MobclickAgent.onPause(this);
		super.onPause();
	}


	@Override
	protected void onStop() {
		
		super.onStop();
	}

	@Override
	public void onDestroy(){
		// Releases the player and the sound pool, which play nothing after this.
		if(mediaPlayer!=null){
			mediaPlayer.release();
		}
		soundPool.release();
		
		super.onDestroy();
	}
	/**
	 * Walks the tree depth first, detaching each background's callback, then empties each group
	 * after its children are done.
	 */
	private void unbindDrawables(View view){
		if(view.getBackground()!=null){
			view.getBackground().setCallback(null);
		}
		
		if(view instanceof ViewGroup){
			for(int i=0;i<((ViewGroup)view).getChildCount();i++){
				unbindDrawables(((ViewGroup)view).getChildAt(i));
			}
			((ViewGroup)view).removeAllViews();
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.plate_items_ab:
		{
			// Returning false with nothing selected leaves the event unconsumed.
			if(currentItemView == null){
				return false;
			}
			try {
				currentItemView.setFocusable(true);
				currentItemView.dispatchTouchEvent(event);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
			break;
		case R.id.category_lv:
		{

			// The indicators are updated 500 ms later, after the list has moved, from its
			// mLeftViewIndex.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					// -1 shows only the next arrow and 2 shows only the previous arrow; any other
					// value shows both. Checking visibility first avoids restarting the pulse on
					// every touch.
					switch (horizontalListView.mLeftViewIndex) {
					case -1:
						if(preIndicatorIv.getVisibility()==View.VISIBLE){
							preIndicatorIv.setVisibility(View.INVISIBLE);
							preIndicatorIv.clearAnimation();
						}
						if(nextIndicatorIv.getVisibility()!=View.VISIBLE){
							nextIndicatorIv.setVisibility(View.VISIBLE);
							nextIndicatorIv.startAnimation(alphaAnim);
						}
						break;
					case 2:
						if(preIndicatorIv.getVisibility()!=View.VISIBLE){
							preIndicatorIv.setVisibility(View.VISIBLE);
							preIndicatorIv.startAnimation(alphaAnim);
						}
						if(nextIndicatorIv.getVisibility()==View.VISIBLE){
							nextIndicatorIv.setVisibility(View.INVISIBLE);
							nextIndicatorIv.clearAnimation();
						}
						break;
					default:
						if(nextIndicatorIv.getVisibility()==View.INVISIBLE){
							nextIndicatorIv.setVisibility(View.VISIBLE);
							nextIndicatorIv.startAnimation(alphaAnim);
						}
						if(preIndicatorIv.getVisibility()==View.INVISIBLE){
							preIndicatorIv.setVisibility(View.VISIBLE);
							preIndicatorIv.startAnimation(alphaAnim);
						}
						break;
					}
				
				
					
				}
			}, 500);

		}
			break;

		default:
			break;
		}
		// Every touch except the no-selection case above reports itself as handled.
		return true;
	}

	/**
	 * Exactly one of the category flags is set: position 0 is the background, 1 the cake, 6 the
	 * plate. Every other position places free items.
	 */
	AdapterView.OnItemClickListener horizonListClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The grid is turned back on because a pick disables it.
			gridView.setEnabled(true);
			switch (position) {
			case Constant.BACKGROUND_INDEX:
				isBackgroundRes = true;
				isPlate = false;
				isCake = false;
				isSprinkles = false;
				break;
			case Constant.CAKE_INDEX:
				isCake = true;
				isBackgroundRes = false;
				isPlate = false;
				isSprinkles = false;
				break;
			case Constant.PLATE_INDEX:
				isPlate = true;
				isCake = false;
				isBackgroundRes = false;
				isSprinkles = false;
				break;
			default:
				isBackgroundRes = false;
				isPlate = false;
				isCake = false;
				isSprinkles = false;
				break;
			}
			
			// Refilling the shared list in place and notifying lets the same adapter show the new
			// category.
			getItemsForCategory(position);
			gridViewAdapter.notifyDataSetChanged();
			gridView.setAdapter(gridViewAdapter);
			
			// The panel slides in from the top if it is hidden; if it is already open, it fades in
			// to mark the change.
			if(gridViewBkRl.getVisibility()==View.GONE){
				gridViewBkRl.setVisibility(View.VISIBLE);
				gridViewBkRl.startAnimation(topInAnimation);
			}else if(gridViewBkRl.getVisibility()==View.VISIBLE){
				gridViewBkRl.startAnimation(alphaAnim2);
			}
			
		
		}
	};
	
	/**
	 * Applies a grid pick to whichever category flag is set, or adds a new free item when none is.
	 */
	AdapterView.OnItemClickListener gridViewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
			if(cupcakeApp.hasSound){
				soundPool.play(clickBtSound, 0.15f, 0.15f, 0, 0, 1.0f);
			}
			
			// Further taps are ignored until a category is clicked again.
			gridView.setEnabled(false);
			
			if(gridViewBkRl.getVisibility()==View.VISIBLE){
				gridViewBkRl.startAnimation(bottomoutAnimation);
			}
			
			// Positions above 6, the eighth item onward, need the unlock; otherwise the poster is
			// shown and nothing is placed.
			if(!unlock.hasUnlocked()&&position>6){
				unlock.showUnlockPoster();
				return ;
			}
			
			if(gridViewBkRl.getVisibility()==View.VISIBLE){
				gridViewBkRl.startAnimation(bottomoutAnimation);
			}
			
			
			int resId = (Integer)itemsForCategory.get(position).get(Constant.DB_IMAGE_NAME);
			if(isBackgroundRes){
				plateParentAl.setBackgroundResource(resId);
				backgroundResId = resId;
			}else if(isPlate){
				plateIv.setImageResource(resId);
			}else if(isCake){
				cakeIv.setImageResource(resId);
			}else{
				// New free items always use plate flag 0 and go into itemParentRl.
				TouchView itemView = new TouchView(getApplicationContext(), itemParentRl,screenW,screenH, 0);
				itemParentRl.addView(itemView);
				itemView.setBitmap(getBitmapById(resId));
				itemView.setInterfacePoint(CookFoodActivity.this);
				randomAnim(itemView);
				itemViewCur++;
				itemView.setTag(itemViewCur);
				itemView.setTag(R.id.RES_ID, resId);
				
				//put to map for reset.
				allItemMap.put(String.valueOf(itemViewCur), itemView);
				
				// The glow moves from the old selection to the new item, just as when a copy is
				// made.
				if(currentItemView != null && currentItemView.getGlowedFlag()){
					currentItemView.trimGlowedEdge();
					currentItemView.setGlowedFlag(false);
				}
				currentItemView = itemView;
				currentItemView.addGlowedEdge();
				currentItemView.setGlowedFlag(true);
				
				copyViewBt.setImageResource(resId);
				copyViewBt.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// Makes the new item copyable with the blank button.
				copyViewBt.setTag(resId);
			}
		}
	};
	
	/**
	 * Confirming releases ViewUtil's bitmaps and closes the screen; declining does nothing.
	 */
	private void	exitAffirm(){
		new AlertDialog.Builder(this).setTitle("Warning").setMessage(R.string.return_home).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clear();
				finish();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return ;
			}
			}).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ifWell = true;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes an open grid first and only asks about leaving when the grid is hidden.
			// Returning true keeps the system from finishing the activity itself.
			if(gridViewBkRl.getVisibility()==View.VISIBLE){
				gridViewBkRl.startAnimation(bottomoutAnimation);
			}else{
				exitAffirm();
			}
			break;
		default:
			ifWell = super.onKeyDown(keyCode, event);
			break;
		}
		return ifWell;
	}
	
}
