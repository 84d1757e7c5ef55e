/*
 * Runs a timed pizza-copying game: picking a level sets the time and points, then a model of five
 * or nine toppings is drawn on one pizza and the player taps toppings onto the other. Plate
 * buttons choose the topping kind, and each tap on the player pizza places one. A round ends when
 * the player has placed as many toppings as the model holds, or when a background countdown thread
 * reaches zero; that thread reports each second through the handler on the UI thread. At the end,
 * placed items are scored by their match rank, the total carries over to the next stage, and
 * either a next-stage button or the game-over panel appears. clear() resets the per-round counters
 * and lists at the start of each round.
 */
package com.lanvenia.cupcake2.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenia.cupcake2.util.Const;
import com.lanvenia.cupcake2.util.ImageViewEx;
import com.umeng.analytics.MobclickAgent;

import cooking.games.cupcake.R;
import cooking.games.promote.Unlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Pizza-copy game screen: a model pizza appears in modelPizzaRl, and the player picks a topping
 * from a plate and taps it onto playerPizzaRl before the countdown runs out.
 */
public class PizzalActivity extends Activity implements View.OnTouchListener, View.OnClickListener {

	private RelativeLayout playerPizzaRl, modelPizzaRl, overRl, tutorialRl, levelChooseRl;
	/**
	 * timeTotal is the countdown length in seconds for the current level, and score is the points
	 * for each well-matched item. scoreTotal accumulates across stages until the continue button
	 * resets it. foodTotalNum counts the placements left in the round, and foodIndex is the chosen
	 * plate (0..11), or -1 if none is chosen.
	 */
	private int timeTotal = 0, score = 0, scoreTotal = 0, foodTotalNum = 0,
			foodIndex = -1, pizzalRlWidth = 0, pizzalRlHeight = 0;
	private Thread tickThread = null;
	/**
	 * Read by the countdown thread and written on the UI thread; clearing it makes the thread exit
	 * after its current one-second sleep.
	 */
	private boolean isTickThreadRun = true;
	private Animation animationOut, animationIn, animationShake;
	private Button backBt, continueBt, nextStageBt, easyLevelBt, mediumLevelBt,
			hardLevelBt, plate1Bt, plate2Bt, plate3Bt, plate4Bt, plate5Bt,
			plate6Bt, plate7Bt, plate8Bt, plate9Bt, plate10Bt, plate11Bt, plate12Bt,
			tutorial_continue_bt;
	private TextView timeTv, scoreTv, finalScoreTv;
	private int level = 0;
	/**
	 * foodIvList holds the toppings the player placed this round, in tap order; ivModelList holds
	 * the model toppings that placements are checked against.
	 */
	private ArrayList<ImageViewEx> foodIvList, ivModelList;
	private ImageView monitorIv;
	/**
	 * Topping kinds already drawn this round, so getIntRandom never repeats one until clear()
	 * empties it.
	 */
	private List<Integer> randomNums = new ArrayList<Integer>();
	/**
	 * rightNum counts placed toppings that overlapped at least one model topping with a rank other
	 * than MATCH_NOT. foodSize is the pixel side of every topping view.
	 */
	private int rightNum = 0, foodSize = 0;
	private String lock = "lock";

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what carries the seconds left, counting down from timeTotal to 0.
			timeTv.setText("" + msg.what);
			if (msg.what == 0) {
				// Timeout ends the round: the thread stops, and tickThread is nulled so the next
				// init() can start a fresh countdown.
				isTickThreadRun = false;
				tickThread = null;
				setOverRlVisible();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_pizzalicious);
		foodIvList = new ArrayList<ImageViewEx>();
		ivModelList = new ArrayList<ImageViewEx>();
		findViews();
		initFoodSize();
		showLevelChoose();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isTickThreadRun = false;
		// Drops pending countdown messages and delayed animation or panel posts so none of them
		// touch views after destruction.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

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

	private void findViews() {
		playerPizzaRl = findViewById(R.id.pizza1_rl);
		modelPizzaRl = findViewById(R.id.pizza2_rl);
		plate1Bt = findViewById(R.id.plate1_bt);
		plate2Bt = findViewById(R.id.plate2_bt);
		plate3Bt = findViewById(R.id.plate3_bt);
		plate4Bt = findViewById(R.id.plate4_bt);
		plate5Bt = findViewById(R.id.plate5_bt);
		plate6Bt = findViewById(R.id.plate6_bt);
		plate7Bt = findViewById(R.id.plate7_bt);
		plate8Bt = findViewById(R.id.plate8_bt);
		plate9Bt = findViewById(R.id.plate9_bt);
		plate10Bt = findViewById(R.id.plate10_bt);
		plate11Bt = findViewById(R.id.plate11_bt);
		plate12Bt = findViewById(R.id.plate12_bt);
		monitorIv = findViewById(R.id.monitor_iv);
		timeTv = findViewById(R.id.time_tv);
		scoreTv = findViewById(R.id.score_tv);
		overRl = findViewById(R.id.over_rl);
		finalScoreTv = findViewById(R.id.over_score_tv);
		backBt = findViewById(R.id.over_back_bt);
		continueBt = findViewById(R.id.over_continue_bt);
		levelChooseRl = findViewById(R.id.level_choose_rl);
		easyLevelBt = findViewById(R.id.easylevel_bt);
		mediumLevelBt = findViewById(R.id.mediumlevel_bt);
		hardLevelBt = findViewById(R.id.hardlevel_bt);
		nextStageBt = findViewById(R.id.nextstage_bt);

		playerPizzaRl.setOnTouchListener(this);
		plate1Bt.setOnClickListener(this);
		plate2Bt.setOnClickListener(this);
		plate3Bt.setOnClickListener(this);
		plate4Bt.setOnClickListener(this);
		plate5Bt.setOnClickListener(this);
		plate6Bt.setOnClickListener(this);
		plate7Bt.setOnClickListener(this);
		plate8Bt.setOnClickListener(this);
		plate9Bt.setOnClickListener(this);
		plate10Bt.setOnClickListener(this);
		plate11Bt.setOnClickListener(this);
		plate12Bt.setOnClickListener(this);
		continueBt.setOnClickListener(this);
		backBt.setOnClickListener(this);
		easyLevelBt.setOnClickListener(this);
		mediumLevelBt.setOnClickListener(this);
		hardLevelBt.setOnClickListener(this);
		nextStageBt.setOnClickListener(this);

		animationOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_bottom_out);
		animationIn = AnimationUtils.loadAnimation(this, R.anim.item_top_slide);
		animationShake = AnimationUtils
				.loadAnimation(this, R.anim.shake_anim_2);
	}

	private void initFoodSize() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// Picks the topping size from the screen width in pixels; for example, a 720-wide screen
		// falls in the second band and gets MODEL_SIZE_MEDIUM.
		if (width <= 480) {
			foodSize = Const.MODEL_SIZE_SMALL;
		} else if (width <= 854) {
			foodSize = Const.MODEL_SIZE_MEDIUM;
		} else {
			foodSize = Const.MODEL_SIZE_LARGE;
		}
	}

	private void clear() {
		foodIvList.clear();
		ivModelList.clear();
		randomNums.clear();
		monitorIv.setImageResource(0);
		foodIndex = -1;
		foodTotalNum = 0;
		// Removing the views from both pizzas keeps the next round's layout matching the freshly
		// emptied lists.
		playerPizzaRl.removeAllViews();
		modelPizzaRl.removeAllViews();
		// scoreTotal is deliberately left alone, so points carry over into the next stage.
		rightNum = 0;
	}

	private void clearScore() {
		scoreTotal = 0;
	}

	private void showTutorial() {
		if (tutorialRl.getVisibility() == View.GONE) {
			tutorialRl.setVisibility(View.VISIBLE);
			tutorialRl.startAnimation(animationIn);
		}
	}

	private void showLevelChoose() {
		if (levelChooseRl.getVisibility() == View.GONE) {
			levelChooseRl.setVisibility(View.VISIBLE);
			levelChooseRl.startAnimation(animationIn);
		}
	}

	private void init(final int level) {
		// Hiding the level chooser only when it is visible keeps next-stage restarts, where it is
		// already gone, from replaying the slide-out animation.
		if(levelChooseRl.getVisibility() == View.VISIBLE){
			levelChooseRl.setVisibility(View.GONE);
			levelChooseRl.startAnimation(animationOut);
		}
		if (nextStageBt.getVisibility() == View.VISIBLE) {
			nextStageBt.setVisibility(View.GONE);			
		}
		// Resets per-round state before the delayed model build, so makeModelPizza draws kinds
		// from an empty randomNums.
		clear();
		// wait for the layout so the pizza area has its real size
		new Handler().postDelayed(new Runnable() {
		    public void run() {
		    	// Positions in putFoodPosition are computed from these sizes, so they must be read
		    	// after layout rather than in onCreate.
		    	pizzalRlWidth = modelPizzaRl.getWidth();
				pizzalRlHeight = modelPizzaRl.getHeight();
				makeModelPizza(level);
		    }
		}, 200);
		switch (level) {
		case Const.EASY_LEVEL:
			// score is the points earned for each item whose result rank is MATCH_GOOD. Harder
			// levels give less time and more points.
			timeTotal = Const.EASY_TIME;
			score = Const.EASY_GOOD_SCORE;
			break;
		case Const.MEDIUM_LEVEL:
			timeTotal = Const.MEDIUM_TIME;
			score = Const.MEDIUM_GOOD_SCORE;
			break;
		case Const.HARD_LEVEL:
			timeTotal = Const.HARD_TIME;
			score = Const.HARD_GOOD_SCORE;
			break;
		default:
			break;
		}
		timeTv.setText(timeTotal + "");
		scoreTv.setText(scoreTotal + "");
		// The countdown starts right away, while the model toppings appear about 200 ms later.
		tickTime();
	}

	private void setOverRlVisible() {
		if (overRl.getVisibility() == View.GONE) {
			// The GONE check shows the panel once per round even when both the timeout and the
			// delayed end-of-round post call here.
			overRl.setVisibility(View.VISIBLE);
			finalScoreTv.setText(scoreTotal + "");
			// Calls showAd on the shared Unlock instance each time the game-over panel opens.
			Unlock.getSharedUnlock(PizzalActivity.this).showAd();
			overRl.startAnimation(animationIn);
		}
	}

	private void setOverRlInvisible() {
		if (overRl.getVisibility() == View.VISIBLE) {
			overRl.setVisibility(View.GONE);
			overRl.startAnimation(animationOut);
		}
	}

	/**
	 * Starts at most one countdown thread while tickThread is non-null. It posts timeTotal,
	 * timeTotal-1, ..., 0 at one-second intervals, with the first post after one second. Clearing
	 * isTickThreadRun stops it after its current sleep, before it posts again.
	 */
	private void tickTime() {
		if (tickThread == null) {
			tickThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Copies timeTotal when the thread starts, so changes made later by init()
						// do not affect a running countdown.
						int tick = timeTotal;
						do {
							Thread.sleep(1000);
							if (!isTickThreadRun)
								break;
							Message msg = new Message();
							msg.what = tick;
							handler.sendMessage(msg);
							tick--;
						} while (isTickThreadRun && tick >= 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			tickThread.start();
			// Setting the flag after start() still takes effect because the thread's first check
			// comes after a one-second sleep.
			isTickThreadRun = true;
		}
	}

	/**
	 * Places a model item on a 3x3 grid around the centre of modelPizzaRl, with positions 0..8 in
	 * row-major order. For a 300x300 area with foodSize 40: eachLineWidth = 150-20 = 130 and
	 * eachLineHight = 150-40+10 = 120. Position 4 is at (130,120), position 0 at (90,80) and position 1 at
	 * (130,60). Edge positions sit 1.5 sizes out, and diagonal ones sit 1 size out on each axis.
	 */
	private void putFoodPosition(int position, int resId, int kind) {
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				foodSize, foodSize);
		int eachLineWidth = (pizzalRlWidth / 2) - (foodSize / 2);
		int eachLineHight = (pizzalRlHeight / 2) - foodSize + 10;
		switch (position) {
		case Const.TOP_LEFT:
			param.leftMargin = eachLineWidth - foodSize;
			param.topMargin = eachLineHight - foodSize;
			break;
		case Const.TOP_CENTER:
			param.leftMargin = eachLineWidth;
			param.topMargin = (int) (eachLineHight - (foodSize * 1.5));
			break;
		case Const.TOP_RIGHT:
			param.leftMargin = foodSize + eachLineWidth;
			param.topMargin = eachLineHight - foodSize;
			break;
		case Const.MIDDLE_LEFT:
			param.leftMargin = (int) (eachLineWidth - foodSize * 1.5);
			param.topMargin = eachLineHight;
			break;
		case Const.MIDDLE_CENTER:
			param.leftMargin = eachLineWidth;
			param.topMargin = eachLineHight;
			break;
		case Const.MIDDLE_RIGHT:
			param.leftMargin = (int) (eachLineWidth + foodSize * 1.5);
			param.topMargin = eachLineHight;
			break;
		case Const.BOTTOM_LEFT:
			param.leftMargin = eachLineWidth - foodSize;
			param.topMargin = foodSize + eachLineHight;
			break;
		case Const.BOTTOM_CENTER:
			param.leftMargin = eachLineWidth;
			param.topMargin = (int) (eachLineHight + foodSize * 1.5);
			break;
		case Const.BOTTOM_RIGHT:
			param.leftMargin = foodSize + eachLineWidth;
			param.topMargin = foodSize + eachLineHight;
			break;
		default:
			break;
		}
		// The model view is built with playerPizzaRl as its last argument, the same as placed
		// toppings, although it is added to modelPizzaRl.
		ImageViewEx foodIv = new ImageViewEx(this, param.leftMargin,
				param.topMargin, playerPizzaRl);
		foodIv.setImageResource(resId);
		foodIv.setScaleType(ScaleType.CENTER_INSIDE);
		// The kind is the FOOD index plus one, the same numbering onTouch gives placed toppings.
		foodIv.setResourceKind(kind);
		modelPizzaRl.addView(foodIv, param);
		ivModelList.add(foodIv);
	}

	// returns a number below maxNum not handed out since the last clear()
	private int getIntRandom(int maxNum) {
		// Precondition: at least one number below maxNum must be unused, or the loop cannot end; a
		// round draws at most five of the twelve.
		Random random = new Random();
		int randomNum;
		do {
			randomNum = random.nextInt(maxNum);
		} while (randomNums.contains(randomNum));
		randomNums.add(randomNum);
		return randomNum;
	}

	private void makeModelPizza(int level) {
		// Draws three distinct kinds. Kind 0 goes in the centre, kind 1 on the
		// top-left/bottom-right diagonal and kind 2 on the other diagonal, giving five toppings.
		int[] foodKind = new int[3];
		for (int i = 0; i < foodKind.length; i++) {
			foodKind[i] = getIntRandom(12);
		}
		putFoodPosition(Const.MIDDLE_CENTER, Const.FOOD[foodKind[0]],
				foodKind[0] + 1);
		putFoodPosition(Const.TOP_LEFT, Const.FOOD[foodKind[1]],
				foodKind[1] + 1);
		putFoodPosition(Const.BOTTOM_RIGHT, Const.FOOD[foodKind[1]],
				foodKind[1] + 1);
		putFoodPosition(Const.TOP_RIGHT, Const.FOOD[foodKind[2]],
				foodKind[2] + 1);
		putFoodPosition(Const.BOTTOM_LEFT, Const.FOOD[foodKind[2]],
				foodKind[2] + 1);
		// foodTotalNum equals the number of model toppings, so the player gets exactly that many
		// placements.
		foodTotalNum += 5;
		boolean mediumLevelFlag = false;
		if (level == Const.MEDIUM_LEVEL) {
			// On medium there is a one-in-two chance of the nine-topping layout; hard always gets
			// it and easy never does.
			int rand = new Random().nextInt(2);
			if (rand == 1)
				mediumLevelFlag = true;
		}
		if (level == Const.HARD_LEVEL || mediumLevelFlag) {
			int[] foodKind2 = new int[2];
			for (int i = 0; i < foodKind2.length; i++) {
				foodKind2[i] = getIntRandom(12);
			}
			// The two extra kinds fill the edge-centre pairs: one kind for top and bottom, the
			// other for left and right.
			putFoodPosition(Const.TOP_CENTER, Const.FOOD[foodKind2[0]],
					foodKind2[0] + 1);
			putFoodPosition(Const.BOTTOM_CENTER, Const.FOOD[foodKind2[0]],
					foodKind2[0] + 1);
			putFoodPosition(Const.MIDDLE_LEFT, Const.FOOD[foodKind2[1]],
					foodKind2[1] + 1);
			putFoodPosition(Const.MIDDLE_RIGHT, Const.FOOD[foodKind2[1]],
					foodKind2[1] + 1);
			// A full layout is 9 toppings, and onTouch's pass threshold relies on this count.
			foodTotalNum += 4;
		}
	}

	private void passStageView(int time) {
		// Delays the game-over panel until the staggered end-of-round animations have been
		// scheduled to finish.
		handler.postDelayed(new Runnable() {
			public void run() {
				setOverRlVisible();
			}
		}, time);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Coordinates are relative to playerPizzaRl, the view this listener is attached to.
		int px = (int) event.getX();
		int py = (int) event.getY();
		// Taps are ignored if no plate has been chosen, if no placements remain, or if the tap
		// falls within 25 px of modelPizzaRl's edges.
		if (-1 == foodIndex || 0 == foodTotalNum
				|| !(px >= 25 && px <= modelPizzaRl.getWidth() - 25 && py >= 25 && py <= modelPizzaRl
						.getHeight() - 25))
			return false;
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				foodSize, foodSize);
		// Centres the topping on the tap; for example, a tap at (100,100) with foodSize 40 gives
		// margins (80,80).
		param.leftMargin = px - foodSize / 2;
		param.topMargin = py - foodSize / 2;
		ImageViewEx food = new ImageViewEx(this, param.leftMargin,
				param.topMargin, playerPizzaRl);
		food.setImageResource(Const.FOOD[foodIndex]);
		food.setScaleType(ScaleType.FIT_CENTER);
		food.setResourceKind(foodIndex + 1);
		food.setLayoutParams(param);
		playerPizzaRl.addView(food, param);
		foodTotalNum--;
		foodIvList.add(food);
		// The break makes each placed topping add at most one to rightNum, however many model
		// toppings it overlaps.
		for (int i = 0; i < ivModelList.size(); i++) {
			int resultRank = food.isOverlap(ivModelList.get(i));
			if (resultRank != Const.MATCH_NOT) {				
				rightNum++;
				break;
			}
		}
		int time = 0;
		// The last placement ends the round early: the countdown thread is told to stop before it
		// reaches 0, so the handler never shows the panel for this round.
		if (0 == foodTotalNum) {
			if (tickThread != null) {
				isTickThreadRun = false;
				tickThread = null;
			}
			for (int i = 0; i < foodIvList.size(); i++) {
				// Only MATCH_GOOD earns points; any other rank scores nothing here.
				switch (foodIvList.get(i).getResultRank()) {
				case Const.MATCH_GOOD:
					scoreTotal += score;
					break;
				default:
					break;
				}
				final int index = i;
				handler.postDelayed(new Runnable() {
					public void run() {
						foodIvList.get(index).startAnim();
					}
				}, time);
				// Animations start 500 ms apart; with five toppings they start at 0, 500, …, 2000
				// ms, and time ends at 2500.
				time += 500;
			}
			scoreTv.setText(scoreTotal + "");
			// The round fails if fewer than 3 of 5, or fewer than 5 of 9, placements matched; it
			// then shows the game-over panel after the animations. Otherwise the next-stage button
			// appears.
			if ((5 == ivModelList.size() && rightNum < 3)
					|| (9 == ivModelList.size() && rightNum < 5)) {
				passStageView(time);
			} else {
				if (nextStageBt.getVisibility() == View.GONE) {					
					handler.postDelayed(new Runnable() {
						public void run() {
							nextStageBt.setVisibility(View.VISIBLE);
							nextStageBt.startAnimation(animationShake);
						}
					}, time);
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.easylevel_bt:
			// level is stored so the next-stage button can restart with the same difficulty.
			level = Const.EASY_LEVEL;
			init(level);
			break;
		case R.id.mediumlevel_bt:
			level = Const.MEDIUM_LEVEL;
			init(level);
			break;
		case R.id.hardlevel_bt:
			level = Const.HARD_LEVEL;
			init(level);
			break;
		case R.id.plate1_bt:
			// Each plate button sets foodIndex to its position in Const.FOOD (plate1 is 0, plate12
			// is 11) and previews that topping in monitorIv.
			foodIndex = 0;
			monitorIv.setImageResource(Const.FOOD[foodIndex]);
			monitorIv.setScaleType(ScaleType.CENTER_INSIDE);
			break;
		case R.id.plate2_bt:
			foodIndex = 1;
			monitorIv.setImageResource(Const.FOOD[foodIndex]);
			monitorIv.setScaleType(ScaleType.CENTER_INSIDE);
			break;
		case R.id.plate3_bt:
			foodIndex = 2;
			monitorIv.setImageResource(Const.FOOD[foodIndex]);
			monitorIv.setScaleType(ScaleType.CENTER_INSIDE);
			break;
		case R.id.plate4_bt:
			foodIndex = 3;
			monitorIv.setImageResource(Const.FOOD[foodIndex]);
			monitorIv.setScaleType(ScaleType.CENTER_INSIDE);
			break;
		case R.id.plate5_bt:
			foodIndex = 4;
			monitorIv.setImageResource(Const.FOOD[foodIndex]);
			monitorIv.setScaleType(ScaleType.CENTER_INSIDE);
			break;
		case R.id.plate6_bt:
			foodIndex = 5;
			monitorIv.setImageResource(Const.FOOD[foodIndex]);
			monitorIv.setScaleType(ScaleType.CENTER_INSIDE);
			break;
		case R.id.plate7_bt:
			foodIndex = 6;
			monitorIv.setImageResource(Const.FOOD[foodIndex]);
			monitorIv.setScaleType(ScaleType.CENTER_INSIDE);
			break;
		case R.id.plate8_bt:
			foodIndex = 7;
			monitorIv.setImageResource(Const.FOOD[foodIndex]);
			monitorIv.setScaleType(ScaleType.CENTER_INSIDE);
			break;
		case R.id.plate9_bt:
			foodIndex = 8;
			monitorIv.setImageResource(Const.FOOD[foodIndex]);
			monitorIv.setScaleType(ScaleType.CENTER_INSIDE);
			break;
		case R.id.plate10_bt:
			foodIndex = 9;
			monitorIv.setImageResource(Const.FOOD[foodIndex]);
			monitorIv.setScaleType(ScaleType.CENTER_INSIDE);
			break;
		case R.id.plate11_bt:
			foodIndex = 10;
			monitorIv.setImageResource(Const.FOOD[foodIndex]);
			monitorIv.setScaleType(ScaleType.CENTER_INSIDE);
			break;
		case R.id.plate12_bt:
			foodIndex = 11;
			monitorIv.setImageResource(Const.FOOD[foodIndex]);
			monitorIv.setScaleType(ScaleType.CENTER_INSIDE);
			break;
		case R.id.nextstage_bt:
			// Stops the shake animation before init() hides the button for the new round.
			nextStageBt.clearAnimation();
			init(level);
			break;
		case R.id.over_back_bt:
			finish();
			break;
		case R.id.over_continue_bt:
			// Returns to level choice and resets the cumulative score, so a new game starts from
			// zero.
			setOverRlInvisible();
			showLevelChoose();
			clearScore();
			break;
		default:
			break;
		}
	}
}
