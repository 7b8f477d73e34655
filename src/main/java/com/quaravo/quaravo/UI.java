/*
 * Builds and drives the in-game letter panel: a game_form holding a sound toggle, a coin button
 * that expands the form to reveal four coin actions, and twelve letter buttons that move between a
 * bottom pool row and the answer slots in the top band. Letter clicks set a target and per-tick
 * step in Game.GameAPI.InputData and restart the form task, whose run() moves
 * game_form.active_view and later flashes the result. showBmp and hideBmp set a target offset that
 * misc_ui_task approaches through iterMoveForm, using the bmp_state codes. help_alpha fades a help
 * image onto the question bitmap.
 */
package com.quaravo.quaravo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Region;

public class UI
{
	private static Game.GameAPI ga;

	public static UIForm				game_form;
	/**
	 * Index 0 is the sound toggle, 1 the coin toggle, 2 to 5 the coin actions, and 10 to 21 the
	 * letter buttons, whose tag is their own index.
	 */
	public static UIForm.UIButton[] btns				= new UIForm.UIButton[22];
	public static UIForm.UILabel				game_text, game_text2;
	
	/**
	 * Extra height added on expand and removed on collapse: top_height_size plus two margins,
	 * exactly enough for the coin-action row.
	 */
	public static int  dop_height_game_form; 

	public static final MainActivity.Task help_alpha = new MainActivity.Task (
		new Runnable() {
			
			@Override public void run()
			{
				// Each tick redraws help_image over the question bitmap at the new alpha. Started
				// at 10, it draws at 15, 20 and so on up to 105, then releases the image and stops
				// itself.
				ga.help_alpha += 5;
				Game.tmp_canv.setBitmap(ga.ques_car_elem.bmp);
				Game.tmp_canv.clipRect(0, 0, ga.ques_car_elem.bmp.getWidth(), ga.ques_car_elem.bmp.getHeight(), Region.Op.REPLACE);

				Game.tmp_paint.reset();
				Game.tmp_paint.setAlpha(ga.help_alpha);
				Game.tmp_canv.drawBitmap(ga.help_image, 0, 0, Game.tmp_paint);

				if (ga.help_alpha > 100)
				{
					ga.help_image.recycle();
					ga.help_image = null;
					help_alpha.Stop(false);
				}
			}
		} );

	
	
	public static int bmp_y, bmp_end_y, bmp_min_dy, bmp_user_height;
	public static int bmp_state; //0 - off, 1 - start on, 2 - on, 3 - start off
	public static Bitmap   bmp_ui;
	public static int	   user_choise;
	public static String user_str;

	public static void reset()
	{
		// Just below the screen, so a show slides the panel up from outside the view.
		bmp_y = MainActivity.height+1;
		bmp_state = 0;
	}

	public static final Bitmap[] snds_bmp = new Bitmap[2];

	public static void init_ui(Bitmap[] bmps)
	{
		snds_bmp[0] = bmps[1];
		snds_bmp[1] = bmps[2];
		
		game_text = new UIForm.UILabel();
		game_text.setTextSize(MainActivity.height * 0.23f);
		game_text.disabl_text_color = Color.RED;
		game_text.text_shodow = true;
		game_text.visible = false;

		game_text2 = new UIForm.UILabel(0, 0, MainActivity.width, (int)(MainActivity.height*0.1f));
		game_text2.setTextSize(game_text2.height*0.7f);
		game_text2.disabl_text_color = Color.RED;
		game_text2.text_shodow = true;
		game_text2.setTextAlign(2);
		game_text2.visible = false;

		// Slide step floor, one eightieth of the screen height and at least 1, so slow final steps
		// still reach the target.
		bmp_min_dy  = MainActivity.height / 80;
		if (bmp_min_dy < 1)
			bmp_min_dy = 1;
		
		bmp_ui = Bitmap.createBitmap(MainActivity.width, (int)(MainActivity.height*0.6f), Bitmap.Config.ARGB_8888);
		
		game_form = new UIForm(0, 0, MainActivity.width, (int)(MainActivity.height*0.3f));
		game_form.setBmp(bmp_ui);
		game_form.draw_style = 1;
		
		
		game_form.run = new Runnable()
		{
			@Override public void run()
			{
				// Phase 0 to 99 is the letter move started by on_click0. Each tick adds one tenth
				// of the distance, and x1 and y1 may lose fractions on each add.
				if (game_form.ip < 100)
				{
					game_form.active_view.x1 += Game.GameAPI.InputData.anim_dx;
					game_form.active_view.x2 += Game.GameAPI.InputData.anim_dx;
					game_form.active_view.y1 += Game.GameAPI.InputData.anim_dy;
					game_form.active_view.y2 += Game.GameAPI.InputData.anim_dy;
				
					// On the tenth step the button is snapped exactly to need_x and need_y, the
					// form is enabled again and the delay is dropped.
					if (game_form.ip == 10)
					{
						game_form.active_view.setPosition(Game.GameAPI.InputData.need_x, Game.GameAPI.InputData.need_y);
						game_form.enabled = true;
						game_form.TaskDelay(-1);
						UIForm.UIButton btn = (UIForm.UIButton)game_form.active_view;
						// Landing on the pool row leaves the slot empty. Landing in the top band
						// stores the button in slot tag2, in fixed_color when a hint has disabled
						// it.
						if (Game.GameAPI.InputData.need_y == Game.GameAPI.InputData.b_pos_y)
							btn.color = Game.GameAPI.InputData.bottom_color;
						else
						{
							Game.GameAPI.InputData.btns[btn.tag2] = btn;
							btn.color = btn.enabled ? Game.GameAPI.InputData.top_color : Game.GameAPI.InputData.fixed_color;
						}

						Game.GameAPI.InputData.recalc_pos();
					}
				}

				// Phase 100 to 199 flashes every slot green on a win or red otherwise on even
				// ticks, restoring the normal colour on odd ticks.
				if (game_form.ip > 99 && game_form.ip < 200)
				{
					// On a win the form is first collapsed through btns[1] if it is expanded (tag
					// 1), then the next question image is loaded.
					if (game_form.ip == 101 && Game.GameAPI.InputData.win)
					{
						if (btns[1].tag == 1)
							btns[1].onClick0.run(btns[1]);
						ga.load_quest_image(true);
						ga.sleep(10);
					}

					for (int i = 0; i < Game.GameAPI.InputData.length; i++)
					{
						int color = Game.GameAPI.InputData.btns[i].enabled ? Game.GameAPI.InputData.top_color : Game.GameAPI.InputData.fixed_color;
						Game.GameAPI.InputData.btns[i].color = game_form.ip%2 == 0 ? (Game.GameAPI.InputData.win ? Color.GREEN : Color.RED) : color;
					} 
					// The flash ends at 105 and a winning form is hidden.
					if (game_form.ip == 105)
					{
						game_form.enabled = true;
						game_form.TaskDelay(-1);
						if (Game.GameAPI.InputData.win)
							game_form.hide(true);
					}

				}
				game_form.Redraw();
			}
		};

		// Twelve letter columns. Example: width 1080 and form height 576 give mrg 28, bt_size
		// (1080 - 28*13)/12 = 59 and top_height_size 576 - 84 - 59 = 433.
		int col_bt  = btns.length-10;
		int mrg     = (int)(game_form.height * 0.05f);
		int bt_size = (game_form.width-mrg*(col_bt+1))/col_bt;
		int top_height_size = game_form.height - mrg*3-bt_size;
		dop_height_game_form = top_height_size+ 2*mrg;

		btns[0] = new UIForm.UIButton(mrg, mrg, top_height_size, top_height_size);
		btns[0].click_anim_delay = 100;

		btns[0].onClick1 = new UIForm.EventRunnable() { @Override public void run(UIForm.UIView view)
		{
			ga.update_sound(true);

		}};
		game_form.addView(btns[0]);

		String btn_txt[][] = {{"Просмотр видео", null},
							  {"Дорисовать авто", null},
							  {"Показать букву", null},
							  {"Пройти уровень", null}};

		// Coin change per action, kept in the button tag: +15 for the video, and the negative
		// values are costs passed to update_coins.
		int btn_coins[] = {15, -10, -15, -50};
		int col_coins = btn_coins.length;

		final UIForm.EventRunnable runs[] = 
		{
			new UIForm.EventRunnable() { @Override public void run(UIForm.UIView view)
			{
				MainActivity.bmd.showRewardVideo();				
			}},

			new UIForm.EventRunnable() { @Override public void run(UIForm.UIView view)
			{
				// The hint runs only when update_coins returns true. If no help image is found,
				// the quest position and the coins are given back.
				if (ga.update_coins(view.tag))
				{
					ga.inc_quest_pos();
					ga.load_help_image();
					if (ga.help_image != null)
					{
						Game.playSound(3, 0, 0.9F);
						ga.help_alpha = 10;
						help_alpha.Start(50);
					}
					else
					{
						ga.dec_quest_pos();
						ga.update_coins(-view.tag);
					}

				}
			}},

			new UIForm.EventRunnable() { @Override public void run(UIForm.UIView view)
			{
				if (ga.update_coins(view.tag))
				{
					// Candidates are empty slots or slots holding a player-placed (enabled)
					// button. All player-placed buttons go back to their own pool x first.
					int vars[] = new int[Game.GameAPI.InputData.length];
					int col_vars = 0;
					UIForm.UIButton bts[] = Game.GameAPI.InputData.btns;

					for (int i = 0; i < Game.GameAPI.InputData.length; i++)
					{
						if (bts[i] == null || bts[i].enabled)
							vars[col_vars++] = i;

						if (bts[i] != null && bts[i].enabled)
						{
							bts[i].setPosition(Game.GameAPI.InputData.b_pos_x[bts[i].tag-10], Game.GameAPI.InputData.b_pos_y);
							bts[i].color = Game.GameAPI.InputData.bottom_color;
							bts[i] = null;
						}
					}

					// A random candidate slot is chosen. The first enabled letter button with that
					// slot's answer letter is disabled, so it stays fixed, and is sent to that
					// slot through on_click0 with pos set to the slot.
					int i = Game.rnd.nextInt(col_vars);
					int otvet_pos = vars[i];
					String chr = String.valueOf(Game.GameAPI.InputData.otvet.charAt(otvet_pos));

					for (int j = 10; j < btns.length; j++)
					{
						if (btns[j].enabled && btns[j].getText()[0].equals(chr))
						{
							btns[j].enabled = false;
							Game.GameAPI.InputData.pos = otvet_pos;
							btns[j].onClick0.run(btns[j]);
							game_form.active_view = btns[j];
							return;
						}
					}
				}
			}},

			new UIForm.EventRunnable() { @Override public void run(UIForm.UIView view)
			{
				if (ga.update_coins(view.tag))
				{
					UIForm.UIButton bts[] = Game.GameAPI.InputData.btns;

					// Wrong letters in the slots go back to the pool. Correct ones, including
					// fixed hints, stay in place.
					for (int i = 0; i < Game.GameAPI.InputData.length; i++)
					{
						char chr = Game.GameAPI.InputData.otvet.charAt(i);
						if (bts[i] != null && bts[i].getText()[0].charAt(0) != chr)
						{
							bts[i].setPosition(Game.GameAPI.InputData.b_pos_x[bts[i].tag-10], Game.GameAPI.InputData.b_pos_y);
							bts[i].color = Color.WHITE;
							bts[i] = null;
						}
					}

					// Each empty slot then takes the first pool-row button with the right letter,
					// placed at once with no animation.
					for (int i = 0; i < Game.GameAPI.InputData.length; i++)
					{
						if (bts[i] == null)
						{
							char chr = Game.GameAPI.InputData.otvet.charAt(i);
							for (int j = 10; j < btns.length; j++)
							{
								if (btns[j].y1 == Game.GameAPI.InputData.b_pos_y && btns[j].getText()[0].charAt(0) == chr)
								{
									btns[j].setPosition(Game.GameAPI.InputData.t_pos_x[i], Game.GameAPI.InputData.t_pos_y);
									btns[j].tag2 = i;
									Game.GameAPI.InputData.btns[i] = btns[j];
									btns[j].color = Game.GameAPI.InputData.top_color;
									break;
								}

							}
						}
					}
					Game.GameAPI.InputData.recalc_pos();

				}
			}}
		};


		int bt_coins_width = (game_form.width-mrg*(col_coins+1))/col_coins;
		// Exactly the collapsed form height in the example (433 + 59 + 84 = 576), so this row
		// shows only after expansion adds 489.
		int y_coins = top_height_size + bt_size + mrg*3;

		for (int i = 0; i < col_coins; i++)
		{
			int n = i+2;
			btns[n] = new UIForm.UIButton(mrg + i * (bt_coins_width+mrg), y_coins, bt_coins_width, top_height_size);
			btns[n].click_anim_delay = 100;
			btns[n].tag = btn_coins[i];
			btn_txt[i][1] = (btn_coins[i] > 0 ? "+" : "") + String.valueOf(btn_coins[i]) + " монет";
			btns[n].setText(btn_txt[i]);
			btns[n].setTextSize(top_height_size*0.35f);
			btns[n].onClick1 = runs[i];
			btns[n].enabl_text_color = Color.rgb(0, 100, 0);
			game_form.addView(btns[n]);

		}

		// Width follows the aspect ratio of bmps[0] at the top band height.
		int coins_w = (int)(1.0F*bmps[0].getWidth()/bmps[0].getHeight() * top_height_size);
		btns[1] = new UIForm.UIButton(game_form.width - coins_w - mrg, mrg, coins_w, top_height_size);
		btns[1].click_anim_delay = 100;
		btns[1].onClick0 = new UIForm.EventRunnable() { @Override public void run(UIForm.UIView view)
		{
			// tag records the expanded state. Collapse shrinks the form first, so the hide target
			// height - form.height is still on screen and the slide ends shown.
			if (view.tag == 0)
			{
				view.tag = 1;
				game_form.setSize(0, 0, game_form.width, game_form.height + dop_height_game_form);
				showBmp(game_form, true, false);
			}
			else
			{
				view.tag = 0;
				game_form.setSize(0, 0, game_form.width, game_form.height - dop_height_game_form);
				hideBmp(game_form, true, MainActivity.height - game_form.height);
			}
		}};
		btns[1].setTextSize(top_height_size*0.5f);
		btns[1].setTextAlign(0);
		btns[1].setBmp(bmps[0], false, false);
		btns[1].enabl_text_color = Color.rgb(0, 100, 0);
		game_form.addView(btns[1]);


		UIForm.EventRunnable on_click0 = new UIForm.EventRunnable() { @Override public void run(UIForm.UIView view)
		{
			// Pitch rises with the number of filled slots, for example 3 give 0.9 + 0.24 = 1.14.
			float freq = 0.9f+0.08f*Game.GameAPI.InputData.get_col_btns();
			if (view.y1 == Game.GameAPI.InputData.b_pos_y)
			{
				Game.playSound(1, 0, freq);
				// When every slot is full the sound still plays but nothing moves.
				if (Game.GameAPI.InputData.pos >= Game.GameAPI.InputData.length) return;
				view.tag2 = Game.GameAPI.InputData.pos;
				Game.GameAPI.InputData.need_x = Game.GameAPI.InputData.t_pos_x[view.tag2];
				Game.GameAPI.InputData.need_y = Game.GameAPI.InputData.t_pos_y;
			}
			else
			{
				Game.playSound(2, 0, freq);
				// A button leaving the answer returns to its home column tag - 10 and clears its
				// slot.
				Game.GameAPI.InputData.need_x = Game.GameAPI.InputData.b_pos_x[view.tag-10];
				Game.GameAPI.InputData.need_y = Game.GameAPI.InputData.b_pos_y;
				Game.GameAPI.InputData.btns[view.tag2] = null; 
			}

			// One tenth of the distance, matching the ten steps before the snap in game_form.run.
			// The form is disabled until that snap.
			Game.GameAPI.InputData.anim_dx = (Game.GameAPI.InputData.need_x - view.x1) * 0.1F;
			Game.GameAPI.InputData.anim_dy = (Game.GameAPI.InputData.need_y - view.y1) * 0.1F;
			game_form.enabled = false;
			game_form.ip = 0;

			game_form.TaskDelay(10);

		}};

		// Centres letter buttons vertically in the top band; b_pos_y is the pool row along the
		// bottom of the collapsed form.
		Game.GameAPI.InputData.t_pos_y = (top_height_size-bt_size)/2 + mrg;
		Game.GameAPI.InputData.b_pos_y = game_form.height-mrg-bt_size;
		Game.GameAPI.InputData.mrg = mrg;

		for (int i = 10; i < btns.length; i++)
		{
			Game.GameAPI.InputData.b_pos_x[i-10] = (bt_size+mrg)*(i-10) + mrg;

			btns[i] = new UIForm.UIButton(0, 0, bt_size, bt_size);
			btns[i].setTextSize(bt_size*0.7f);
			btns[i].tag = i;
			btns[i].onClick0 = on_click0;
			btns[i].click_anim_delay = 100;
			btns[i].disabl_text_color = Color.BLACK;

			game_form.addView(btns[i]);
		}
	}

	public static void showBmp(UIForm form, boolean snd, boolean from_bottom)
	{
		if (from_bottom)
			bmp_y = MainActivity.height + 1;
		// The target puts the bitmap offset so the form's bottom edge lines up with the screen
		// bottom; bmp_user_height is used when there is no form.
		bmp_end_y = MainActivity.height - (form != null ? form.y + form.height : bmp_user_height);
		bmp_state = 1;
		misc_ui_task.user = 1;

		misc_ui_task.setWait(true);
		misc_ui_task.Start(10);
		if (snd) Game.playSound(6, 0, 1F);
	}



	public static void hideBmp(UIForm form, boolean snd, int to_y)
	{
		// A negative to_y slides the panel out to half its height below the screen.
		bmp_end_y = to_y < 0 ? MainActivity.height+ (form != null ? form.height : bmp_user_height) / 2 :  to_y;
		bmp_state = 3;
		misc_ui_task.user = 0;

		misc_ui_task.setWait(true);
		
		// A running slide is just re-delayed, so a hide can turn a show around midway.
		if (!misc_ui_task.runing())
			misc_ui_task.Start(10);
		else
		 	misc_ui_task.TaskDelay(10);

		if (snd) Game.playSound(7, 0, 1F);
	}

	/**
	 * Moves bmp_y one tenth of the remaining distance, at least bmp_min_dy (up for state 1, down
	 * for state 3), and returns true when the caller should snap to bmp_end_y. Example: 1921
	 * toward 1344 first steps by -57.
	 */
	public static boolean iterMoveForm()
	{
		int dy = bmp_end_y - bmp_y;
		boolean res = true;
		// A hide that stops while still on screen leaves the form shown (state 2), one that stops
		// below the screen turns it off (state 0).
		if (dy == 0 || bmp_state == 0)
		{
			if (bmp_state == 3)
				bmp_state = bmp_y < MainActivity.height ? 2 : 0;
			return res;
		}
		
		dy /= 10;
		if (Math.abs(dy) < bmp_min_dy)
		{
			if (bmp_state == 1) dy = -bmp_min_dy;
			if (bmp_state == 3) dy =  bmp_min_dy;
		}
		
		bmp_y += dy;

		// A show that passes its target returns true for the snap. Movement not yet at or past the
		// target returns false.
		if (bmp_state == 1 && bmp_y < bmp_end_y);
		else if (bmp_state != 3 || bmp_y <= bmp_end_y)
			res = false;
		else
		{
			// A hide that passes its target still on screen switches to state 1 and approaches
			// from below. Past the screen bottom it becomes state 0, and the next tick snaps and
			// stops.
			if (bmp_y > MainActivity.height) res = false;
			bmp_state = res ? 1 : 0;
			res = false;
		}
		return res;
		
	}
	protected static MainActivity.Task misc_ui_task = new MainActivity.Task(
		new Runnable()
		{
			@Override public void run()
			{
				if (bmp_state != 2)
				{
					if  (iterMoveForm())
					{
						bmp_y = bmp_end_y;
						// Reaching the target of a show marks it on. The next tick sees state 2
						// and stops the task.
						if (bmp_state == 1) bmp_state = 2;
						if (bmp_state == 0) misc_ui_task.Stop(false);
					}
				}
				else misc_ui_task.Stop(false);
			}
		});
}
