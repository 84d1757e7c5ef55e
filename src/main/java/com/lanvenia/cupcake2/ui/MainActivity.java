/*
 * Runs the start screen. Before any view setup it makes sure the database file is in place through
 * FileUtils, then wires the three buttons, loads the click sound and starts the title animation.
 * The title first slides in from the top, and when that ends it enters an endless zoom-in/zoom-out
 * loop. The two listener classes drive that loop, reusing the same two Animation objects and
 * swapping their listeners each cycle. Each button tap plays the click sound only when the
 * application's hasSound flag is set, then opens the matching screen.
 */
package com.lanvenia.cupcake2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.lanvenia.cupcake2.CupcakeApp;
import com.lanvenia.cupcake2.util.FileUtils;
import com.umeng.analytics.MobclickAgent;

import cooking.games.cupcake.R;

import java.io.IOException;

/**
 * Start screen. On the first launch it prepares the database, then links to cooking, the pizza
 * game and the gallery.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	
	private Button playBt;
	private Button galleryBt;
	private Button playPizzalBt;
	private ImageView letscookIv;
	private ImageView rainbowPlayIv;
    private ImageView rainbowGalleryIv;
    private ImageView rainbowPizzalIv;
    
    private Animation scaleAnim1;
	private Animation scaleAnim2;
	private Animation scaleAnim3;
	private Animation rotateAnim;
	private Animation topInAnim;
	private Animation zoominAnim;
	private Animation zoomoutAnim;

    private SoundPool soundPool;
    private int clickBtSound;
    private CupcakeApp cupcakeApp;
    
    private FileUtils fileUtils = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        cupcakeApp = (CupcakeApp) getApplication();

        fileUtils = new FileUtils(getApplicationContext());
		// The database is copied only when the check fails; an IOException is printed and startup
		// continues.
		boolean dbExist = fileUtils.checkDataBase();
		if (dbExist) {
			Log.i("MainActivity", "The database is exist.");
		} else {
			try {
				fileUtils.copyDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		init();
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Restarts the slide-in whenever the screen returns, and through its listener the zoom
		// loop; on first launch init has already started it once, and this call starts it again.
		playAnim();
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Frees the pool and its loaded sound; soundPool is created in init during onCreate.
		soundPool.release();
	}
	
	public void init() {
		playBt= findViewById(R.id.play_bt);
		galleryBt= findViewById(R.id.gallery_bt);
		letscookIv = findViewById(R.id.letuscook_iv);
		playPizzalBt = findViewById(R.id.pizzal_bt);
		
		playBt.setOnClickListener(this);
		galleryBt.setOnClickListener(this);
		playPizzalBt.setOnClickListener(this);

        // Allows up to 10 simultaneous streams on the music stream; the click sound is loaded once
        // and played later by its returned id.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        clickBtSound = soundPool.load(this, R.raw.btappear, 0);
		
		// initAnim must run before playAnim, which starts topInAnim.
		initAnim();
		playAnim();
	}
	
	private void playAnim() {
		letscookIv.startAnimation(topInAnim);
	}
	
	public void initAnim() {
		zoominAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
		zoomoutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
		scaleAnim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_anim);
		scaleAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_anim);
		scaleAnim3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_anim);
		rotateAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
		topInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_top_in);
		
		// Fixes the slide-in at 600 ms whatever the resource sets; the zoom loop starts only after
		// it ends.
		topInAnim.setDuration(600);
		topInAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				zoominAnim.setAnimationListener(new ZoominListener());
				letscookIv.startAnimation(zoominAnim);
				
				scaleAnim1.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}
					@Override
					public void onAnimationRepeat(Animation arg0) {}
					@Override
					public void onAnimationEnd(Animation arg0) {}
				});
			}
		});
		
	}
	
	/**
	 * Each end of zoom_out starts zoom_in and vice versa; the shared Animation objects get a fresh
	 * listener before each start.
	 */
	private class ZoomoutListener implements Animation.AnimationListener{
		@Override
		public void onAnimationEnd(Animation animation) {
			zoominAnim.setAnimationListener(new ZoominListener());
			letscookIv.startAnimation(zoominAnim);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}  	
    }
	private class ZoominListener implements Animation.AnimationListener{
		@Override
		public void onAnimationEnd(Animation animation) {
			zoomoutAnim.setAnimationListener(new ZoomoutListener());
			letscookIv.startAnimation(zoomoutAnim);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}  	
    }

    public void onClick(View v) {
        if (cupcakeApp.hasSound){
            // Plays at volume 0.15 on both channels, with no loop and at normal rate.
            soundPool.play(clickBtSound, 0.15f, 0.15f, 0, 0, 1);
        }
		switch (v.getId()) {
		case R.id.play_bt:
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, CookFoodActivity.class);
			startActivity(intent);
			// Each screen opens with the same slide-right transition.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.pizzal_bt:
			Intent pizzalIntent = new Intent();
			pizzalIntent.setClass(MainActivity.this, PizzalActivity.class);
			startActivity(pizzalIntent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.gallery_bt:
			Intent galleryIntent = new Intent();
			galleryIntent.setClass(MainActivity.this, GalleryActivity.class);
			startActivity(galleryIntent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}

    /**
     * Back never finishes this activity directly; it only opens the exit confirmation. Other keys,
     * such as volume, go on to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    
    switch (keyCode){
    case KeyEvent.KEYCODE_BACK:
        
        exitAffirm();
            return true;
    }
    
    return super.onKeyDown(keyCode, event);
    }
    
/**
 * Yes finishes the activity; No only dismisses the dialog and leaves the start screen open.
 */
private void exitAffirm(){
        
        new AlertDialog.Builder(this)
        .setTitle("Exit")
        .setMessage("Are you sure to exit?")
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
            finish();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                //这里是不会做操作
            }
        }).show();
}

}
