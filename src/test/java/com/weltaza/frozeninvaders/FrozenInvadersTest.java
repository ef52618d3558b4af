/*
 * Each test starts from open(), which builds the game activity, swaps the Panel's random source
 * for a seeded one and resumes it. Helpers reach the Panel's private fields by reflection, so a
 * test can seed a state, advance frames and then read counters, arrays, pixels of the Panel's own
 * frame bitmap and sound playbacks from Robolectric's SoundPool shadow. Ad checks rely on the stub
 * ad classes, whose requests show whether an ad was loaded or used. MyApp's flags are static, so
 * tests that change them set them back or reopen the game to reread the stored preferences.
 */
package com.weltaza.frozeninvaders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays the game through its real classes. Under Robolectric the SurfaceView has no surface, so
 * each frame is drawn by calling the Panel's onDraw as its thread would; touches are given in
 * frame coordinates and scaled to the screen as the Panel scales them back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrozenInvadersTest {

    // the placeholder art's colours
    static final int BACKDROP = 0x14284B, SETTINGS = 0x616161, SANTA = 0xD32F2F, FLAG = 0xFDD835, ELF = 0x43A047;

    /**
     * Kept so a test can pause, stop and destroy the activity and then call open() again.
     */
    ActivityController<FrozenInvaders> game;
    FrozenInvaders.Panel panel;
    Bitmap screen;

    @Before
    public void open() throws Exception {
        // Only create runs here, so the panel can be fetched and its random source replaced before
        // start and resume.
        game = Robolectric.buildActivity(FrozenInvaders.class).create();
        panel = (FrozenInvaders.Panel) get(game.get(), "_panel");
        panel.rand = new Random(8);   // chance decides alike in every run
        game.start().resume();
        // The screen bitmap matches the display; frames draw into it, while pixel() reads the
        // Panel's frame1 in frame coordinates.
        DisplayMetrics m = panel.getResources().getDisplayMetrics();
        screen = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
    }

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, and throws
        // NoSuchFieldException for any other name.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    void set(String name, int value) throws Exception {
        Field f = panel.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(panel, value);
    }

    int num(String name) throws Exception {
        // The unboxing cast throws ClassCastException if the named field is not an int.
        return (Integer) get(panel, name);
    }

    int[] ints(String name) throws Exception {
        // Returns the Panel's live array, so a test's writes change the running game.
        return (int[]) get(panel, name);
    }

    void frames(int n) {
        Canvas canvas = new Canvas(screen);
        for (int i = 0; i < n; i++) {
            // Each call advances the game by one step, as one pass of the drawing thread would.
            panel.onDraw(canvas);
        }
    }

    int pixel(int x, int y) throws Exception {
        return ((Bitmap) get(panel, "frame1")).getPixel(x, y);
    }

    /** The frame is RGB_565, so a colour comes back only near what was drawn. */
    boolean near(int rgb, int pixel) {
        // RGB_565 keeps 5 bits of red and blue and 6 of green, so each channel is rounded by less
        // than 8, well inside the 16 allowed here.
        return Math.abs(Color.red(rgb) - Color.red(pixel)) < 16 && Math.abs(Color.green(rgb) - Color.green(pixel)) < 16
                && Math.abs(Color.blue(rgb) - Color.blue(pixel)) < 16;
    }

    boolean shows(int rgb, int left, int top, int right, int bottom) throws Exception {
        // Scans columns left to right-1 and rows top to bottom-1, stopping at the first match; an
        // empty rectangle gives false.
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (near(rgb, pixel(x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    void touch(int action, int x, int y) {
        // Dividing by the Panel's scale means the Panel's own scaling lands the touch back on x
        // and y in frame coordinates.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x / panel.scaleX, y / panel.scaleY, 0));
    }

    void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void play() {
        // A point that the tests treat as inside the start area.
        tap(275, 500);
    }

    /** Fires now and then until a cracker scores. */
    void shoot() throws Exception {
        int score = num("score");
        // Fires on every 20th frame and stops as soon as the score changes; if nothing scores
        // within 1500 frames it simply returns, and the caller's assertions catch the failure.
        for (int i = 0; i < 1500 && num("score") == score; i++) {
            if (i % 20 == 0) {
                touch(MotionEvent.ACTION_DOWN, 400, 740);
            }
            frames(1);
        }
    }

    /** Puts the bottom row at y 625 and lets the formation march to its next reversal. */
    void invade() throws Exception {
        // Indices 40 up to 49 get y 625; the loop ends once game_status leaves 1, or after 200
        // frames.
        Arrays.fill(ints("snowmany"), 40, 50, 625);
        for (int i = 0; i < 200 && num("game_status") == 1; i++) {
            frames(1);
        }
    }

    int plays(int sound) {
        // Counts the playbacks of one raw resource that the shadow has recorded.
        return shadowOf(panel.soundPool).getResourcePlaybacks(sound).size();
    }

    @Test
    public void launchShowsTheStartScreenAndRequestsAds() throws Exception {
        // Three frames are drawn so the start screen is complete before it is saved as
        // target/start-screen.png.
        frames(3);
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotEquals(0, game.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(0, num("game_status"));
        assertTrue(near(BACKDROP, pixel(470, 790)));
        assertEquals(Color.WHITE, pixel(ints("snowx")[0] + 1, ints("snowy")[0] + 1));
        assertEquals(3, ints("snowmanx")[0]);   // marching
        assertEquals(Color.WHITE, pixel(ints("snowmanx")[45] + 18, ints("snowmany")[45] + 20));
        assertTrue(shows(Color.RED, 10, 85, 60, 101));    // Score
        assertTrue(shows(Color.RED, 150, 515, 330, 541)); // GAME OVER
        assertTrue(shows(Color.RED, 199, 580, 260, 601)); // Start
        assertTrue(near(SETTINGS, pixel(212, 752)));
        // Both ads are loaded during create or resume, as the stubs' isLoaded shows.
        assertTrue(((AdView) get(game.get(), "ad")).isLoaded());
        assertTrue(((InterstitialAd) get(game.get(), "interstitial")).isLoaded());
    }

    @Test
    public void aTapInTheStartAreaStartsAFreshGame() throws Exception {
        set("score", 30);
        set("playerhit", 3);
        // Values seeded before play() so the test can show that starting a game resets them.
        ints("snowman_state")[7] = 1;
        frames(5);
        play();
        assertEquals(1, num("game_status"));
        assertEquals(1, num("level"));
        assertEquals(0, num("score"));
        assertEquals(0, num("playerhit"));
        assertEquals(0, ints("snowman_state")[7]);
        assertEquals(360, ints("snowmanx")[49]);
        assertEquals(390, ints("snowmany")[49]);
    }

    @Test
    public void arrowsMoveTheElfWithinTheScreen() throws Exception {
        play();
        // From 225, a move on the left arrow gives 205 and one on the right arrow then gives 215;
        // repeated moves stop at 5 and 425.
        touch(MotionEvent.ACTION_DOWN, 50, 740);
        touch(MotionEvent.ACTION_MOVE, 50, 740);
        assertEquals(205, num("blasterx"));
        touch(MotionEvent.ACTION_MOVE, 170, 740);
        assertEquals(215, num("blasterx"));
        for (int i = 0; i < 30; i++) {
            touch(MotionEvent.ACTION_MOVE, 50, 740);
        }
        assertEquals(5, num("blasterx"));
        for (int i = 0; i < 50; i++) {
            touch(MotionEvent.ACTION_MOVE, 170, 740);
        }
        assertEquals(425, num("blasterx"));
    }

    @Test
    public void aCrackerRisesHitsASnowmanAndTheNextWaits() throws Exception {
        play();
        touch(MotionEvent.ACTION_DOWN, 400, 740);
        frames(1);
        // After one frame the first cracker's y is 617.
        assertEquals(617, ints("bomby")[0]);
        assertEquals(1, plays(R.raw.rocket));
        touch(MotionEvent.ACTION_DOWN, 400, 740);
        frames(1);
        // The second shot is not taken while the first cracker is still low, so slot 1 stays 0.
        assertEquals(0, ints("bomby")[1]);   // the first is still low
        frames(40);
        touch(MotionEvent.ACTION_DOWN, 400, 740);
        frames(1);
        // After 40 more frames a new shot fills slot 1.
        assertEquals(617, ints("bomby")[1]);
        shoot();
        assertEquals(10, num("score"));
        assertEquals(10, num("highscore"));
        assertEquals(49, num("enemy_left"));
        assertEquals(1, plays(R.raw.snowman_hit));
    }

    @Test
    public void theFormationReversesTogetherDropsAndSpeedsUpAsItIsHit() throws Exception {
        play();
        set("enemy_left", 46);
        shoot();
        assertEquals(2, num("speed"));
        // Waits for the speed to turn negative, which marks a reversal at an edge.
        for (int i = 0; i < 100 && num("speed") > 0; i++) {
            frames(1);
        }
        assertEquals(-2, num("speed"));
        assertEquals(59, num("snowman_delay"));
        assertEquals(155, ints("snowmany")[0]);
        int[] x = ints("snowmanx");
        int first = x[0], last = x[49];
        // One frame after the reversal, the first and last snowmen both move by exactly -2.
        frames(1);
        assertEquals(first - 2, x[0]);
        assertEquals(last - 2, x[49]);
    }

    @Test
    public void theLastSnowmanHitStartsTheNextLevel() throws Exception {
        play();
        // Every snowman except number 44 is marked as hit, so the next score must come from that
        // one.
        Arrays.fill(ints("snowman_state"), 1);
        ints("snowman_state")[44] = 0;
        set("enemy_left", 1);
        shoot();
        assertEquals(2, num("level"));
        assertEquals(50, num("enemy_left"));
        assertEquals(220, ints("snowmany")[10]);
        int[] y = ints("enemy_bomby");
        // Waits up to 3000 frames for the first ice cube to appear, then checks that it falls 4
        // per frame.
        for (int i = 0; i < 3000 && y[0] <= 0; i++) {
            frames(1);
        }
        int drop = y[0];
        frames(1);
        assertEquals(drop + 4, y[0]);
        assertTrue(near(FLAG, pixel(240, 710)));
    }

    @Test
    public void every1000PointsGivesAnExtraLifeWhileBelowFour() throws Exception {
        play();
        set("score", 990);
        shoot();
        assertEquals(4, num("lives"));
        assertEquals(1, plays(R.raw.extra));
        set("score", 1990);
        shoot();
        assertEquals(4, num("lives"));
        assertEquals(1, plays(R.raw.extra));
    }

    @Test
    public void iceCubesFreezeTheElfAndTheThirdLosesTheGame() throws Exception {
        play();
        int[] x = ints("enemy_bombx"), y = ints("enemy_bomby");
        for (int i = 0; i < 5000 && num("playerhit") < 3; i++) {
            frames(1);
            for (int j = 0; j < 9; j++) {
                // Keeps the elf between x-30 and x of any cube below y 500, so that cube lands on
                // it.
                if (y[j] > 500 && x[j] >= 0) {   // a cube about to land: stand under it
                    if (num("blasterx") > x[j]) {
                        touch(MotionEvent.ACTION_MOVE, 50, 740);
                    } else if (num("blasterx") < x[j] - 30) {
                        touch(MotionEvent.ACTION_MOVE, 170, 740);
                    }
                }
            }
        }
        assertEquals(3, num("playerhit"));
        assertEquals(3, plays(R.raw.icehit));
        assertEquals(2, num("game_status"));
        // Game over is status 2; 60 more frames bring the start screen back as status 0.
        frames(1);
        assertFalse(near(ELF, pixel(num("blasterx") + 25, 660)));   // under the ice
        frames(60);
        assertEquals(0, num("game_status"));
    }

    @Test
    public void aRowReachingY630EndsTheGameAtOnce() throws Exception {
        play();
        // With the bottom row at 625, the next drop brings it to 630, which ends the game and
        // plays the ice hit sound.
        invade();
        assertEquals(0, num("game_status"));
        assertEquals(630, ints("snowmany")[40]);
        assertTrue(shadowOf(panel.soundPool).wasResourcePlayed(R.raw.icehit));
    }

    @Test
    public void santaFliesAcrossWithHoHoHo() throws Exception {
        // Only nextInt(int) is overridden, so every bounded chance returns 0 and comes up.
        panel.rand = new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;   // every chance comes up
            }
        };
        frames(1);
        // Santa enters at 599 and moves 2 per frame: 100 frames later he is at 399, and after 300
        // more he is back at 600.
        assertEquals(599, num("santax"));
        assertEquals(1, plays(R.raw.hohoho));
        panel.rand = new Random(8);
        frames(100);
        assertEquals(399, num("santax"));
        assertTrue(near(SANTA, pixel(460, 145)));
        frames(300);
        assertEquals(600, num("santax"));
    }

    @Test
    public void aTapInTheTopRightCornerPausesAndResumesTheGame() throws Exception {
        play();
        set("santax", 500);
        touch(MotionEvent.ACTION_DOWN, 400, 740);
        frames(1);
        // A tap in the top right corner toggles the pause; a paused game is status 9.
        tap(400, 150);
        assertEquals(9, num("game_status"));
        int snowman = ints("snowmanx")[0], cracker = ints("bomby")[0], santa = num("santax");
        frames(5);
        assertEquals(snowman, ints("snowmanx")[0]);
        assertEquals(cracker, ints("bomby")[0]);
        assertEquals(santa, num("santax"));
        tap(400, 150);
        assertEquals(1, num("game_status"));
        frames(1);
        // One frame after resuming, the snowman moves +1, the cracker -3 and Santa -2, showing
        // that all three pick up where they stopped.
        assertEquals(snowman + 1, ints("snowmanx")[0]);
        assertEquals(cracker - 3, ints("bomby")[0]);
        assertEquals(santa - 2, num("santax"));
    }

    @Test
    public void theHighScoreIsShownAgainWhenTheGameIsReopened() throws Exception {
        play();
        shoot();
        // Scoring 10 and then losing the game sets a high score before the activity is torn down
        // and rebuilt by open().
        invade();
        frames(1);
        game.pause().stop().destroy();
        open();
        frames(1);
        assertEquals(10, num("highscore"));
        // The region where the high score's digits are expected on the new start screen.
        assertTrue(shows(Color.RED, 170, 105, 195, 121));
    }

    @Test
    public void theSettingsScreenTurnsSoundAndBackdropOffAndTheChoiceIsKept() throws Exception {
        InterstitialAd ad = (InterstitialAd) get(game.get(), "interstitial");
        AdRequest loaded = ad.getRequest();
        // On the start screen this point shows the interstitial, replacing its request, and starts
        // the settings screen.
        touch(MotionEvent.ACTION_DOWN, 225, 760);
        assertNotSame(loaded, ad.getRequest());
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(settings.class.getName(), intent.getComponent().getClassName());
        // The game is paused, as it would be when settings covers it, so its later resume runs as
        // on a device.
        game.pause();
        settings screen = Robolectric.buildActivity(settings.class, intent).setup().get();
        CheckBox sound = screen.findViewById(R.id.sound), back = screen.findViewById(R.id.back);
        assertTrue(sound.isChecked() && back.isChecked());
        // Each click unchecks a box, and the listener sets MyApp's flag to false.
        sound.performClick();
        back.performClick();
        screen.finish();
        game.resume();
        play();
        shoot();
        assertEquals(10, num("score"));
        assertEquals(0, plays(R.raw.rocket) + plays(R.raw.snowman_hit));
        // With the backdrop off, the backdrop's corner is black.
        assertEquals(Color.BLACK, pixel(470, 790));
        game.pause().stop().destroy();
        // The flags are forced back to true, so the false values after open() can only come from
        // the preferences saved on pause.
        MyApp.soundOn = true;
        MyApp.backOn = true;
        open();
        assertFalse(MyApp.soundOn || MyApp.backOn);
        assertTrue(MyApp.autoOn);
    }

    @Test
    public void tapsOutsideTheirControlsChangeNothing() throws Exception {
        // On the start screen, a tap away from the start area does not start a game.
        tap(100, 200);
        assertEquals(0, num("game_status"));
        play();
        tap(300, 400);
        tap(225, 760);   // the settings icon's place works only on the start screen
        assertEquals(1, num("game_status"));
        assertEquals(225, num("blasterx"));
        assertEquals(0, num("newbomb"));
        assertNull(shadowOf(game.get()).getNextStartedActivity());
    }

    @Test
    public void backShowsTheInterstitialAndClosesTheGame() throws Exception {
        InterstitialAd ad = (InterstitialAd) get(game.get(), "interstitial");
        AdRequest loaded = ad.getRequest();
        game.get().onBackPressed();
        // The stub's show() clears the request and calls onAdClosed; a different request that is
        // loaded shows the listener loaded a new ad.
        assertNotSame(loaded, ad.getRequest());
        assertTrue(ad.isLoaded());
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void leavingStopsTheThreadAndReturningResetsToTheStartScreen() throws Exception {
        play();
        // The flag is changed just before pause so the test can check that pausing writes it to
        // the "subattack" preferences.
        MyApp.soundOn = false;
        Thread drawing = (Thread) get(panel, "_thread");
        game.pause();
        assertFalse(panel.running || drawing.isAlive());
        assertFalse(game.get().getSharedPreferences("subattack", Context.MODE_PRIVATE).getBoolean("sound", true));
        game.resume();
        assertEquals(0, num("game_status"));
        assertTrue(panel.running);
        // Resuming starts a new drawing thread instead of reusing the stopped one.
        assertNotSame(drawing, get(panel, "_thread"));
        assertNotEquals(Thread.State.NEW, ((Thread) get(panel, "_thread")).getState());
        AdView banner = (AdView) get(game.get(), "ad");
        game.pause().stop().destroy();
        // Destroying the activity destroys the banner, which the stub reports as no longer loaded.
        assertFalse(banner.isLoaded());
    }
}
