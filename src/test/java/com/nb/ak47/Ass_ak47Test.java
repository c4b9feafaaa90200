/*
 * Robolectric tests that drive the rifle activity through its real views, touch events,
 * accelerometer readings and options menu, then check the bullet count, drawables, sounds and
 * vibration. setUp records every media player that gets created and registers an accelerometer.
 * Only after that does it set up a fresh activity for each test. The private helpers at the end
 * turn touches, 48 ms ticks and sensor readings into events. sensorTime only grows within a test,
 * so the timestamps stay ordered across helper calls.
 */
package com.nb.ak47;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Ass_ak47Test {

    /**
     * Every media player created during a test, in creation order. assertPlayed reads the last
     * one, and tests compare the size to count how many clips were started.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private ShadowVibrator vibrator;
    private ActivityController<Ass_ak47> controller;
    private Ass_ak47 activity;
    /**
     * Timestamp in nanoseconds of the last reading sent. It starts at zero in each test, because
     * JUnit builds a new instance per test, and accelerate adds the gap before each reading.
     */
    private long sensorTime;
    /**
     * Built on the first call to choose and then reused, so checked states set by one choice are
     * still visible to later choices in the same test.
     */
    private Menu menu;

    @Before
    public void setUp() {
        // The host's part: Robolectric's media player knows no source until it is told one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Appending each new shadow keeps players in the order in which the activity created them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Added before the activity is built, so a default accelerometer already exists during
        // setup, and accelerate can address its events to it.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        vibrator = shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
        // setup() takes the activity through create, start and resume, so touches and sensor
        // events reach a running screen.
        controller = Robolectric.buildActivity(Ass_ak47.class).setup();
        activity = controller.get();
    }

    @Test
    public void launcherOpensTheRifleScreen() {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage("com.nb.ak47");
        assertEquals(Ass_ak47.class.getName(), launch.getComponent().getClassName());

        assertEquals("45", bullets());
        assertEquals(R.drawable.ak47_1, resOf(gun().getDrawable()));
        assertEquals(R.drawable.flash_0, resOf(flash().getBackground()));
        // The test accepts any of the six backgrounds at launch, not one fixed choice.
        assertTrue(Arrays.asList(R.drawable.bg_grad, R.drawable.bg_camo, R.drawable.bg_digi,
                R.drawable.bg_debris, R.drawable.bg_wood, R.drawable.bg_forest).contains(resOf(bg().getBackground())));
        Typeface font = text(R.id.txtBullets).getTypeface();
        assertNotSame(Typeface.DEFAULT, font);
        assertSame(font, text(R.id.txtAmmoTitle).getTypeface());
        assertSame(font, text(R.id.txtGunTitle).getTypeface());
        assertEquals("AMMO", text(R.id.txtAmmoTitle).getText().toString());
        assertFalse(text(R.id.btnModel).getText().toString().isEmpty());
        assertFalse(text(R.id.btnBG).getText().toString().isEmpty());
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
    }

    @Test
    public void holdingTheRifleFiresAndLiftingStops() {
        // Each 48 ms tick fires one round, so 10 ticks take 45 down to 35, with the vibrator
        // repeating its pattern from index 0.
        touch(MotionEvent.ACTION_DOWN);
        ticks(10);
        assertEquals("35", bullets());
        assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.ass_generic));
        assertTrue(((AnimationDrawable) flash().getBackground()).isRunning());
        assertNotNull(gun().getAnimation());
        assertTrue(vibrator.isVibrating());
        assertEquals(0, vibrator.getRepeat());

        // After lifting, the end clip comes from a media player and the count stays at 35 through
        // further ticks.
        touch(MotionEvent.ACTION_UP);
        assertPlayed(R.raw.ass_generic_end);
        ticks(10);
        assertEquals("35", bullets());
        assertEquals(R.drawable.flash_0, resOf(flash().getBackground()));
        assertNull(gun().getAnimation());
        assertTrue(vibrator.isCancelled());
    }

    @Test
    public void anEmptyMagazineStopsByItselfAndClicksOncePerMagazine() {
        // 60 ticks are more than 45 rounds, so the count stops at 0 and the loop ends without any
        // media player being created.
        touch(MotionEvent.ACTION_DOWN);
        ticks(60);
        assertEquals("0", bullets());
        assertEquals(R.drawable.flash_0, resOf(flash().getBackground()));
        assertNull(gun().getAnimation());
        assertEquals(0, players.size());

        // Two moves and a lift on the empty magazine create exactly one player, so the click plays
        // once per empty magazine.
        touch(MotionEvent.ACTION_MOVE);
        touch(MotionEvent.ACTION_MOVE);
        touch(MotionEvent.ACTION_UP);
        assertEquals(1, players.size());
        assertPlayed(R.raw.ass_generic_end);

        // A new magazine may click again.
        activity.findViewById(R.id.btnModel).performClick();
        touch(MotionEvent.ACTION_DOWN);
        ticks(60);
        touch(MotionEvent.ACTION_MOVE);
        assertPlayed(R.raw.ass_generic_end);
        // A total of three means two more players were created after the first click, and the last
        // of them is the end clip.
        assertEquals(3, players.size());
    }

    @Test
    public void liftingAtZeroWithoutMovingStopsTheVibration() {
        fireAndLift(60);
        assertTrue(vibrator.isCancelled());
    }

    @Test
    public void shakingReloadsAMagazineThatIsNotFull() {
        shake();
        assertEquals(0, players.size());

        fireAndLift(5);
        players.clear();
        // The first shake, on a full magazine, creates no player. players is cleared so that
        // assertPlayed sees only the clips from this reload.
        shake();
        assertEquals("45", bullets());
        assertPlayed(R.raw.ass_reload);
        assertArrayEquals(new long[] {0, 100, 0, 100, 0}, vibrator.getPattern());
    }

    @Test
    public void stillOrGentleMovesAndSlowJoltsAreNoShake() {
        fireAndLift(5);
        for (int i = 0; i < 20; i++) {
            // Rest reads 9.8 and the gentle reading (2, 12, 2) has a magnitude of about 12.3. Both
            // are below the 19.6 jolt threshold, so neither counts.
            accelerate(20, 0, 0, 0, 9.8f, 0, 2, 12f, 2);
        }
        // These are three jolts of 25, each 600 ms after the one before. That is more than the 500
        // ms gap, so each jolt resets the count to 0 and then raises it to 1, and it never reaches
        // 3. The count stays at 40.
        accelerate(600, 25, 0, 0, 0, 25, 0, 0, 0, 25);
        assertEquals("40", bullets());
    }

    @Test
    public void theModelButtonCyclesTheRifleAndRefills() {
        // The model order wraps from the fourth model back to the first, and every click refills
        // to 45.
        fireAndLift(5);
        int[] models = {R.drawable.ak47_2, R.drawable.ak47_3, R.drawable.ak47_4, R.drawable.ak47_1};
        for (int model : models) {
            activity.findViewById(R.id.btnModel).performClick();
            assertEquals(model, resOf(gun().getDrawable()));
            assertEquals("45", bullets());
        }
    }

    @Test
    public void theBackgroundButtonCyclesRoundToNone() {
        // The expected sequence starts at the gradient whatever background launch showed, and
        // after the transparent "none" it wraps back to the gradient.
        int[] backgrounds = {R.drawable.bg_grad, R.drawable.bg_camo, R.drawable.bg_digi, R.drawable.bg_wood,
                R.drawable.bg_debris, R.drawable.bg_forest, 0, R.drawable.bg_grad};
        for (int background : backgrounds) {
            activity.findViewById(R.id.btnBG).performClick();
            Drawable shown = bg().getBackground();
            if (background == 0) assertEquals(0, ((ColorDrawable) shown).getColor());
            else assertEquals(background, resOf(shown));
        }
    }

    @Test
    public void theMenuSetsBackgroundAndVibration() {
        assertTrue(choose(R.id.optBGcamo).isChecked());
        assertEquals(R.drawable.bg_camo, resOf(bg().getBackground()));
        assertTrue(menu.findItem(R.id.vibOn).isChecked());
        // The backgrounds act as one checkable group: choosing caution unchecks camo.
        assertTrue(choose(R.id.optBGcaution).isChecked());
        assertEquals(R.drawable.bg_grad, resOf(bg().getBackground()));
        assertFalse(menu.findItem(R.id.optBGcamo).isChecked());
        choose(R.id.optBGnone);
        assertEquals(0, ((ColorDrawable) bg().getBackground()).getColor());

        choose(R.id.vibOff);
        assertTrue(menu.findItem(R.id.vibOff).isChecked());
        assertFalse(menu.findItem(R.id.vibOn).isChecked());
        // With vibration off, the shake still reloads but records no vibration pattern.
        fireAndLift(5);
        shake();
        assertEquals("45", bullets());
        assertFalse(vibrator.isVibrating());
        assertNull(vibrator.getPattern());

        choose(R.id.vibOn);
        touch(MotionEvent.ACTION_DOWN);
        assertTrue(vibrator.isVibrating());
    }

    @Test
    public void moreAppsOpensTheMakersPage() {
        choose(R.id.moreApps);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.appmaker.example/?m=1", page.getDataString());
    }

    @Test
    public void pausingStopsEverythingAndResumingBuildsANewPool() {
        // Pausing in the middle of firing stops the loop: the five ticks after pause leave the
        // count at 40. Resume must build a new SoundPool that plays again.
        SoundPool first = pool();
        touch(MotionEvent.ACTION_DOWN);
        ticks(5);
        controller.pause();
        ticks(5);
        assertEquals("40", bullets());
        assertEquals(R.drawable.flash_0, resOf(flash().getBackground()));
        assertNull(gun().getAnimation());
        assertTrue(vibrator.isCancelled());

        controller.resume();
        assertNotSame(first, pool());
        touch(MotionEvent.ACTION_DOWN);
        assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.ass_generic));
    }

    /** Selects an item of the options menu as the window does, building the menu first. */
    private MenuItem choose(int id) {
        // A PopupMenu supplies an empty Menu for the activity's onCreateOptionsMenu to fill.
        // Dispatching with FEATURE_OPTIONS_PANEL routes the item as a window's options panel
        // would.
        if (menu == null) {
            menu = new PopupMenu(activity, gun()).getMenu();
            activity.onCreateOptionsMenu(menu);
        }
        MenuItem item = menu.findItem(id);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        return item;
    }

    /** A second of rest, then three strong jolts 100 ms apart. */
    private void shake() {
        // The second of rest puts every earlier jolt more than 500 ms behind. The first jolt
        // therefore resets the count and reaches 1, and the next two, 100 ms apart, bring it to 3.
        accelerate(1000, 0, 9.8f, 0);
        accelerate(100, 25, 0, 0, 0, 25, 0, 25, 0, 0);
    }

    /** Sends accelerometer readings (x, y, z each) the given number of ms apart. */
    private void accelerate(long gapMillis, float... xyz) {
        // Values are taken three at a time. A trailing incomplete triple would be padded with
        // zeros by copyOfRange.
        for (int i = 0; i < xyz.length; i += 3) {
            // Sensor timestamps are in nanoseconds and ShakeListener divides by 1,000,000, so this
            // gap arrives there as whole milliseconds.
            sensorTime += gapMillis * 1000000;
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(Arrays.copyOfRange(xyz, i, i + 3))
                    .setTimestamp(sensorTime).build());
        }
    }

    /** Holds the rifle for the given number of ticks, then lifts the finger. */
    private void fireAndLift(int tickCount) {
        touch(MotionEvent.ACTION_DOWN);
        ticks(tickCount);
        touch(MotionEvent.ACTION_UP);
    }

    private void touch(int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with the event at (10, 10) on the rifle image.
        // The view's own touch handling decides between firing and stopping.
        gun().dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** Lets the given number of 48 ms ticks of the firing loop pass. */
    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            // idleFor advances the main looper's clock and runs what falls due, so each call lets
            // the firing loop take exactly one step.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(48));
        }
    }

    private void assertPlayed(int raw) {
        // The most recent player must hold the given clip and already be started. The call fails
        // with an index error if no player was created.
        ShadowMediaPlayer last = players.get(players.size() - 1);
        assertEquals(raw, last.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
    }

    private SoundPool pool() {
        // Reads the activity's private field by name, so renaming that field breaks every check on
        // the pool.
        return ReflectionHelpers.getField(activity, "sounds");
    }

    private static int resOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private String bullets() {
        return text(R.id.txtBullets).getText().toString();
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    private ImageView gun() {
        return (ImageView) activity.findViewById(R.id.imgGun);
    }

    private ImageView flash() {
        return (ImageView) activity.findViewById(R.id.imgFlash);
    }

    private ImageView bg() {
        return (ImageView) activity.findViewById(R.id.imgBG);
    }
}
