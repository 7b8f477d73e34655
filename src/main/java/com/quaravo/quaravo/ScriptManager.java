/*
 * Runs a quest sequence as a step machine kept in static fields. The static ip holds the current
 * step in multiples of 10, and each run() call does one step's work and moves ip on. The sequence
 * slides the quest image in, shows the question form, zooms the image to screen width and shows
 * the answer. It then waits for the user, updates coins and level, and restarts at step 0. ga must
 * be assigned before run() is called, because every step except 20 uses it.
 */
package com.quaravo.quaravo;

public class ScriptManager {
	public static int script_mode = 0;
    public static final int SCM_INIT = 0;
    public static final int SCM_QUEST = 5;
    /**
     * Step counter shared by all scripts; only the values 0 to 50 in steps of 10 are handled.
     */
    public static int ip;
    public static Script tek_script;
    public static Game.GameAPI ga;
    public interface intRunnable {
        int run();
    }
    static class Script{
        int vid;
        intRunnable run;

        public Script(int vid_, intRunnable run_) {
            vid = vid_;
            run = run_;
        }
    }


    /**
     * Only one script is registered, for SCM_QUEST, so getScript(SCM_INIT) returns null.
     */
    public static final Script[] scs = {
            new Script(SCM_QUEST, new intRunnable() {
                @Override
                public int run() {
                    if (ip == 0) { //	 set position for ques_car and start its animation
                        Game.GameAPI.InputData.prepere_and_reset_game_form();
                        ga.load_quest_image(false);
                        // User data is committed only on the first quest shown after first_run is
                        // set.
                        if (Game.first_run) {
                            ga.commit_user_data();
                            Game.first_run = false;
                        }
                        // Starts the image just off the left edge; with screen width 720 and image
                        // width 200, x = -200 and the slide dx is 260 + 200 = 460 over 20
                        // iterations.
                        ga.ques_car_elem.x = -ga.ques_car_elem.width;
                        ga.ques_car_elem.y = ga.bmp_margin;
                        ga.ques_car_elem.setAnimation(20, (MainActivity.width - ga.ques_car_elem.width) / 2 - ga.ques_car_elem.x, 0, 0, 0, 0);
                        ip += 10;
                    } else if (ip == 10) { //	ques_car_elem move
                        ga.sleep(20);
                        ga.ques_car_elem.animIteration();
                        // ip advances only after the final animation iteration clears anim_run.
                        if (!ga.ques_car_elem.anim_run)
                            ip += 10;
                    } else if (ip == 20) { //	show ask_form
                        UI.game_text2.visible = true;
                        show_form(UI.game_form, -1);//show quest mater
                        ip += 10;
                    } else if (ip == 30) { // open ans_car big
                        Game.playSound(22, 0, 1f);
                        UI.game_text2.visible = false;
                        float new_scal = 1f * MainActivity.width / ga.ques_car_elem.bmp.getWidth();
                        // Target scale makes the image as wide as the screen; the change is spread
                        // over 100 iterations.
                        ga.ques_car_elem.setAnimation(100, 0, 0, 0, new_scal - ga.ques_car_elem.scal_x, new_scal - ga.ques_car_elem.scal_y);
                        ip += 10;
                    } else if (ip == 40) { // show answer form wait user for clear
                        ga.sleep(20);
                        ga.ques_car_elem.animIteration();
                        // Re-centred every iteration because width changes as the scale grows.
                        ga.ques_car_elem.x = (MainActivity.width - ga.ques_car_elem.width)/ 2;
                        if (!ga.ques_car_elem.anim_run) {
                            UI.game_text.visible = true;
                            // From level 15 on, a fixed two-line message in the lower half
                            // replaces the answer in the bottom 30% of the screen.
                            if (ga.get_level() < 15) {
                                int y=(int)(MainActivity.height * 0.7f);
                                UI.game_text.setSize(0, y, MainActivity.width, MainActivity.height-y);
                                UI.game_text.setText(new String[]{Game.GameAPI.InputData.otvet});
                            } else {
                                int y=(int)(MainActivity.height * 0.5f);
                                UI.game_text.setSize(0, y, MainActivity.width, MainActivity.height-y);
                                UI.game_text.setText(new String[]{"Остальные уровни", "после обновления"});
                            }

                            ga.wait_user = true;
                            ip += 10;
                        }
                    } else if (ip == 50) { // wait user for clear
                        // Stays on this step while wait_user is set; something outside this script
                        // must clear it.
                        if (ga.wait_user) {
                            ga.sleep(5000);
                        } else {
                            // rekl_pauz is indexed by the level before update_level raises it.
                            if (Game.GameAPI.rekl_pauz[ga.get_level()] == 1 && MainActivity.bmd.isFullScreenLoaded()) {
                                MainActivity.bmd.showFullScreen();
                                ga.sleep(1000);
                            }
                            ga.update_coins(3);
                            ga.update_level(1);
                            // Returning to 0 makes the next run() begin the next quest.
                            ip = 0;
                        }
                    } else
                        return -1;
                    return 0;
                }
            })
    };
    public static Script getScript(int vid) {
        for (int i = 0; i < scs.length; i++) {
            if (vid == scs[i].vid)
                return scs[i];
        }
        return null;
    }
    private static void show_form(UIForm frm, int start_y) {
		frm.setWait(true);
		// Starts the form only if it is not already running, so repeated calls do not restart it.
		if (!frm.runing())
			frm.Start();
		UI.showBmp(frm, true, true);
	}
}
