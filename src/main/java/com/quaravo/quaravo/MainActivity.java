/*
 * Sets up shared static state (random source, assets, preferences, screen size, a full-screen
 * splash sprite) and a surface view whose draw thread paints the splash, calls Init, then runs a
 * timed loop over Task objects kept in one static array. Each pass sleeps for a base delay, which
 * is the greatest common divisor of the task periods. It then runs the tasks that are due,
 * advances scripts while no task waits, compacts the array and redraws. Touch input reaches that
 * thread through static fields and an interrupt. Once the loop has run, Task.Start and
 * Task.Stop(false) succeed only from the start of the task pass to the end of script iteration,
 * and throw at any other time.
 */
package com.quaravo.quaravo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Random;

public class MainActivity extends Activity
{
    static Game game;
    static Bomda bmd;
    public static Context context;
    
    public static Random rnd;
    public static AssetManager assets;
    public static MySurfaceView MSV;
    public static SharedPreferences settings;
    public static Sprite fon_img;
    public static int width;
    public static int height;
    public static RelativeLayout rl;
    
    public static int tmp_delay;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	rnd = new Random();
    	assets = getResources().getAssets();
    	context = getApplicationContext();
    	settings = getPreferences(MODE_PRIVATE);
    	
    	Display displ = getWindowManager().getDefaultDisplay(); 
        width = displ.getWidth();
        height = displ.getHeight();
        
    	fon_img = new Sprite();
    	fon_img.bmp = Sprite.loadImage(assets, "logo.png");
    	fon_img.setSize(width, height);
    	
    	MSV = new MySurfaceView(this);

    	DisplayMetrics dm = new DisplayMetrics();
    	displ.getMetrics(dm);
        // Dividing by density gives the width in dp, so a 1080 px screen at density 2.625 (about
        // 411 dp) takes the RelativeLayout branch, which can hold Bomda.adView beside the game
        // view.
        if (width / dm.density >= 400)
        {
    		bmd = new Bomda(this, true, dm);
    		rl = new RelativeLayout(this);
    		rl.addView(MSV);
    		if (Bomda.adView != null) rl.addView(Bomda.adView, Bomda.adParams);
    		setContentView(rl);
        } else 
        {
        	bmd = new Bomda(this, false, dm);
        	setContentView(MSV);
        }
    }
    
    @Override
    public void onPause() {
    	// User data is saved only while the script mode is SCM_QUEST.
    	if (ScriptManager.script_mode == ScriptManager.SCM_QUEST) Game.GameAPI.save_user_data();
		// The sound pool is paused only when the sound setting is 1, which matches the check in
		// onResume.
		if (Game.GameAPI.sound() == 1) 
	    	if (Game.sound_pool != null) Game.sound_pool.autoPause();
		super.onPause();
		bmd.onPause();
    }
    
    @Override
    public void onResume() {
		if (Game.GameAPI.sound() == 1)
        	if (Game.sound_pool != null) Game.sound_pool.autoResume();
		super.onResume();
		bmd.onResume();
    }
    
    @Override
    protected void onDestroy() {
    	// The draw thread is stopped and dropped before Game is torn down. System.exit then ends
    	// the process, so none of the static state here survives into a later launch.
    	if (MSV != null && MSV.drawThread != null) {
    		MSV.drawThread.stp();
    		MSV.drawThread = null;
    	}
		Game.stop_all_sounds();
		Game.onDestroy();
    	super.onDestroy();
    	bmd.onDestroy();
        System.exit(0);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return super.onKeyDown(keyCode, event);
    }
    
    /**
     * These fields act as a one-slot mailbox. The UI thread writes them, and the draw thread reads
     * them and resets them to -1, which means empty.
     */
    public static int keyCode = -1;
    public static int touch_x = -1;
    public static int touch_y = -1;
    public static int touch_act = 0;

    private static final int MAX_TASKS = 20;
    /**
     * delay is the base sleep period in ms, and -1 means no timed task. delay2 is the part of that
     * period still left to sleep in the current pass.
     */
    private static int delay = 0;
    private static int delay2;
    private static final Task[] tasks = new Task[MAX_TASKS];
    /**
     * col_tasks counts the used slots of tasks. A slot can be null between a Stop and the
     * compaction at the end of the pass.
     */
    private static int col_tasks = 0;
    private static boolean need_check_wait = false;
    private static int optimal_delay;
    private static boolean need_recalc_delays = false;
    /**
     * Scratch array for the task periods. GreatestCommonDivisor overwrites it.
     */
    private static final int rc_mass[] =  new int[MAX_TASKS];
    private static boolean tasks_blocked = false;
    
    /**
     * -1 means no reset is pending. Any other value is the script mode that reset_all_tasks_and
     * applies.
     */
    public static int reset_all_tasks = -1;
    
    public static String toast_text;
    /**
     * Shows toast_text once, then clears it, and does nothing while it is null. Toast needs a
     * thread with a Looper, so this must run on such a thread.
     */
    public static final Runnable show_toast = new Runnable() { public void run() {
    	if (toast_text != null) {
    		Toast toast = Toast.makeText(context, toast_text, Toast.LENGTH_LONG);
       	 	toast.setGravity(Gravity.CENTER, 0, 0);
       	 	toast.show();
       	 	toast_text = null;
    	}
    }};
    
    /**
     * A periodic job. dly is its period in ms, and -1 keeps it in the array but out of timing.
     * tick counts base periods up to col_tick = dly / delay. ip counts runs starting from -1.
     * While wait is set, scripts do not advance.
     */
    static class Task {
    	protected int vid = 0;
    	protected int prioritet = 0;
    	private int dly = -1;
    	private int tick = 0;
    	private int col_tick = 0;
    	private boolean runing = false;
    	private boolean wait = true;
    	public Runnable onStop = null;
    	public Runnable onFirstRun = null;
    	public Task nextTask = null;
    	private Task[] childs = new Task[5];
    	private int col_childs = 0;
    	protected int ip;
    	public int user = 0;
		public Runnable run;
		public int start_delay;
    	
    	public Task() {}
    	
    	public Task(Runnable rnb) {
			run = rnb;
		}
    	
    	public Task(int dly_, Runnable rnb) {
			dly = dly_;
			run = rnb;
		}
    	
    	public boolean runing() {
    		return runing;
    	}
    	
    	public void addChild(Task child) {
    		// There is room for at most five children, and any further child is ignored.
    		if (col_childs < childs.length) {
    			childs[col_childs] = child;
    			col_childs++;
    		}
    	}
    	
    	public void setWait(boolean w) {
    		// Clearing a wait sets need_check_wait so the next pass can try to advance scripts.
    		// Only running children follow the new value.
    		if (wait == true && w == false) {
    			need_check_wait = true;
    		}
    		wait = w;
    		for (int i = 0; i < col_childs; i++) {
    			if (childs[i] != null && childs[i].runing) childs[i].wait = w;
    		}
    	}
    	
    	public boolean getWait() {
    		return wait;
    	}
    	
    	/**
    	 * start_delay is reduced by the base delay on each pass, and the task does not tick until
    	 * it drops to 0 or below.
    	 */
    	public void StartDelay(int run_dly_)
    	{
    		start_delay = run_dly_;
    		for (int i = 0; i < col_childs; i++) {
    			if (childs[i] != null && childs[i].runing) childs[i].start_delay = run_dly_;
    		}
    	}
    	
		public void Start(int dly_)
		{
			dly = dly_;
			Start_();
		}
		
		public void Start()
		{
			Start_();
		}
		
		public int getTaskDelay() { return dly; }
		
		private void Start_()
		{
			
			if (runing) {
				throw new NullPointerException("ZOLTAN ALREDY RUNIG");
			}
			if (tasks_blocked) {
				throw new NullPointerException("ZOLTAN TASKS BLOCKED");
			}
			
			runing = true;
			// ip starts at -1, so the first run brings it to 0, which triggers onFirstRun. The new
			// task goes into the next free slot, and the periods are then recalculated.
			ip = -1;
			tick = 0;
			tasks[col_tasks] = this;
			col_tasks++; 
			need_recalc_delays = true;
		}
		
		/**
		 * When avar is false, the slot is set to null for later compaction, onStop runs, and
		 * nextTask starts with this task's wait flag. When avar is true, the whole nextTask chain
		 * is stopped without any callbacks, and the caller clears the slot.
		 */
		public void Stop(boolean avar)
		{
			int i = 0;
			if (!avar) {
				if (!runing) {
					throw new NullPointerException("ZOLTAN ALREDY STOP");
				}
				if (tasks_blocked) {
					throw new NullPointerException("ZOLTAN TASKS BLOCKED");
				}
				for (i = 0; i < col_tasks; i++) {
					if (tasks[i] == this) {
						tasks[i] = null;
						break;
					}
				}
				if (onStop != null) onStop.run();
				if (nextTask != null) {
					nextTask.wait = wait;
					nextTask.Start();
				}
			} else {
				if (nextTask != null) nextTask.Stop(true);
			}
			runing = false;
			onStop = null;
			nextTask = null;
			onFirstRun = null;
			// A waiting task that stops may free scripts to advance, so the wait is checked again.
			if (wait == true) {
				need_check_wait = true;
			}
			start_delay = 0;
			for (i = 0; i < col_childs; i++) {
				childs[i] = null;
			}
			col_childs = 0;
		}
		
		public void TaskDelay(int dly_) {
			if (dly != dly_) {
				dly = dly_;
				// Setting -1 resets the counters so the task is skipped by the loop and by
				// RecalcDelays_. Any change made while the task runs forces a recalculation.
				if (dly == -1) {
					col_tick = 0;
					tick = 0;
				}
				if (runing) {
					need_recalc_delays = true;
				}
			}
		}
    }
    
    /**
     * Returns the first match in array order, or null if there is none.
     */
    public static Task getFirstTasks(int vid) {
    	for (int i = 0; i < col_tasks; i++) {
    		if (tasks[i].vid == vid) return tasks[i];
    	}
    	return null;
    }
    
    /**
     * t counts timed tasks that are aligned, which means at tick 0 or with prioritet > 0. The base
     * delay drops to the GCD at once, but it rises only when every timed task is aligned, so no
     * task loses its partial count.
     */
    static private void RecalcDelays_() {
    	int i, col = 0, t = 0;
    	Task tsk;
    	for (i = 0; i < col_tasks; i++) {
    		tsk = tasks[i];
    		if (tsk.dly >= 0) {
    			if (tsk.tick == 0 || tsk.prioritet > 0) t++;
    			rc_mass[col] = tsk.dly;
    			col++;
    		}
    	}
    	if (col == 0) delay = -1;
    	else {
    		if (col > 1) optimal_delay = MainActivity.GreatestCommonDivisor(rc_mass, col); else optimal_delay = rc_mass[0];
    		if (optimal_delay < delay || t == col) {
    			delay = optimal_delay;
    		}
    		// A delay of 0 becomes 500, and col_tick is left unchanged in that case.
    		if (delay == 0) delay = 500;
    		else
    			for (i = 0; i < col_tasks; i++) {
    				tsk = tasks[i];
    				if (tsk.dly >= 0) {
    					int old_col_tick = tsk.col_tick;
						tsk.col_tick = tsk.dly / delay;
    					// tick is rescaled to the new col_tick. For example, with dly 200 going
    					// from delay 100 to 50, col_tick goes from 2 to 4 and tick 1 becomes 2.
    					// For a task that has just started, tick 0 over old col_tick 0 gives NaN,
    					// which Math.round turns into 0.
    					tsk.tick = Math.round((1.0f * tsk.tick * tsk.col_tick) / old_col_tick);
    					if (tsk.tick == tsk.col_tick) tsk.tick = 0;
    				}
    			}
    	}
	}
    
    /**
     * Finds the GCD by reducing values in place. The smallest positive value is the candidate,
     * every other positive value is taken modulo it, and the candidate is returned once all of
     * them reach 0. For {100,150}: 150%100=50, the candidate becomes 50, 100%50=0, so the result
     * is 50. Zeros are skipped, and an array with no positive values returns Integer.MAX_VALUE.
     */
    public static int GreatestCommonDivisor(int[] mass, int len) {
        int NOM = Integer.MAX_VALUE;
        int i;
        while (true) {
            for (i = 0; i < len; i++)
                if (NOM > mass[i] && mass[i] > 0) {
                    NOM = mass[i];
                }

            int col_d = 0;
            int col_0 = 0;
            for (i = 0; i < len; i++)
                if (mass[i] != NOM && mass[i] > 0) {
                    col_d++;
                    mass[i] %= NOM;
                    if (mass[i] == 0) col_0++;
                }

            if (col_d ==  col_0) {
                return NOM;
            }
        }
    }
    
    class DrawThread extends Thread {
    	
    	public boolean runFlag = false;
    	private SurfaceHolder surfaceHolder;
    	private boolean avar_redrav_screen = true;
    	
    	public DrawThread(SurfaceHolder surfaceHolder, Resources resources) {
    		this.surfaceHolder = surfaceHolder;
        }
    	
    	public void stp() {
    		runFlag = false;
    		interrupt();
    	}
    	
    	@Override
    	public void run() {
    		
    		Canvas canvas = null;
    		
    		// Paints the splash and frees it, and Init runs in finally once fon_img is null. A
    		// later thread finds fon_img already null, so Init is not called again.
    		while (fon_img != null) {
    			try {
    				canvas = surfaceHolder.lockCanvas(null);
    				
    				synchronized (surfaceHolder) {
    					drawFonInit(canvas);
        	    		fon_img.free();
        	    		fon_img = null;
					}
    			} catch (NullPointerException e) {
				}
				finally {
    				if (canvas != null) {
    					surfaceHolder.unlockCanvasAndPost(canvas);
    				}
    				if (fon_img == null) Init();
	    		}
    		}
    		
    		need_recalc_delays = true;
    		Matrix matr = new Matrix();
    		
    		boolean intr, alrm;
    		long time = System.currentTimeMillis();
    		Paint tmp_paint = new Paint();
    		tmp_paint.setColor(Color.RED);
    		tmp_paint.setTextSize(1.f * height / 25); //assign textsize 
    		Rect canv_rect = new Rect();
    		canv_rect.set(0, 0, width, height);
    		// A starting value used until the recalculation that follows the first pass.
    		delay = 100;
    		need_check_wait = true;
    		
    		while (runFlag) {
    			
				delay2 = delay;
				alrm = false;
				// Sleeps whatever is left of delay2 measured from the previous pass. A touch
				// interrupt wakes the thread early so input is handled. The thread sleeps again
				// unless a handler or need_check_wait asks for a pass now.
				do {
					intr = false;
					try {
						
	    				// With no timed tasks the thread sleeps in 5 s steps until it is stopped
	    				// or a forced redraw is pending.
	    				if (delay2 == -1) {
	    					do {
	    						sleep(5000);
	    					} while (runFlag && avar_redrav_screen == false);
	    				} else {
		    				long delta_time = System.currentTimeMillis() - time;
		    				if (delta_time < delay2) {
		    					delay2 -= delta_time;
		    					sleep(delay2);
		    				}
	    				}

	    			} catch (InterruptedException e) {
	    				intr = true;
	    				e.printStackTrace();
	    				time = System.currentTimeMillis();
	    			}
					
					if (!runFlag) return;
					
					if (touch_x != -1 && touch_y != -1) {
						alrm = game.OnTouch(touch_x, touch_y, touch_act);
						touch_x = -1;
						touch_y = -1;
					}
					
					if (keyCode != -1) {
						alrm = game.OnKey(keyCode);
						keyCode = -1;
					}
					
					if (!alrm) alrm = need_check_wait;
					
				} while (intr && !alrm);
				
				Task tsk;
				int col_iters = 0, col_iters_scene = 0, col_del, col_actual = 0, col_actual0 = 0;
				time = System.currentTimeMillis();
				tasks_blocked = false; 
				// Tasks appended during this pass are not ticked until the next pass.
				int old_col_tasks = col_tasks;
				for (int i = 0; i < old_col_tasks; i ++) {
					tsk = tasks[i];
					if (tsk != null && tsk.dly >= 0) {
						col_actual++;
						if (tsk.start_delay > 0) {
							tsk.start_delay -= delay;
							if (tsk.start_delay > 0) continue;
						}
						tsk.tick++;
						// When the task is due, it runs and its tick restarts. Tasks with user 0
						// count as scene work, which requires a full redraw.
						if (tsk.tick >= tsk.col_tick) {
							tsk.ip++;
							if (tsk.ip == 0 && tsk.onFirstRun != null) {
								tsk.onFirstRun.run();
								tsk.onFirstRun = null;
							}
							tsk.run.run();
							tsk.tick = 0;
							col_iters++;
							if (tsk.user == 0) col_iters_scene++;
						}
						if (tsk.tick == 0 || tsk.prioritet > 0) col_actual0++; 
					}
				}
				// Once every timed task is aligned, recalculation runs again, so the rise that
				// RecalcDelays_ held back can now happen.
				if (optimal_delay != delay && col_actual == col_actual0) {
					need_recalc_delays = true;
				}
				// nextScriptIteration
				if (need_check_wait) {
					// Script iterations run until some task waits. A reset requested from inside
					// an iteration is applied before the loop tests again.
					while (NeedWait() == false) {
						Game.nextScriptIteration();
						if (reset_all_tasks != -1) reset_all_tasks_and();
					}
					need_check_wait = false;
				}
				// From here until the next pass, Start and Stop(false) throw.
				tasks_blocked = true;
				col_del = 0;
				for (int i = 0; i < col_tasks; i ++) {
					if (tasks[i] == null) col_del++;
				}
				// Repeated swaps move the null slots to the end and keep the order of the rest.
				// For example, [A,null,B,null,C] becomes [A,B,C,null,null] and col_tasks goes from
				// 5 to 3.
				if (col_del > 0) {
					do {
						alrm = true;
						for (int i = 0; i < col_tasks - 1; i ++) {
							if (tasks[i] == null && tasks[i + 1] != null) {
								tasks[i] = tasks[i + 1];
								tasks[i + 1] = null;
								alrm = false;
							}
						}
					} while (alrm == false);
					col_tasks -= col_del;
					need_recalc_delays = true;
				}
				if (need_recalc_delays) {
					RecalcDelays_();
					need_recalc_delays = false;
				}
				// Draw ------------------------------------------------
				if (col_iters > 0 || avar_redrav_screen) {
					canvas = null;
					try {
						// When only non-scene tasks ran, only the strip from UI.bmp_y down is
						// locked and redrawn.
						if (col_iters_scene > 0 || avar_redrav_screen) {
							canvas = surfaceHolder.lockCanvas(null);
						} else{
							canv_rect.top = UI.bmp_y;
							canvas = surfaceHolder.lockCanvas(canv_rect);
						}
						synchronized (surfaceHolder) {
							if (col_iters_scene > 0 || avar_redrav_screen) {
								matr.setScale(Game.GameAPI.ques_car_elem.scal_x, Game.GameAPI.ques_car_elem.scal_y);
					    		matr.postTranslate(Game.GameAPI.ques_car_elem.x, Game.GameAPI.ques_car_elem.y);
					    		canvas.drawColor(Color.WHITE);
					    		canvas.drawBitmap(Game.GameAPI.ques_car_elem.bmp, matr, tmp_paint);
					    		if (UI.game_text.visible) {
					    			UI.game_text.alt_canv = canvas;
					    			UI.game_text.Draw(0, 0);
					    			UI.game_text.alt_canv = null;
					    		}
					    		if (UI.game_text2.visible) {
					    			UI.game_text2.alt_canv = canvas;
					    			UI.game_text2.Draw(0, 0);
					    			UI.game_text2.alt_canv = null;
					    		}
							}
							if (UI.bmp_y < height) canvas.drawBitmap(UI.bmp_ui, 0, UI.bmp_y, null);
						}
					} catch (NullPointerException e) {
					}
					finally {
						if (canvas != null) {
							surfaceHolder.unlockCanvasAndPost(canvas);
	    				}
	    				// The forced redraw is cleared even when locking the canvas failed.
	    				avar_redrav_screen = false;
					}
				}
    		}
    	}
    }
    
    public static boolean NeedWait() {
		for (int i = 0; i < col_tasks; i ++) {
			if (tasks[i] != null && tasks[i].wait == true) return true;
		}
		return false;
	}
    
    /**
     * Clears every wait and forces the next pass to advance scripts.
     */
    public static void avar_next_scm() {
    	for (int i = 0; i < col_tasks; i ++) {
			tasks[i].wait = false;
		}
    	need_check_wait = true;
    }
    
    /**
     * Stops everything with avar true, so no onStop runs and no chained task starts. It then
     * empties the array and switches to the requested script mode.
     */
    public static void reset_all_tasks_and() {
    	for (int i = 0; i < col_tasks; i ++) {
			if (tasks[i] != null) {
				tasks[i].Stop(true);
				tasks[i] = null;
			}
		}
    	col_tasks = 0;
    	ScriptManager.script_mode = reset_all_tasks;
    	reset_all_tasks = -1;
    	Game.scr_res = -1;
    	need_check_wait = true;
    }
    
	public void Init() 
	{
		Game.main_font = Typeface.createFromAsset(assets, "impact.ttf");
		game = new Game(this);
		game.Init();
	}
	
	public static void drawFonInit(Canvas canvas){
		Matrix tmp_matr = new Matrix();
		tmp_matr.setScale(fon_img.scal_x, fon_img.scal_y);
		tmp_matr.postTranslate(0, 0);
    	canvas.drawBitmap(fon_img.bmp, tmp_matr, null);
    }
	
	public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
		
		private DrawThread drawThread;
		
		public void interrupt_draw_thread() {
			drawThread.interrupt();
		}
		
		public MySurfaceView(Context context) {
			super(context);
			getHolder().addCallback(this);
		}
		
		/**
		 * A new draw thread is started each time the surface is created.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			MainActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			drawThread = new DrawThread(getHolder(), getResources());
			drawThread.runFlag = true;
			drawThread.start();
		}
		
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			
		}
		
		public void surfaceDestroyed(SurfaceHolder holder) {
			boolean retry = true;
			int old_delay = delay;
			// delay is set to 0 while the thread stops. join is retried until the thread has
			// ended, and then delay is restored. tmp_delay stays 0.
			delay = 0; tmp_delay = 0;
			drawThread.stp();
			
			while (retry) {
				try {
					drawThread.join();
					retry = false;
				} catch (InterruptedException e){
				}
			}
			
			delay = old_delay; 
		}
		
		public boolean onTouchEvent(MotionEvent event) 
        {
            // Only ACTION_DOWN is recorded, and it overwrites any touch not yet handled. Other
            // actions are consumed and ignored. The interrupt wakes the draw thread from its
            // sleep.
            if (event.getAction() == MotionEvent.ACTION_DOWN) 
            {
                touch_act = event.getAction();
            	touch_x = (int)event.getX();
                touch_y = (int)event.getY();
                drawThread.interrupt();
            }
            return true;
        }
	}
}
