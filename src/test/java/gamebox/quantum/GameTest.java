/*
 * Plays the game on MainActivity's GameSurface from the test thread itself. Touches go in through
 * dispatchTouchEvent, and frames are stepped by hand into an off-screen bitmap that each test can
 * read pixels from. Private game state is read and set through BitmapHolder.field. Save files are
 * written and read with Java serialization in the activity's private documents directory, so a
 * test can start from a chosen saved level or level list and check what the game wrote back. Only
 * the exit test starts the real GameThread, through a BitmapHolder; the others keep every update
 * on the test thread.
 */
package gamebox.quantum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 2 to 12, played by touches on MainActivity's GameSurface on Robolectric's 320 x 470
 * display, with update() and draw(Canvas) called as GameThread calls them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
    // The menu's six items, top to bottom, at their centres.
    private static final int RESUME = 213, REPLAY = 247, HOME = 280, LEVELS = 314, SOUND = 347, CLOSE = 381;

    private MainActivity activity;
    private GameSurface surface;
    /**
     * draw(Canvas) paints into this bitmap, and the pixel checks read it; the last frame drawn
     * stays in it until the next one.
     */
    private Bitmap screen;
    private Canvas canvas;

    @Before
    public void start() {
        // setup() drives the activity through create, start and resume, so onCreate has already
        // set the GameSurface as the content view.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        surface = BitmapHolder.surfaceOf(activity);
        screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        // The canvas is made once and reused, so each frame draws over the one before it.
        canvas = new Canvas(screen);
    }

    /**
     * Only an ACTION_DOWN is sent, with no UP, so every tap in these tests relies on the game
     * acting on the down itself.
     */
    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /**
     * No lock and no sleep, unlike GameThread: count updates run back to back, so anything the
     * game times by the clock moves only with real time, not with the number of frames.
     */
    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            surface.update();
            surface.draw(canvas);
        }
    }

    /**
     * The main page's PLAY button; the first test shows it leaves the main page and loads a level.
     */
    private void play() {
        tap(160, 250);
    }

    private void fire() {
        tap(100, 300);
    }

    /**
     * The tap at 10,10 opens the menu, and twelve frames pass before the item is tapped; every
     * menu test here waits the same twelve.
     */
    private void menu(int item) {
        tap(10, 10);
        frames(12);
        tap(160, item);
    }

    /**
     * The cast is unchecked, so a wrong T fails only where the caller uses the value; primitive
     * fields come back boxed, hence the (int) and Boolean casts at the call sites.
     */
    @SuppressWarnings("unchecked")
    private <T> T get(String name) throws Exception {
        return (T) BitmapHolder.field(name).get(surface);
    }

    /**
     * For a primitive field, Field.set unwraps the boxed value and widens it if needed, and throws
     * IllegalArgumentException if it would have to narrow it.
     */
    private void set(String name, Object value) throws Exception {
        BitmapHolder.field(name).set(surface, value);
    }

    private Level level() throws Exception {
        return get("level");
    }

    private List<Electron> electrons() throws Exception {
        return get("ElectronList");
    }

    /**
     * getDir creates the directory if it is absent; the names used with it hold serialized objects
     * despite their .txt suffix.
     */
    private File saved(String name) {
        return new File(activity.getDir(Environment.DIRECTORY_DOCUMENTS, Context.MODE_PRIVATE), name);
    }

    private void save(String name, Object value) throws Exception {
        // try-with-resources closes the stream, flushing it, before the game reads the file.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(saved(name)))) {
            out.writeObject(value);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T read(String name) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved(name)))) {
            return (T) in.readObject();
        }
    }

    /**
     * LevelIndex counts from 0: saving 5 makes PLAY load the sixth level, and saving 120, one past
     * the last index, is how the end is reached.
     */
    private void saveLevel(int index) throws Exception {
        Result result = new Result();
        result.LevelIndex = index;
        save("quantum.txt", result);
    }

    /** Wins the level in play: the last electron gone, scored with no time bonus. */
    private void win(int score) throws Exception {
        set("startTime", System.currentTimeMillis() - 120_000);
        set("score", score);
        // The list is the game's own, so clearing it empties the field; the single frame after it
        // is where the win is expected to be decided.
        electrons().clear();
        frames(1);
    }

    @Test
    public void playLoadsLevelOneOnANewInstallAndTheSavedLevelOtherwise() throws Exception {
        play();
        assertFalse(this.<Boolean>get("IsmainPage"));
        assertEquals(0, (int) get("LevelIndex"));
        assertEquals(4, electrons().size());
        assertEquals(1, this.<List<?>>get("QParticleList").size());
        assertEquals(10, (int) get("bulletCount"));
        frames(1);
        assertEquals(Color.WHITE, screen.getPixel(160, 238));

        // The save is written after the first level is loaded, so the second PLAY shows that going
        // home and playing again reads the save anew.
        saveLevel(5);
        menu(HOME);
        assertTrue(this.<Boolean>get("IsmainPage"));
        play();
        assertEquals(5, (int) get("LevelIndex"));
        assertEquals(8, electrons().size());
    }

    @Test
    public void aTapOnACoreWithBulletsMakesItCurrentAndOnAnEmptyOneDoesNot() throws Exception {
        play();
        tap(244, 16);
        assertEquals(2, (int) get("coreType"));
        assertEquals(2, (int) get("infoId"));
        tap(288, 455);
        assertEquals(4, (int) get("coreType"));
        assertEquals(4, (int) get("infoId"));

        // LevelTest shows cores.get(i) has coreType i, so this empties core 1, the one the tap at
        // 216,16 would select; the current core must stay 4.
        level().cores.get(1).bulletCount = 0;
        tap(216, 16);
        assertEquals(4, (int) get("coreType"));
    }

    @Test
    public void firingTakesABulletFromTheLevelAndTheCoreAndAnEmptyCoreHandsOver() throws Exception {
        play();
        List<Bullet> bullets = get("BulletList");
        // Three bullets, so the three shots below empty core 0 exactly.
        level().cores.get(0).bulletCount = 3;

        fire();
        assertEquals(1, bullets.size());
        set("coreMode", 1);
        fire();
        // The modes send 1, 4 and 8 bullets a shot (1, then 5, then 13 in the list), yet each shot
        // takes one bullet from the level, 10 down to 7, and one from core 0, 3 down to 0; the
        // empty core then hands over to core 1.
        assertEquals(5, bullets.size());
        set("coreMode", 2);
        fire();
        assertEquals(13, bullets.size());
        assertEquals(7, (int) get("bulletCount"));
        assertEquals(0, level().cores.get(0).bulletCount);
        assertEquals(1, (int) get("coreType"));

        // The electricity core strikes the electron straight up at once.
        set("coreMode", 0);
        fire();
        assertEquals(3, electrons().size());
        assertEquals(75, (int) get("score"));
        assertEquals(6, (int) get("bulletCount"));
        assertEquals(1, level().cores.get(1).bulletCount);
    }

    @Test
    public void aBulletDestroysTheElectronItMeetsAndIsDroppedPastTheOuterOrbital() throws Exception {
        play();
        List<Bullet> bullets = get("BulletList");
        fire();
        // Up to ten frames for the bullet to reach an electron, stopping at the first frame where
        // one is gone.
        for (int i = 0; i < 10 && electrons().size() == 4; i++) {
            frames(1);
        }
        assertEquals(3, electrons().size());
        assertEquals(100, (int) get("score"));
        assertTrue(bullets.isEmpty());
        assertEquals(1, this.<List<?>>get("explosionList").size());

        // With the electron in its path gone, this second bullet hits nothing and must be dropped
        // within the next seven frames.
        fire();
        frames(1);
        assertEquals(1, bullets.size());
        frames(6);
        assertTrue(bullets.isEmpty());
        assertEquals(3, electrons().size());
    }

    @Test
    public void electronsFollowTheirMotionSegments() throws Exception {
        // Level 4's orbital 2 turns 2.2 degrees an update for 180 degrees, then back for 100.
        saveLevel(3);
        play();
        Electron electron = electrons().get(0);
        assertEquals(2, electron.GetOrbital());
        // From 0 degrees, 82 updates of 2.2 make 180.4, the first angle past 180, so the next
        // update runs the return segment and steps back 2.2 to 178.2.
        frames(82);
        assertEquals(180.4, electron.GetAngleW(), 1e-6);
        frames(1);
        assertEquals(178.2, electron.GetAngleW(), 1e-6);
    }

    @Test
    public void aShotQuantumAppliesItsPowerUpAndShowsItsInfo() throws Exception {
        play();
        for (int type = 1; type <= 10; type++) {
            // The level is reloaded for each type so that no power-up's effect carries into the
            // next check.
            surface.LoadLevel(true);
            // The tap selects core 1, the electricity core, which strikes straight up at once;
            // teta 270 puts the particle in that strike, so the shot takes it.
            tap(216, 16);
            QuantumParticle quantum = this.<List<QuantumParticle>>get("QParticleList").get(0);
            quantum.qType = type;
            quantum.teta = 270;
            fire();

            // Cores show infos 0 to 4 by their type, so quantum types 1 to 10 show infos 5 to 14.
            assertEquals(4 + type, (int) get("infoId"));
            assertTrue(quantum.isallQShooted);
            int bullets = get("bulletCount");
            List<Level.CoreM> cores = level().cores;
            switch (type) {
                case 1:
                case 2:
                    assertEquals(type, (int) get("coreMode"));
                    break;
                case 3:
                    assertEquals(13, bullets);
                    assertEquals(3, cores.get(0).bulletCount);
                    assertEquals(2, cores.get(4).bulletCount);
                    break;
                case 4:
                    assertEquals(17, bullets);
                    assertEquals(4, cores.get(3).bulletCount);
                    assertEquals(2, cores.get(4).bulletCount);
                    break;
                case 5:
                    assertEquals(19, bullets);
                    assertEquals(4, cores.get(4).bulletCount);
                    break;
                case 6:
                    assertTrue(this.<Boolean>get("showShootHelper"));
                    break;
                case 7:
                    assertEquals(13, electrons().get(0).electronSize);
                    break;
                case 8:
                    assertTrue(electrons().isEmpty());
                    break;
                case 9:
                    assertEquals(1.0, level().moto3.V.get(0), 1e-9);
                    break;
                case 10:
                    Metrics metrics = get("metrics");
                    assertEquals(4 * metrics.getrefR(), metrics.getbulletR(), 1e-4);
                    break;
            }
        }
    }

    @Test
    public void winningScoresStarsUnlocksTheNextLevelAndSavesProgress() throws Exception {
        play();
        win(500);
        // 500 for hits and 860 for the unused bullets: at least 90% of level 1's 1580.
        assertEquals(1, (int) get("levelResult"));
        assertEquals(1360, (int) get("totalscore"));
        assertEquals(3, (int) get("starCount"));
        List<LevelInfo> infos = read("levelinfos.txt");
        assertFalse(infos.get(1).isLocked);
        assertEquals(1360, infos.get(0).best);
        assertEquals(3, infos.get(0).star);
        assertEquals(1, this.<Result>read("quantum.txt").LevelIndex);

        // Ten frames pass before the result page is tapped; its button at 160,374 replays the same
        // level, at 160,419 it goes on to the next.
        frames(10);
        tap(160, 374);
        assertEquals(0, (int) get("LevelIndex"));
        assertEquals(4, electrons().size());
        win(200);
        // 200 + 860 = 1060, about 67% of 1580, earns two stars; the saved best stays 1360 because
        // the lower score does not replace it.
        assertEquals(2, (int) get("starCount"));
        assertEquals(1360, this.<List<LevelInfo>>read("levelinfos.txt").get(0).best);

        frames(10);
        tap(160, 419);
        assertEquals(1, (int) get("LevelIndex"));
        assertEquals(4, electrons().size());
        win(0);
        assertEquals(1, (int) get("starCount"));
    }

    @Test
    public void noBulletsLeftAndNoneFlyingFailsTheLevelAndRepeatReplaysIt() throws Exception {
        play();
        for (int i = 0; i < 10; i++) {
            fire();
        }
        assertEquals(0, (int) get("bulletCount"));
        // One frame after the last shot the level is still open, since bullets are in flight;
        // thirty frames give them time to leave before it fails.
        frames(1);
        assertEquals(0, (int) get("levelResult"));
        frames(30);
        assertEquals(2, (int) get("levelResult"));

        // The failure page's button here replays the level with its ten bullets and four
        // electrons.
        tap(160, 248);
        assertEquals(0, (int) get("levelResult"));
        assertEquals(10, (int) get("bulletCount"));
        assertEquals(4, electrons().size());
    }

    @Test
    public void theMenuResumesReplaysGoesHomeOrToTheLevelsAndTurnsTheSoundOffAndOn() throws Exception {
        play();
        menu(RESUME);
        assertFalse(this.<Boolean>get("IsmenuPage"));
        // One shot spends a bullet, so the count of 10 after REPLAY shows the level was reset.
        fire();
        menu(REPLAY);
        assertEquals(10, (int) get("bulletCount"));

        menu(SOUND);
        assertFalse(this.<Boolean>get("IsSound"));
        frames(1);
        // mmenu2's SOUND OFF button is red, mmenu's SOUND ON green.
        int sound = screen.getPixel(115, 335);
        assertTrue(Color.red(sound) > Color.green(sound));
        tap(160, SOUND);
        assertTrue(this.<Boolean>get("IsSound"));
        frames(1);
        sound = screen.getPixel(115, 335);
        assertTrue(Color.green(sound) > Color.red(sound));
        tap(160, CLOSE);
        assertFalse(this.<Boolean>get("IsmenuPage"));

        menu(LEVELS);
        assertTrue(this.<Boolean>get("IslevelPage"));
        // On the levels page this tap returns to the menu, which again needs twelve frames before
        // an item is tapped.
        tap(20, 440);
        assertTrue(this.<Boolean>get("IsmenuPage"));
        frames(12);
        tap(160, HOME);
        assertTrue(this.<Boolean>get("IsmainPage"));
    }

    @Test
    public void theLevelPagesTurnWithinTheirTenPagesAndAnOpenLevelPlays() throws Exception {
        List<LevelInfo> infos = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            LevelInfo info = new LevelInfo();
            // Only indices 0 and 13, levels 1 and 14, are open.
            info.isLocked = i != 0 && i != 13;
            infos.add(info);
        }
        save("levelinfos.txt", infos);
        play();
        menu(LEVELS);
        frames(1);

        // 120 levels on ten pages make twelve a page: back from page 0 stays at 0, twelve taps
        // forward stop at 9, and eight back reach 1.
        tap(260, 440);
        assertEquals(0, (int) get("pageIndex"));
        for (int i = 0; i < 12; i++) {
            tap(298, 440);
        }
        assertEquals(9, (int) get("pageIndex"));
        for (int i = 0; i < 8; i++) {
            tap(260, 440);
        }
        assertEquals(1, (int) get("pageIndex"));

        // Page 1 holds indices 12 to 23: the first slot is index 12, locked, so the tap is
        // ignored; the second is index 13, open, so it plays.
        tap(53, 53);
        assertTrue(this.<Boolean>get("IslevelPage"));
        tap(159, 53);
        assertFalse(this.<Boolean>get("IslevelPage"));
        assertEquals(13, (int) get("LevelIndex"));
        assertEquals(7, electrons().size());
    }

    @Test
    public void onceEveryLevelIsWonPlayShowsTheEndAndItsButtonStartsLevelOne() throws Exception {
        // Started fresh past the last level, the end shows over level 120's top bar.
        saveLevel(120);
        play();
        frames(30);
        // Saved index 120 is past the last level, so the game shows the end, result -3, over index
        // 119.
        assertEquals(-3, (int) get("levelResult"));
        assertEquals(119, (int) get("LevelIndex"));
        assertEquals(Color.rgb(0x20, 0x40, 0x20), screen.getPixel(5, 200));

        saveLevel(119);
        menu(HOME);
        play();
        assertEquals(119, (int) get("LevelIndex"));
        win(0);
        // Winning the last level saves 120, one past the last index, so the next PLAY from home
        // shows the end again.
        assertEquals(120, this.<Result>read("quantum.txt").LevelIndex);

        frames(10);
        menu(HOME);
        play();
        assertEquals(-3, (int) get("levelResult"));
        frames(2);
        assertEquals(Color.rgb(0x20, 0x40, 0x20), screen.getPixel(5, 200));
        // The end's button resets the result and starts level 1 with its four electrons.
        tap(170, 284);
        assertEquals(0, (int) get("levelResult"));
        assertEquals(0, (int) get("LevelIndex"));
        assertEquals(4, electrons().size());
    }

    @Test
    public void exitStopsTheGameThreadFinishesTheActivityAndEndsTheProcess() throws Exception {
        BitmapHolder holder = new BitmapHolder(320, 470);
        holder.attach(surface);
        holder.awaitFrames(1);
        GameThread thread = get("gameThread");

        int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        // Any permission is granted, so the test can put the previous manager back, but
        // System.exit is turned into an exception once its status is recorded.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("the test JVM stays");
            }
        });
        try {
            // The EXIT button at the bottom of the screen.
            tap(160, 450);
        } finally {
            // Restored in finally so that the exit check never outlives this test.
            System.setSecurityManager(previous);
        }
        assertEquals(0, exitStatus[0]);
        assertTrue(activity.isFinishing());
        // The timeout makes a thread that does not stop fail the assertion below instead of
        // hanging the run.
        thread.join(1000);
        assertFalse(thread.isAlive());
    }
}
