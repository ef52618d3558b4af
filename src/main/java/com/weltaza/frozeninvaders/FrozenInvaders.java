/*
 * Runs a full-screen arcade game in which an elf at the bottom fires crackers at a grid of 50
 * snowmen that march sideways and step down at each reversal, while the snowmen drop ice cubes
 * back. The activity hosts the game panel under a banner ad and keeps an interstitial ad loaded
 * for back presses and the settings screen. The panel's own thread calls onDraw in a loop, and
 * each call advances the game one step and paints it into a 480 by 800 bitmap scaled onto the
 * screen. Touch input arrives on the UI thread and changes fields the game thread reads. onResume
 * resets the game and starts the thread, and onPause stops it.
 */
package com.weltaza.frozeninvaders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class FrozenInvaders extends Activity {

    RelativeLayout rl;
    /**
     * Both the content of the layout and the object whose resume and pause the lifecycle methods
     * call.
     */
    private Panel _panel;
    private AdView ad;
    private InterstitialAd interstitial;
    MyApp myapp;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which happens at the end of
        // this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Makes the hardware volume keys adjust the music stream, which is the stream the panel's
        // SoundPool plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        _panel = new Panel(this);

        rl = new RelativeLayout(this);
        rl.addView(_panel);


        ad = new AdView(this);
        ad.setAdSize(AdSize.BANNER);
        ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        ad.loadAd(new AdRequest.Builder().build());
        // The panel is added first and the banner second, so with no layout rules the banner sits
        // at the top-left, drawn over the game.
        rl.addView(ad);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");

        // Each time the interstitial is dismissed a new one is requested, so showInterstitial can
        // usually find one ready; the load below requests the first.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load ads into Interstitial Ads
                interstitial.loadAd(new AdRequest.Builder().build());
            }
        });

        interstitial.loadAd(new AdRequest.Builder().build());

        setContentView(rl);







    }

    @Override
    protected void onResume() {
        super.onResume();

        if (ad != null) {
            ad.resume();
        }
        // resume resets the whole game to the start screen and starts a fresh drawing thread, so
        // every return to this activity, for example from the settings screen, begins at status 0
        // with score 0.
        _panel.resume();



    }



    @Override
    public void onBackPressed() {
        // Back presses arrive on the UI thread, so runOnUiThread runs the request at once and the
        // interstitial is shown before super finishes the activity.
        showInterstitial();
        super.onBackPressed();
    }

    private void showInterstitial() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown if no ad has finished loading yet.
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        });
    }



    /**
     * Game view that implements Runnable so its run loop is the body of the drawing thread; the
     * SurfaceHolder callbacks stay empty and the loop polls isValid on each pass instead.
     */
    class Panel extends SurfaceView implements Runnable, SurfaceHolder.Callback {

        /**
         * Written by resume and pause on the UI thread and read by the game thread; volatile makes
         * the change to false visible to the loop so the join in pause can return.
         */
        volatile boolean running = false;

        /**
         * Preferences file holding the sound, back and auto flags and the high score under the key
         * hs.
         */
        public static final String PREFS_NAME = "subattack";
        private Paint paint = new Paint();
        /**
         * fromrec covers the offscreen frame and torec the display in pixels; the last step of
         * onDraw scales one onto the other.
         */
        private Rect fromrec = new Rect();
        private Rect torec = new Rect();
        private Bitmap[] bang = new Bitmap[10];
        private int count = 0;
        private int change_direction = 0;
        private int snow_loop = 0;
        /**
         * Length in frames of one snowman animation cycle; it starts at 60 and drops by one at
         * each reversal during play, down to 20, so the two poses alternate faster.
         */
        private int snowman_delay = 60;
        Matrix matrix = new Matrix();
        private Bitmap[] present = new Bitmap[10];
        private Bitmap backdrop  = BitmapFactory.decodeResource(getResources(), R.drawable.night1);
        private Bitmap settings = BitmapFactory.decodeResource(getResources(), R.drawable.settings);
        private Bitmap santa = BitmapFactory.decodeResource(getResources(), R.drawable.santa);
        private Bitmap snowman1  = BitmapFactory.decodeResource(getResources(), R.drawable.snowman1);
        private Bitmap snowman1a  = BitmapFactory.decodeResource(getResources(), R.drawable.snowman1a);
        private Bitmap snowman2 = BitmapFactory.decodeResource(getResources(), R.drawable.snowman2);
        private Bitmap snowman2a = BitmapFactory.decodeResource(getResources(), R.drawable.snowman2a);
        private Bitmap snowman3 = BitmapFactory.decodeResource(getResources(), R.drawable.snowman3);
        private Bitmap snowman3a = BitmapFactory.decodeResource(getResources(), R.drawable.snowman3a);
        private Bitmap enemy_bomb = BitmapFactory.decodeResource(getResources(), R.drawable.ice_cube);
        private Bitmap ice_cube2 = BitmapFactory.decodeResource(getResources(), R.drawable.ice_cube2);
        private Bitmap snow = BitmapFactory.decodeResource(getResources(), R.drawable.small_snow);
        private int tmpx;
        private int tmpy;
        /**
         * Snowflake positions; resume and onDraw use only the first 30 entries.
         */
        private int[] snowx = new int[53];
        private int[] snowy = new int[]{125,125,125,125,125,125,125,125,125,125,125,125,125,125,125,125,125,125,125,
                125,125,125,125,125,125,125,125,125,125,125,125,125,125,125,125};
        private Bitmap blaster = BitmapFactory.decodeResource(getResources(), R.drawable.elf1);
        /**
         * Left edge of the player sprite in frame pixels; touches move it in steps of 10 from 225,
         * which keeps it between 5 and 425.
         */
        private int blasterx = 225;
        /**
         * 0 for a snowman still standing, 1 once hit; hit snowmen are neither moved, drawn nor
         * chosen to drop ice, but keep their slot in the grid.
         */
        private int[] snowman_state = new int[50];
        /**
         * Grid of 10 columns 40 pixels apart and 5 rows, indexed row by row; resume and each new
         * game or level rebuild it.
         */
        private int[] snowmanx = new int[]{0,40,80,120,160,200,240,280,320,360,0,40,80,120,160,200,240,280,320,360,0,40,
                80,120,160,200,240,280,320,360,0,40,80,120,160,200,240,280,320,360,0,40,80,120,160,200,240,280,320,360};
        private int[] snowmany= new int[]{150,150,150,150,150,150,150,150,150,150,210,210,210,210,210,210,210,210,210,
                210,270,270,270,270,270,270,270,270,270,270,330,330,330,330,330,330,330,330,330,330,390,390,390,390,390,390,
                390,390,390,390};
        private Bitmap blastersmall  = BitmapFactory.decodeResource(getResources(), R.drawable.smallelf);
        /**
         * Horizontal step of every standing snowman per frame; its sign gives the direction and is
         * flipped at each reversal.
         */
        private int speed = 1;
        private int loop_a;
        private int[] presentx = new int[]{0,100,150,200,250,300,350,400,450};
        private int[] presenty = new int[]{700,700,700,700,700,700,700,700,700,700};

        private Bitmap bomb = BitmapFactory.decodeResource(getResources(), R.drawable.cracker);
        private Bitmap left = BitmapFactory.decodeResource(getResources(), R.drawable.left);
        private Bitmap right = BitmapFactory.decodeResource(getResources(), R.drawable.right);
        private Bitmap fire = BitmapFactory.decodeResource(getResources(), R.drawable.fire);
        private Bitmap flag = BitmapFactory.decodeResource(getResources(), R.drawable.flag);
        /**
         * Player cracker slots; a bomby of 0 means the slot is free. onDraw handles slots 0 to 8.
         */
        private int[] bombx = new int[10];
        private int[] bomby = new int[10];

        /**
         * Ice cube slots dropped by snowmen; a y below 1 means idle, and a cube that leaves the
         * field is parked at y -100.
         */
        private int[] enemy_bombx = new int[10];
        private int[] enemy_bomby = new int[10];

        private int[] bangx = new int [10];
        private int[] bangy = new int [10];
        private int[] bang_timer = new int[10];
        /**
         * Horizontal position of the passing Santa; the value 600 means he is not flying.
         */
        private int santax = 600;


        /**
         * Status values used here: 0 start or game over screen, 1 playing, 2 losing after the
         * hit that uses up the lives, 9 paused.
         */
        private int game_status = 0;
        private int score = 0;
        private int highscore = 0;
        /**
         * Ice cube hits taken in the current game; the game is lost once this reaches lives.
         */
        private int playerhit =0;
        private int bubbles;
        private int siren;
        private int snowmanhit = 0;
        private int snowmanfire = 0;
        private int icehit = 0;

        /**
         * Set by the fire button on the UI thread and cleared by onDraw once a cracker is
         * launched.
         */
        private int newbomb = 0;
        private int lives = 3;


        private int main_loop = 0;
        private int loopb = 0;
        private int loopc = 0;
        private int tmp = 0;
        private int tmp_snowman;
        private int flame1x =0;
        private int flame2x =0;
        private int flame3x =0;
        private int flame_count =0;
        private int maxBits = 15;
        private int nextBit = 0;
        Random rand = new Random();

        private int action = 0;
        private int actionCode = 0;
        private int pointerIndex = 0;
        private int pointerId = 0;
        private int pointerCount = 0;
        private int tempX = 0;
        private int tempY = 0;
        private int level = 0;
        /**
         * Standing snowmen in the current level; it feeds the speed formula and triggers the next
         * level at 0.
         */
        private int enemy_left = 50;
        private int bannerx = -400;
        /**
         * Frames counted in status 2 before returning to the start screen.
         */
        private int end_game_delay = 0;
        /**
         * Ratios from display pixels to frame pixels, applied to touch coordinates so touch checks
         * use the same 480 by 800 layout as drawing. On a 1080 pixel wide display scaleX is
         * 480/1080, about 0.44, so a touch at x 900 becomes 400.
         */
        float scaleX;
        float scaleY;

        /**
         * Every frame is composed here through canvas1 before being scaled to the surface, so all
         * game positions are in this fixed space whatever the display size.
         */
        private Bitmap frame1 = Bitmap.createBitmap(480, 800, Bitmap.Config.RGB_565);
        private Canvas canvas1 = new Canvas(frame1);


        SoundPool soundPool;
        private int hohoho;
        private int rocket;
        private int extra;
        private Thread _thread;
        SurfaceHolder holder;




        /**
         * Loads all bitmaps and sounds up front and copies the stored setting flags into MyApp;
         * the drawing thread is started in resume, not here.
         */
        public Panel(Context context) {
            super(context);

            fromrec.left = 1;
            fromrec.top = 1;
            fromrec.right = frame1.getWidth();
            fromrec.bottom = frame1.getHeight();

            torec.left = 1;
            torec.top = 1;
            torec.right = getContext().getResources().getDisplayMetrics().widthPixels;
            torec.bottom = getContext().getResources().getDisplayMetrics().heightPixels;
            scaleX = (float)frame1.getWidth() / getContext().getResources().getDisplayMetrics().widthPixels;
            scaleY = (float)frame1.getHeight() / getResources().getDisplayMetrics().heightPixels;




            paint.setStrokeWidth(3);
            paint.setTextSize(30);
            paint.setColor(Color.DKGRAY);

            present[0] = BitmapFactory.decodeResource(getResources(), R.drawable.present1);
            present[1] = BitmapFactory.decodeResource(getResources(), R.drawable.present2);
            present[2] = BitmapFactory.decodeResource(getResources(), R.drawable.present3);
            present[3] = BitmapFactory.decodeResource(getResources(), R.drawable.present4);
            present[4] = BitmapFactory.decodeResource(getResources(), R.drawable.present5);
            present[5] = BitmapFactory.decodeResource(getResources(), R.drawable.present6);
            present[6] = BitmapFactory.decodeResource(getResources(), R.drawable.present7);
            present[7] = BitmapFactory.decodeResource(getResources(), R.drawable.present1);
            present[8] = BitmapFactory.decodeResource(getResources(), R.drawable.present2);
            present[9] = BitmapFactory.decodeResource(getResources(), R.drawable.present3);

            bang[0] = BitmapFactory.decodeResource(getResources(), R.drawable.bang1);
            bang[1] = BitmapFactory.decodeResource(getResources(), R.drawable.bang2);
            bang[2] = BitmapFactory.decodeResource(getResources(), R.drawable.bang3);
            bang[3] = BitmapFactory.decodeResource(getResources(), R.drawable.bang4);
            bang[4] = BitmapFactory.decodeResource(getResources(), R.drawable.bang5);
            bang[5] = BitmapFactory.decodeResource(getResources(), R.drawable.bang6);
            bang[6] = BitmapFactory.decodeResource(getResources(), R.drawable.bang5);
            bang[7] = BitmapFactory.decodeResource(getResources(), R.drawable.bang8);
            bang[8] = BitmapFactory.decodeResource(getResources(), R.drawable.bang8);
            bang[9] = BitmapFactory.decodeResource(getResources(), R.drawable.bang9);


            // This local settings shadows the Bitmap field of the same name for the rest of the
            // constructor.
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

            MyApp.soundOn= settings.getBoolean("sound",true);
            MyApp.backOn= settings.getBoolean("back",true);
            MyApp.autoOn= settings.getBoolean("auto",true);



            paint.setColor(Color.WHITE);
            // Up to five sounds can play at once.
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

            // Each load returns a sound ID that onDraw later passes to play; snowmanhit,
            // snowmanfire and icehit hold these IDs too.
            rocket = soundPool.load(context, R.raw.rocket, 0);
            hohoho = soundPool.load(context, R.raw.hohoho, 0);
            extra =  soundPool.load(context, R.raw.extra, 0);
            snowmanhit =  soundPool.load(context, R.raw.snowman_hit, 0);
            snowmanfire =  soundPool.load(context, R.raw.snowmanfire, 0);
            icehit =  soundPool.load(context, R.raw.icehit, 0);

            holder = getHolder();
            _thread = new Thread(this);
            setFocusable(true);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }

        /**
         * Draws as fast as the surface can be locked, with no frame timing, so movement per second
         * depends on how fast this loop completes. An exception inside onDraw is printed and the
         * loop goes on; finally posts the canvas whenever one was locked.
         */
        public void run() {
            while (running) {
                // Skips the pass while the surface is not ready, spinning until it becomes valid.
                if (_panel.holder.getSurface().isValid()) {
                    Canvas c = null;
                    try {
                        c = holder.lockCanvas(null);
                        synchronized (holder) {
                            _panel.onDraw(c);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (c != null) {
                            holder.unlockCanvasAndPost(c);
                        }
                    }
                }
            }
        }

        /**
         * Resets all game state to the start screen, reloads the stored high score, scatters 30
         * snowflakes and rebuilds the grid before starting a new thread. A new Thread is made each
         * time because a thread can be started only once.
         */
        public void resume(){
            running = true;
            _thread = new Thread(this);

            game_status = 0;
            level = 1;
            lives = 3;
            speed = 1;
            change_direction =0;
            score = 0;
            enemy_left = 50;
            snowman_delay = 60;
            santax = 600;
            end_game_delay = 0;


            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            highscore =settings.getInt("hs",0);

            for (loop_a = 0; loop_a < 30; loop_a++){

                // Flakes get x in 0..449 and y in 125..724.
                snowx[loop_a] = rand.nextInt(450);
                snowy[loop_a] = rand.nextInt(600) +125;


            }

            tmpx = 0;
            tmpy = 150;

            // Lays out the 50 snowmen left to right, wrapping after x 360 to a row 60 pixels
            // lower: index 0 at (0,150), index 9 at (360,150), index 10 at (0,210).
            for (loopc = 0; loopc < 50; loopc ++){
                if (loopc<10){
                    bombx[loopc] = 0;
                    bomby[loopc] = 0;
                }
                snowman_state[loopc] = 0;
                snowmanx[loopc] = tmpx;
                snowmany[loopc] = tmpy;
                tmpx +=40;
                if (tmpx > 360){
                    tmpx = 0;
                    tmpy += 60;
                }

            }
            // Started last, after all state it reads has been reset.
            _thread.start();

        };

        /**
         * Stores the three setting flags, ignoring any error, then stops the loop and waits for
         * the thread to finish so nothing draws while the activity is paused.
         */
        public void pause(){
            try{
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("sound", MyApp.soundOn);
                editor.putBoolean("auto", MyApp.autoOn);
                editor.putBoolean("back", MyApp.backOn);
                editor.commit();
            }catch(Exception e){

            }
            running = false;
            // join is retried after each interrupt until the game thread has ended.
            do {
                try {
                    _thread.join();
                    break;
                } catch (InterruptedException e) {

                }
            } while (true);

        };

        /**
         * Runs on the UI thread and maps each touch into frame coordinates, then acts by region
         * and game_status: arrow and fire buttons while playing, start area and settings icon on
         * the start screen, and the top-right corner to pause or resume.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event){

            try {
                // Each event waits 16 ms before being handled, so at most about 60 events a second
                // reach the checks below.
                Thread.sleep(16);
            } catch (InterruptedException e) {
            }


            action = event.getAction();
            actionCode = action & MotionEvent.ACTION_MASK;
            // The pointer index sits in the upper bits of the action; only that pointer's position
            // is used.
            pointerIndex = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;
            pointerId   = event.getPointerId(pointerIndex);
            pointerCount = event.getPointerCount();

            tempX = (int)(event.getX(pointerIndex) * scaleX);
            tempY = (int)(event.getY(pointerIndex) * scaleY);



            if (game_status == 1){

                //left arrow
                if (((tempX > 1) & (tempX < 120) & (tempY > 680)  & (blasterx > 10) & (game_status == 1))){
                    // Every event inside the button area, move events included, steps the player
                    // 10 pixels.
                    blasterx -=10;
                }
                //right arrow
                if (((tempX > 121) & (tempX < 210) & (tempY > 680)  & (blasterx < 420) & (game_status == 1))){
                    blasterx +=10;
                }
                //fire
                if (((tempX > 350) & (tempX < 450) & (tempY > 680) & (game_status == 1))){
                    // Fire is refused while any cracker in slots 0 to 8 is still below y
                    // level*5+500. A cracker starts at 620 and rises 3 per frame, so at level 1
                    // (limit 505) the next one can fire after about 39 frames.
                    newbomb = 1;
                    for (int loopd = 0; loopd < 9; loopd ++){
                        if (bomby[loopd]> (level * 5 + 500)){
                            newbomb = 0;
                        }
                    }
                }
            }



            //***************
            //START GAME
            //***************
            if ((tempX > 150) & (tempX < 400) & (tempY > 300) & (tempY < 700)& (game_status == 0)){
                // Any touch action in this area starts play, resetting lives, hits, score, level
                // and the grid and clearing crackers and falling ice cubes.
                game_status = 1;
                lives = 3;
                playerhit =0;
                score=0;
                level = 1;
                end_game_delay=0;
                tmpx = 0;
                tmpy = 150;
                enemy_left = 50;
                snowman_delay = 60;
                // Integer division: with 50 left this is level + 0, and each 10 kills adds 1, so
                // 45 left at level 1 gives 1 + 10/10 = 2.
                speed = level + ((55-enemy_left)/10);

                for (loopc = 0; loopc < 50; loopc ++){
                    if (loopc<10){
                        bombx[loopc] = 0;
                        bomby[loopc] = 0;
                        enemy_bomby[loopc] = 0;
                    }
                    snowman_state[loopc] = 0;
                    snowmanx[loopc] = tmpx;
                    snowmany[loopc] = tmpy;
                    tmpx +=40;
                    if (tmpx > 360){
                        tmpx = 0;
                        tmpy += 60;
                    }

                }
            }


            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //SETTINGS
                if ((tempX > 200) & (tempX < 250) & (tempY > 700) & (tempY < 800) & (game_status==0)) {
                    // Only on a fresh press on the start screen, where the settings icon is drawn
                    // at (210,750); the early return skips the pause check.
                    showInterstitial();
                    // Inside Panel, settings.class names the class called settings, not the Bitmap
                    // field.
                    startActivity(new Intent(getApplicationContext(),
                            settings.class));
                    return true;
                }

            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A lift where x is over 350 and y under 230, near the PAUSE GAME label, toggles
                // between playing (1) and paused (9).
                if (((game_status == 1) || (game_status == 9)) && ((tempX > 350) & (tempY < 230))) {
                    if (game_status == 1) {
                        game_status = 9;
                    } else {
                        game_status = 1;
                    }
                }
            }



            return true;

        }

        /**
         * Called only from the game loop, once per pass: moves Santa, snow, snowmen, crackers and
         * ice cubes one step, freezing most movement while paused, checks hits, and paints
         * everything with the score lines into frame1.
         */
        @Override
        public void onDraw(Canvas canvas){

            canvas1.drawColor(Color.BLACK);


            if (MyApp.backOn){
                // Aligns the backdrop to the bottom of the 800 pixel frame.
                canvas1.drawBitmap(backdrop,1, 800 - backdrop.getHeight(), null);
            }


            // While flying, Santa moves left at y 120 by level*2 per frame and returns to the idle
            // value 600 once past -150.
            if (santax  < 600){
                canvas1.drawBitmap(santa,santax, 120, null);
                if (game_status != 9){
                    santax -= (level * 2);
                }
                if (santax < -150){
                    santax = 600;
                }
            }else{
                // While idle, each frame starts him with chance level*2 in 10000, so 2 in 10000 at
                // level 1.
                if (rand.nextInt(10000)< (level*2)){
                    santax = 599;
                    if (MyApp.soundOn){
                        soundPool.play(hohoho, 1, 1, 0, 0, 1f);
                    }
                }
            }




            // Each of the 30 flakes falls 1 pixel with a 20 percent chance per frame, even while
            // paused, and respawns at y 125 with a new x once past 700.
            for (snow_loop = 0; snow_loop < 30; snow_loop++){
                if  (rand.nextInt(100)<20){
                    snowy[snow_loop] = snowy[snow_loop] +1;
                    if (snowy[snow_loop] > 700){
                        snowx[snow_loop] = rand.nextInt(450);
                        snowy[snow_loop] = 125;
                    }
                }
                canvas1.drawBitmap(snow,snowx[snow_loop], snowy[snow_loop], null);
            }


            // Moves and draws each standing snowman. One passing x 450, or about to go below 0,
            // requests a reversal, handled once after the loop for the whole formation.
            for (main_loop = 0; main_loop < 50; main_loop ++){
                if (snowman_state[main_loop] ==0){
                    if (game_status != 9){
                        snowmanx[main_loop] = snowmanx[main_loop] + speed;
                    }

                    if (snowmanx[main_loop] > 450){
                        change_direction =1;
                    }
                    if (snowmanx[main_loop] + speed< 0){
                        change_direction = 1;
                    }

                    // count runs from 1 to snowman_delay; with snowman_delay 60, counts 1 to 29
                    // show the base pose and 30 to 60 the a pose.
                    if (count < (snowman_delay /2)){
                        // Indices 0 to 9, the top row, use snowman3, 10 to 29 snowman2 and 30 to
                        // 49 snowman1.
                        if (main_loop < 10){
                            canvas1.drawBitmap(snowman3,snowmanx[main_loop], snowmany[main_loop], null);
                        }else if (  ((main_loop > 9) & (main_loop <30))  ){
                            canvas1.drawBitmap(snowman2,snowmanx[main_loop], snowmany[main_loop], null);
                        }else{
                            canvas1.drawBitmap(snowman1,snowmanx[main_loop], snowmany[main_loop], null);
                        }

                    }else{
                        if (main_loop < 10){
                            canvas1.drawBitmap(snowman3a,snowmanx[main_loop], snowmany[main_loop], null);
                        }else if (((main_loop > 9) & (main_loop < 30)) ){
                            canvas1.drawBitmap(snowman2a,snowmanx[main_loop], snowmany[main_loop], null);
                        }else{
                            canvas1.drawBitmap(snowman1a,snowmanx[main_loop], snowmany[main_loop], null);
                        }
                    }
                }

            }
            count++;
            if (count > snowman_delay){
                count = 1;
            }

            // The reversal flips speed for all snowmen; during play it also shortens the animation
            // cycle and moves each standing snowman down 5 pixels.
            if (change_direction == 1){
                change_direction = 0;
                speed = -speed;
                if (game_status == 1){
                    snowman_delay --;
                    if (snowman_delay < 20){
                        snowman_delay = 20;
                    }
                    for (loop_a = 0; loop_a < 50; loop_a ++){
                        if (snowman_state[loop_a] == 0){
                            snowmany[loop_a] +=5;
                        }

                        // Reaching y 630 ends the game at once with three ice cubes shown. Rows
                        // start at multiples of 10 and move by 5, so they land on 630 exactly: the
                        // bottom row starting at 390 gets there after 48 reversals.
                        if (snowmany[loop_a] == 630){
                            game_status =0;
                            playerhit = 3;
                            if (MyApp.soundOn){
                                soundPool.play(icehit, 1, 1, 0, 0, 1f);
                            }
                        }

                    }


                }
            }




            // Handles cracker slots 0 to 8 and, for each, the ice cube slot with the same index.
            for (main_loop = 0; main_loop < 9; main_loop ++){

                // newbomb is cleared on launch, so it fills the first free slot only; the cracker
                // starts 18 pixels right of the player's edge at y 620. The loop value 1 repeats
                // the rocket sound once.
                if ((bomby[main_loop] == 0) & (newbomb ==1) ){
                    bombx[main_loop] = blasterx +18;
                    bomby[main_loop] = 620;
                    newbomb = 0;
                    if (MyApp.soundOn){
                        soundPool.play(rocket, 1, 1, 0, 1, 1f);
                    }
                }
                if (bomby[main_loop] >0){
                    if (game_status != 9){
                        bomby[main_loop] = bomby[main_loop] -3;// BOMB MOVES UP
                    }

                    canvas1.drawBitmap(bomb,bombx[main_loop], bomby[main_loop], null);

                    // Once a cracker rises past y 100 its slot is freed.
                    if (bomby[main_loop] < 100){
                        bomby[main_loop] = 0;
                    }
                    for (loopb = 0; loopb < 50; loopb ++){
                        tmp = 0;
                        //IF BOMB TOUCHES SNOWMAN

                        if ((snowman_state[loopb] ==0) & (bomby[main_loop] > snowmany[loopb])&
                                (bomby[main_loop] < snowmany[loopb] + 40) &
                                (bombx[main_loop] + 20 > snowmanx[loopb]) &
                                (bombx[main_loop] < snowmanx[loopb] + 20)){
                            // A hit needs the cracker's y strictly inside the snowman's 40 pixel
                            // height and its x within 20 pixels on either side. Clearing bomby to
                            // 0 then stops further hits by this cracker in the pass, since no
                            // snowman's y is below 150.
                            enemy_left--;
                            // The recomputed speed is positive, so it is applied only while the
                            // formation moves right; applying it while moving left would turn the
                            // formation around.
                            if (speed >= 0){
                                speed = level + ((55-enemy_left)/10);
                            }


                            score += 10;
                            if (score > highscore){
                                highscore = score;
                            }


                            snowman_state[loopb] = 1;
                            bomby[main_loop] = 0;
                            if (MyApp.soundOn){
                                soundPool.play(snowmanhit, 1, 1, 0, 0, 1f);
                            }

                            // Clearing the last snowman starts the next level with a fresh grid
                            // whose rows are 70 pixels apart instead of 60; level 2 starts at
                            // speed 2 + 0 = 2.
                            if (enemy_left < 1){
                                level++;
                                tmpx = 0;
                                tmpy = 150;
                                enemy_left = 50;
                                snowman_delay = 60;
                                speed = level + ((55-enemy_left)/10);

                                for (loopc = 0; loopc < 50; loopc ++){
                                    if (loopc<10){
                                        bombx[loopc] = 0;
                                        bomby[loopc] = 0;
                                    }
                                    snowman_state[loopc] = 0;
                                    snowmanx[loopc] = tmpx;
                                    snowmany[loopc] = tmpy;
                                    tmpx +=40;
                                    if (tmpx > 360){
                                        tmpx = 0;
                                        tmpy += 70;
                                    }

                                }


                            }




                            // An extra life comes each time the score lands on a multiple of 1000,
                            // every 100 snowmen at 10 points, up to 4 lives. Since the loss check
                            // compares playerhit with lives, this also raises the hits the player
                            // can take.
                            if ((score%1000 ==0) & (lives < 4)){
                                lives++;
                                if (MyApp.soundOn){
                                    soundPool.play(extra, 1, 1, 0, 0, 2f);
                                }
                                bomby[main_loop] =0;
                            }

                        }
                    }

                }


                //ENEMY BOMBS


                tmp_snowman = rand.nextInt(50);

                // Each frame and slot picks a random snowman; if it stands, the slot is idle and
                // play is on, it drops a cube with chance 10 in 5000.
                if ( (snowman_state[tmp_snowman] ==0) & (enemy_bomby[main_loop] <1) &
                        (rand.nextInt(5000) < 10) & (game_status ==1)){
                    enemy_bomby[main_loop] = snowmany[tmp_snowman];
                    enemy_bombx[main_loop] = snowmanx[tmp_snowman];
                }
                // A falling cube moves down level*2 per frame and is parked at -100 once past 700,
                // which also marks its slot idle.
                if (enemy_bomby[main_loop] >0){
                    if ((game_status == 1) || (game_status == 2) || (game_status == 3)){
                        enemy_bomby[main_loop] += (level * 2);
                    }
                    if (enemy_bomby[main_loop] > 700){
                        enemy_bomby[main_loop] = -100;
                    }
                }
                // Every cube slot is drawn each frame at its stored position, falling or parked.
                canvas1.drawBitmap(enemy_bomb,enemy_bombx[main_loop ], enemy_bomby[main_loop ], null);

                // A cube below y 620 whose x overlaps the 50 pixel wide player counts as a hit.
                // Moving its x to -100 keeps the still-falling cube from matching on later frames,
                // since the player's x never goes below 5.
                if ((enemy_bomby[main_loop ] > 620) & (enemy_bombx[main_loop] + 10 > blasterx)
                        & (enemy_bombx[main_loop] < (blasterx + 50))){


                    playerhit ++;
                    if (MyApp.soundOn){
                        soundPool.play(icehit, 1, 1, 0, 0, 1f);
                    }

                    // Only play switches to status 2; hits during status 2 still add to playerhit.
                    if ((playerhit >= lives) & (game_status == 1) ){
                        game_status =2;
                        end_game_delay=0;
                    }

                    enemy_bombx[main_loop ] = -100;

                    if (MyApp.soundOn){

                    }
                }
            }  //end for next loop


            //FOR MANUAL CONTROL
            if ((game_status == 1) || (game_status == 9)) {
                canvas1.drawBitmap(left, 10, 690, null);
                canvas1.drawBitmap(right, 120, 690, null);
                canvas1.drawBitmap(fire, 370, 700, null);
            }

            // One flag per completed level, 18 pixels apart from x 238; at level 3 they sit at 238
            // and 256.
            for (loopb=1; loopb < level; loopb++){
                canvas1.drawBitmap(flag, (loopb * 18) + 220, 700, null);
            }



            canvas1.drawBitmap(blaster,blasterx, 630, paint);
            // Each hit taken lays a translucent ice cube over the player, stacking upward from y
            // 670 to 630 for up to three hits.
            if (playerhit > 0){
                paint.setAlpha(99);
                canvas1.drawBitmap(ice_cube2,blasterx, 670, paint);
                if (playerhit > 1){
                    canvas1.drawBitmap(ice_cube2,blasterx, 650, paint);
                }
                if (playerhit > 2){
                    canvas1.drawBitmap(ice_cube2,blasterx, 630, paint);
                    if (MyApp.soundOn){

                    }
                }


                // During status 2 this and the later status 2 block both add to end_game_delay, so
                // it grows by two per frame and this check returns to the start screen after 51
                // frames; playerhit is above 0 whenever status 2 is set, so this block runs then.
                if (game_status == 2){
                    end_game_delay++;
                    if (end_game_delay > 100){
                        game_status = 0;
                    }
                }
            }
            paint.setAlpha(100);
            paint.setColor(Color.RED);
            paint.setTextSize(20);
            canvas1.drawText("Score", 10, 100, paint);
            canvas1.drawText("High Score", 160, 100, paint);
            // The PAUSE GAME label marks the corner that onTouchEvent treats as the pause button.
            canvas1.drawText("PAUSE GAME", 330, 100, paint);
            canvas1.drawText((score + ""), 10, 120, paint);
            canvas1.drawText((highscore + ""), 170, 120, paint);


            // The start text sits inside the touch area that starts a game, and the settings icon
            // where the touch handler checks for it.
            if (game_status == 0){
                paint.setTextSize(30);
                canvas1.drawText("GAME OVER", 150, 540, paint);
                canvas1.drawText("Start ", 199, 600, paint);
                canvas1.drawBitmap(settings,210,750, null);
                // score equals highscore only when this game set or matched the record, so the
                // value is committed under hs on every start-screen frame while that holds. The
                // local settings below shadows the Bitmap drawn just above.
                if ((score == highscore) & (score > 0)){
                    //WRITE NEW SCORE
                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("hs", highscore);
                    editor.commit();
                }
            }




            // A second status 2 counter with a far higher limit than the check above.
            if (game_status == 2){
                end_game_delay++;
                if (end_game_delay > 10000){
                    game_status = 0;
                }
            }


            // Scales the finished frame onto the surface canvas that run locked.
            canvas.drawBitmap(frame1, fromrec, torec, null);
        //end on draw
    }
    //end of panel class

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the banner; _panel.pause then blocks until the game thread ends.
        ad.pause();
        _panel.pause();
    }

    @Override
    public void onDestroy() {
        if (ad != null) {
            ad.destroy();
        }
        // The game thread was already stopped in onPause, so nothing plays from the pool once it
        // is released.
        _panel.soundPool.release();
        super.onDestroy();
    }
}
