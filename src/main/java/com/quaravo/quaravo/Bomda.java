/*
 * Sets up the app's ad slots (a bottom banner, a full-screen interstitial and a rewarded video)
 * from unit ids and types kept in the activity's settings, and refreshes those settings in the
 * background. The constructor reads keys bomda0 to bomda5, with the id at even keys and the type
 * at odd keys, plus an expiry day. When that day has passed or a typed slot has no id, LoadThread
 * downloads a tab-separated table and saves new values, which are only read on the next
 * construction. Ad objects and flags are static and shared. The activity must forward onPause,
 * onResume and onDestroy, and the show calls are posted to the UI thread.
 */
package com.quaravo.quaravo;

import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class    Bomda {
	static MainActivity app;
	/**
	 * When false, no ad objects are ever created and the banner size is only a fixed fraction of
	 * the screen.
	 */
	public static boolean show_rekl;
	public static AdView adView;
	public static InterstitialAd adView2;           // InterstitialAd -полноэкранный баннер
	public static RewardedVideoAd adView3;          // показывает видео и по окончании награждает пользователя
	public static int banner_width,banner_height;
	public static RelativeLayout.LayoutParams adParams;
	static final String pack_name="free.quaravo.com";
	static int[] bmd_typ = {-1,-1,-1};  // тип бомды: (0)-банер,(1)-интерстешл,(2)-награждение
	static String[] bmd_id = {null,null,null}; // коды запросов бомды
	static final byte[] ubl =
				{103, 115, 115, 111, 57, 46, 46, 121, 110, 107, 115, 96, 109, 44, 109, 106, 45, 113, 116,
				46, 97, 110, 108, 99, 96, 45, 97, 104, 109};
	static final String def_id[] = {null,"ca-app-pub-3969229097265724/8608916297","ca-app-pub-3969229097265724/1085649492"};
	/**
	 * Fallback types used when the settings hold -1; a slot is only built when its type is 1.
	 */
	static final int def_typ[] = {-1,1,1};
	final int MAX_LOAD_STRS=50;
	final int MAX_LOAD_PARMS=10;
	/**
	 * Shared by the constructor and LoadThread; the thread shifts it by the period and then shifts
	 * it back, so it keeps the current time.
	 */
	public static final Calendar calend = new GregorianCalendar();
	/**
	 * Time of the last load request, used for a 7 second throttle; 0 means the next request is
	 * never throttled.
	 */
	private static long last_time_load_reward_video = 0;
	private static long last_time_load_adView2 = 0;

	public  Bomda(MainActivity app_,boolean show_rek,DisplayMetrics dm){
		app=app_;
		show_rekl=show_rek;

		if(!show_rekl){
			banner_height=(int)(0.16f*app.height);
			banner_width=(int)(0.60f*app.width);
		} else {
			// Days are encoded as year*1000+day of year, so day 45 of year Y is Y*1000+45; the
			// default is below any current value, so a first run always loads.
			int end_date = app.settings.getInt("bomda_date",1969001);
			int cur_date = calend.get(Calendar.YEAR)*1000+calend.get(Calendar.DAY_OF_YEAR);
			boolean need_load =(end_date<=cur_date)?true:false;
			boolean error = false;
			for(int i=0;i<bmd_id.length;i++){
				// Slot i reads its id from bomda(2i) and its type from bomda(2i+1); for example,
				// slot 2 uses bomda4 and bomda5.
				bmd_id[i] = app.settings.getString("bomda"+String.valueOf(i*2),null);
				bmd_typ[i] = Integer.valueOf(app.settings.getString("bomda"+String.valueOf(i*2+1),"-1"));
				if(bmd_id[i]==null && bmd_typ[i]>0) {need_load=true; error=true;};
			}
			if(need_load) {
				// байты адреса хранятся со сдвигом на единицу
				for(int i=0;i<ubl.length;i++){ubl[i]++;}
				LoadThread lt = new LoadThread();
				lt.start();
			}
			// A typed slot without an id skips all ad setup on this launch and waits for the
			// download to refill the settings.
			if(error){return;}
			for(int i=0;i<bmd_id.length;i++){
				if(bmd_id[i]==null) {bmd_id[i]= def_id[i];}
				if(bmd_typ[i]==-1){bmd_typ[i]=def_typ[i];}
			}

			// Width in dp; for example, 1080 px at density 2.625 is about 411, which selects
			// BANNER.
			float w_dpi  = app.width/dm.density;
			// An id whose length is not exactly 38 leaves this slot unbuilt, and every later null
			// check then skips it.
			if(bmd_typ[0]==1 && bmd_id[0]!=null && bmd_id[0].length()==38){
				AdSize banner=null;

				if (w_dpi < 800) {banner = AdSize.BANNER;}
				if (w_dpi >= 800 && w_dpi <= 1200) {banner = AdSize.FULL_BANNER;}
				if (w_dpi > 1200) {banner = AdSize.LEADERBOARD;}

				banner_height=(int)(banner.getHeight()*dm.density);
				banner_width=(int)(banner.getWidth()*dm.density);
				adView = new AdView(app);
				adView.setAdUnitId(bmd_id[0]);
				adView.setAdSize(banner);
				adView.setVisibility(View.GONE);
				adView.loadAd(new AdRequest.Builder().build());
				// The banner starts hidden and paused; onResume is what resumes it.
				adView.pause();
				adParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			if(bmd_typ[1]==1 && bmd_id[1]!=null && bmd_id[1].length()==38){
				adView2 = new InterstitialAd(app);
				adView2.setAdUnitId(bmd_id[1]);
				adView2.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {full_screen_is_loaded =true;}
					@Override
					public void onAdClosed() {full_screen_is_loaded=false; last_time_load_adView2=0; load_adView2();}
				});
				load_adView2();
			}
			if(bmd_typ[2]==1 && bmd_id[2]!=null && bmd_id[2].length()==38){
				adView3 =  MobileAds.getRewardedVideoAdInstance(app);
				adView3.setRewardedVideoAdListener(new RewardedVideoAdListener() {
					@Override
					public void onRewardedVideoAdLoaded() { }
					@Override
					public void onRewardedVideoAdOpened() {}
					@Override
					public void onRewardedVideoStarted() { }
					@Override
					public void onRewardedVideoAdClosed() {last_time_load_reward_video=0;load_adView3();}
					@Override
					public void onRewarded(RewardItem rewardItem) { app.MSV.interrupt_draw_thread(); MainActivity.keyCode =3133710;}
					@Override
					public void onRewardedVideoAdLeftApplication() { }
					@Override
					public void onRewardedVideoAdFailedToLoad(int i) { }
				});
				load_adView3();
			}
		}
	}
	private static void load_adView2(){
		// A call made 3 s after the previous request returns without loading.
		if((System.currentTimeMillis()-last_time_load_adView2)<7000){return;}
		last_time_load_adView2 = System.currentTimeMillis();
		adView2.loadAd(new AdRequest.Builder().build());
	}

	private static void load_adView3(){
		if((System.currentTimeMillis()-last_time_load_reward_video)<7000){return;}
		AdRequest ar = new AdRequest.Builder().build();
		last_time_load_reward_video = System.currentTimeMillis();
		adView3.loadAd(bmd_id[2],ar);
	}
	public void     onPause(){
			switch(bmd_typ[0]){
				case 1: if(adView!=null) adView.pause();break;
			}
			switch(bmd_typ[2]){
				case 1: if(adView3!=null) adView3.pause(app);break;
			}
	}
	public void     onResume(){
			switch(bmd_typ[0]){
				case 1: if(adView!=null) adView.resume();break;
			}
			switch(bmd_typ[2]){
				case 1: if(adView3!=null) adView3.resume(app);break;
			}
	}
	public void     onDestroy(){
			switch(bmd_typ[0]){
				case 1: if(adView!=null) adView.destroy();break;
			}
			switch(bmd_typ[2]){
				case 1: if(adView3!=null) adView3.destroy(app);break;
			}
	}
	private static boolean full_screen_is_loaded = false;
	public static boolean isFullScreenLoaded(){return full_screen_is_loaded;}
	public void showFullScreen(){
		if(!show_rekl){return;}
		app.runOnUiThread(run_show_rekl2);
	}
	/**
	 * If the interstitial is not ready yet, a throttled load is requested instead, and the next
	 * call can show it.
	 */
	public static Runnable run_show_rekl2 = new Runnable() { @Override public void run() {if(bmd_typ[1]!=1) return; if(adView2==null) return; if(adView2.isLoaded()){adView2.show();}else{load_adView2();}} };
	public void showRewardVideo(){
		if(!show_rekl){return;}
		app.runOnUiThread(run_show_rekl3);
	}
	public static Runnable run_show_rekl3 = new Runnable() { @Override public void run() {if(bmd_typ[2]!=1) return; if(adView3==null) return; if(adView3.isLoaded()){adView3.show();}else{load_adView3();}} };

	class LoadThread extends Thread
	{
		/**
		 * Field p of row ns lies between separator offsets tabs[ns][p] and tabs[ns][p+1],
		 * excluding both; an offset out of range yields an empty string.
		 */
		public String getParam(char[] dat,int[][] tabs,int ns,int p){
			int start = (tabs[ns][p]+1);										// начало строки
			int len = (tabs[ns][p+1]-tabs[ns][p]-1);									// её длина
			if(start<0 || len<0 || start>=10000 || len>1000) return "";
			return String.valueOf(dat,start,len).trim();
		}
		@Override
		public void run (){
			try {
				URL url = new URL(new String(ubl, "UTF-8"));
				URLConnection conn =  url.openConnection();
				InputStream dataStream = conn.getInputStream();
				InputStreamReader isr = new InputStreamReader(dataStream, "UTF-8");
				// Each row stores separator offsets, and col_tabs counts how many are filled.
				int tabs[][]=new int[MAX_LOAD_STRS][MAX_LOAD_PARMS];
				int col_tabs[] = new int[MAX_LOAD_STRS];
				int col_str=0,len=0,c;
				char [] dat= new char[10000];
				// The -1 marks a virtual separator before the first character, so field 0 of row 0
				// starts at offset 0.
				tabs[0][0] = -1;
				col_tabs[0] = 1;
				while((c=isr.read())!=-1){					//Читаем сырые данные и собираем табуляции
					c=c ^ 29 ;							// расшифровываем файл до исходного состояния
					// A tab records its offset as the end of the current field.
					if(c=='\t'){tabs[col_str][col_tabs[col_str]]=len; if(col_tabs[col_str]<(col_tabs.length-1))col_tabs[col_str]++;}
					if(c=='\r'){
						tabs[col_str][col_tabs[col_str]]=len;col_tabs[col_str]++;
						if(col_str<tabs.length) col_str++;
						// The next row's start is stored as len+1, so its first field begins two
						// characters after the \r, skipping the character that follows it.
						tabs[col_str][col_tabs[col_str]]=len+1;col_tabs[col_str]=1;
					}
					dat[len]=(char)c;len++;
				}
				isr.close();
				// An empty response leaves the settings and the expiry day unchanged, so the next
				// launch tries again.
				if(len==0) return;
				// Closes the last row with an end offset past the data; trim drops the trailing
				// blank character.
				tabs[col_str][col_tabs[col_str]]=len+1;col_tabs[col_str]++;  col_str++;
				int i,p;
				int col_parms=0,period=11;
				String[] parms = new String[MAX_LOAD_PARMS-2];
				for (i = 0; i < col_str; i++) {
					// A row with no separator after its start has no fields and is skipped.
					if(col_tabs[i]<=1) continue;
					String str_pack=getParam(dat,tabs,i,0); //пакет защищаем от подмены
					// Uses the row whose first field matches pack_name, or else falls back to the
					// last row; field 1 is the period in days and fields 2 onward become the
					// values.
					if(pack_name.equals(str_pack) || i==(col_str-1)){
						// An empty or non-numeric period throws here, and the catch below then
						// skips saving anything.
						period=Integer.valueOf(getParam(dat, tabs, i, 1));
						for(p=2;p<(col_tabs[i]-1);p++){parms[p-2]=getParam(dat,tabs,i,p);col_parms++;}
						break;
					}
				}
				calend.add(Calendar.DAY_OF_MONTH,period);
				int end_date = calend.get(Calendar.YEAR)*1000+calend.get(Calendar.DAY_OF_YEAR);
				calend.add(Calendar.DAY_OF_MONTH,-period);
				SharedPreferences.Editor editor = app.settings.edit();
				for(i=0;i<col_parms;i++) {
					// Values are written in order from bomda0, matching the constructor's even id
					// and odd type keys.
					editor.putString("bomda"+String.valueOf(i),parms[i]);
				}
				// Until this day passes, later launches use the saved values without downloading.
				editor.putInt("bomda_date",end_date);
				editor.commit();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
