/*
 * Robolectric tests of the pizza-copying game. A level button lays out a model of toppings in
 * pizza2_rl, and the player copies it in pizza1_rl by choosing a plate and then touching where the
 * topping goes. Helpers map each model topping back to its plate through its drawable's resource
 * id and Const.FOOD, and place it with a plate click followed by a touch. The tests follow a level
 * from the chooser through scoring to either the next stage or the game-over panel.
 */
package com.lanvenia.cupcake2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvenia.cupcake2.ui.PizzalActivity;
import com.lanvenia.cupcake2.util.Const;
import com.lanvenia.cupcake2.util.ImageViewEx;

import org.junit.Before;
import org.junit.Test;

import cooking.games.cupcake.R;

import java.util.ArrayList;
import java.util.List;

public class PizzalActivityTest extends AppHost {

	/**
	 * PLATES[i] is the plate for Const.FOOD[i], so the two arrays must keep the same order, and
	 * PLATES must be at least as long.
	 */
	private static final int[] PLATES = { R.id.plate1_bt, R.id.plate2_bt, R.id.plate3_bt, R.id.plate4_bt,
			R.id.plate5_bt, R.id.plate6_bt, R.id.plate7_bt, R.id.plate8_bt, R.id.plate9_bt, R.id.plate10_bt,
			R.id.plate11_bt, R.id.plate12_bt };
	/** The topping size on Robolectric's 320 px wide screen. */
	private static final int SIZE = 30;

	private PizzalActivity pizza;
	private ViewGroup model;
	private ViewGroup mine;

	@Before
	public void openThePizzaGame() throws Exception {
		pizza = open(launch(), R.id.pizzal_bt, PizzalActivity.class);
		model = pizza.findViewById(R.id.pizza2_rl);
		mine = pizza.findViewById(R.id.pizza1_rl);
	}

	private void startLevel(int levelButton) {
		// Checking that the chooser is visible also proves that continue, in the last test,
		// returns to it.
		assertEquals(View.VISIBLE, pizza.findViewById(R.id.level_choose_rl).getVisibility());
		click(pizza, levelButton);
		idle(300);
	}

	private List<ImageViewEx> modelToppings() {
		List<ImageViewEx> toppings = new ArrayList<ImageViewEx>();
		for (int i = 0; i < model.getChildCount(); i++) {
			toppings.add((ImageViewEx) model.getChildAt(i));
		}
		return toppings;
	}

	private static int plateOf(ImageViewEx topping) {
		// Robolectric's shadow records the resource a drawable was created from. That id is looked
		// up in Const.FOOD, and an id that is not found fails the test.
		int resId = shadowOf(topping.getDrawable()).getCreatedFromResId();
		for (int i = 0; i < Const.FOOD.length; i++) {
			if (Const.FOOD[i] == resId) {
				return PLATES[i];
			}
		}
		throw new AssertionError("not a topping: " + resId);
	}

	private void place(int plate, float x, float y) {
		click(pizza, plate);
		// Only ACTION_DOWN is sent, so the tests rely on a single down touch placing the chosen
		// topping.
		touch(mine, MotionEvent.ACTION_DOWN, x, y);
	}

	private String text(int id) {
		return ((TextView) pizza.findViewById(id)).getText().toString();
	}

	@Test
	public void easyLaysOutAModelOfFive() {
		startLevel(R.id.easylevel_bt);
		// Easy starts with 40 on the timer and five toppings in the model.
		assertEquals("40", text(R.id.time_tv));
		assertEquals(5, model.getChildCount());

		click(pizza, R.id.over_back_bt);
		assertTrue(pizza.isFinishing());
	}

	@Test
	public void copiesOfTheModelScoreAndOpenTheNextStage() {
		startLevel(R.id.hardlevel_bt);
		assertEquals(9, model.getChildCount());
		// A touch before any plate is chosen must add nothing.
		touch(mine, MotionEvent.ACTION_DOWN, 75, 75);
		assertEquals(0, mine.getChildCount());

		for (ImageViewEx topping : modelToppings()) {
			// Each touch lands half a topping size past getMidPoint on both axes: a midpoint of
			// (100, 60) gives a touch at (115, 75).
			place(plateOf(topping), topping.getMidPoint().x + SIZE / 2, topping.getMidPoint().y + SIZE / 2);
		}
		// Nine matches score 900, or 100 each.
		assertEquals("900", text(R.id.score_tv));
		idle(100);
		// Shortly afterwards, the last child added to the player's pizza is a TextView reading
		// Good.
		assertEquals("Good", ((TextView) mine.getChildAt(mine.getChildCount() - 1)).getText());
		idle(5000);
		// After five more seconds the next-stage button shows and the game-over panel stays
		// hidden.
		assertEquals(View.VISIBLE, pizza.findViewById(R.id.nextstage_bt).getVisibility());
		assertEquals(View.GONE, pizza.findViewById(R.id.over_rl).getVisibility());

		click(pizza, R.id.nextstage_bt);
		idle(300);
		// The next stage lays out nine toppings again and keeps the score.
		assertEquals(9, model.getChildCount());
		assertEquals("900", text(R.id.score_tv));
	}

	@Test
	public void missesEndTheGameAndContinueResetsTheScore() {
		startLevel(R.id.easylevel_bt);
		List<ImageViewEx> toppings = modelToppings();
		for (int i = 0; i < toppings.size(); i++) {
			ImageViewEx topping = toppings.get(i);
			// Two copies on their models, three far off in the corner.
			if (i < 2) {
				place(plateOf(topping), topping.getMidPoint().x + SIZE / 2, topping.getMidPoint().y + SIZE / 2);
			} else {
				place(plateOf(topping), 125, 125);
			}
		}
		idle(3000);
		// Three seconds after the misses, the game-over panel shows with a score of 100.
		assertEquals(View.VISIBLE, pizza.findViewById(R.id.over_rl).getVisibility());
		assertEquals("100", text(R.id.over_score_tv));

		// Continue goes back to the level chooser, and a new easy game starts from a score of 0.
		click(pizza, R.id.over_continue_bt);
		startLevel(R.id.easylevel_bt);
		assertEquals("0", text(R.id.score_tv));
	}
}
