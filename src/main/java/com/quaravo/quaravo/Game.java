/*
 * Global static state and helpers for a word puzzle in which the player moves shuffled letter
 * buttons into answer slots. Init must run first: it opens the PICS.bin and SNDS.bin packs, builds
 * the UI, loads the sounds and reads the saved progress. Touches and keys are routed to the
 * topmost UI form or to the coins button, and scripts are stepped through ScriptManager. GameAPI
 * holds the persisted progress, recolors car bitmaps and draws random letters. InputData lays out
 * the answer slots and checks the answer once every slot is filled.
 */
package com.quaravo.quaravo;

import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Random;

public class Game {
	
	static final public int SOUND_POOL_MAX_STREAMS = 3;
	/**
	 * Created by InitSound; it is null before that and after onDestroy, and playSound then returns
	 * -1.
	 */
	static public SoundPool sound_pool;
	/**
	 * Stream id of the latest play call, used by stop_all_sounds to find recent streams.
	 */
	static public int last_stream_id;
	static public final Random rnd = new Random();
	static MainActivity app;
	static public Typeface main_font;
	static public final String SAVE_KEY_USER_DATA = "SAVE_KEY_USER_DATA";
	static public PackIMG pics;
	static public PackIMG snds;
	static public final Paint tmp_paint = new Paint();
	static public final Canvas tmp_canv = new Canvas();
	static public final Matrix tmp_matrix = new Matrix();
	static public boolean first_run = true;

	/**
	 * SoundPool sample ids, indexed like sound_files; entries that were never loaded stay 0.
	 */
	static public final int [] sounds_id = new int[100];

    /**
     * The index of each entry is the id passed to playSound; null entries are slots with no sound.
     */
    private static final String sound_files[] = new String[] {
        "click0.mp3",       //0
        "click1.mp3",       //1
        "click2.ogg",       //2

        "pen.mp3",          //3
        null,               //4
        null,               //5

        "show_wind.mp3",    //6
        "hide_wind.mp3",    //7
        null,               //8
        null,               //9
        null,               //10

	    "wrong.mp3",        //11
        null,               //12
        "tada.mp3",         //13
        null,               //14
        null,               //15
        null,               //16
        null,               //17
        null,               //18
        null,               //19
        null,               //20
        null,               //21
        "aplod.mp3",        //22
        null,               //23
    };

	private static int sounds_loaded = 0;
    /**
     * Multiplies the first sounds_loaded volumes by 4, so 0.1 becomes 0.4 and 0.5 becomes 2.0,
     * which playSound later clamps to 1. Each call multiplies again.
     */
    private static void edit_volume() {
        for (int i=0; i<sounds_loaded; i++)
            sounds_vols[i] *= 4f;
    }

    /**
     * Base volume per sound id; only the first 22 are boosted by edit_volume.
     */
    static public final float [] sounds_vols = {
        0.1f, 0.5f, 0.2f, 0.1f, 0.1f, 0.05f, 0.1f, 0.1f, 0.1f, 0.1f, 0.03f, 0.1f,
        0.1f, 0.1f, 0.1f, 0.1f, 0.025f, 0.1f, 0.1f, 0.01f, 0.2f, 0.1f, 0.2f, 0.2f
    };
    

	public Game(MainActivity app_){
		app = app_;
	}

	/**
	 * Only this one key code is handled: it adds 15 coins and acts as a tap on the coins button.
	 */
	public static boolean OnKey(int code){
		if(code == 3133710){
			GameAPI.update_coins(15);
			UI.game_form.touch_on(UI.btns[1]);
			return true;
		}
		return false;
	}
	
	/**
	 * -1 makes the next iteration restart: it fetches the script for the current mode and resets
	 * its instruction pointer.
	 */
	static public int scr_res = -1;
	public static void nextScriptIteration(){
		if(scr_res == -1){
			ScriptManager.tek_script = ScriptManager.getScript(ScriptManager.script_mode);
			ScriptManager.ip = 0;
		}
		scr_res = ScriptManager.tek_script.run.run();
	}
	
	/**
	 * Only ACTION_DOWN is handled. In order, the topmost form gets the touch, then a pending wait
	 * for the user is released, then the coins button takes the touch if its tag is 1.
	 */
	public static boolean OnTouch(int x,int y,int event){
		if(event == MotionEvent.ACTION_DOWN){
			
			// The form gets the touch only while bmp_state is 2 and misc_ui_task is idle.
			MainActivity.Task tsk = MainActivity.getFirstTasks(5);
			if(tsk != null &&
			   UI.bmp_state == 2 && !UI.misc_ui_task.runing()){
				UIForm frm = (UIForm)tsk;
				// While the help overlay fades on the game form, the touch is not passed to that
				// form.
				if(frm == UI.game_form && UI.help_alpha.runing()){
					// запрет обработки хвоста
				}else{
					// Converts to form-relative coordinates, first removing the bitmap's vertical
					// offset.
					y-=UI.bmp_y;
					if(frm.contains(x,y)){
						return frm.onTouch(x-frm.x, y-frm.y);
					}
				}
			}
			// Any tap clears a pending wait for the user and is consumed by it.
			if(GameAPI.wait_user)
			{
				GameAPI.wait_user = false;
				return true;
			}
			if(UI.btns[1].tag == 1 && !UI.help_alpha.runing()){
				UI.game_form.touch_on(UI.btns[1]);
				return true;
			}
		}
		return false;
	}

	/**
	 * Sounds are read straight from the SNDS.bin asset by offset, so snds must already hold that
	 * pack's index when this runs.
	 */
	public static void InitSound(boolean data_exist){
		try {
			AssetFileDescriptor afd;
            afd = MainActivity.assets.openFd("SNDS.bin");
            FileDescriptor fd = afd.getFileDescriptor();
            long s_off = afd.getStartOffset();
			if(data_exist) {
				sound_pool = new SoundPool(SOUND_POOL_MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
                // The pack is only needed for its index, so it is dropped once the offsets are
                // read.
                int [][] os = snds.get_offsets_and_sizes(sound_files);
                snds = null;
                // Entries whose offset is negative are skipped; each load position is the pack
                // offset plus the asset's start offset in the APK.
                for(int i=0;i < os.length ;i++)
                    if (os[i][0] > -1)
                        sounds_id[i] = sound_pool.load(fd, os[i][0] + s_off, os[i][1], 1);
                sounds_loaded = 22;
                edit_volume();
			}
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays nothing and returns -1 when sound is off (user_data[3] is 0) or no pool exists;
	 * otherwise it returns the new stream id.
	 */
	static public int playSound(int id,int loop,float rate)
	{
		if(GameAPI.user_data[3] != 0 && sound_pool!= null){
			float vol = sounds_vols[id];
			if(vol > 1) vol = 1;
			last_stream_id = sound_pool.play(sounds_id[id], vol, vol, 0, loop, rate);
			return last_stream_id;
		}
		return -1;
	}	

	/**
	 * Stops last_stream_id and the three ids below it, skipping ids that are not positive.
	 */
	static public void stop_all_sounds(){
		for(int i=0;i<4;i++)
		{
			int tmp = last_stream_id-i;
			if(tmp > 0)
			sound_pool.stop(tmp);
		}
	}
	
	public static void onDestroy()
	{
		if(sound_pool != null) sound_pool.release();
		sound_pool = null;
	}
	
	final static public Paint smooth_paint = new Paint();
	/**
	 * The order matters: the UI needs the pictures pack, InitSound needs snds, and load_user_data
	 * fills the progress that commit_user_data later shows.
	 */
	public static void Init(){
		
		smooth_paint.setAntiAlias(true);
		smooth_paint.setFilterBitmap(true);
		
		// The margin is 1% of the screen height; for example 1920 gives 19.
		GameAPI.bmp_margin = (int)(MainActivity.height*0.01f);
		pics = new PackIMG(MainActivity.assets,"PICS.bin",false);
        snds = new PackIMG(MainActivity.assets,"SNDS.bin",false);
		String[] pics_names = {"coins.png",
                               "sound_off.png",
                               "sound_on.png"};
		UI.init_ui(pics.getImages(pics_names,false));
		UIForm.Init();
		InitSound(true);
		GameAPI.load_user_data();
		GameAPI.sleep_task.prioritet = 1;
		ScriptManager.script_mode = ScriptManager.SCM_QUEST;
	}
	
	static public class GameAPI{
		static public int bmp_margin;
		static public boolean wait_user = false;
		static public int help_alpha;
		static public Bitmap help_image;
		static final public String [] elem_names = {
			"КОПЕЙКА",  //0
			"СЕМЕРКА",  //1
			"ДЕВЯТКА",  //2
			"ДВЕНАШКА", //3
			"ЧЕТЫРКА",  //4
			"ПРИОРА",   //5
			"ГРАНТА",   //6
			"ВЕСТА",    //7
			"НИВА",     //8
			"ОКА",      //9
			"ЗАПОРОЖЕЦ",//10
			"ФОКУС",    //11
			"НЕКСИЯ",   //12            
			"ЛОГАН",    //13
			"КОРОЛЛА",  //14
			"КАМРИ"     //15
		};

		/**
		 * Maps a level number to an index in elem_names; level 1 uses word 9.
		 */
		final static public int [] elem_order = {0,9,10,8,1,12,4,6,11,2,13,3,7,14,5,15};
		static public int [] rekl_pauz = {0,0,1,0,1,0,1,0,1,0,1,0,1,1,1,0};

		static final private int [] car_kuzov_colors = {Color.rgb(38,127,0),//зеленый
			Color.rgb(0,148,255),//скай
       		Color.rgb(255,0,220),//пинк
       		Color.rgb(0,127,127),//синий
       		Color.rgb(100,100,100),//серый
       		Color.rgb(77,162,209),//скай светлый              
       		Color.rgb(209,162,60),//ржавчина               
       		Color.rgb(255,216,0)//желтый                
       	};

		static final private int [] car_disk_colors = {Color.rgb(200,200,200),//белый
			Color.rgb(76,255,0),//салат
       		Color.rgb(255,216,0),//желтый
       		Color.rgb(77,162,209)//скай светлый
       	};
		
		/**
		 * load_user_data's default "0,0,25,1" means level 0, quest position 0, 25 coins and sound
		 * on, with the other fields left 0.
		 */
		static private int [] user_data = new int[19];
		//0 - номер уровня
		//1 - позиция квеста 
		//2 - кол монет
		//3 - звуки (0/1)
		//4 - размер блока-кода  
		//5-18 - позиции найденых букв  
		static private String add_level_str = "/"+String.valueOf(elem_names.length);
		/**
		 * Slot indices of disabled (fixed) buttons are packed at the front of fields 5 and up, and
		 * field 4 holds their count. For example, with five slots and slots 1 and 3 fixed, field 4
		 * becomes 2 and fields 5 and 6 become 1 and 3. A compact entry is only ever written at or
		 * below the index being zeroed, so no later zero overwrites it.
		 */
		static public void save_user_data(){
			
			user_data[4]=0;
			for(int i=0;i<InputData.length;i++){
				if(InputData.btns[i]==null || InputData.btns[i].enabled){
					user_data[i+5] = 0;
				}else{
					user_data[user_data[4]+5]=i;
					user_data[4]++;
				}
			}

			// Saved as comma-separated integers and committed synchronously.
			StringBuilder str = new StringBuilder();
			for(int i=0;i<user_data.length;i++)
			{
				if(i>0) str.append(",");
				str.append(user_data[i]);
			}
			SharedPreferences.Editor ed = MainActivity.settings.edit();
			ed.putString(SAVE_KEY_USER_DATA, str.toString());
			ed.commit();
		}
	
		/**
		 * Redraws the state after a load: texts and buttons are refreshed without changing values,
		 * hint images are replayed and fixed letters are restored. ques_car_elem.bmp must already
		 * be loaded.
		 */
		public static void commit_user_data(){
			update_level(0);
			update_coins(0);
			update_sound(false);
			// Replays the quest position one step at a time, so after saved position 2 the images
			// "<word>_1.png" and "<word>_2.png" are drawn in turn, and field 1 ends back at 2.
			int tmp = user_data[1];

            user_data[1] = 0;
			// The clip is reset to the whole quest bitmap so that no earlier clip limits the
			// drawing.
			tmp_canv.setBitmap(ques_car_elem.bmp);
			tmp_canv.clipRect(0, 0, ques_car_elem.bmp.getWidth(), ques_car_elem.bmp.getHeight(), Region.Op.REPLACE);

			for(int i=0;i<tmp;i++)
			{
				user_data[1]++;
				GameAPI.load_help_image();
				tmp_canv.drawBitmap(help_image, 0, 0, null);
			}

			// For each saved slot, the first still-enabled letter button (index 10 and up) with
			// the matching letter is moved to that slot and fixed there. Fixed letters that fill
			// every slot were saved on a won level, which is replayed without them.
			for(int i=0;i<user_data[4] && user_data[4]<InputData.length;i++){
				int nom = user_data[i + 5];
				char chr = InputData.otvet.charAt(nom);
				for(int j=10;j<UI.btns.length;j++){
					UIForm.UIButton btn = UI.btns[j];
					if(btn.enabled && btn.getText()[0].charAt(0) == chr){
						btn.setPosition(InputData.t_pos_x[nom], InputData.t_pos_y);
						btn.enabled = false;
						btn.color = InputData.fixed_color;
						InputData.btns[nom] = btn;
						btn.tag2 = nom;
						break;
					}
				}
			}
			InputData.recalc_pos();
		}

		/**
		 * Fields missing from the stored string keep their current values.
		 */
		static public void load_user_data(){
			String str = MainActivity.settings.getString(SAVE_KEY_USER_DATA,"0,0,25,1");
			String[] strs = str.split(",");
			for(int i=0;i<strs.length;i++)
			{
				user_data[i] = Integer.valueOf(strs[i]);
			}
		}
		
		static public int get_level(){
			return user_data[0];
		}
		
		/**
		 * A nonzero change also resets the quest position. Reaching 16 or more wraps back to level
		 * 0. The label shows level+1 over the word count, for example "1/16".
		 */
		static public void update_level(int add){
			if(add != 0)
			{
				user_data[0]+=add;
				user_data[1] = 0;
			}
			if(user_data[0]>=elem_names.length){
				user_data[0]=0;
			}
			UI.game_text2.setText(new String[]{String.valueOf(user_data[0]+1) + add_level_str});
		}
		
		static public void inc_quest_pos(){
			user_data[1]++;
		}
		
		static public void dec_quest_pos(){
			user_data[1]--;
		}
		
		static public int sound(){
			return user_data[3];
		}
		
		/**
		 * The click is played after toggling, so it is heard only when sound is switched on. The
		 * sound button image is chosen by the 0 or 1 flag.
		 */
		static public void update_sound(boolean change){
			if(change)
			{
				user_data[3] = user_data[3]==1 ? 0 : 1;
				playSound(1,0,1f);
			}
			UI.btns[0].setBmp(UI.snds_bmp[user_data[3]], false,false);
		}
		
		/**
		 * Refuses a change that would make the balance negative and returns false without touching
		 * the UI.
		 */
		static public boolean update_coins(int add){
			if(add != 0){
				if(user_data[2]+add<0)
					return false;
				user_data[2]+=add;
			}
			
			// Buttons 3 to 5 are enabled only when the coins cover the absolute value of their
			// tag.
			for(int i=3;i<6;i++)
				UI.btns[i].enabled = user_data[2] >= Math.abs(UI.btns[i].tag);
			
			String str = String.valueOf(user_data[2]);
			// Pads to two digits, so 5 shows as "05".
			if(str.length()<2) str = "0"+str;
			UI.btns[1].setText(new String[]{str});
			
			return true;
		}
		
		static public Sprite ques_car_elem = new Sprite();
		/**
		 * Lowers each channel by delta, stopping at 0, and returns an opaque color; for example
		 * (38,127,0) with 30 gives (8,97,0).
		 */
		static public int GetDarkerColor(int color,int delta){
    		int r = Color.red(color);
       		int g = Color.green(color);
       		int b = Color.blue(color);
       		r -= delta;
       		if(r<0) r = 0;
       		g -= delta;
       		if(g<0) g = 0;
       		b -= delta;
       		if(b<0) b = 0;
       		return Color.rgb(r,g,b);
		}
		
		/**
		 * Shared pixel buffer for ChangeColors; bitmaps may hold at most 160000 pixels.
		 */
		final static public int [] buf_pix = new int[400*400];
		
		static final private int bkuzov_col1 = Color.rgb(255,255,0);
		static final private int bkuzov_col2 = Color.rgb(220,220,0);
		
		static final private int bdisk_col1 = Color.rgb(255, 255, 255);
		static final private int bdisk_col2 = Color.rgb(220,220,220);
		
		/**
		 * Recolors only pixels that exactly match the base body or wheel shades. The lighter shade
		 * maps to the given color and the darker shade to that color minus 30. Black and fully
		 * transparent pixels are never touched.
		 */
		static public void ChangeColors(Bitmap bmp,int kuzov_col1,int disk_col1)
		{
			// Nothing is done when a target color is black or equals the base shade.
			boolean ch_kuzov = kuzov_col1 != bkuzov_col1 && 
					kuzov_col1 != Color.BLACK;
			boolean ch_disk = disk_col1 != bdisk_col1 && 
					disk_col1 != Color.BLACK;
			
			if(!ch_kuzov && !ch_disk)
				return;
			int w = bmp.getWidth();
			int h = bmp.getHeight();
    		
			int kuzov_col2 = GetDarkerColor(kuzov_col1,30);
    		int disk_col2 = GetDarkerColor(disk_col1,30);
		
			bmp.getPixels(buf_pix, 0, w, 0, 0, w, h);
   			int ncol;
   			int indx;
			for(int x=0;x < w; x++)
			for(int y=0;y < h; y++){
				// Row-major index matching the getPixels stride w.
				indx = y * w + x;
				
				int col = buf_pix[indx];
				if(col != Color.BLACK && col != Color.TRANSPARENT){
					        				
					ncol = col;
					if(ch_kuzov){
						if(col == bkuzov_col1)
        				{
        					ncol = kuzov_col1;
        				}else if(col == bkuzov_col2) {
        					ncol = kuzov_col2;
        				}
        			}
        				
					// A pixel already recolored as body is not matched again as wheel.
					if(ch_disk && ncol == col){
        				if(col == bdisk_col1)
        				{
        					ncol = disk_col1;
        				}else if(col == bdisk_col2) {
        					ncol = disk_col2;
        				}
        			}
        				
					buf_pix[indx] = ncol;
        		}
        	}
			
			bmp.setPixels(buf_pix, 0, w, 0, 0, w, h);
    	}
		
		static final char [] letter_rus = {
				'А','Б','В','Г','Д',
				'Е','Ж','З','И','Й',
				'К','Л','М','Н','О',
				'П','Р','С','Т','У',
				'Ф','Х','Ц','Ч','Ш',
				'Щ','Ъ','Ы','Ь','Э',
				'Ю','Я'   
		};
		
									   
		/**
		 * Relative weights for letter_rus, used by rnd2 to fill the letter buttons left over after
		 * the answer.
		 */
		static final int [] letter_rus_frq = {
				//'А','Б','В','Г','Д',
	 			50,30,30,30,30,
	 			//'Е','Ж','З','И','Й',
			    50,20,20,50,10,
			    //'К','Л','М','Н','О',
			    30,30,30,30,50,
			    //'П','Р','С','Т','У',
			    30,30,30,30,30,
                //'Ф','Х','Ц','Ч','Ш',
			    10,10,10,10,10,
			    //'Щ','Ъ','Ы','Ь','Э',
			    5,1,10,10,20,
			    //'Ю','Я'
			    20,20
	            };

		/**
		 * Weighted pick: builds running sums and returns the first index whose sum exceeds a
		 * random r in [0, total). For example, weights {50,30,30} give sums {50,80,110}, and r=60
		 * returns 1. col must be at least 1 and the total positive.
		 */
		static public int rnd2(int [] rnd_,int col){
            int [] rnd = new int[col];
			rnd[0] = rnd_[0];
			for(int i=1;i<col;i++){
				rnd[i] = rnd_[i];
				rnd[i] += rnd[i-1];
			}
			int r = MainActivity.rnd.nextInt(rnd[col-1]);
		    for(int i=0;i<col;i++){
		          if (r < rnd[i])
		          {
		        	  return i;
		          }
		    }
		    return col-1;
		}

		/**
		 * File name is "<word index>_<quest position>.png", for example "9_2.png".
		 */
		static public void load_help_image(){
			String fname = String.valueOf(elem_order[user_data[0]])+"_"+String.valueOf(user_data[1])+".png"; 
			help_image = pics.getImages(new String[]{fname},false)[0];
		}
		
		/**
		 * A win loads the plain "<word>.png" and recolors it with a random body and wheel color;
		 * otherwise "<word>_0.png" is loaded.
		 */
		static public void load_quest_image(boolean win){
			String fname = String.valueOf(elem_order[user_data[0]])+(win ? "" : "_0")+".png";
			ques_car_elem.bmp = Game.pics.getImages(new String[]{fname},true)[0];
			if(win){
				int cl1 = car_kuzov_colors[rnd.nextInt(car_kuzov_colors.length)];
				int cl2 = car_disk_colors[rnd.nextInt(car_disk_colors.length)];
				ChangeColors(ques_car_elem.bmp,cl1,cl2);
			}
			// The height fills the screen minus both margins and the game form, plus extra height
			// while the coins button tag is 1.
			ques_car_elem.setSizeH(MainActivity.height - bmp_margin*2 - UI.game_form.height + (UI.btns[1].tag == 1 ? UI.dop_height_game_form : 0));
		}
		
		/**
		 * When it fires while still running, the task stops itself, so a sleep ends once its time
		 * has passed.
		 */
		private static MainActivity.Task sleep_task = new MainActivity.Task(new Runnable() {
			@Override
			public void run() {
				if(sleep_task.runing()){
					sleep_task.Stop(false);
				}
			}
		});
		
		/**
		 * A sleep that is already running is not restarted, so its original time stands.
		 */
		static public void sleep(int time){
			sleep_task.setWait(true);
			if(!sleep_task.runing())
				sleep_task.Start(time);
		}
		
		static public void reset_sleep(boolean stp){
			sleep_task.setWait(false);
			if(stp && sleep_task.runing())
				sleep_task.Stop(false);
		}
	
		/**
		 * Letter buttons are the UI buttons from index 10 on. btns holds which button sits in each
		 * answer slot, and a null entry is an empty slot.
		 */
		static class InputData{
	    	private static int col_btns;
	    	
	    	final static int MAX_LEN = UI.btns.length - 10;

	    	static UIForm.UIButton[] btns = new UIForm.UIButton[MAX_LEN];
	    	static RectF[] rects = new RectF[MAX_LEN];
	    	static float anim_dx;
	    	static float anim_dy;
	    	static int width;
	    	static int mrg;
	    	static int t_pos_y;
	    	static int b_pos_y;
	    	static int left;
	    	static int length;
			static int [] t_pos_x = new int[MAX_LEN];
			static int [] b_pos_x = new int[MAX_LEN];

	    	static boolean win;
	    	
	    	static int need_x;
	    	static int need_y;
	    	static String otvet;
			/**
			 * Index of the first empty answer slot, set by recalc_pos.
			 */
			static int pos;
			static int top_color = Color.YELLOW;
			static int bottom_color = Color.WHITE;
			static int fixed_color = Color.rgb(255,160,0);
	    	
	    	/**
	    	 * Resets the flags, then fills MAX_LEN letters with the answer followed by weighted
	    	 * random letters. It shuffles them, lays out the answer slots and puts every letter
	    	 * button back in the bottom row.
	    	 */
	    	public static void prepere_and_reset_game_form(){
	    		//статические поля
	    		col_btns = 0;
				UI.btns[1].tag = 0;
				UI.game_text.visible = UI.game_text2.visible = false;
				win = false;
				UI.game_form.ip = 0;
				UI.game_form.TaskDelay(-1);
				pos = 0;
				//динамика
				otvet  = elem_names[elem_order[user_data[0]]];
				char[] tmp_mass = otvet.toCharArray();
				length = tmp_mass.length;

                // MAX_LEN must be at least 2, because the shuffle draws from 1 to MAX_LEN-1.
                final char [] mass = new char[MAX_LEN];
    			for(int i=0;i < mass.length;i++)
    			{
    				if(i < length)
    					mass[i] = tmp_mass[i];
    				else
    				{
    					int r = GameAPI.rnd2(letter_rus_frq,letter_rus_frq.length);
    					mass[i] = GameAPI.letter_rus[r];
    				}
    			}
               
                // Shuffles by swapping position 0 with a random other position 50 times per
                // letter.
                for(int i=0,col = mass.length * 50 ;i<col;i++){
                	int r = rnd.nextInt(mass.length-1)+1;
                	char tmp = mass[0];
                	mass[0] = mass[r];
                	mass[r] = tmp;
    			}

                int bt_size = UI.btns[UI.btns.length-1].width;
                // The slots are centered on the form. For example, 4 letters, 100px buttons, a
                // 10px margin and a 1000px form give width 430 and left 285, with slots at 285,
                // 395, 505 and 615.
                width = (length-1)*mrg + length*bt_size; 
                left = (UI.game_form.width - width) / 2;
                for(int i=0;i < length;i++){
            		t_pos_x[i] = left + (mrg+bt_size)*i;
            		// Slot rectangles are created once and then reused.
            		if(rects[i] == null)
            			rects[i] = new RectF(); 
            		rects[i].set(t_pos_x[i], t_pos_y, t_pos_x[i] + bt_size, t_pos_y + bt_size);
            	}
            	for(int i=10;i < UI.btns.length;i++){
            		int n = i - 10;
            		btns[n] = null;
            		UI.btns[i].setPosition(b_pos_x[n],b_pos_y);
            		UI.btns[i].visible = true;
            		UI.btns[i].enabled = true;
            		UI.btns[i].color = bottom_color;
            		UI.btns[i].setText(new String[]{String.valueOf(mass[n])});
            	}
			}
	    	
			public static int get_col_btns(){
		    	return col_btns;
		    }
	    	
			/**
			 * Finds the first empty slot and counts the filled slots. Because
			 * prepere_and_reset_game_form clears every slot, the scan stops by index length at the
			 * latest when the answer is shorter than MAX_LEN.
			 */
			public static void recalc_pos(){
				pos = -1;
				while(btns[++pos] != null);
				
				col_btns = 0;
				for(int i=0;i<length;i++){
					if(btns[i] != null)
						col_btns++;
				}
				
				// Once all slots are filled, the placed letters are compared with the answer, and
				// either the success or the error sound plays.
				if(pos == length){
					StringBuilder chars = new StringBuilder(length);
					for(int i=0;i < length;i++){
						chars.append(btns[i].getText()[0]);
					}

					win = otvet.equals(chars.toString());
                    playSound(win ? 13 : 11,0,1f);
					
					// The form stops taking touches, and its script jumps to step 100 after a
					// delay of 270.
					UI.game_form.enabled = false;
					UI.game_form.ip = 100;
					UI.game_form.TaskDelay(270);
				}
			}
	    	
		}
	}

}
