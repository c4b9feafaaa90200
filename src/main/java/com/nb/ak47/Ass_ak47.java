/*
 * An activity that simulates holding down a gun's trigger. Touching the gun image starts a looping
 * sound, a flash animation, a shake animation and optional vibration, while a Handler-driven
 * runnable takes one round off the count every 48 ms. Releasing the touch, dragging after the
 * count hits zero, or the runnable itself reaching zero stops these effects. Shaking the device or
 * switching the gun model refills the count through reload. Buttons cycle the gun picture and
 * background, and the options menu sets the background and turns vibration on or off.
 */
package com.nb.ak47;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

public class Ass_ak47 extends Activity implements View.OnTouchListener{

	
	ImageView WhatPic;
	LinearLayout layout;


	private Handler mHandler = new Handler();
    private ShakeListener mShaker;
    AnimationDrawable flashAnimation;
    ImageView imgView;
    public String txtBullets;
	
    private SoundPool sounds;
    private int sound;
    
    /**
     * Reposts itself before doing any work, so it keeps ticking every 48 ms until removed, and
     * each tick takes one round through updateBulletText. With 45 rounds, a full magazine empties
     * in about 45 × 48 = 2160 ms of held fire.
     */
    private Runnable mUpdateTask = new Runnable() {
        public void run() {
            mHandler.postAtTime(this,
                    SystemClock.uptimeMillis() + 48);
            updateBulletText();

            // Checked after the decrement, so the tick that fires the last round also stops the
            // effects. Removing the callbacks here cancels the repost made at the top of this same
            // run.
            if (bulletsLeft == 0) {
                stopAnimateFlash();
                findViewById(R.id.imgGun).clearAnimation();
                sounds.autoPause();
                mHandler.removeCallbacks(mUpdateTask);
                
            }
        }
    };

     /**
      * Starts at 0, so the first background-button press falls to the else branch, which shows
      * bg_grad and sets the value to 2.
      */
     int bgStyle;
    public String vibStatus = "on";
    public String holdingDown = "no";
    public int bulletsMax = 45;
    /**
     * Taken from bulletsMax when the object is built; reload sets it back to bulletsMax.
     */
    public int bulletsLeft = bulletsMax;
    public int gunStyle = 1;
    /**
     * Lets the empty-magazine handling in ACTION_MOVE run only once after the count reaches zero;
     * reload clears it again.
     */
    public String ranOut = "no";
    
    
    
    /**
     * Plays the reload clip on its own MediaPlayer, which releases itself when playback completes.
     * It then vibrates twice if vibration is on, and refills and shows the round count.
     */
    public void reload(){
   	    
   	    
   	    ranOut = "no";
   	    
   	    MediaPlayer mpreload = MediaPlayer.create (Ass_ak47.this, R.raw.ass_reload);
			mpreload.start();
			mpreload.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion (MediaPlayer mp){
					mp.release();
				}
			}); 
   	    
   	     
   	    if (vibStatus == "on")
   	    	{
   	    	Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	   	    	int longdash = 100;
	   	    	int shortdash = 0;
	   	    	
	   	    	// Alternating off and on durations in milliseconds: wait 0, buzz 100, wait 0, buzz
	   	    	// 100, so two 100 ms pulses run back to back. A repeat index of -1 plays the
	   	    	// pattern once.
	   	    	long[] pattern = {shortdash, longdash, shortdash, longdash, shortdash};
	            
	   	    	vibe.vibrate(pattern, -1);
   	    	}
   	    bulletsLeft = bulletsMax;
	    TextView tvBullets = (TextView)findViewById(R.id.txtBullets);
	    tvBullets.setText(String.valueOf(bulletsLeft ));    
    }
    
    
    /**
     * A single 100 ms pulse; unlike the other vibrations, it does not check vibStatus.
     */
    public void vibrateOnce(){
  	    Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    	    int longdash = 100;
    	    int shortdash = 0;
    	    long[] pattern = {shortdash, longdash};
            vibe.vibrate(pattern, -1);
  }
    
    
    protected void onResume(){
    	super.onResume();
    	
		// onPause releases the pool, so a new one is built here; the one onCreate built is freed first.
		// The id from load() is only valid for the pool that loaded it, which is why sound is reassigned.
		sounds.release();
		sounds = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        sound = sounds.load(getApplicationContext(), R.raw.ass_generic, 1);
        
    }
      
    /**
     * Stops the tick and the visual effects before releasing the pool, so no later tick or touch
     * path works on the released pool. The vibrator is cancelled because the repeating pattern
     * started in onTouch would otherwise keep running.
     */
    protected void onPause() {
    	stopAnimateFlash();
        findViewById(R.id.imgGun).clearAnimation();
    	mHandler.removeCallbacks(mUpdateTask);
    	sounds.autoPause();
    	sounds.release();
    	super.onPause();
    	Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    	vibe.cancel();
    }
    protected void onStop() {     
    	super.onStop();
    }


   /**
    * The flash runs as an AnimationDrawable set as the view's background, and setOneShot(false)
    * makes it loop. stopAnimateFlash does not stop the drawable; it swaps the background for the
    * static flash_0 frame.
    */
   public void animateFlash(){
		imgView = (ImageView)findViewById(R.id.imgFlash);
		imgView.setBackgroundResource(R.anim.ass_flash);


		
		AnimationDrawable flashAnimation = (AnimationDrawable) imgView.getBackground();
        flashAnimation.start();
        flashAnimation.setOneShot(false); 
   }
   
   public void stopAnimateFlash(){
	   imgView = (ImageView)findViewById(R.id.imgFlash);
	   imgView.setBackgroundResource(R.drawable.flash_0);

   }

   
   
    public void onCreate(Bundle savedInstanceState) {
    
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ass_ak47);



		 WhatPic = (ImageView)findViewById(R.id.imgBG);
    	

    	// Create Shaker trigger
    	mShaker = new ShakeListener(this);
    	mShaker.setOnShakeListener(new ShakeListener.OnShakeListener () {
    		public void onShake()
    		{
    			// A refill only happens when some rounds are spent, so shaking with a full
    			// magazine does not replay the reload sound or vibration.
    			if (bulletsLeft < bulletsMax){

    				reload();
    			}
    		}
    	});
    	
    	
    	   Typeface tf =Typeface.createFromAsset(getAssets(), "fonts/gun4fc.ttf");
    	   TextView tv = (TextView)findViewById(R.id.txtBullets);
    	   tv.setTypeface(tf);
    	   TextView tv2 = (TextView)findViewById(R.id.txtAmmoTitle);
    	   tv2.setTypeface(tf);
    	   TextView tv3 = (TextView)findViewById(R.id.txtGunTitle);
    	   tv3.setTypeface(tf);

    	   
    	   
   	    	 
    		// pick a random starting background
   		 	int[] imageArr = new int[]{R.drawable.bg_grad,R.drawable.bg_camo,R.drawable.bg_digi,R.drawable.bg_debris,R.drawable.bg_wood,R.drawable.bg_forest};
   		 	// nextInt(6) returns 0 to 5, which picks one of the six backgrounds. bgStyle is not
   		 	// set here, so the background button's cycle starts on its own regardless of this
   		 	// pick.
   		 	int num = new Random().nextInt(imageArr.length);
   		 	ImageView bgPic = (ImageView)findViewById(R.id.imgBG);
   		 	bgPic.setBackgroundResource(imageArr[num]);
   		 	   		 	
   		    // Lets the hardware volume keys control the music stream that the SoundPool and
   		    // MediaPlayers use.
   		    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	    

 
   // Style button //
   Button styleBtn = (Button) findViewById(R.id.btnModel);
   styleBtn.setOnClickListener(new  View.OnClickListener() {


   		// Steps through the models 1→2→3→4→1, and any other value resets to picture 1. A model
   		// change also refills a partly used magazine.
   		public void onClick(View view) { // switch gun model
   			if (gunStyle == 1){
   				((ImageView) findViewById(R.id.imgGun)).setImageResource(R.drawable.ak47_2);
   					gunStyle = 2;
   			} 
   			else if (gunStyle == 2){
   					((ImageView) findViewById(R.id.imgGun)).setImageResource(R.drawable.ak47_3);
   					gunStyle = 3;
   			}
   			else if (gunStyle == 3){
   					((ImageView) findViewById(R.id.imgGun)).setImageResource(R.drawable.ak47_4);
   					gunStyle = 4;
   			}
   			else if (gunStyle == 4){
		    	((ImageView) findViewById(R.id.imgGun)).setImageResource(R.drawable.ak47_1);
   					gunStyle = 1;
   			}
   			else {
		    	((ImageView) findViewById(R.id.imgGun)).setImageResource(R.drawable.ak47_1);
   					gunStyle = 1;
   			}
   			if (bulletsLeft < bulletsMax){

   				reload();
   			}
   		}  // end of click event

   	});
   
   
// BG style button //
   Button btnBG = (Button) findViewById(R.id.btnBG);
   btnBG.setOnClickListener(new  View.OnClickListener() {


   		// Each bgStyle value shows one background and moves to the next; for example, 2 shows
   		// bg_camo and sets 3. Value 7 shows the transparent color and wraps to 1.
   		public void onClick(View view) { 
   			// switch bg model
   			if (bgStyle == 1){
   					WhatPic.setBackgroundResource(R.drawable.bg_grad);
   					bgStyle = 2;
   			} 
   			else if (bgStyle == 2){
   					WhatPic.setBackgroundResource(R.drawable.bg_camo);
   					bgStyle = 3;
   			}
   			else if (bgStyle == 3){
   					WhatPic.setBackgroundResource(R.drawable.bg_digi);
   					bgStyle = 4;
   			}
   			else if (bgStyle == 4){
  				WhatPic.setBackgroundResource(R.drawable.bg_wood);
  				bgStyle = 5;
   			}
   			else if (bgStyle == 5){
  				WhatPic.setBackgroundResource(R.drawable.bg_debris);
  				bgStyle = 6;
   			}
   			else if (bgStyle == 6){
  				WhatPic.setBackgroundResource(R.drawable.bg_forest);
  				bgStyle = 7;
   			}
   			else if (bgStyle == 7){
  				WhatPic.setBackgroundResource(R.color.trans);
  				bgStyle = 1;
   			}
   			else {
		    	WhatPic.setBackgroundResource(R.drawable.bg_grad);
 					bgStyle = 2;
 				}
   		}
  // end of click event
   	});

   
   

   
   
   
   ////////////////////////////////////////////
  		// Initialize gun control
  		ImageView clickmeGun = (ImageView)findViewById(R.id.imgGun);

  		// Touches on the gun go to this activity's onTouch.
  		clickmeGun.setOnTouchListener(this);
  		
         
  		// The id returned by load is what onTouch passes to play, and it is only valid for this
  		// pool.
  		sounds = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
         sound = sounds.load(getApplicationContext(), R.raw.ass_generic, 1);
         
         
    }
    

    /**
     * Decrements only while the count is above zero, so the count never goes negative even if a
     * tick runs at zero.
     */
    public void updateBulletText(){
    	 if (bulletsLeft > 0) 
    	    	{
    	    		bulletsLeft -= 1;
                    TextView tvBullets = (TextView)findViewById(R.id.txtBullets);
                    tvBullets.setText(String.valueOf(bulletsLeft));
    	    	}
    	   
    }
    
    
    
    /**
     * Returns true for every event, so the gun view keeps sending MOVE and UP events after DOWN.
     */
    public boolean onTouch(View view, MotionEvent event) {
        
    	
    	 Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    	    int longdash = 80;
    	    int shortdash = 0;
    	    
    	    // Two 80 ms pulses; on DOWN it is passed with repeat index 0, so it loops from the
    	    // start until cancel is called.
    	    long[] pattern = {shortdash, longdash, shortdash, longdash, shortdash};
         
    	
    	 switch (event.getAction()) {
         	
             case MotionEvent.ACTION_DOWN:

            	    if (bulletsLeft > 0) 
            	    	{
            	    		
                  	   // Removing any pending tick first keeps two copies of the runnable from
                  	   // running together, which would double the fire rate.
                  	   mHandler.removeCallbacks(mUpdateTask);
                     mHandler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 0);

             		// A loop value of -1 repeats the shot sound until autoPause stops it.
             		sounds.play(sound, 1, 1, 1, -1, 1);
                     
                     animateFlash();
                     
                     
                     Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
						findViewById(R.id.imgGun).startAnimation(shake);

						if (vibStatus == "on")
        					{
							// repeat flag = 0... repeat passed pattern
							vibe.vibrate(pattern, 0);
        					}
            	    	}
                    break;
                 
             case MotionEvent.ACTION_MOVE:
            	 // The runnable stops at zero while the finger may still be down. The first MOVE
            	 // event after that plays the end clip once and sets ranOut, so later MOVE events
            	 // skip this block.
            	 if (bulletsLeft == 0 && ranOut != "yes") {
            		 ranOut = "yes"; 
                     stopAnimateFlash();
                     findViewById(R.id.imgGun).clearAnimation();
                     mHandler.removeCallbacks(mUpdateTask);
                     sounds.autoPause();                
                     if (ranOut == "yes") 
                     {
  						MediaPlayer mp = MediaPlayer.create (Ass_ak47.this, R.raw.ass_generic_end);
  						mp.start();
  						mp.setOnCompletionListener(new OnCompletionListener() {
  							public void onCompletion (MediaPlayer mp){
  								mp.release();
  							}
  						});     
                     }
                     if (vibStatus == "on") vibe.cancel();
            	 }
            	break;
        	               
             case MotionEvent.ACTION_UP:
                 stopAnimateFlash();
                 findViewById(R.id.imgGun).clearAnimation();
                 mHandler.removeCallbacks(mUpdateTask);               
                 // The end clip plays on release only while rounds remain; with an empty magazine,
                 // the MOVE branch plays it instead.
                 if (bulletsLeft > 0) 
                 {
					MediaPlayer mp = MediaPlayer.create (Ass_ak47.this, R.raw.ass_generic_end);
					mp.start();
					mp.setOnCompletionListener(new OnCompletionListener() {
						public void onCompletion (MediaPlayer mp){
							mp.release();
						}
					});     
                 }
                 if (vibStatus == "on") vibe.cancel();
                 sounds.autoPause();
                 break;

   		}
   		return true;    
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu, menu);
            return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // Handle item selection

            switch (item.getItemId()) {
            case R.id.optBGnone:
            	WhatPic.setBackgroundResource(R.color.trans);
            	break;
            case R.id.optBGcaution:
            	WhatPic.setBackgroundResource(R.drawable.bg_grad);
            	break;
            case R.id.optBGcamo:
            	WhatPic.setBackgroundResource(R.drawable.bg_camo);
            	break;
            case R.id.optBGdigi:
            	WhatPic.setBackgroundResource(R.drawable.bg_digi);
            	break;
            case R.id.optBGwood:
            	WhatPic.setBackgroundResource(R.drawable.bg_wood);
            	break;
            case R.id.optBGdebris:
            	WhatPic.setBackgroundResource(R.drawable.bg_debris);
            	break;
            case R.id.optBGforest:
            	WhatPic.setBackgroundResource(R.drawable.bg_forest);
            	break;
            case R.id.vibOff:
            	vibStatus = "off";
                    break;
            case R.id.vibOn:
            	vibStatus = "on";
                    break;	
                    
            // Opens an external page through an ACTION_VIEW intent, which the system hands to
            // whatever app handles the address.
            case R.id.moreApps:
            	
            	Uri uri = Uri.parse ("http://www.appmaker.example/?m=1");
            	
            	Intent moreAppsPage = new Intent(Intent.ACTION_VIEW, uri);
            	startActivity (moreAppsPage);
            	

            	break;
            }

            // Flips the checked state of whichever item was chosen, after its action has run.
            if (item.isChecked()) item.setChecked(false);
            else item.setChecked(true);

            return true;
    }

    
    
    
    
    
}
