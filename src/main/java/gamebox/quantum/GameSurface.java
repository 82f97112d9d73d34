/*
 * Runs a full orbital shooting game on one SurfaceView. The constructor sizes every layout figure
 * from the screen and banner height and loads bitmaps and sounds; onTouchEvent switches screens or
 * fires bullets; update moves objects, resolves hits and calls Finalize to judge the level; draw
 * paints whichever screen the flags select. IsmainPage, IsmenuPage, IslevelPage and levelResult
 * are the shared state that both touch and draw branch on. LoadLevel must run before the game
 * screen is drawn, because level, motion and quantumSImages stay null until then. Progress
 * persists in quantum.txt (level to resume) and levelinfos.txt (stars, best scores, locks).
 */
package gamebox.quantum;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as its own SurfaceHolder callback, so the constructor registers it with the holder and
 * the surface lifecycle methods below create and stop the GameThread. Almost all game state lives
 * in this one object, and the touch, update and draw paths all read and write the same fields.
 */
public class GameSurface extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Stream cap passed to both SoundPool constructions in initSoundPool; it bounds how many
     * sounds can play at once before SoundPool drops lower-priority ones.
     */
    private static final int MAX_STREAMS=100;
    private SoundPool soundPool;
    /**
     * Set to true by the load-complete listener when any sample finishes, not per sample. The
     * three play methods test only this flag before calling play.
     */
    private boolean soundPoolLoaded;

    /**
     * Sample IDs returned by SoundPool.load in initSoundPool; the play methods pass them back to
     * SoundPool.play, and the listener compares against soundIdBackground to start the looping
     * track.
     */
    private int soundIdBackground;
    private int soundIdElectricity;
    private int soundIdExplosion;

    /**
     * Stream IDs returned by each SoundPool.play call; every new play overwrites the previous
     * value.
     */
    private int streamIdBackground;
    private int streamIdExplosion;
    private int streamIdElectricity;

    /**
     * Created and started in surfaceChanged; Exit and surfaceDestroyed stop it through
     * setRunning(false), so both assume surfaceChanged has already run once.
     */
    private GameThread gameThread;
    /**
     * The current level, rebuilt by every LoadLevel. Its cores list is indexed 0 to 4 by touch,
     * draw, scoring and LoadNextCore, and its orbit flags and electron counts drive LoadElectrons.
     */
    private Level level;
    /**
     * Built from level.quantumDir in LoadLevel. Its QParticles list is what the quantum strip in
     * draw walks, and its order fixes the index order of quantumSImages.
     */
    private QMotion motion;

    /**
     * Text and image anchors on the success screen, computed once in the constructor from factorX
     * and factorY; draw overwrites star.x on every success frame and adds the slide offset
     * menPointCounter2 to each x.
     */
    Point star;
    Point best;
    Point c1count,c2count,c3count,c4count,c5count;
    Point c1tot,c2tot,c3tot,c4tot,c5tot;
    Point perf;
    Point tot;
    /**
     * score collects points from electron hits during play; totalscore is rebuilt by
     * CalculateScore as score plus performance plus weighted leftover bullets.
     */
    private int score;
    private int totalscore;
    private int starCount;
    private int performance;
    /**
     * Written on every game-screen frame as the count of disabled QParticles; CalculateScore reads
     * it for 50 points per shot quantum.
     */
    private int ShootedQuantumParCount;
    /**
     * Set by LoadLevel; CalculateScore turns the elapsed milliseconds into whole seconds for the
     * speed bonus.
     */
    private long startTime;
    /**
     * Screen state inside a level: 0 playing, 1 success, 2 failure, -3 all levels finished. Touch
     * and draw both pick their branch from it, and draw skips the top bar when it is -1.
     */
    private int levelResult;
    /**
     * Scratch pixel offset recomputed for each electron as electronSize times refR and used to
     * move that electron's explosion up and left.
     */
    private int shiftM;

    /**
     * Core indices 0 to 4. They equal positions in level.cores and CoreList, the values of
     * coreType, and the infoId codes that draw maps to the five core info bitmaps.
     */
    private int FLASH_CORE=0;
    private int ELECTRICITY_CORE=1;
    private int MAGNETIC_CORE=2;
    private int SUN_CORE=3;
    private int FIRE_CORE=4;

    /**
     * infoId codes 5 to 14 for the quantum info panels. QuantumParticleShootEvent maps qType 1 to
     * 10 onto them, so code = qType + 4.
     */
    private int QUANTUM_INFO1=5;
    private int QUANTUM_INFO2=6;
    private int QUANTUM_INFO3=7;
    private int QUANTUM_INFO4=8;
    private int QUANTUM_INFO5=9;
    private int QUANTUM_INFO6=10;
    private int QUANTUM_INFO7=11;
    private int QUANTUM_INFO8=12;
    private int QUANTUM_INFO9=13;
    private int QUANTUM_INFO10=14;

    /**
     * Level-wide shot counter, taken from level.bulletCount in LoadLevel. Each tap lowers it by
     * one whether it spawns 1, 4 or 8 bullets; it never goes below 0, and Finalize starts the
     * failure countdown once it is under 1.
     */
    private int bulletCount;
    /**
     * Index of the active core. It picks the CoreList entry that is updated and drawn, the bullet
     * pattern and images in onTouchEvent, and the hit radius in CollisionDetection.
     */
    private int coreType;

    /**
     * Live game objects. update advances them and removes hits, and draw paints them; ElectronList
     * and QParticleList are cleared and refilled by LoadLevel through LoadElectrons.
     */
    private final List<Electron> ElectronList=new ArrayList<Electron>();
    private final List<QuantumParticle> QParticleList=new ArrayList<QuantumParticle>();
    /**
     * The five Core objects from LoadCores, built once per view; only CoreList.get(coreType) is
     * updated and drawn.
     */
    private final List<Core> CoreList=new ArrayList<Core>();
    private final List<Bullet> BulletList=new ArrayList<Bullet>();
    private final List<Explosion> explosionList=new ArrayList<Explosion>();

    /**
     * Per-level records, 120 entries when rebuilt by LoadLevelInfos; the grid, CalculateScore and
     * the success screen index it by level. LoadLevelInfos replaces the whole list with the
     * deserialized one.
     */
    private List<LevelInfo> LevelInfos=new ArrayList<LevelInfo>();

    /**
     * Quantum icons scaled to mtitemH for the strip under the top bar, rebuilt per level with one
     * entry per motion.QParticles element in the same order.
     */
    private Bitmap[] quantumSImages;
    /**
     * Fifteen quantum images q1..q15 in slots 0 to 14; LoadLevel indexes it by a particle's qType,
     * and the QuantumParticle constructor receives the whole array.
     */
    private Bitmap[] quantumImages=new Bitmap[15];
    /**
     * Eighteen bullet images; onTouchEvent picks slots by core and direction: 0 flash, 1 to 4
     * electricity strips, 5/15/16/17 magnetic, 6 sun, 7 to 14 fire.
     */
    private Bitmap[] bulletImages=new Bitmap[18];
    /**
     * Explosion frames cut from elExpbitmap as a 4 by 3 grid in LoadExplosions and handed to every
     * Explosion.
     */
    private Bitmap[][] explosions;
    /**
     * Electricity animation frames: [strip 0..3][row 0..1][column 0..5], cut from bulletImages 1
     * to 4 in LoadElectricityBullets; strip k goes to the bullet fired in the k-th of directions
     * 1, 3, 5, 7.
     */
    private Bitmap[][][] elbullet;
    /**
     * Core panel icons, decoded on first use in the game-screen branch of draw and kept
     * afterwards.
     */
    private Bitmap corew1,corew2,corew3,corew4,corew5;

    /**
     * Info panel bitmaps for the five cores, decoded lazily in draw the first time the matching
     * infoId is shown.
     */
    private Bitmap bsun_core;
    private Bitmap bflash_core;
    private Bitmap belectricity_core;
    private Bitmap bmagnetic_core;
    private Bitmap bfire_core;

    /**
     * Info panel bitmaps for quantum codes 5 to 14, decoded lazily in draw like the core panels.
     */
    private Bitmap bquantum_info1;
    private Bitmap bquantum_info2;
    private Bitmap bquantum_info3;
    private Bitmap bquantum_info4;
    private Bitmap bquantum_info5;
    private Bitmap bquantum_info6;
    private Bitmap bquantum_info7;
    private Bitmap bquantum_info8;
    private Bitmap bquantum_info9;
    private Bitmap bquantum_info10;

    private Bitmap btf1,btf2,btf3;

    /**
     * Main page and menu bitmaps, decoded on first draw of their screen; bmpMM3 and bmpMM3s are
     * the menu with sound on and off.
     */
    private Bitmap bmpMain;
    private Bitmap bmpMM1;
    private Bitmap bmpMM2;
    private Bitmap bmpMM3,bmpMM3s;

    /**
     * Result-screen and level-grid bitmaps, all decoded lazily in draw and cached in these fields.
     */
    private Bitmap bmpSuccess;
    private Bitmap bmpStar1,bmpStar2,bmpStar3;
    private Bitmap bmpLevFin;
    private Bitmap bmpLock;
    private Bitmap bmpCross;

    /**
     * Level-grid navigation buttons (menu, back, next), decoded lazily in draw.
     */
    private Bitmap bmpLMM,bmpLMB,bmpLMN;

    /**
     * Firing pattern: 0 one bullet, 1 four bullets, 2 eight bullets. QMakeGun4 and QMakeGun8 raise
     * it and LoadLevel resets it to 0; ShootHelper and CollisionHelper also read it.
     */
    private int coreMode=0;
    /**
     * Dash phase for the helper outlines. Both helpers advance it and wrap it from 11 back to 0,
     * so it stays in 0..10.
     */
    private int dashPathCounter=1;
    /**
     * Current x of the sliding info panel. ShowInfo sets it to -600, and draw adds 60 per frame
     * until it reaches margininf.
     */
    private int infocounter=0;

    Context tcontext;

    /**
     * Height of the bottom strip the game leaves free; varea and the background rectangle both
     * exclude it.
     */
    private float bannerHeight;
    /**
     * Set true by every LoadLevel; Finalize saves progress on success only while it is true.
     */
    private boolean isLevelFirstTimeLoaded;
    /**
     * True while LoadLevel rebuilds state and after construction; while it is true, Finalize does
     * nothing.
     */
    private Boolean lockFinalize;

    /**
     * Page of the level grid, 0 to 9, each page showing 12 levels; LoadLevel sets it to
     * LevelIndex/12.
     */
    int pageIndex;
    /**
     * Set by the menu's level button so the next grid frame rereads levelinfos.txt once before
     * drawing.
     */
    private Boolean firstTimeLevelInfo;

    /**
     * varea is the screen height above the banner; tarea takes 5/6 of it for the play field and
     * gameMenuH the remaining 1/6 for top bar and strip.
     */
    private float varea,tarea;
    private float gameMenuH;

    /**
     * Screen width as float and full screen height; height is used only for the background
     * rectangle.
     */
    private float width;
    private int height;

    /**
     * Set by draw while a menu, failure, end or success panel is still sliding in; onTouchEvent
     * ignores every tap while it is true.
     */
    private boolean LockTouch;
    /**
     * Which info panel draw shows, or -1 for none; set only through ShowInfo.
     */
    private int infoId;

    /**
     * rsize is the square play size given to Metrics; fmHeight, smHeight and tmHeight are 5/12,
     * 4/12 and 3/12 of gameMenuH; sucarea is the height left under the top bar for the success
     * image.
     */
    private float rsize,fmHeight,smHeight,tmHeight,sucarea;
    private int mtitemH;

    /**
     * Slide limits and positions: vertical panels move menPointCounter from menPointMin to
     * menPointMax, and the success panel moves menPointCounter2 from -400 to 0.
     */
    private float menPointMax,menPointMin;
    private int menPointCounter,menPointCounter2;
    /**
     * Zero-based index of the current level; SaveLastLevel stores it plus one, and the top bar
     * shows it plus one.
     */
    private int LevelIndex;
    /**
     * Number of consecutive Finalize calls with no shots left and no bullet in flight; failure is
     * declared after it passes 10.
     */
    private int finCounter;

    /**
     * Top bar coordinates scaled from an 800-unit width and an 80-unit bar height, e.g. width 1080
     * gives levx 472.5 and fmh 121.5.
     */
    private double pmeny;
    private double levx;
    private double bulx;
    private double fhx,fhx2,fmh;

    /**
     * Half the gap between the two rings drawn for each enabled orbit: rings at radius plus and
     * minus 4 pixels.
     */
    private int orbitalWidth;
    /**
     * Sound toggle state; the menu flips it together with SoundOff/SoundOn, and draw picks the
     * menu bitmap that matches it.
     */
    private boolean IsSound;

    /**
     * Scaled heights of the result, main, title, exit and menu images, each derived from the width
     * and an image aspect ratio.
     */
    private float  msucHeight,mmainHeight,mMM1Height,mMM2Height,mMM3Height;

    /**
     * Failure, end and top bar images prescaled to the full width in the constructor so draw can
     * blit them without a destination rectangle.
     */
    private Bitmap sbmpUnSuc;
    private Bitmap sbmpTheEnd;
    private Bitmap elExpbitmap;
    private Bitmap sbmpgm;

    /**
     * Holds the core centre, orbit radii, the reference unit refR and bullet radii; Core, Bullet,
     * Electron, QuantumParticle and Explosion objects all receive this same instance.
     */
    private Metrics metrics;
    private Context mcontext;

    /**
     * Screen flags: at most one of them is set at a time in the transitions below, and when all
     * are false the levelResult branch of touch and draw runs.
     */
    private Boolean IsmainPage;
    private Boolean IsmenuPage;
    private Boolean IslevelPage;

    /**
     * Destination rectangles built once in the constructor: rectMain, rectMM1 and rectMM2 hold the
     * main page's picture, title and exit strip.
     */
    RectF rectMain,rectMM1,rectMM2,rectDirections,rectejder;

    /**
     * Info panel row and core panel row below orbit 1, computed in the constructor; corepanheight
     * may shrink later in draw.
     */
    private int infopany,infopanheight,infopanwidth;
    private int corepany,corepanheight,corepanwidth;

    /**
     * Lets CalculateScore write LevelInfos only once per LoadLevel.
     */
    private boolean IsSaveLevelInfo;

    /**
     * Scale factors for the success screen, whose coordinates are written against 629 units wide
     * and 820 high; fsize is the text size and off the text baseline shift.
     */
    double factorY;
    double iwidth;
    double factorX;
    double fsize;
    double off;

    /**
     * Set by the quantum with qType 6; while true, draw calls CollisionHelper. LoadLevel clears
     * it.
     */
    private boolean showShootHelper;

    /**
     * Level grid geometry: rwh is the cell side, diss the height left under four rows, and nmar
     * and nkw the margin and side of the three nav buttons.
     */
    private int rmar,rwh,diss,nmar,nkw;

    /**
     * Left x where the centred info panel stops sliding.
     */
    private int margininf;

    /**
     * Paints reused every frame: pBack for the background, pFinCore for grey overlays on exhausted
     * cores, pText for all text, with size and colour reset before each use.
     */
    private Paint pBack,pFinCore,pText;

    /**
     * White 2-pixel stroke for the orbit rings.
     */
    private Paint cpaint;

    /**
     * Arc paints: p1/p2 are translucent red fill and dashed outline for CollisionHelper; p3/p4
     * bright and p5/p6 faint white fills and outlines for ShootHelper.
     */
    private Paint p1,p2,p3,p4,p5,p6;



    /**
     * Computes all layout from size and bannerPixelSize, then loads assets. The order matters:
     * metrics must exist before the rectangles, the panel rows and LoadCores use it, and
     * LoadQuantumImages, which fills bulletImages through LoadBullets, must run before
     * LoadElectricityBullets slices those images.
     */
    public GameSurface(Context context,Point size,float bannerPixelSize) {
        super(context);

        setFocusable(true);
        // A translucent surface format together with addCallback(this) makes this view receive
        // surfaceChanged and surfaceDestroyed.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);

        tcontext=context;
        bannerHeight=bannerPixelSize;

        isLevelFirstTimeLoaded=false;
        lockFinalize=true;
        pageIndex=0;
        firstTimeLevelInfo=false;

        // Example with a 1080 by 1920 screen and a 150-pixel banner: varea 1770, tarea 1475,
        // gameMenuH 295.
        varea=size.y-bannerPixelSize;

        tarea=(varea/6f*5f);
        gameMenuH=varea/6f;
        width=size.x;
        height=size.y;
        LockTouch=false;
        infoId=-1;

        // rsize is the smaller of play height and width, so the orbit area stays square; with the
        // example it is 1080.
        if (tarea<size.x)
            rsize=tarea;
        else
            rsize=size.x;

        // With gameMenuH 295: fmHeight about 122.9, smHeight 98.3, tmHeight 73.75, so mtitemH is
        // 73 and sucarea about 1647.
        fmHeight=gameMenuH/12f*5f;
        smHeight=gameMenuH/12f*4f;
        tmHeight=gameMenuH/12f*3f;
        sucarea=varea-fmHeight;

        mtitemH=(int)tmHeight;

        streamIdBackground=0;
        streamIdExplosion=0;
        streamIdElectricity=0;

        // With gameMenuH 295, panels stop at menPointMax 395 and start at menPointMin about 196.7;
        // LoadLevel resets menPointCounter to that start.
        menPointMax=gameMenuH+100;
        menPointMin=gameMenuH/6f*4f;
        menPointCounter=0;
        // -400 keeps the success panel off screen to the left until it slides in by 50 per frame.
        menPointCounter2=-400;
        LevelIndex=0;
        finCounter=0;

        pmeny=(fmHeight* 52.0)/80;
        levx=(width*350.0)/800;
        bulx=(width*730.0)/800;
        fhx=(fmHeight*1.0)/2;
        fhx2=(smHeight*1.0)/2;
        fmh=(width*90.0)/800;
        orbitalWidth=4;
        IsSound=true;

        // The menu and result images are decoded here and scaled to full width, while other
        // bitmaps are decoded on first draw.
        elExpbitmap= BitmapFactory.decodeResource(this.getResources(), R.drawable.elexplosion);
        Bitmap bmpUnSuc=BitmapFactory.decodeResource(this.getResources(), R.drawable.m2);
        Bitmap bmpTheEnd=BitmapFactory.decodeResource(this.getResources(), R.drawable.m3);
        Bitmap bmpgm=BitmapFactory.decodeResource(this.getResources(), R.drawable.gmen);

        // Heights from image aspect ratios: at width 1080, msucHeight = 1080*278/629 ≈ 477,
        // mmainHeight = 1080, mMM1Height 337.5, mMM2Height 168.75, mMM3Height ≈ 757.7.
        msucHeight=(width*278)/629;
        mmainHeight=(width*300)/300;
        mMM1Height=(width*250)/800;
        mMM2Height=(width*125)/800;
        mMM3Height=(width*442)/630;

        sbmpUnSuc=Bitmap.createScaledBitmap(bmpUnSuc, (int)width , (int)msucHeight , true);
        sbmpTheEnd=Bitmap.createScaledBitmap(bmpTheEnd, (int)width , (int)msucHeight , true);
        sbmpgm=Bitmap.createScaledBitmap(bmpgm, (int)width , (int)fmHeight , true);

        // Every orbit radius and the core centre used below come from this object, so it is built
        // before anything that reads metrics.
        metrics=new Metrics(rsize,gameMenuH);
        mcontext=context;

        IsmainPage=true;
        IsmenuPage=false;
        IslevelPage=false;

        // Bounding squares of orbit 1 and orbit 4 around the core centre.
        rectDirections=new RectF(metrics.getcoreX()-metrics.geto1R(), metrics.getcoreY()-metrics.geto1R(), metrics.getcoreX()+metrics.geto1R(), metrics.getcoreY()+metrics.geto1R());
        rectejder=new RectF(metrics.getcoreX()-metrics.geto4R(), metrics.getcoreY()-metrics.geto4R(), metrics.getcoreX()-metrics.geto4R()+(int)(2*metrics.geto4R()), metrics.getcoreY()-metrics.geto4R()+(int)(2*metrics.geto4R()));

        // The main picture sits under the title and the exit strip fills the bottom mMM2Height of
        // the play area.
        rectMain=new RectF(0, mMM1Height, width , mmainHeight + mMM1Height);
        rectMM1=new RectF(0, 0, (int)width , (int)mMM1Height);
        rectMM2=new RectF(0, varea-mMM2Height, (int)width , (int)varea);

        // showy is the space from the bottom of orbit 1 to the bottom of varea, split into tenths:
        // one-tenth gap, five-tenths info panel, one-tenth gap, three-tenths core panel. With
        // showy 500: mm 50, panel 250 high, core row 150 high starting 350 below orbit 1.
        int showy=(int) (varea-(metrics.getcoreY()+metrics.geto1R()));
        int mm=showy/10;
        infopany=(int)(metrics.getcoreY()+metrics.geto1R())+mm;
        infopanheight=(showy/10)*5;
        // Panel width is its height times 3.4130435, e.g. 250 gives 853; it is clamped to the
        // screen width after the assets load.
        infopanwidth=(int) (infopanheight*3.4130435f);

        corepany=infopany+infopanheight+mm;
        corepanheight=(showy/10)*3;
        corepanwidth=(int)width;

        // factorY first holds a width-to-height ratio for iwidth, then is replaced by sucarea/820.
        // Example sucarea 1647: iwidth 1263 capped to 1080, factorX ≈ 1.717, factorY ≈ 2.009.
        factorY=0.7670731707317073;
        iwidth=factorY*sucarea;
        if (iwidth>width)
            iwidth=width;
        factorX=iwidth/629;
        factorY=sucarea/820.0;

        // Text size scales with sucarea (30 units of 820); off is 4/5 of it and is added to row y
        // values so the baselines sit inside each row.
        fsize=(30.0*sucarea)/820;
        off=(4.0f*fsize)/5;

        // Anchors in 629×820 units, scaled and shifted down by fmHeight; the rows for the five
        // cores step by 50 units, so they are about 100 pixels apart in the example.
        star=new Point((int)(200*factorX),(int)(fmHeight+90*factorY));
        best=new Point((int)(370*factorX),(int)(fmHeight+off+175*factorY));

        c1count=new Point((int)(210*factorX),(int)(fmHeight+off+240*factorY));
        c2count=new Point((int)(210*factorX),(int)(fmHeight+off+290*factorY));
        c3count=new Point((int)(210*factorX),(int)(fmHeight+off+340*factorY));
        c4count=new Point((int)(210*factorX),(int)(fmHeight+off+390*factorY));
        c5count=new Point((int)(210*factorX),(int)(fmHeight+off+440*factorY));
        c1tot=new Point((int)(435*factorX),(int)(fmHeight+off+240*factorY));
        c2tot=new Point((int)(435*factorX),(int)(fmHeight+off+290*factorY));
        c3tot=new Point((int)(435*factorX),(int)(fmHeight+off+340*factorY));
        c4tot=new Point((int)(435*factorX),(int)(fmHeight+off+390*factorY));
        c5tot=new Point((int)(435*factorX),(int)(fmHeight+off+440*factorY));
        perf=new Point((int)(435*factorX),(int)(fmHeight+off+500*factorY));
        tot=new Point((int)(435*factorX),(int)(fmHeight+off+550*factorY));

        // Cells are a third of the width, four rows high. With width 1080 and varea 1770, rwh is
        // 360 and diss 330; if diss would be under 40, rwh shrinks so exactly that much height
        // remains.
        rmar=10;
        rwh=(int) (width /3);
        diss=(int)varea-(rwh*4);
        if (diss<40)
        {
            rwh=((int)varea-40)/4;
            diss=(int)varea-(rwh*4);
        }
        nmar=0;

        // With diss 330 and rwh 360, diss exceeds 180, so nkw = 120 and nmar = (330-120)/2 = 105,
        // which centres the buttons vertically in the leftover band.
        if (diss>(rwh/2))
        {
            nkw=rwh/3;
            nmar=(diss-(rwh/3))/2;
        }
        else
        {
            // A short leftover band makes the buttons 2/3 of it with a 1/6 margin above and below.
            nkw=(diss*4)/6;
            nmar=(diss)/6;
        }

        // The asset loaders run here because they need metrics and getResources; the call order
        // fills bulletImages before elbullet is cut.
        LoadCores();
        LoadQuantumImages();
        LoadExplosions();
        LoadElectricityBullets();

        // Keeps the info panel within the screen; margininf then centres it, e.g. (1080-853)/2 =
        // 113.
        if(infopanwidth>width)
            infopanwidth=(int)width;

        margininf=(int)((width - infopanwidth)/2);

        pBack=new Paint();
        pBack.setStyle(Paint.Style.FILL_AND_STROKE);
        pBack.setColor(Color.argb(255, 51, 51, 51));

        pFinCore=new Paint();
        pFinCore.setStyle(Paint.Style.FILL_AND_STROKE);
        pFinCore.setColor(Color.argb(150, 100, 100, 100));

        pText=new Paint();
        pText.setStyle(Paint.Style.FILL_AND_STROKE);
        pText.setStrokeWidth(1);
        pText.setColor(Color.argb(255, 195, 195, 195));

        Paint pMRect=new Paint();
        pMRect.setStyle(Paint.Style.FILL);

        cpaint = new Paint();
        cpaint.setColor(Color.argb(255, 255, 255, 255));
        cpaint.setStyle(Paint.Style.STROKE);
        cpaint.setStrokeWidth(2);

        p1=new Paint();
        p1.setColor(Color.argb(35,255,0,0));

        p2=new Paint();
        p2.setStyle(Paint.Style.STROKE);
        p2.setColor(Color.argb(80,255,0,0));
        // The outline stroke is half the reference unit, so it scales with the play area.
        p2.setStrokeWidth(metrics.getrefR()/2);

        p3=new Paint();
        p3.setColor(Color.argb(35,255,255,255));

        p4=new Paint();
        p4.setStyle(Paint.Style.STROKE);
        p4.setColor(Color.argb(80,255,255,255));
        p4.setStrokeWidth(metrics.getrefR()/2);

        p5=new Paint();
        p5.setColor(Color.argb(5,255,255,255));

        p6=new Paint();
        p6.setStyle(Paint.Style.STROKE);
        p6.setColor(Color.argb(15,255,255,255));
        p6.setStrokeWidth(metrics.getrefR()/2);

        // Last step: loading sounds starts the background loop asynchronously from the listener
        // once its sample is ready.
        initSoundPool();
    }



    /**
     * API 21 and up build the pool with game usage attributes; older versions use the legacy
     * constructor on STREAM_MUSIC. Three samples load afterwards, and the listener starts the
     * looping background track only when the background sample itself loads with status 0.
     */
    private void initSoundPool()
    {
        if (Build.VERSION.SDK_INT >= 21 ) {
            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            SoundPool.Builder builder= new SoundPool.Builder();
            builder.setAudioAttributes(audioAttrib).setMaxStreams(MAX_STREAMS);
            this.soundPool = builder.build();
        }
        else
        {
            this.soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);

        }

        this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
        {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,int status)
            {
                // Any finished sample sets the shared flag, so an effect may be requested after
                // this flag is set but before its own sample is ready.
                soundPoolLoaded = true;
                if (sampleId==soundIdBackground && status==0)
                    playSoundBackground();
            }
        });

        // load returns IDs at once while decoding goes on in the background; completion is
        // reported through the listener above.
        this.soundIdBackground = this.soundPool.load(this.getContext(),R.raw.background, 1);
        this.soundIdExplosion = this.soundPool.load(this.getContext(),R.raw.explosion, 1);
        this.soundIdElectricity = this.soundPool.load(this.getContext(),R.raw.electricity, 1);
    }

    /**
     * Plays the electricity sample once at 0.8 volume, priority 1, no loop, normal rate; called on
     * every electricity tap.
     */
    public void playSoundElectricity() {
        if (this.soundPoolLoaded) {

            float leftVolume = 0.8f;
            float rightVolume = 0.8f;

            // Play sound electricity
            streamIdElectricity =  this.soundPool.play(this.soundIdElectricity,  leftVolume, rightVolume, 1, 0, 1f);
        }
    }

    /**
     * Explosion uses priority 2, higher than the other sounds, so SoundPool keeps it over lower
     * priorities when streams run short.
     */
    public void playSoundExplosion() {
        if (this.soundPoolLoaded) {

            float leftVolume = 0.8f;
            float rightVolume = 0.8f;

            // Play sound explosion
            streamIdExplosion =  this.soundPool.play(this.soundIdExplosion,  leftVolume, rightVolume, 2, 0, 1f);
        }
    }

    /**
     * Loop value -1 repeats the track until paused or the pool is released; its volume is half
     * that of the effects.
     */
    public void playSoundBackground()
    {
        if (this.soundPoolLoaded) {

            float leftVolume = 0.4f;
            float rightVolume = 0.4f;

            // Play sound background.
            streamIdBackground =  this.soundPool.play(this.soundIdBackground,  leftVolume, rightVolume, 1, -1, 1f);
        }
    }

    /**
     * autoPause pauses every active stream in the pool, and SoundOn's autoResume resumes only
     * streams paused this way; exceptions are printed and ignored.
     */
    private void SoundOff()
    {
        try
        {
            soundPool.autoPause();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void SoundOn()
    {
        try
        {
            soundPool.autoResume();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears the thread's running flag, finishes the hosting activity and ends the process. If
     * tcontext is not a MainActivity the cast throws, the catch prints it, and System.exit is not
     * reached.
     */
    private void Exit()
    {
        try
        {
           gameThread.setRunning(false);
            ((MainActivity) tcontext).finish();
            System.exit(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only ACTION_DOWN counts, and nothing happens while LockTouch is set. Screens are tested in a
     * fixed order: level grid, menu, then the top-left menu zone, the main page, the result
     * screens by levelResult, and finally play. Every event returns true, so the view consumes all
     * touches.
     */
    public synchronized boolean onTouchEvent(MotionEvent event)
    {
        if (!LockTouch && event.getAction()==MotionEvent.ACTION_DOWN)
        {
            int x=(int)event.getX();
            int y=(int)event.getY();

            if (IslevelPage)
            {
                // The nav row starts below the four grid rows at rwh*4+nmar; these x ranges match
                // the buttons draw puts at the left and the two right slots.
                int ym=rwh*4+nmar;
                int x1=nmar;
                int x2=nmar+nkw;

                int xb1=(int) (width-((nmar*2)+(nkw*2)));
                int xb2=(int) (width-((nmar*2)+(nkw*2))+nkw);

                int xn1=(int) (width-(nmar+nkw));
                int xn2=(int) (width-(nmar+nkw)+nkw);

                // counter runs 0 to 11 across the 4×3 cells, so lev is a zero-based level index;
                // e.g. pageIndex 2, row 1, column 2 gives counter 5 and lev 29, which is level 30.
                int counter=0;
                for (int i=0;i<4;i++)
                {
                    for (int j=0;j<3;j++)
                    {
                        int lev=(pageIndex*12)+counter;
                        counter++;

                        // Locked cells ignore taps; their rectangle falls through to the nav
                        // checks, which only react below the grid.
                        if (!LevelInfos.get(lev).isLocked)
                        {
                            int xhh1=j*rwh;
                            int xhh2=(rwh*j)+rwh;

                            int yhh1=i*rwh;
                            int yhh2=(rwh*i)+rwh;

                            // Each cell spans [j*rwh, j*rwh+rwh] by [i*rwh, i*rwh+rwh]; with rwh
                            // 360, a tap at (800, 400) hits column 2, row 1.
                            if (x>=xhh1&&x<=xhh2&&y>=yhh1&&y<=yhh2)
                            {
                                levelResult = 0;
                                // SaveLastLevel stores LevelIndex+1, which LoadLevel(false) reads back
                                LevelIndex = lev - 1;

                                // IslevelPage is cleared first so the next frame shows the game
                                // screen. LoadLevel(false) then reads back the index just written;
                                // if that read fails, its catch starts level 1 instead.
                                IslevelPage=false;
                                SaveLastLevel();
                                LoadLevel(false);

                                // Returning here keeps a grid tap from also being tested against
                                // the nav row.
                                return true;
                            }
                        }
                    }
                }

                if (y>=ym)
                {
                    if (x>=x1&&x<=x2)
                    {
                        IsmenuPage=true;
                        IslevelPage=false;
                    }
                    else if (x>=xb1&&x<=xb2)
                    {
                        // pageIndex stays in 0..9, ten pages of twelve, which covers the 120
                        // LevelInfos entries.
                        if (pageIndex>=1)
                            pageIndex--;
                    }
                    else if (x>=xn1&&x<=xn2)
                    {
                        if (pageIndex<9)
                            pageIndex++;
                    }
                }
            }
            else if (IsmenuPage)
            {
                // Menu buttons share one column, 220 to 435 of 630 units across, and six stacked
                // bands of 66 units out of the menu's 442, starting 36 units below menPointMax
                // where the menu stops. With mMM3Height ≈ 757.7, each band is about 113 pixels
                // tall.
                int x1=(int)((width*220)/630);
                int x2=(int)((width*435)/630);

                int resy1=(int) (menPointMax+(mMM3Height*36)/442);
                int resy2=(int) (menPointMax+(mMM3Height*102)/442);
                int repy1=(int) (menPointMax+(mMM3Height*102)/442);
                int repy2=(int) (menPointMax+(mMM3Height*168)/442);
                int hy1=(int) (menPointMax+(mMM3Height*168)/442);
                int hy2=(int) (menPointMax+(mMM3Height*234)/442);
                int ly1=(int) (menPointMax+(mMM3Height*234)/442);
                int ly2=(int) (menPointMax+(mMM3Height*300)/442);

                int voly1=(int) (menPointMax+(mMM3Height*300)/442);
                int voly2=(int) (menPointMax+(mMM3Height*366)/442);
                int ey1=(int) (menPointMax+(mMM3Height*366)/442);
                int ey2=(int) (menPointMax+(mMM3Height*432)/442);

                if (x>=x1&&x<=x2)
                {
                    // Resume only clears the flags; the game screen continues with all level state
                    // untouched.
                    if (y>=resy1&&y<=resy2)
                    {
                        IsmenuPage=false;
                        IslevelPage=false;
                    }
                    // Replay keeps LevelIndex and skips the save file, rebuilding the same level
                    // from scratch.
                    if (y>=repy1&&y<=repy2)
                    {
                        IsmenuPage=false;
                        IslevelPage=false;
                        levelResult=0;
                        LoadLevel(true);
                    }
                    // Home returns to the main page, whose play button reloads the level stored in
                    // quantum.txt.
                    if (y>=hy1&&y<=hy2)
                    {
                        IsmenuPage=false;
                        IsmainPage=true;
                        IslevelPage=false;
                    }
                    // Setting firstTimeLevelInfo makes the first grid frame reload LevelInfos, so
                    // locks and stars saved since the last load show.
                    if (y>=ly1&&y<=ly2)
                    {
                        IsmenuPage=false;
                        firstTimeLevelInfo=true;
                        IslevelPage=true;
                    }
                    // Toggles between pausing and resuming all streams; draw switches the menu
                    // image to match IsSound.
                    if (y>=voly1&&y<=voly2)
                    {
                        if(IsSound)
                        {
                            SoundOff();
                            IsSound=false;
                        }
                        else
                        {
                            SoundOn();
                            IsSound=true;
                        }
                    }
                    // The last band closes the menu and returns to the game screen, like resume.
                    if (y>=ey1&&y<=ey2)
                    {
                        IsmenuPage=false;
                        IslevelPage=false;
                    }
                }
            }
            else
            {
                // The top-left zone, fmh wide and fmHeight+10 tall (about 121 by 133 in the
                // example), opens the menu from every screen that reaches this branch, including
                // the main page and the result screens.
                if (x>=0&&x<fmh&&y>=0&&y<=(fmHeight+10))
                    IsmenuPage=true;
                else if (IsmainPage)
                {
                    // The play button is a square from 66/300 to 234/300 of the width across, and
                    // 66/300 to 230/300 of the width below the title. It starts the level recorded
                    // in quantum.txt.
                    int x1=(int)((width*66)/300);
                    int x2=(int)(width)-(int)((width*66)/300);
                    int y1=(int)mMM1Height + (int)((width*66)/300);
                    int y2=(int)mMM1Height + (int)((width*230)/300);

                    if(x<=x2&&x>=x1&&y<=y2&&y>=y1)
                    {
                        IsmainPage=false;
                        levelResult=0;
                        LoadLevel(false);
                    }
                    // The exit button covers 310/800 to 500/800 of the width inside the bottom
                    // strip rectMM2.
                    int ex1=(int)((width*310)/800);
                    int ex2=(int)((width*500)/800);

                    if(x<=ex2&&x>=ex1&&y<=varea&&y>=(varea-mMM2Height))
                    {
                       Exit();
                    }
                }
                else if (levelResult==1)
                {
                    // Success-screen buttons in 629×820 units scaled by factorX and factorY.
                    // Repeat reloads the same index; next reads quantum.txt, where Finalize has
                    // just stored LevelIndex+1.
                    int x1=(int)(220*factorX);
                    int x2=(int)(470*factorX);
                    int ry1=(int)(fmHeight+610*factorY);
                    int ry2=(int)(fmHeight+670*factorY);
                    int ny1=(int)(fmHeight+690*factorY);
                    int ny2=(int)(fmHeight+760*factorY);

                    //repeat
                    if(x<=x2&&x>=x1&&y<=ry2&&y>=ry1)
                    {
                        levelResult = 0;
                        LoadLevel(true);
                    }
                    //next
                    if(x<=x2&&x>=x1&&y<=ny2&&y>=ny1)
                    {
                        levelResult = 0;
                        LoadLevel(false);
                    }
                }
                else if (levelResult==2)
                {
                    // The retry button is measured against the failure image: 220 to 420 of 629
                    // across, and 105 to 170 of its 278-unit height below menPointMax, where that
                    // image stops sliding.
                    int x1=(int)((width*220)/629);
                    int x2=(int)((width*420)/629);
                    int y1=(int)(menPointMax+(msucHeight*105)/278);
                    int y2=(int)(menPointMax+(msucHeight*170)/278);

                    if(x<=x2&&x>=x1&&y<=y2&&y>=y1)
                    {
                        levelResult = 0;
                       LoadLevel(true);
                    }
                }
                else if (levelResult==-3)
                {
                    // End screen after the last level. The button restarts from level 1 with
                    // replay=true, because reading quantum.txt would again report a finished game
                    // and return to this screen.
                    int x1=(int)((width*215)/629);
                    int x2=(int)((width*465)/629);
                    int y1=(int)(menPointMax+(msucHeight*123)/207);
                    int y2=(int)(menPointMax+(msucHeight*186)/207);

                    if(x<=x2&&x>=x1&&y<=y2&&y>=y1)
                    {
                        levelResult = 0;
                        LevelIndex = 0;
                        LoadLevel(true);
                    }
                }
                else if (levelResult==0 && bulletCount>0)
                {
                    // With shots left, taps fall into three zones. The right half of the top bar
                    // and the bottom core row both select a core by the nearest of five centres,
                    // and any other tap fires the active core.
                    if (x>=(width/2)&&y>=0&&y<=(fmHeight+10))
                    {
                        // These x fractions equal the ones draw uses for the core counts in the
                        // top bar, so a tap lands on the nearest printed count; at width 1080 they
                        // are about 628, 729, 824, 911 and 1006.
                        double py=fmHeight/2;
                        double p1=0.58125*width;
                        double p2=0.675*width;
                        double p3=0.7625*width;
                        double p4=0.84375*width;
                        double p5=0.93125*width;

                        double[] arr=new double[5];

                        arr[0]=Math.sqrt(Math.pow(x-p1,2)+Math.pow(y-py,2));
                        arr[1]=Math.sqrt(Math.pow(x-p2,2)+Math.pow(y-py,2));
                        arr[2]=Math.sqrt(Math.pow(x-p3,2)+Math.pow(y-py,2));
                        arr[3]=Math.sqrt(Math.pow(x-p4,2)+Math.pow(y-py,2));
                        arr[4]=Math.sqrt(Math.pow(x-p5,2)+Math.pow(y-py,2));

                        // Picks the smallest distance; the large starting value makes the first
                        // entry win, so min is always 0 to 4 here.
                        double flg=9999999;
                        int min=-1;

                        for (int i=0;i<5;i++)
                        {
                            if (arr[i]<flg) {
                                flg = arr[i];
                                min = i;
                            }
                        }

                        // A core is only selected if it still has bullets and is not already
                        // active, so tapping the current core does not restart its info panel.
                        if (min>-1&&level.cores.get(min).bulletCount>0&&coreType!=min)
                        {
                            coreType=min;
                            switch (coreType) {
                                case 0:
                                    ShowInfo(FLASH_CORE);
                                    break;
                                case 1:
                                    ShowInfo(ELECTRICITY_CORE);
                                    break;
                                case 2:
                                    ShowInfo(MAGNETIC_CORE);
                                    break;
                                case 3:
                                    ShowInfo(SUN_CORE);
                                    break;
                                case 4:
                                    ShowInfo(FIRE_CORE);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    else if(y >= corepany)
                    {
                        // The core row targets are the column centres at the row's top edge: at
                        // width 1080 they are x = 108, 324, 540, 756, 972 with y = corepany.
                        float corewidth=width/5;
                        float corep1=0+corewidth/2;
                        float corep2=corewidth+corewidth/2;
                        float corep3=(2*corewidth)+corewidth/2;
                        float corep4=(3*corewidth)+corewidth/2;
                        float corep5=(4*corewidth)+corewidth/2;

                        double[] arr=new double[5];

                        arr[0]=Math.sqrt(Math.pow(x-corep1,2)+Math.pow(y-corepany,2));
                        arr[1]=Math.sqrt(Math.pow(x-corep2,2)+Math.pow(y-corepany,2));
                        arr[2]=Math.sqrt(Math.pow(x-corep3,2)+Math.pow(y-corepany,2));
                        arr[3]=Math.sqrt(Math.pow(x-corep4,2)+Math.pow(y-corepany,2));
                        arr[4]=Math.sqrt(Math.pow(x-corep5,2)+Math.pow(y-corepany,2));

                        double flg=9999999;
                        int min=-1;

                        for (int i=0;i<5;i++)
                        {
                            if (arr[i]<flg) {
                                flg = arr[i];
                                min = i;
                            }
                        }

                        if (min>-1&&level.cores.get(min).bulletCount>0 && coreType!=min)
                        {
                            coreType=min;
                            switch (coreType) {
                                case 0:
                                    ShowInfo(FLASH_CORE);
                                    break;
                                case 1:
                                    ShowInfo(ELECTRICITY_CORE);
                                    break;
                                case 2:
                                    ShowInfo(MAGNETIC_CORE);
                                    break;
                                case 3:
                                    ShowInfo(SUN_CORE);
                                    break;
                                case 4:
                                    ShowInfo(FIRE_CORE);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    else {
                        // Fires the active core. coreMode 0 spawns one bullet with direction code
                        // 1, mode 1 codes 1, 3, 5, 7, and mode 2 all of 1 to 8. Either way the
                        // level counter and the core's counter each drop by one per tap, and an
                        // empty core hands over to LoadNextCore.
                        switch (coreType) {
                            case 0:
                                //FLASH CORE
                                if (coreMode == 0) {
                                    // Flash bullets use image 0 for every direction; the last
                                    // three constructor arguments are the same for flash,
                                    // magnetic, sun and fire.
                                    Bullet b1 = new Bullet(this, bulletImages[0], metrics, coreType, 1, 1, 1);

                                    BulletList.add(b1);

                                    // Both counters are guarded so they stop at 0; Finalize and
                                    // the core overlays test for values under 1.
                                    if (bulletCount > 0)
                                        bulletCount--;

                                    if (level.cores.get(coreType).bulletCount > 0)
                                        level.cores.get(coreType).bulletCount--;

                                    // When this core runs dry, the next core with bullets becomes
                                    // active at once and its info panel slides in.
                                    if (level.cores.get(coreType).bulletCount == 0)
                                        LoadNextCore();
                                } else if (coreMode == 1) {
                                    Bullet b1 = new Bullet(this, bulletImages[0], metrics, coreType, 1, 1, 1);
                                    Bullet b3 = new Bullet(this, bulletImages[0], metrics, coreType, 3, 1, 1);
                                    Bullet b5 = new Bullet(this, bulletImages[0], metrics, coreType, 5, 1, 1);
                                    Bullet b7 = new Bullet(this, bulletImages[0], metrics, coreType, 7, 1, 1);

                                    BulletList.add(b1);
                                    BulletList.add(b3);
                                    BulletList.add(b5);
                                    BulletList.add(b7);

                                    if (bulletCount > 0)
                                        bulletCount--;

                                    if (level.cores.get(coreType).bulletCount > 0)
                                        level.cores.get(coreType).bulletCount--;

                                    if (level.cores.get(coreType).bulletCount == 0)
                                        LoadNextCore();
                                } else if (coreMode == 2) {
                                    Bullet b1 = new Bullet(this, bulletImages[0], metrics, coreType, 1, 1, 1);
                                    Bullet b2 = new Bullet(this, bulletImages[0], metrics, coreType, 2, 1, 1);
                                    Bullet b3 = new Bullet(this, bulletImages[0], metrics, coreType, 3, 1, 1);
                                    Bullet b4 = new Bullet(this, bulletImages[0], metrics, coreType, 4, 1, 1);
                                    Bullet b5 = new Bullet(this, bulletImages[0], metrics, coreType, 5, 1, 1);
                                    Bullet b6 = new Bullet(this, bulletImages[0], metrics, coreType, 6, 1, 1);
                                    Bullet b7 = new Bullet(this, bulletImages[0], metrics, coreType, 7, 1, 1);
                                    Bullet b8 = new Bullet(this, bulletImages[0], metrics, coreType, 8, 1, 1);

                                    BulletList.add(b1);
                                    BulletList.add(b2);
                                    BulletList.add(b3);
                                    BulletList.add(b4);
                                    BulletList.add(b5);
                                    BulletList.add(b6);
                                    BulletList.add(b7);
                                    BulletList.add(b8);

                                    if (bulletCount > 0)
                                        bulletCount--;

                                    if (level.cores.get(coreType).bulletCount > 0)
                                        level.cores.get(coreType).bulletCount--;

                                    if (level.cores.get(coreType).bulletCount == 0)
                                        LoadNextCore();
                                }
                                break;
                            // Electricity hits instantly: CollisionDetectionElectricity removes
                            // the first target in the firing direction and returns its orbital, or
                            // -1 when nothing is hit, in which case the bullet uses orbital 1. The
                            // sound plays on every electricity tap.
                            case 1:
                                //ELECTRICITY CORE
                                playSoundElectricity();

                                if (coreMode == 0) {

                                    int collisionOrbital=CollisionDetectionElectricity(1);
                                    int defOrbital=collisionOrbital;
                                    if(defOrbital<0)
                                    {
                                        defOrbital=1;
                                    }

                                    // The extra arguments pass the hit orbital and this
                                    // direction's frame set elbullet[0] to the bullet.
                                    Bullet ba1=new Bullet(this, bulletImages[1], metrics, coreType, 1, 2, 4,defOrbital, elbullet[0]);

                                    BulletList.add(ba1);

                                    if (bulletCount > 0)
                                        bulletCount--;

                                    if (level.cores.get(coreType).bulletCount > 0)
                                        level.cores.get(coreType).bulletCount--;

                                    if (level.cores.get(coreType).bulletCount == 0)
                                        LoadNextCore();
                                } else if (coreMode == 1 || coreMode == 2) {

                                    // Modes 1 and 2 both fire the same four directions for this
                                    // core, so the eight-way mode adds nothing here.
                                    int collisionOrbital=CollisionDetectionElectricity(1);
                                    int defOrbital=collisionOrbital;
                                    if(defOrbital<0)
                                    {
                                        defOrbital=1;
                                    }
                                    Bullet ba1=new Bullet(this, bulletImages[1], metrics, coreType, 1, 2, 4,defOrbital, elbullet[0]);

                                    // Each direction is checked separately, so one tap can remove
                                    // up to four targets, one per direction, each with its own
                                    // explosion.
                                    collisionOrbital=CollisionDetectionElectricity(3);
                                    defOrbital=collisionOrbital;
                                    if(defOrbital<0)
                                    {
                                        defOrbital=1;
                                    }
                                    Bullet ba2=new Bullet(this, bulletImages[2], metrics, coreType, 3, 2, 4,defOrbital, elbullet[1]);

                                    collisionOrbital=CollisionDetectionElectricity(5);
                                    defOrbital=collisionOrbital;
                                    if(defOrbital<0)
                                    {
                                        defOrbital=1;
                                    }
                                    Bullet ba3=new Bullet(this, bulletImages[3], metrics, coreType, 5, 2, 4,defOrbital, elbullet[2]);

                                    collisionOrbital=CollisionDetectionElectricity(7);
                                    defOrbital=collisionOrbital;
                                    if(defOrbital<0)
                                    {
                                        defOrbital=1;
                                    }
                                    Bullet ba4=new Bullet(this, bulletImages[4], metrics, coreType, 7, 2, 4,defOrbital, elbullet[3]);

                                    BulletList.add(ba1);
                                    BulletList.add(ba2);
                                    BulletList.add(ba3);
                                    BulletList.add(ba4);

                                    if (bulletCount > 0)
                                        bulletCount--;

                                    if (level.cores.get(coreType).bulletCount > 0)
                                        level.cores.get(coreType).bulletCount--;

                                    if (level.cores.get(coreType).bulletCount == 0)
                                        LoadNextCore();
                                }
                                break;
                            // Magnetic bullets swap images by direction: 5 for codes 1 and 5, 15
                            // for 3 and 7, 17 for 2 and 6, 16 for 4 and 8.
                            case 2:
                                //MAGNETIC CORE
                                if (coreMode == 0) {
                                    Bullet b1 = new Bullet(this, bulletImages[5], metrics, coreType, 1, 1, 1);

                                    BulletList.add(b1);

                                    if (bulletCount > 0)
                                        bulletCount--;

                                    if (level.cores.get(coreType).bulletCount > 0)
                                        level.cores.get(coreType).bulletCount--;

                                    if (level.cores.get(coreType).bulletCount == 0)
                                        LoadNextCore();
                                } else if (coreMode == 1) {
                                    Bullet b1 = new Bullet(this, bulletImages[5], metrics, coreType, 1, 1, 1);
                                    Bullet b3 = new Bullet(this, bulletImages[15], metrics, coreType, 3, 1, 1);
                                    Bullet b5 = new Bullet(this, bulletImages[5], metrics, coreType, 5, 1, 1);
                                    Bullet b7 = new Bullet(this, bulletImages[15], metrics, coreType, 7, 1, 1);

                                    BulletList.add(b1);
                                    BulletList.add(b3);
                                    BulletList.add(b5);
                                    BulletList.add(b7);

                                    if (bulletCount > 0)
                                        bulletCount--;

                                    if (level.cores.get(coreType).bulletCount > 0)
                                        level.cores.get(coreType).bulletCount--;

                                    if (level.cores.get(coreType).bulletCount == 0)
                                        LoadNextCore();
                                } else if (coreMode == 2) {
                                    Bullet b1 = new Bullet(this, bulletImages[5], metrics, coreType, 1, 1, 1);
                                    Bullet b2 = new Bullet(this, bulletImages[17], metrics, coreType, 2, 1, 1);
                                    Bullet b3 = new Bullet(this, bulletImages[15], metrics, coreType, 3, 1, 1);
                                    Bullet b4 = new Bullet(this, bulletImages[16], metrics, coreType, 4, 1, 1);
                                    Bullet b5 = new Bullet(this, bulletImages[5], metrics, coreType, 5, 1, 1);
                                    Bullet b6 = new Bullet(this, bulletImages[17], metrics, coreType, 6, 1, 1);
                                    Bullet b7 = new Bullet(this, bulletImages[15], metrics, coreType, 7, 1, 1);
                                    Bullet b8 = new Bullet(this, bulletImages[16], metrics, coreType, 8, 1, 1);

                                    BulletList.add(b1);
                                    BulletList.add(b2);
                                    BulletList.add(b3);
                                    BulletList.add(b4);
                                    BulletList.add(b5);
                                    BulletList.add(b6);
                                    BulletList.add(b7);
                                    BulletList.add(b8);

                                    if (bulletCount > 0)
                                        bulletCount--;

                                    if (level.cores.get(coreType).bulletCount > 0)
                                        level.cores.get(coreType).bulletCount--;

                                    if (level.cores.get(coreType).bulletCount == 0)
                                        LoadNextCore();
                                }
                                break;
                            // Sun bullets use image 6 in every direction; only the count and
                            // directions change with coreMode.
                            case 3:
                                //SUN CORE
                                if (coreMode == 0) {
                                    Bullet b1 = new Bullet(this, bulletImages[6], metrics, coreType, 1, 1, 1);
                                    BulletList.add(b1);

                                    if (bulletCount > 0)
                                        bulletCount--;

                                    if (level.cores.get(coreType).bulletCount > 0)
                                        level.cores.get(coreType).bulletCount--;

                                    if (level.cores.get(coreType).bulletCount == 0)
                                        LoadNextCore();
                                } else if (coreMode == 1) {
                                    Bullet b1 = new Bullet(this, bulletImages[6], metrics, coreType, 1, 1, 1);
                                    Bullet b3 = new Bullet(this, bulletImages[6], metrics, coreType, 3, 1, 1);
                                    Bullet b5 = new Bullet(this, bulletImages[6], metrics, coreType, 5, 1, 1);
                                    Bullet b7 = new Bullet(this, bulletImages[6], metrics, coreType, 7, 1, 1);
                                    BulletList.add(b1);
                                    BulletList.add(b3);
                                    BulletList.add(b5);
                                    BulletList.add(b7);

                                    if (bulletCount > 0)
                                        bulletCount--;

                                    if (level.cores.get(coreType).bulletCount > 0)
                                        level.cores.get(coreType).bulletCount--;

                                    if (level.cores.get(coreType).bulletCount == 0)
                                        LoadNextCore();
                                } else if (coreMode == 2) {
                                    Bullet b1 = new Bullet(this, bulletImages[6], metrics, coreType, 1, 1, 1);
                                    Bullet b2 = new Bullet(this, bulletImages[6], metrics, coreType, 2, 1, 1);
                                    Bullet b3 = new Bullet(this, bulletImages[6], metrics, coreType, 3, 1, 1);
                                    Bullet b4 = new Bullet(this, bulletImages[6], metrics, coreType, 4, 1, 1);
                                    Bullet b5 = new Bullet(this, bulletImages[6], metrics, coreType, 5, 1, 1);
                                    Bullet b6 = new Bullet(this, bulletImages[6], metrics, coreType, 6, 1, 1);
                                    Bullet b7 = new Bullet(this, bulletImages[6], metrics, coreType, 7, 1, 1);
                                    Bullet b8 = new Bullet(this, bulletImages[6], metrics, coreType, 8, 1, 1);

                                    BulletList.add(b1);
                                    BulletList.add(b2);
                                    BulletList.add(b3);
                                    BulletList.add(b4);
                                    BulletList.add(b5);
                                    BulletList.add(b6);
                                    BulletList.add(b7);
                                    BulletList.add(b8);

                                    if (bulletCount > 0)
                                        bulletCount--;

                                    if (level.cores.get(coreType).bulletCount > 0)
                                        level.cores.get(coreType).bulletCount--;

                                    if (level.cores.get(coreType).bulletCount == 0)
                                        LoadNextCore();
                                }
                                break;
                            // Fire bullets take one image per direction, bulletImages[6 + code],
                            // so code 1 uses 7 and code 8 uses 14.
                            case 4:
                                //FIRE CORE
                                if (coreMode == 0) {
                                    Bullet b1 = new Bullet(this, bulletImages[7], metrics, coreType, 1, 1, 1);

                                    BulletList.add(b1);

                                    if (bulletCount > 0)
                                        bulletCount--;

                                    if (level.cores.get(coreType).bulletCount > 0)
                                        level.cores.get(coreType).bulletCount--;

                                    if (level.cores.get(coreType).bulletCount == 0)
                                        LoadNextCore();
                                } else if (coreMode == 1) {
                                    Bullet b1 = new Bullet(this, bulletImages[7], metrics, coreType, 1, 1, 1);
                                    Bullet b3 = new Bullet(this, bulletImages[9], metrics, coreType, 3, 1, 1);
                                    Bullet b5 = new Bullet(this, bulletImages[11], metrics, coreType, 5, 1, 1);
                                    Bullet b7 = new Bullet(this, bulletImages[13], metrics, coreType, 7, 1, 1);

                                    BulletList.add(b1);
                                    BulletList.add(b3);
                                    BulletList.add(b5);
                                    BulletList.add(b7);

                                    if (bulletCount > 0)
                                        bulletCount--;

                                    if (level.cores.get(coreType).bulletCount > 0)
                                        level.cores.get(coreType).bulletCount--;

                                    if (level.cores.get(coreType).bulletCount == 0)
                                        LoadNextCore();
                                } else if (coreMode == 2) {
                                    Bullet b1 = new Bullet(this, bulletImages[7], metrics, coreType, 1, 1, 1);
                                    Bullet b2 = new Bullet(this, bulletImages[8], metrics, coreType, 2, 1, 1);
                                    Bullet b3 = new Bullet(this, bulletImages[9], metrics, coreType, 3, 1, 1);
                                    Bullet b4 = new Bullet(this, bulletImages[10], metrics, coreType, 4, 1, 1);
                                    Bullet b5 = new Bullet(this, bulletImages[11], metrics, coreType, 5, 1, 1);
                                    Bullet b6 = new Bullet(this, bulletImages[12], metrics, coreType, 6, 1, 1);
                                    Bullet b7 = new Bullet(this, bulletImages[13], metrics, coreType, 7, 1, 1);
                                    Bullet b8 = new Bullet(this, bulletImages[14], metrics, coreType, 8, 1, 1);

                                    BulletList.add(b1);
                                    BulletList.add(b2);
                                    BulletList.add(b3);
                                    BulletList.add(b4);
                                    BulletList.add(b5);
                                    BulletList.add(b6);
                                    BulletList.add(b7);
                                    BulletList.add(b8);

                                    if (bulletCount > 0)
                                        bulletCount--;

                                    if (level.cores.get(coreType).bulletCount > 0)
                                        level.cores.get(coreType).bulletCount--;

                                    if (level.cores.get(coreType).bulletCount == 0)
                                        LoadNextCore();
                                }
                                break;
                        }
                    }
                }
            }
        }
        // Taps ignored above, and non-down events, are still consumed.
        return true;
    }

    /**
     * With replay false, reads the saved index from quantum.txt; an index past the last level
     * switches to the end screen and returns before any reset, and a missing or unreadable file
     * starts level 0. It then clears and rebuilds all level state, loads LevelInfos, builds the
     * motion, icons and electrons, and picks the first core with bullets.
     */
    public void LoadLevel(Boolean replay)
    {
        // Set true on every call, so every first success after a load saves progress.
        isLevelFirstTimeLoaded=true;
        // While this is true Finalize is skipped; otherwise, with ElectronList cleared but not yet
        // refilled, Finalize could declare a win.
        lockFinalize = true;

        File dir;

        // API 19 and up keep the files in a private app directory from getDir; older versions use
        // a Documents folder on external storage. SaveLastLevel, LoadLevelInfos and SaveLevelInfos
        // pick the same directory, so the four methods must stay in step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            dir= mcontext.getDir(Environment.DIRECTORY_DOCUMENTS, Context.MODE_PRIVATE);
        else
            dir= new File(Environment.getExternalStorageDirectory() + "/Documents");

        // This default Level is built only to read LevelStr.length, the number of levels.
        Level ltemp=new Level();

        if (!replay)
        {
            try {
                FileInputStream fi=new FileInputStream(dir + "/" + "quantum.txt");
                ObjectInputStream oi=new ObjectInputStream(fi);

                Result res=(Result)oi.readObject();

                // An index at or past the count means every level is done; the end screen shows,
                // and no game objects are rebuilt.
                if (res.LevelIndex>=ltemp.LevelStr.length)
                {
                    levelResult=-3;
                    // A fresh start has no level yet; the end screen shows over the last one's top bar.
                    if (level==null)
                    {
                        LevelIndex=ltemp.LevelStr.length-1;
                        level=new Level(LevelIndex);
                    }
                    oi.close();
                    fi.close();
                    return;
                }
                else
                {
                    // The saved value is already one past the last finished level, so it is used
                    // as is.
                    LevelIndex=res.LevelIndex;
                }

                oi.close();
                fi.close();

            } catch (Exception e) {
                // Any failure, including the file not existing on first run, starts from level 0.
                LevelIndex=0;
                e.printStackTrace();
            }
        }

        // Clearing showShootHelper and the counters makes every power-up from the previous attempt
        // end with it.
        ElectronList.clear();
        QParticleList.clear();
        showShootHelper=false;

        // Undoes any doubling of bullet radii from the qType 10 quantum.
        metrics.ResetBulletR();
        coreMode=0;
        score=0;
        starCount=0;
        performance=0;
        totalscore=0;
        ShootedQuantumParCount=0;
        startTime= System.currentTimeMillis();

        level=new Level(LevelIndex);

        // Reloaded here so CalculateScore and the success screen see the persisted records for
        // this level.
        LoadLevelInfos();

        motion=new QMotion(level.quantumDir);

        // One scaled icon per particle, in the same order as motion.QParticles, because draw walks
        // both with one shared index.
        quantumSImages=new Bitmap[motion.QParticles.size()];

        for (int i=0;i<motion.QParticles.size();i++)
        {
            // Each icon is the image for the particle's qType scaled to mtitemH square, so qType
            // must be 0 to 14 to index quantumImages.
            quantumSImages[i]=Bitmap.createScaledBitmap(quantumImages[motion.QParticles.get(i).qType], mtitemH ,mtitemH, true);
        }

        // Runs after QMotion is built, because quantum particles are created with motion.
        LoadElectrons();

        // Takes the coreType of the first core with bullets; if all five are empty, coreType keeps
        // its previous value.
        if (level.cores.get(0).bulletCount>0)
            coreType = level.cores.get(0).coreType;
        else if (level.cores.get(1).bulletCount>0)
            coreType = level.cores.get(1).coreType;
        else if (level.cores.get(2).bulletCount>0)
            coreType = level.cores.get(2).coreType;
        else if (level.cores.get(3).bulletCount>0)
            coreType = level.cores.get(3).coreType;
        else if (level.cores.get(4).bulletCount>0)
            coreType = level.cores.get(4).coreType;

        bulletCount = level.bulletCount;
        // Resets both slide positions so the next panel animates in from its start.
        menPointCounter = (int)menPointMin;
        menPointCounter2 = -400;

        // Opens the gate for Finalize and allows one save of LevelInfos for this attempt.
        lockFinalize = false;
        IsSaveLevelInfo=true;

        // Keeps the grid on the page of this level, e.g. LevelIndex 29 opens page 2.
        pageIndex=LevelIndex/12;

        // Shows the info panel of the starting core.
        switch (coreType)
        {
            case 0:
                ShowInfo(FLASH_CORE);
                break;
            case 1:
                ShowInfo(ELECTRICITY_CORE);
                break;
            case 2:
                ShowInfo(MAGNETIC_CORE);
                break;
            case 3:
                ShowInfo(SUN_CORE);
                break;
            case 4:
                ShowInfo(FIRE_CORE);
                break;
            default:
                break;
        }
    }

    /**
     * Judges the level once per update while playing. Failure comes when no shots remain and no
     * bullet has been in flight for more than 10 consecutive calls. Success comes when no
     * electrons remain: the score is calculated and progress saved. Quantum particles play no part
     * in either test.
     */
    private  void Finalize()
    {
        if (!lockFinalize)
        {
            if (levelResult==0)
            {
                if (bulletCount<1)
                {
                    //check if bullet on board then finalize fail after few cycles

                    if(BulletList.size()<1)
                    {
                        // Counts only calls with an empty BulletList; it is reset only while
                        // bulletCount is at least 1, so in-flight bullets pause the count without
                        // clearing it.
                        finCounter++;

                        if(finCounter>10)
                        {
                            // The 11th qualifying call fails the level. The lists are cleared at
                            // once, which also stops the success check below from firing, since
                            // levelResult is no longer 0.
                            levelResult = 2;
                            ElectronList.clear();
                            QParticleList.clear();
                        }
                    }
                }
                else
                    finCounter=0;
            }

                // If the last shot removes the last electron, this check wins before the failure
                // countdown finishes.
                if (levelResult==0 && ElectronList.size()<1)
                {
                    // Runs before levelResult becomes 1, so the success screen's first frame
                    // already shows the totals.
                    CalculateScore();

                    levelResult = 1;
                    ElectronList.clear();
                    QParticleList.clear();

                    // Stores LevelIndex+1, which is what "next" and the main page's play button
                    // load.
                    if (isLevelFirstTimeLoaded)
                        SaveLastLevel();
                }
        }
    }

    /**
     * performance is 50 per shot quantum plus 10 per second under one minute. Example: 2 quanta in
     * 25 seconds give 100 + 350 = 450. Leftover shots add 100, 75, 80, 90 and 85 each for cores 0
     * to 4. Stars compare the total with 90 and 70 parts of maxscore/100.
     */
    private void CalculateScore()
    {
        performance=(ShootedQuantumParCount*50);

        long millis= System.currentTimeMillis();
        long diss=(millis-startTime)/1000;

        if (diss<60)
            performance+=(60-diss)*10;

        totalscore=score+performance;
        totalscore+=level.cores.get(0).bulletCount  * 100;
        totalscore+=level.cores.get(1).bulletCount * 75;
        totalscore+=level.cores.get(2).bulletCount * 80;
        totalscore+=level.cores.get(3).bulletCount * 90;
        totalscore+=level.cores.get(4).bulletCount * 85;

        // Example with maxscore 2000: thresholds 1800 and 1400, so a total of 1500 earns 2 stars.
        if (totalscore>=((level.maxscore/100)*90))
            starCount=3;
        else if (totalscore>=((level.maxscore/100)*70))
            starCount=2;
        else
            starCount=1;

        // Only the first calculation after a LoadLevel writes records, even though success can
        // repeat only through another load.
        if (IsSaveLevelInfo)
        {
            // Unlocks the next of the 120 entries; for the last level there is none to unlock.
            if (LevelIndex+1<120)
                LevelInfos.get(LevelIndex+1).isLocked=false;

            // best keeps the highest total ever reached.
            if (LevelInfos.get(LevelIndex).best < totalscore)
                LevelInfos.get(LevelIndex).best = totalscore;

            // star is overwritten by this run's count, even if an earlier run earned more.
            LevelInfos.get(LevelIndex).star=starCount;
            SaveLevelInfos();
            IsSaveLevelInfo=false;
        }
    }

    /**
     * Serializes a Result holding LevelIndex+1 to quantum.txt in the shared directory; any error
     * is logged and ignored, so the previously saved value stays in place.
     */
    private void SaveLastLevel()
    {
        File dir;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            dir= mcontext.getDir(Environment.DIRECTORY_DOCUMENTS, Context.MODE_PRIVATE);
        else
            dir= new File(Environment.getExternalStorageDirectory() + "/Documents");

        try {
            FileOutputStream fo=new FileOutputStream(dir + "/" + "quantum.txt");
            ObjectOutputStream ou=new ObjectOutputStream(fo);

            Result res=new Result();
            res.LevelIndex=LevelIndex+1;

            Log.w("seriliaze",""+(LevelIndex+1));

            ou.writeObject(res);
            ou.close();
            fo.close();

        } catch (Exception e) {
            Log.w("Exception", ""+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Loads q1..q15 into slots 0 to 14 and then calls LoadBullets, so both arrays are ready before
     * the constructor slices electricity frames.
     */
    private void LoadQuantumImages()
    {
        Bitmap bmp1=BitmapFactory.decodeResource(this.getResources(), R.drawable.q1);
        Bitmap bmp2=BitmapFactory.decodeResource(this.getResources(), R.drawable.q2);
        Bitmap bmp3=BitmapFactory.decodeResource(this.getResources(), R.drawable.q3);
        Bitmap bmp4=BitmapFactory.decodeResource(this.getResources(), R.drawable.q4);
        Bitmap bmp5=BitmapFactory.decodeResource(this.getResources(), R.drawable.q5);
        Bitmap bmp6=BitmapFactory.decodeResource(this.getResources(), R.drawable.q6);
        Bitmap bmp7=BitmapFactory.decodeResource(this.getResources(), R.drawable.q7);
        Bitmap bmp8=BitmapFactory.decodeResource(this.getResources(), R.drawable.q8);
        Bitmap bmp9=BitmapFactory.decodeResource(this.getResources(), R.drawable.q9);
        Bitmap bmp10=BitmapFactory.decodeResource(this.getResources(), R.drawable.q10);
        Bitmap bmp11=BitmapFactory.decodeResource(this.getResources(), R.drawable.q11);
        Bitmap bmp12=BitmapFactory.decodeResource(this.getResources(), R.drawable.q12);
        Bitmap bmp13=BitmapFactory.decodeResource(this.getResources(), R.drawable.q13);
        Bitmap bmp14=BitmapFactory.decodeResource(this.getResources(), R.drawable.q14);
        Bitmap bmp15=BitmapFactory.decodeResource(this.getResources(), R.drawable.q15);

        quantumImages[0]=bmp1;
        quantumImages[1]=bmp2;
        quantumImages[2]=bmp3;
        quantumImages[3]=bmp4;
        quantumImages[4]=bmp5;
        quantumImages[5]=bmp6;
        quantumImages[6]=bmp7;
        quantumImages[7]=bmp8;
        quantumImages[8]=bmp9;
        quantumImages[9]=bmp10;
        quantumImages[10]=bmp11;
        quantumImages[11]=bmp12;
        quantumImages[12]=bmp13;
        quantumImages[13]=bmp14;
        quantumImages[14]=bmp15;

        LoadBullets();
    }

    /**
     * Fills bulletImages 0 to 17. onTouchEvent uses the slots as: 0 flash, 1 to 4 electricity
     * directions, 5 and 15 to 17 magnetic, 6 sun, 7 to 14 fire.
     */
    private void LoadBullets()
    {
        Bitmap bmpb1=BitmapFactory.decodeResource(this.getResources(), R.drawable.bullet1);
        Bitmap bmpb2=BitmapFactory.decodeResource(this.getResources(), R.drawable.bulletbet);
        Bitmap bmpb3=BitmapFactory.decodeResource(this.getResources(), R.drawable.bulletber);
        Bitmap bmpb4=BitmapFactory.decodeResource(this.getResources(), R.drawable.bulletbeb);
        Bitmap bmpb5=BitmapFactory.decodeResource(this.getResources(), R.drawable.bulletbel);
        Bitmap bmpb6=BitmapFactory.decodeResource(this.getResources(), R.drawable.bullet2);
        Bitmap bmpb7=BitmapFactory.decodeResource(this.getResources(), R.drawable.bullet3);
        Bitmap bmpb8=BitmapFactory.decodeResource(this.getResources(), R.drawable.at0);
        Bitmap bmpb9=BitmapFactory.decodeResource(this.getResources(), R.drawable.at1);
        Bitmap bmpb10=BitmapFactory.decodeResource(this.getResources(), R.drawable.at2);
        Bitmap bmpb11=BitmapFactory.decodeResource(this.getResources(), R.drawable.at3);
        Bitmap bmpb12=BitmapFactory.decodeResource(this.getResources(), R.drawable.at4);
        Bitmap bmpb13=BitmapFactory.decodeResource(this.getResources(), R.drawable.at5);
        Bitmap bmpb14=BitmapFactory.decodeResource(this.getResources(), R.drawable.at6);
        Bitmap bmpb15=BitmapFactory.decodeResource(this.getResources(), R.drawable.at7);
        Bitmap bmpb16=BitmapFactory.decodeResource(this.getResources(), R.drawable.bullet2rev);
        Bitmap bmpb17=BitmapFactory.decodeResource(this.getResources(), R.drawable.bullet2cros1);
        Bitmap bmpb18=BitmapFactory.decodeResource(this.getResources(), R.drawable.bullet2cros2);

        bulletImages[0]=bmpb1;
        bulletImages[1]=bmpb2;
        bulletImages[2]=bmpb3;
        bulletImages[3]=bmpb4;
        bulletImages[4]=bmpb5;
        bulletImages[5]=bmpb6;
        bulletImages[6]=bmpb7;
        bulletImages[7]=bmpb8;
        bulletImages[8]=bmpb9;
        bulletImages[9]=bmpb10;
        bulletImages[10]=bmpb11;
        bulletImages[11]=bmpb12;
        bulletImages[12]=bmpb13;
        bulletImages[13]=bmpb14;
        bulletImages[14]=bmpb15;
        bulletImages[15]=bmpb16;
        bulletImages[16]=bmpb17;
        bulletImages[17]=bmpb18;
    }

    /**
     * Builds the five cores in coreType order, so CoreList.get(coreType) matches the selected
     * core. Each Core gets metrics, which the constructor creates first.
     */
    private void LoadCores()
    {
        Bitmap bmp1= BitmapFactory.decodeResource(this.getResources(),R.drawable.core1);
        Bitmap bmp2=BitmapFactory.decodeResource(this.getResources(), R.drawable.core2);
        Bitmap bmp3=BitmapFactory.decodeResource(this.getResources(), R.drawable.core3);
        Bitmap bmp4=BitmapFactory.decodeResource(this.getResources(), R.drawable.core4);
        Bitmap bmp5=BitmapFactory.decodeResource(this.getResources(), R.drawable.core5);

        Core core1=new Core(this, bmp1, metrics,3,4);
        Core core2=new Core(this, bmp2,metrics,3,3);
        Core core3=new Core(this, bmp3,metrics,4,5);
        Core core4=new Core(this, bmp4,metrics,3,4);
        Core core5=new Core(this, bmp5,metrics,3,4);

        CoreList.add(core1);
        CoreList.add(core2);
        CoreList.add(core3);
        CoreList.add(core4);
        CoreList.add(core5);
    }

    /**
     * Decodes the sheet again if the constructor's decode gave null, then cuts it into a 4-row by
     * 3-column frame table.
     */
    private void LoadExplosions()
    {
        if(elExpbitmap==null)
            elExpbitmap= BitmapFactory.decodeResource(this.getResources(), R.drawable.elexplosion);

        explosions=new Bitmap[4][3];

        for (int i=0;i<4;i++)
        {
            for (int j=0;j<3;j++)
            {
                explosions[i][j]=createSubImageAt(elExpbitmap,i,j,4,3);
            }
        }
    }

    /**
     * Cuts each of bulletImages 1 to 4 into 2 rows of 6 frames; with 12 frames per strip, a strip
     * is meant to be two frames tall and six wide.
     */
    private void LoadElectricityBullets()
    {
        elbullet=new Bitmap[4][2][6];

        Bitmap bmp=bulletImages[1];

        for (int a=0;a<4;a++)
        {
            if(a==0)
                bmp=bulletImages[1];
            else if(a==1)
                bmp=bulletImages[2];
            else if(a==2)
                bmp=bulletImages[3];
            else if(a==3)
                bmp=bulletImages[4];

            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 6; j++) {
                    elbullet[a][i][j] = createSubImageAt(bmp, i, j, 2, 6);
                }
            }
        }
    }

    /**
     * Cell size uses integer division, so leftover pixels on the right and bottom edges are
     * dropped. Example: a 600×200 image with 2 rows and 6 columns gives 100×100 cells, and row 1,
     * column 3 starts at (300, 100).
     */
    protected Bitmap createSubImageAt(Bitmap image, int row, int col,int rowCount,int colCount)
    {

        int width=image.getWidth()/colCount;
        int height=image.getHeight()/rowCount;

        return Bitmap.createBitmap(image, col * width, row * height,width, height);
    }

    /**
     * One game step. Collisions are resolved first against current positions, then explosions,
     * electrons, quanta, the active core and bullets advance. Finished or far-away bullets are
     * removed, and Finalize judges the level last, so it sees this step's removals.
     */
    public void update()
    {
        CollisionDetection();

        for(Explosion e: explosionList)
        {
            e.update();
        }

        for(Electron el: ElectronList)
        {
            el.update();
        }

        for (QuantumParticle qp : QParticleList) {
            qp.update();
        }

        // Only the active core is updated; the other four stay still until selected.
        CoreList.get(coreType).update();

        for(Bullet b: BulletList)
        {
            b.update();
        }

        // Removes through the iterator, since removing from the list inside a for-each would throw
        // ConcurrentModificationException.
        Iterator<Bullet> iterator = BulletList.iterator();

        while(iterator.hasNext())
        {
            Bullet  bullet=iterator.next();

            if (bullet.isFinished)
            {
                iterator.remove();
                continue;
            }

            // Distance from the bullet's point to the core centre; a bullet more than 30 pixels
            // past orbit 1's radius is dropped.
            double vbm=Math.sqrt(Math.pow(bullet.getX() - metrics.getcoreX(), 2) + Math.pow(bullet.getY() - metrics.getcoreY(), 2));

            if (vbm>(metrics.geto1R()+30))
                iterator.remove();
        }

        Finalize();
    }

    /**
     * Instant hit test for electricity shots. Quantum particles are checked first, then electrons;
     * the first target within an angle window around the firing direction is destroyed, and its
     * orbital is returned. Returns -1 when nothing is hit. Direction codes map to angles 1→270,
     * 3→0/360, 5→90, 7→180; other codes never match.
     */
    private int CollisionDetectionElectricity(int dir)
    {
        double Rr = 1.0f;
        double off = 3;

        Iterator<QuantumParticle> itquantum = QParticleList.iterator();

        while (itquantum.hasNext())
        {
            QuantumParticle quantum = itquantum.next();
            double angle = quantum.GetAngleW();
            int orb = quantum.GetOrbital();

            if (orb == 1)
                Rr = metrics.geto1R();
            else if (orb == 2)
                Rr = metrics.geto2R();
            else if (orb == 3)
                Rr = metrics.geto3R();
            else if (orb == 4)
                Rr = metrics.geto4R();

            // alpha is the angle in degrees that an arc of length size*refR spans on radius Rr.
            // Example: size 2, refR 10, Rr 300 gives 20*360/(2π*300) ≈ 3.82°, so the window for
            // direction 1 is 270 ± 11.5°.
            double alpha=((quantum.quantumSize*metrics.getrefR())*360)/(2*Math.PI*Rr);
            double offset=alpha;
            Boolean isShoot=false;

            if (dir == 1)
            {
                if (angle >= (270-(off*offset)) && angle <= (270+(off*offset)))
                    isShoot = true;
            }
            else if (dir == 3)
            {
                // Angle 0 wraps, so this window is written as two halves joined by or: near 360 or
                // near 0.
                if (angle >= (360-(off*offset)) || angle <= (off*offset))
                    isShoot = true;
            }
            else if (dir == 5)
            {
                if (angle >= (90-(off*offset)) && angle <= (90+(off*offset)))
                    isShoot = true;
            }
            else if (dir == 7)
            {
                if (angle >= (180-(off*offset)) && angle <= (180+(off*offset)))
                    isShoot = true;
            }

            if (isShoot)
            {
                // A quantum in the window only counts if it is on screen and not yet fully shot;
                // otherwise the search goes on, and an electron may be hit instead.
                if (quantum.isQOnScreen && !quantum.isallQShooted)
                {
                    QuantumParticleShootEvent(quantum);
                    quantum.SetDisable();

                    Explosion explosion = new Explosion(this, elExpbitmap, metrics, quantum.quantumSize, quantum.getX(), quantum.getY(), explosions);
                    explosionList.add(explosion);
                    playSoundExplosion();

                    // Returning stops after one target, so each electricity direction removes at
                    // most one object.
                    return quantum.GetOrbital();
                }
            }
        }

        //ELECTRON

        Iterator<Electron> itelectron =ElectronList.iterator();

        while(itelectron.hasNext())
        {
            Electron electron=itelectron.next();
            double angle=electron.GetAngleW();
            int orb=electron.GetOrbital();

            if (orb==1)
                Rr=metrics.geto1R();
            else if (orb==2)
                Rr=metrics.geto2R();
            else if (orb==3)
                Rr=metrics.geto3R();
            else if(orb==4)
                Rr=metrics.geto4R();

            shiftM=(int)(electron.electronSize*metrics.getrefR());

            double alpha=((electron.electronSize*metrics.getrefR())*360)/(2*Math.PI*Rr);
            double offset=alpha;
            Boolean isShoot=false;

            if (dir==1)
            {
                if (angle >= (270-(off*offset)) && angle <= (270+(off*offset)))
                    isShoot = true;
            }
            else if (dir==3)
            {
                if (angle>=(360-(off*offset))||angle<=(off*offset))
                    isShoot = true;
            }
            else if (dir==5)
            {
                if (angle >= (90-(off*offset)) && angle <= (90+(off*offset)))
                    isShoot = true;
            }
            else if (dir==7)
            {
                if (angle >= (180-(off*offset)) && angle <= (180+(off*offset)))
                    isShoot = true;
            }

            if (isShoot)
            {
                // Electricity electron hits give 75 points, the same as the electricity case in
                // CollisionDetection.
                score+=75;
                itelectron.remove();
                // The explosion is moved up and left by shiftM from the electron's reported point.
                Explosion explosion=new Explosion(this,elExpbitmap,metrics,electron.electronSize,electron.getX()-shiftM,electron.getY()-shiftM,explosions);
                explosionList.add(explosion);
                playSoundExplosion();

                return electron.GetOrbital();
            }
        }

        return -1;
    }

    /**
     * For each bullet, checks circle overlap with quantum particles first, then electrons. The
     * bullet radius depends on the active core: flash uses bulletR, electricity and fire bulletR4,
     * magnetic bulletR2, sun bulletR3. Both positions get their radius added before measuring, so
     * getX/getY are treated as top-left corners. A hit removes the bullet and stops its checks.
     */
    private void CollisionDetection()
    {
        Iterator<Bullet> iterator = BulletList.iterator();

        while(iterator.hasNext())
        {
            Bullet  bullet=iterator.next();
            float bulR=metrics.getbulletR();

            if(coreType==ELECTRICITY_CORE)
                bulR=metrics.getbulletR4();
            if(coreType==MAGNETIC_CORE)
                bulR=metrics.getbulletR2();
            if(coreType==SUN_CORE)
                bulR=metrics.getbulletR3();
            if(coreType==FIRE_CORE)
                bulR=metrics.getbulletR4();

            boolean isColwithQuantum = false;

            ////Check Quantum
            Iterator<QuantumParticle> itquantum = QParticleList.iterator();

            while (itquantum.hasNext()) {
                QuantumParticle quantum = itquantum.next();

                double Mex=quantum.getX()+(quantum.quantumSize* metrics.getrefR());
                double Mey=quantum.getY()+(quantum.quantumSize*metrics.getrefR());
                double Mbx=bullet.getX()+bulR;
                double Mby=bullet.getY()+bulR;
                double v=Math.sqrt(Math.pow((Mbx-Mex), 2) + Math.pow((Mby-Mey), 2));

                // Overlap when the centre distance is at most the sum of both radii; a quantum
                // that is off screen or already fully shot lets the bullet pass.
                if(v<=((quantum.quantumSize*metrics.getrefR())+bulR))
                {
                        if (quantum.isQOnScreen&&!quantum.isallQShooted)
                        {
                            QuantumParticleShootEvent(quantum);


                            quantum.SetDisable();
                            Explosion explosion=new Explosion(this,elExpbitmap,metrics,quantum.quantumSize,quantum.getX(),quantum.getY(),explosions);

                            explosionList.add(explosion);
                            playSoundExplosion();

                            // isColwithQuantum skips the electron loop, which would otherwise call
                            // iterator.remove a second time on this bullet and throw
                            // IllegalStateException.
                            iterator.remove();
                            isColwithQuantum=true;
                            break;
                        }
                }
            }

            //Check Electron
            Iterator<Electron> itelectron =   ElectronList.iterator();

            while(!isColwithQuantum && itelectron.hasNext())
            {
                Electron electron = itelectron.next();

                shiftM=(int)(electron.electronSize*metrics.getrefR());

                // Electrons supply their own centre through GetMX/GetMY, so only the bullet gets
                // its radius added.
                double Mex=electron.GetMX();
                double Mey=electron.GetMY();
                double Mbx=bullet.getX()+bulR;
                double Mby=bullet.getY()+bulR;
                double v=Math.sqrt(Math.pow((Mbx-Mex),2)+Math.pow((Mby-Mey),2));

                if(v<=electron.electronSize*metrics.getrefR()+bulR)
                {
                    // Points per electron depend on the active core: 100 flash, 75 electricity, 90
                    // magnetic, 95 sun, 80 fire.
                    switch (coreType)
                    {
                        case 0:
                            score+=100;
                            break;
                        case 1:
                            score+=75;
                            break;
                        case 2:
                            score+=90;
                            break;
                        case 3:
                            score+=95;
                            break;
                        case 4:
                            score+=80;
                            break;
                    }

                    Explosion explosion=new Explosion(this,elExpbitmap,metrics,electron.electronSize,electron.getX()-shiftM,electron.getY()-shiftM,explosions);
                    explosionList.add(explosion);
                    playSoundExplosion();

                    itelectron.remove();
                    iterator.remove();
                    // break ends the search, so one bullet removes at most one electron.
                    break;
                }
            }

        }
    }

    /**
     * Draws red wedges on the orbit of any electron inside a firing window, using the same
     * ±3·alpha test as CollisionDetectionElectricity. In mode 0 only the 270° window is checked,
     * in other modes all four. Each wedge starts alpha before the direction and sweeps 3·alpha, so
     * with alpha 3.82 it runs from 266.2° for 11.5°.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void CollisionHelper(Canvas canvas)
    {
        double R=0;
        double off=3;

        // A new dash effect each frame with on and off lengths of 2·refR; the changing phase makes
        // the outline appear to crawl.
        DashPathEffect dashPath2 = new DashPathEffect(new float[] {2*metrics.getrefR(), 2*metrics.getrefR()}, dashPathCounter);
        p2.setPathEffect(dashPath2);

        // ShootHelper advances the same counter, so while both helpers draw, the phase moves two
        // steps per frame.
        dashPathCounter++;

        if (dashPathCounter>10)
            dashPathCounter=0;


        for(Electron el: ElectronList)
        {
            R=1;

            if (el.GetOrbital()==1)
                R=metrics.geto1R();
            else if (el.GetOrbital()==2)
                R=metrics.geto2R();
            else if (el.GetOrbital()==3)
                R=metrics.geto3R();
            else if(el.GetOrbital()==4)
                R=metrics.geto4R();

            double alpha = ((el.electronSize*metrics.getrefR())*360)/(2*Math.PI*R);
            double offset=alpha;
            double angle=el.GetAngleW();

            if (coreMode==0)
            {
                if (angle >= (270-(off*offset)) && angle <= (270+(off*offset)))
                {
                    canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), (float) (metrics.getcoreY() - R), (float) (metrics.getcoreX() + R), (float) (metrics.getcoreY() + R)), (float) (270 - offset), (float) (off*offset), true, p1);
                    canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), (float) (metrics.getcoreY() - R), (float) (metrics.getcoreX() + R), (float) (metrics.getcoreY() + R)), (float) (270 - offset), (float) (off*offset), true, p2);

                }
            }
            else
            {
                if (angle >= (270-(off*offset)) && angle <= (270+(off*offset)))
                {
                    //THETA 1
                    canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), (float) (metrics.getcoreY() - R), (float) (metrics.getcoreX() + R), (float) (metrics.getcoreY() + R)), (float) (270 - offset), (float) (off*offset), true, p1);
                    canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), (float) (metrics.getcoreY() - R), (float) (metrics.getcoreX() + R), (float) (metrics.getcoreY() + R)), (float) (270 - offset), (float) (off*offset), true, p2);

                }

                if (angle >= (360 - (off*offset)) || angle <= (off*offset))
                {
                    //THETA3
                    canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), (float) (metrics.getcoreY() - R), (float) (metrics.getcoreX() + R), (float) (metrics.getcoreY() + R)), (float) (360 - offset), (float) (off*offset), true, p1);
                    canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), (float) (metrics.getcoreY() - R), (float) (metrics.getcoreX() + R), (float) (metrics.getcoreY() + R)), (float) (360 - offset), (float) (off*offset), true, p2);

                }

                if (angle >= (90 - (off*offset)) && angle <= (90 + (off*offset)))
                {
                    //THETA5
                    canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), (float) (metrics.getcoreY() - R), (float) (metrics.getcoreX() + R), (float) (metrics.getcoreY() + R)), (float) (90 - offset), (float) (off*offset), true, p1);
                    canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), (float) (metrics.getcoreY() - R), (float) (metrics.getcoreX() + R), (float) (metrics.getcoreY() + R)), (float) (90 - offset), (float) (off*offset), true, p2);

                }

                if (angle >= (180 - (off*offset)) && angle <= (180 + (off*offset)))
                {
                    //THETA7
                    canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), (float) (metrics.getcoreY() - R), (float) (metrics.getcoreX() + R), (float) (metrics.getcoreY() + R)), (float) (180 - offset), (float) (off*offset), true, p1);
                    canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), (float) (metrics.getcoreY() - R), (float) (metrics.getcoreX() + R), (float) (metrics.getcoreY() + R)), (float) (180 - offset), (float) (off*offset), true, p2);
                }
            }
        }
    }

    /**
     * Draws an aim guide for each of eight directions: a 20° wedge whose apex sits R from the
     * core, R being orbit 1's radius, and which opens back toward the core. Android measures arc
     * angles clockwise from the +x axis, so the wedge centred at R to the right spans 170–190°.
     * Directions the current coreMode fires are drawn bright with p3/p4, the rest faint with
     * p5/p6.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void ShootHelper(Canvas canvas)
    {
        DashPathEffect dashPath2 = new DashPathEffect(new float[] {2*metrics.getrefR(), 2*metrics.getrefR()}, dashPathCounter);
        // Only the bright outline p4 gets the moving dash; the faint outline p6 keeps whatever
        // effect it has.
        p4.setPathEffect(dashPath2);

        double R=metrics.geto1R();
        // Corner centres sit R/√2 along both axes, so they are also R from the core; each corner
        // wedge is centred 180° from its offset direction, e.g. p1 up-right uses 125–145°.
        double rrm=R/Math.sqrt(2);

        double p1x=metrics.getcoreX()+rrm;
        double p1y=metrics.getcoreY()-rrm;

        double p2x=metrics.getcoreX()+rrm;
        double p2y=metrics.getcoreY()+rrm;

        double p3x=metrics.getcoreX()-rrm;
        double p3y=metrics.getcoreY()+rrm;

        double p4x=metrics.getcoreX()-rrm;
        double p4y=metrics.getcoreY()-rrm;

        dashPathCounter++;

        if (dashPathCounter>10)
            dashPathCounter=0;

        // Faint layer: mode 0 dims the three side axes and four diagonals, mode 1 only the
        // diagonals, mode 2 nothing.
        switch (coreMode)
        {
            case 0:
                //THETA1
                canvas.drawArc(new RectF(metrics.getcoreX(), (float) (metrics.getcoreY() - R), (float) (metrics.getcoreX() + 2*R), (float) (metrics.getcoreY() + R)), 170, 20, true, p5);
                canvas.drawArc(new RectF(metrics.getcoreX(), (float) (metrics.getcoreY() - R), (float) (metrics.getcoreX() + 2*R), (float) (metrics.getcoreY() + R)), 170, 20, true, p6);

                //THETA3
                canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), metrics.getcoreY(), (float) (metrics.getcoreX() + R), (float) (metrics.getcoreY() + 2*R)), 260, 20, true, p5);
                canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), metrics.getcoreY(), (float) (metrics.getcoreX() + R), (float) (metrics.getcoreY() + 2*R)), 260, 20, true, p6);

                //THETA5
                canvas.drawArc(new RectF((float) (metrics.getcoreX() - 2*R), (float) (metrics.getcoreY() - R), metrics.getcoreX(), (float) (metrics.getcoreY() + R)), 350, 20, true, p5);
                canvas.drawArc(new RectF((float) (metrics.getcoreX() - 2*R), (float) (metrics.getcoreY() - R), metrics.getcoreX(), (float) (metrics.getcoreY() + R)), 350, 20, true, p6);

                //CORNER
                //p1
                canvas.drawArc(new RectF((float)(p1x-R),(float)(p1y-R), (float)(p1x+R), (float)(p1y+R)), 125,20,true,p5);
                canvas.drawArc(new RectF((float)(p1x-R),(float)(p1y-R), (float)(p1x+R), (float)(p1y+R)), 125,20,true,p6);
                //p2
                canvas.drawArc(new RectF((float) (p2x - R), (float) (p2y - R), (float) (p2x + R), (float) (p2y + R)), 215, 20, true, p5);
                canvas.drawArc(new RectF((float) (p2x - R), (float) (p2y - R), (float) (p2x + R), (float) (p2y + R)), 215, 20, true, p6);
                //p3
                canvas.drawArc(new RectF((float) (p3x - R), (float) (p3y - R), (float) (p3x + R), (float) (p3y + R)), 305, 20, true, p5);
                canvas.drawArc(new RectF((float) (p3x - R), (float) (p3y - R), (float) (p3x + R), (float) (p3y + R)), 305, 20, true, p6);
                //p4
                canvas.drawArc(new RectF((float)(p4x-R),(float)(p4y-R), (float)(p4x+R), (float)(p4y+R)), 35,20,true,p5);
                canvas.drawArc(new RectF((float)(p4x-R),(float)(p4y-R), (float)(p4x+R), (float)(p4y+R)), 35,20,true,p6);
                break;
            case 1:
                //CORNER
                //p1
                canvas.drawArc(new RectF((float)(p1x-R),(float)(p1y-R), (float)(p1x+R), (float)(p1y+R)), 125,20,true,p5);
                canvas.drawArc(new RectF((float)(p1x-R),(float)(p1y-R), (float)(p1x+R), (float)(p1y+R)), 125,20,true,p6);
                //p2
                canvas.drawArc(new RectF((float) (p2x - R), (float) (p2y - R), (float) (p2x + R), (float) (p2y + R)), 215, 20, true, p5);
                canvas.drawArc(new RectF((float) (p2x - R), (float) (p2y - R), (float) (p2x + R), (float) (p2y + R)), 215, 20, true, p6);
                //p3
                canvas.drawArc(new RectF((float) (p3x - R), (float) (p3y - R), (float) (p3x + R), (float) (p3y + R)), 305, 20, true, p5);
                canvas.drawArc(new RectF((float) (p3x - R), (float) (p3y - R), (float) (p3x + R), (float) (p3y + R)), 305, 20, true, p6);
                //p4
                canvas.drawArc(new RectF((float)(p4x-R),(float)(p4y-R), (float)(p4x+R), (float)(p4y+R)), 35,20,true,p5);
                canvas.drawArc(new RectF((float)(p4x-R),(float)(p4y-R), (float)(p4x+R), (float)(p4y+R)), 35,20,true,p6);
                break;
        }

        // Bright layer: mode 0 lights only the upward wedge, mode 1 the four axes, mode 2 all
        // eight, which mirrors the dim layer above.
        switch (coreMode)
        {
            case 0:
                //Theta2
                canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), (float) (metrics.getcoreY() - 2*R), (float) (metrics.getcoreX() + R), metrics.getcoreY()), 80, 20, true, p3);
                canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), (float) (metrics.getcoreY() - 2*R), (float) (metrics.getcoreX() + R), metrics.getcoreY()), 80, 20, true, p4);
                break;
            case 1:
                //Theta2
                canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), (float) (metrics.getcoreY() - 2*R), (float) (metrics.getcoreX() + R), metrics.getcoreY()), 80, 20, true, p3);
                canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), (float) (metrics.getcoreY() - 2*R), (float) (metrics.getcoreX() + R), metrics.getcoreY()), 80, 20, true, p4);

                //THETA1
                canvas.drawArc(new RectF(metrics.getcoreX(), (float) (metrics.getcoreY() - R), (float) (metrics.getcoreX() + 2*R), (float) (metrics.getcoreY() + R)), 170, 20, true, p3);
                canvas.drawArc(new RectF(metrics.getcoreX(), (float) (metrics.getcoreY() - R), (float) (metrics.getcoreX() + 2*R), (float) (metrics.getcoreY() + R)), 170, 20, true, p4);

                //THETA3
                canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), metrics.getcoreY(), (float) (metrics.getcoreX() + R), (float) (metrics.getcoreY() + 2*R)), 260, 20, true, p3);
                canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), metrics.getcoreY(), (float) (metrics.getcoreX() + R), (float) (metrics.getcoreY() + 2*R)), 260, 20, true, p4);

                //THETA5
                canvas.drawArc(new RectF((float) (metrics.getcoreX() - 2*R), (float) (metrics.getcoreY() - R), metrics.getcoreX(), (float) (metrics.getcoreY() + R)), 350, 20, true, p3);
                canvas.drawArc(new RectF((float) (metrics.getcoreX() - 2*R), (float) (metrics.getcoreY() - R), metrics.getcoreX(), (float) (metrics.getcoreY() + R)), 350, 20, true, p4);
                break;
            case 2:
                //Theta2
                canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), (float) (metrics.getcoreY() - 2*R), (float) (metrics.getcoreX() + R), metrics.getcoreY()), 80, 20, true, p3);
                canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), (float) (metrics.getcoreY() - 2*R), (float) (metrics.getcoreX() + R), metrics.getcoreY()), 80, 20, true, p4);

                //THETA1
                canvas.drawArc(new RectF(metrics.getcoreX(), (float) (metrics.getcoreY() - R), (float) (metrics.getcoreX() + 2*R), (float) (metrics.getcoreY() + R)), 170, 20, true, p3);
                canvas.drawArc(new RectF(metrics.getcoreX(), (float) (metrics.getcoreY() - R), (float) (metrics.getcoreX() + 2*R), (float) (metrics.getcoreY() + R)), 170, 20, true, p4);

                //THETA3
                canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), metrics.getcoreY(), (float) (metrics.getcoreX() + R), (float) (metrics.getcoreY() + 2*R)), 260, 20, true, p3);
                canvas.drawArc(new RectF((float) (metrics.getcoreX() - R), metrics.getcoreY(), (float) (metrics.getcoreX() + R), (float) (metrics.getcoreY() + 2*R)), 260, 20, true, p4);

                //THETA5
                canvas.drawArc(new RectF((float) (metrics.getcoreX() - 2*R), (float) (metrics.getcoreY() - R), metrics.getcoreX(), (float) (metrics.getcoreY() + R)), 350, 20, true, p3);
                canvas.drawArc(new RectF((float) (metrics.getcoreX() - 2*R), (float) (metrics.getcoreY() - R), metrics.getcoreX(), (float) (metrics.getcoreY() + R)), 350, 20, true, p4);

                //CORNER
                //p1
                canvas.drawArc(new RectF((float)(p1x-R),(float)(p1y-R), (float)(p1x+R), (float)(p1y+R)), 125,20,true,p3);
                canvas.drawArc(new RectF((float)(p1x-R),(float)(p1y-R), (float)(p1x+R), (float)(p1y+R)), 125,20,true,p4);
                //p2
                canvas.drawArc(new RectF((float) (p2x - R), (float) (p2y - R), (float) (p2x + R), (float) (p2y + R)), 215, 20, true, p3);
                canvas.drawArc(new RectF((float) (p2x - R), (float) (p2y - R), (float) (p2x + R), (float) (p2y + R)), 215, 20, true, p4);
                //p3
                canvas.drawArc(new RectF((float) (p3x - R), (float) (p3y - R), (float) (p3x + R), (float) (p3y + R)), 305, 20, true, p3);
                canvas.drawArc(new RectF((float) (p3x - R), (float) (p3y - R), (float) (p3x + R), (float) (p3y + R)), 305, 20, true, p4);
                //p4
                canvas.drawArc(new RectF((float)(p4x-R),(float)(p4y-R), (float)(p4x+R), (float)(p4y+R)), 35,20,true,p3);
                canvas.drawArc(new RectF((float)(p4x-R),(float)(p4y-R), (float)(p4x+R), (float)(p4y+R)), 35,20,true,p4);
                break;
        }
    }

    /**
     * Builds a new fill Paint from colour resources c1..c65 by number; any other value, including
     * 0, falls back to c43. The local cpaint shadows the field of the same name, so the orbit-ring
     * paint is untouched. LoadElectrons calls this once per electron.
     */
    public Paint GetElectronPaint(int img)
    {
        int color;

        Paint cpaint=new Paint();
        switch (img)
        {
            case 1:
                color= ContextCompat.getColor(mcontext, R.color.c1); //C1
                break;
            case 2:
                color= ContextCompat.getColor(mcontext, R.color.c2); //C2
                break;
            case 3:
                color= ContextCompat.getColor(mcontext, R.color.c3); //C3
                break;
            case 4:
                color= ContextCompat.getColor(mcontext, R.color.c4); //C4
                break;
            case 5:
                color= ContextCompat.getColor(mcontext, R.color.c5); //C5
                break;
            case 6:
                color= ContextCompat.getColor(mcontext, R.color.c6); //C6
                break;
            case 7:
                color= ContextCompat.getColor(mcontext, R.color.c7); //C7
                break;
            case 8:
                color= ContextCompat.getColor(mcontext, R.color.c8); //C8
                break;
            case 9:
                color= ContextCompat.getColor(mcontext, R.color.c9); //C9
                break;
            case 10:
                color= ContextCompat.getColor(mcontext, R.color.c10); //C10
                break;
            case 11:
                color= ContextCompat.getColor(mcontext, R.color.c11); //C11
                break;
            case 12:
                color= ContextCompat.getColor(mcontext, R.color.c12); //C12
                break;
            case 13:
                color= ContextCompat.getColor(mcontext, R.color.c13); //C13
                break;
            case 14:
                color= ContextCompat.getColor(mcontext, R.color.c14); //C14
                break;
            case 15:
                color= ContextCompat.getColor(mcontext, R.color.c15); //C15
                break;
            case 16:
                color= ContextCompat.getColor(mcontext, R.color.c16); //C16
                break;
            case 17:
                color= ContextCompat.getColor(mcontext, R.color.c17); //C17
                break;
            case 18:
                color= ContextCompat.getColor(mcontext, R.color.c18); //C18
                break;
            case 19:
                color= ContextCompat.getColor(mcontext, R.color.c19); //C19
                break;
            case 20:
                color= ContextCompat.getColor(mcontext, R.color.c20); //C20
                break;
            case 21:
                color= ContextCompat.getColor(mcontext, R.color.c21); //C21
                break;
            case 22:
                color= ContextCompat.getColor(mcontext, R.color.c22); //C22
                break;
            case 23:
                color= ContextCompat.getColor(mcontext, R.color.c23); //C23
                break;
            case 24:
                color= ContextCompat.getColor(mcontext, R.color.c24); //C24
                break;
            case 25:
                color= ContextCompat.getColor(mcontext, R.color.c25); //C25
                break;
            case 26:
                color= ContextCompat.getColor(mcontext, R.color.c26); //C26
                break;
            case 27:
                color= ContextCompat.getColor(mcontext, R.color.c27); //C27
                break;
            case 28:
                color= ContextCompat.getColor(mcontext, R.color.c28); //C28
                break;
            case 29:
                color= ContextCompat.getColor(mcontext, R.color.c29); //C29
                break;
            case 30:
                color= ContextCompat.getColor(mcontext, R.color.c30); //C30
                break;
            case 31:
                color= ContextCompat.getColor(mcontext, R.color.c31); //C31
                break;
            case 32:
                color= ContextCompat.getColor(mcontext, R.color.c32); //C32
                break;
            case 33:
                color= ContextCompat.getColor(mcontext, R.color.c33); //C33
                break;
            case 34:
                color= ContextCompat.getColor(mcontext, R.color.c34); //C34
                break;
            case 35:
                color= ContextCompat.getColor(mcontext, R.color.c35); //C35
                break;
            case 36:
                color= ContextCompat.getColor(mcontext, R.color.c36); //C36
                break;
            case 37:
                color= ContextCompat.getColor(mcontext, R.color.c37); //C37
                break;
            case 38:
                color= ContextCompat.getColor(mcontext, R.color.c38); //C38
                break;
            case 39:
                color= ContextCompat.getColor(mcontext, R.color.c39); //C39
                break;
            case 40:
                color= ContextCompat.getColor(mcontext, R.color.c40); //C40
                break;
            case 41:
                color= ContextCompat.getColor(mcontext, R.color.c41); //C41
                break;
            case 42:
                color= ContextCompat.getColor(mcontext, R.color.c42); //C42
                break;
            case 43:
                color= ContextCompat.getColor(mcontext, R.color.c43); //C43
                break;
            case 44:
                color= ContextCompat.getColor(mcontext, R.color.c44); //C44
                break;
            case 45:
                color= ContextCompat.getColor(mcontext, R.color.c45); //C45
                break;
            case 46:
                color= ContextCompat.getColor(mcontext, R.color.c46); //C46
                break;
            case 47:
                color= ContextCompat.getColor(mcontext, R.color.c47); //C47
                break;
            case 48:
                color= ContextCompat.getColor(mcontext, R.color.c48); //C48
                break;
            case 49:
                color= ContextCompat.getColor(mcontext, R.color.c49); //C49
                break;
            case 50:
                color= ContextCompat.getColor(mcontext, R.color.c50); //C50
                break;
            case 51:
                color= ContextCompat.getColor(mcontext, R.color.c51); //C51
                break;
            case 52:
                color= ContextCompat.getColor(mcontext, R.color.c52); //C52
                break;
            case 53:
                color= ContextCompat.getColor(mcontext, R.color.c53); //C53
                break;
            case 54:
                color= ContextCompat.getColor(mcontext, R.color.c54); //C54
                break;
            case 55:
                color= ContextCompat.getColor(mcontext, R.color.c55); //C55
                break;
            case 56:
                color= ContextCompat.getColor(mcontext, R.color.c56); //C56
                break;
            case 57:
                color= ContextCompat.getColor(mcontext, R.color.c57); //C57
                break;
            case 58:
                color= ContextCompat.getColor(mcontext, R.color.c58); //C58
                break;
            case 59:
                color= ContextCompat.getColor(mcontext, R.color.c59); //C59
                break;
            case 60:
                color= ContextCompat.getColor(mcontext, R.color.c60); //C60
                break;
            case 61:
                color= ContextCompat.getColor(mcontext, R.color.c61); //C61
                break;
            case 62:
                color = ContextCompat.getColor(mcontext, R.color.c62); //C62
                break;
            case 63:
                color= ContextCompat.getColor(mcontext, R.color.c63); //C63
                break;
            case 64:
                color= ContextCompat.getColor(mcontext, R.color.c64); //C64
                break;
            case 65:
                color= ContextCompat.getColor(mcontext, R.color.c65); //C65
                break;
            default:
                color=ContextCompat.getColor(mcontext, R.color.c43); //C43
                break;
        }

        cpaint.setColor(color);
        cpaint.setStyle(Paint.Style.FILL);

        return  cpaint;
    }

    /**
     * Replaces LevelInfos with the list serialized in levelinfos.txt. On any failure, such as a
     * first run with no file, it rebuilds 120 fresh entries with zero stars and best and only
     * level 1 unlocked. The cast is unchecked, so the file's content decides the element type.
     */
    private void LoadLevelInfos()
    {
        File dir;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            dir= mcontext.getDir(Environment.DIRECTORY_DOCUMENTS, Context.MODE_PRIVATE);
        else
            dir= new File(Environment.getExternalStorageDirectory() + "/Documents");

        try {
            FileInputStream fi=new FileInputStream(dir + "/" + "levelinfos.txt");
            ObjectInputStream oi=new ObjectInputStream(fi);

            // The saved list becomes the live list as is; later code indexes it up to 119, so it
            // needs the full 120 entries.
            LevelInfos =(List<LevelInfo>)oi.readObject();

            oi.close();
            fi.close();

        } catch (Exception e) {
            LevelInfos.clear();

            // 120 entries match ten grid pages of twelve and the unlock limit in CalculateScore.
            for (int i=0;i<120;i++)
            {
                LevelInfo inf=new LevelInfo();
                inf.star=0;
                inf.best=0;

                if (i==0)
                    inf.isLocked=false;
                else
                    inf.isLocked=true;

                LevelInfos.add(inf);
            }

            e.printStackTrace();
        }
    }

    /**
     * Serializes the whole LevelInfos list, overwriting levelinfos.txt; LevelInfo must be
     * Serializable for writeObject to succeed, and any error is only logged.
     */
    private void SaveLevelInfos()
    {
        File dir;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            dir= mcontext.getDir(Environment.DIRECTORY_DOCUMENTS, Context.MODE_PRIVATE);
        else
            dir= new File(Environment.getExternalStorageDirectory() + "/Documents");

        try {
            FileOutputStream fo=new FileOutputStream(dir + "/" + "levelinfos.txt");
            ObjectOutputStream ou=new ObjectOutputStream(fo);

            ou.writeObject(LevelInfos);
            ou.close();
            fo.close();

        } catch (Exception e) {
            Log.w("Exception", ""+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Paints one frame. The background covers everything above the banner, then exactly one screen
     * is drawn from the flags and levelResult. Bitmaps are decoded on first use and cached.
     * Slide-in panels advance their position a fixed step per frame, so their speed depends on how
     * often draw runs.
     */
    public void draw(Canvas canvas)
    {
        super.draw(canvas);

        canvas.drawRect(0,0,width,height-bannerHeight,pBack);

        if(IsmainPage)
        {
            if(bmpMain==null)
                bmpMain=BitmapFactory.decodeResource(this.getResources(), R.drawable.gm);
            if(bmpMM1==null)
                bmpMM1=BitmapFactory.decodeResource(this.getResources(), R.drawable.gname);
            if(bmpMM2==null)
                bmpMM2=BitmapFactory.decodeResource(this.getResources(), R.drawable.miex);

            // Main page: picture, title and exit strip stretched into the rectangles fixed in the
            // constructor.
            canvas.drawBitmap(bmpMain, null, rectMain, null);
            canvas.drawBitmap(bmpMM1, null, rectMM1, null);
            canvas.drawBitmap(bmpMM2, null, rectMM2, null);
        }
        else
        {
            if (IsmenuPage)
            {
                // The menu slides down 15 pixels per frame with touch locked until it reaches
                // menPointMax; from about 197 to 395 that takes 14 frames.
                if(menPointCounter<menPointMax)
                    LockTouch=true;

                menPointCounter+=15;
                if(menPointCounter>menPointMax)
                {
                    menPointCounter=(int)menPointMax;
                    LockTouch=false;
                }

                // The menu image depends on IsSound, so the sound button's picture reflects its
                // state.
                if(IsSound)
                {
                    if(bmpMM3==null)
                        bmpMM3=BitmapFactory.decodeResource(this.getResources(), R.drawable.mmenu);

                    RectF rectMM3=new RectF(0, menPointCounter, (int)width , menPointCounter + (int)mMM3Height);
                    canvas.drawBitmap(bmpMM3, null, rectMM3, null);
                }
                else
                {
                    if(bmpMM3s==null)
                        bmpMM3s=BitmapFactory.decodeResource(this.getResources(), R.drawable.mmenu2);

                    RectF rectMM3=new RectF(0, menPointCounter, (int)width , menPointCounter + (int)mMM3Height);
                    canvas.drawBitmap(bmpMM3s, null, rectMM3, null);
                }
            }
            else if(IslevelPage)
            {
                // 4 * 3

                if (firstTimeLevelInfo)
                {
                    // Reloads the records once per visit, so stars and unlocks saved during play
                    // appear.
                    LoadLevelInfos();
                    firstTimeLevelInfo=false;
                }

                // Number text is sized to a third of a cell and drawn dark; the top bar resets the
                // colour for the other screens.
                pText.setTextSize(rwh/3);
                pText.setColor(Color.argb(255, 51, 51, 51));

                // Star strip is 3/5 of a cell wide with the images' 200:67 ratio; rwh 360 gives
                // 216 by 72.
                int starW=rwh*3/5;
                int starH=(int) ((starW*67f)/200f);

                if (bmpStar1==null)
                    bmpStar1=BitmapFactory.decodeResource(getResources(),R.drawable.star);
                if (bmpStar2==null)
                    bmpStar2=BitmapFactory.decodeResource(getResources(),R.drawable.star2);
                if (bmpStar3==null)
                    bmpStar3=BitmapFactory.decodeResource(getResources(),R.drawable.star3);

                if (bmpLevFin==null)
                    bmpLevFin=BitmapFactory.decodeResource(getResources(),R.drawable.levv);
                if (bmpLock==null)
                    bmpLock=BitmapFactory.decodeResource(getResources(),R.drawable.lock);

                Paint paint=new Paint();
                Rect bounds = new Rect();
                int counter=1;

                paint.setTextSize(rwh/3);

                for (int i=0;i<4;i++)
                {
                    for (int j=0;j<3;j++)
                    {
                        // counter starts at 1 here, so lev is one-based and the records are read
                        // at lev-1, while onTouchEvent counts from 0.
                        int lev=(pageIndex*12)+counter;

                        counter++;
                        String levIdxStr=Integer.toString(lev);

                        RectF rect=new RectF(rwh*j,rwh*i,(rwh*j)+rwh,(rwh*i)+rwh);
                        int starCCount=LevelInfos.get(lev-1).star;

                        if(LevelInfos.get(lev-1).isLocked)
                            canvas.drawBitmap(bmpLock, null, rect, null);
                        else
                            canvas.drawBitmap(bmpLevFin, null, rect, null);

                        // The star strip is inset by a fifth of the cell on each side and an
                        // eighth from the top.
                        RectF rect2=new RectF((rwh*j)+(rwh/5),(rwh*i)+(rwh/8),((j+1)*rwh)-(rwh/5),(rwh*i)+(rwh/8)+starH);

                        if(!LevelInfos.get(lev-1).isLocked)
                        {
                            if (starCCount == 1)
                                canvas.drawBitmap(bmpStar1, null, rect2, null);
                            else if (starCCount == 2)
                                canvas.drawBitmap(bmpStar2, null, rect2, null);
                            else if (starCCount == 3)
                                canvas.drawBitmap(bmpStar3, null, rect2, null);
                        }

                        // Measures with the separate paint at the same text size to centre the
                        // number; the baseline sits at 3/4 of the cell.
                        paint.getTextBounds(levIdxStr, 0,levIdxStr.length(), bounds);
                        int text_width = bounds.width();


                        canvas.drawText(levIdxStr,(j*rwh)+((rwh/2)-text_width/2),(rwh*i)+((rwh*3)/4),pText);
                    }
                }

                if(bmpLMM==null)
                    bmpLMM=BitmapFactory.decodeResource(this.getResources(), R.drawable.mmen);
                if(bmpLMB==null)
                    bmpLMB=BitmapFactory.decodeResource(this.getResources(), R.drawable.bback);
                if(bmpLMN==null)
                    bmpLMN=BitmapFactory.decodeResource(this.getResources(), R.drawable.nnext);

                // Nav buttons are nkw squares at nmar below the grid, at the left edge and in the
                // two right-hand slots, matching the hit areas in onTouchEvent.
                RectF rect=new RectF(nmar,(rwh*4)+nmar,nmar+ nkw,(rwh*4)+nmar+ nkw);
                canvas.drawBitmap(bmpLMM, null, rect, null);

                RectF rect1=new RectF((width-((nmar*2)+(nkw*2))),(rwh*4)+nmar,(width-((nmar*2)+(nkw*2)))+(nkw),(rwh*4)+nmar+ (nkw));
                canvas.drawBitmap(bmpLMB, null, rect1, null);

                RectF rect2=new RectF((width-((nmar)+(nkw))),(rwh*4)+nmar,(width-((nmar)+(nkw)))+(nkw),(rwh*4)+nmar+ (nkw));
                canvas.drawBitmap(bmpLMN, null, rect2, null);


            }
            else if (levelResult==-3)
            {
                // End screen slides down like the menu and is drawn at its scaled size from the
                // left edge.
                if(menPointCounter<menPointMax)
                    LockTouch=true;

                menPointCounter+=15;
                if(menPointCounter>menPointMax)
                {
                    menPointCounter=(int)menPointMax;
                    LockTouch=false;
                }

                canvas.drawBitmap(sbmpTheEnd, 0, menPointCounter, null);
            }
            else if (levelResult==1)
            {
                // The success panel slides in from x = -400 by 50 per frame, reaching 0 after 8
                // frames with touch locked; every item below adds the same offset.
                if(menPointCounter2<0)
                    LockTouch=true;

                menPointCounter2+=50;
                if(menPointCounter2>0)
                {
                    menPointCounter2=0;
                    LockTouch=false;
                }

                if (bmpSuccess==null)
                    bmpSuccess=BitmapFactory.decodeResource(this.getResources(), R.drawable.m1);

                RectF rectSuccess=new RectF(0+menPointCounter2, fmHeight, width+menPointCounter2, fmHeight+sucarea);
                canvas.drawBitmap(bmpSuccess, null, rectSuccess, null);

                int ffd=2;
                // strp is a twelfth of the width; the star strip runs from 3.5 to 8.5 strp, e.g.
                // 315 to 765 at width 1080, and is 75 units tall.
                int strp=(int)(width/12);

                star.x=strp*3;

                if (bmpStar1==null)
                    bmpStar1=BitmapFactory.decodeResource(getResources(),R.drawable.star);
                if (bmpStar2==null)
                    bmpStar2=BitmapFactory.decodeResource(getResources(),R.drawable.star2);
                if (bmpStar3==null)
                    bmpStar3=BitmapFactory.decodeResource(getResources(),R.drawable.star3);

                RectF rectStar=new RectF(star.x+(strp/ffd)+menPointCounter2,star.y,star.x+(strp*6)-(strp/ffd)+menPointCounter2,star.y+(int)(75*factorY));

                switch (starCount)
                {
                    case 1:
                        canvas.drawBitmap(bmpStar1, null, rectStar, null);
                        break;
                    case 2:
                        canvas.drawBitmap(bmpStar2, null, rectStar, null);
                        break;
                    case 3:
                        canvas.drawBitmap(bmpStar3, null, rectStar, null);
                        break;
                }

                // Lists each core's leftover shots and their weighted value using the same
                // multipliers as CalculateScore, then performance, total and the stored best.
                pText.setTextSize((float)fsize);

                canvas.drawText(Integer.toString(level.cores.get(0).bulletCount),c1count.x+(float)menPointCounter2,c1count.y,pText);
                canvas.drawText(Integer.toString(level.cores.get(1).bulletCount),c2count.x+(float)menPointCounter2,c2count.y,pText);
                canvas.drawText(Integer.toString(level.cores.get(2).bulletCount),c3count.x+(float)menPointCounter2,c3count.y,pText);
                canvas.drawText(Integer.toString(level.cores.get(3).bulletCount),c4count.x+(float)menPointCounter2,c4count.y,pText);
                canvas.drawText(Integer.toString(level.cores.get(4).bulletCount),c5count.x+(float)menPointCounter2,c5count.y,pText);

                canvas.drawText(Integer.toString(level.cores.get(0).bulletCount  * 100),c1tot.x+(float)menPointCounter2,c1tot.y,pText);
                canvas.drawText(Integer.toString(level.cores.get(1).bulletCount  * 75),c2tot.x+(float)menPointCounter2,c2tot.y,pText);
                canvas.drawText(Integer.toString(level.cores.get(2).bulletCount  * 80),c3tot.x+(float)menPointCounter2,c3tot.y,pText);
                canvas.drawText(Integer.toString(level.cores.get(3).bulletCount  * 90),c4tot.x+(float)menPointCounter2,c4tot.y,pText);
                canvas.drawText(Integer.toString(level.cores.get(4).bulletCount  * 85),c5tot.x+(float)menPointCounter2,c5tot.y,pText);

                canvas.drawText(Integer.toString(performance),perf.x+(float)menPointCounter2,perf.y,pText);
                canvas.drawText(Integer.toString(totalscore),tot.x+(float)menPointCounter2,tot.y,pText);

                canvas.drawText(Integer.toString(LevelInfos.get(LevelIndex).best),best.x+(float)menPointCounter2,best.y,pText);
            }
            else if (levelResult==2)
            {
                // Failure image slides down like the menu; its retry hit area is measured from
                // menPointMax.
                if(menPointCounter<menPointMax)
                    LockTouch=true;

                menPointCounter+=15;
                if(menPointCounter>menPointMax)
                {
                    menPointCounter=(int)menPointMax;
                    LockTouch=false;
                }

                canvas.drawBitmap(sbmpUnSuc, 0, menPointCounter, null);
            }
            else if (levelResult==0)
            {
                // Slides the selected info panel in from the left by 60 per frame until it stops
                // centred at margininf; from -600 to 113 that is 12 frames.
                if(infoId>-1)
                {
                    infocounter+=60;
                    if (infocounter>=margininf)
                        infocounter=margininf;

                    RectF rectback=new RectF(infocounter, infopany, infocounter+ infopanwidth, infopany + infopanheight);

                    switch (infoId)
                    {
                        case 0://FLASH_CORE
                            if (bflash_core==null)
                                bflash_core=BitmapFactory.decodeResource(this.getResources(), R.drawable.inf1);

                            canvas.drawBitmap(bflash_core, null, rectback, null);
                            break;
                        case 1://ELECTRICITY_CORE
                            if (belectricity_core==null)
                                belectricity_core=BitmapFactory.decodeResource(this.getResources(), R.drawable.inf2);

                            canvas.drawBitmap(belectricity_core, null, rectback, null);
                            break;
                        case 2://MAGNETIC_CORE
                            if (bmagnetic_core==null)
                                bmagnetic_core=BitmapFactory.decodeResource(this.getResources(), R.drawable.inf3);

                            canvas.drawBitmap(bmagnetic_core, null, rectback, null);
                            break;
                        case 3://SUN_CORE
                            if (bsun_core==null)
                                bsun_core=BitmapFactory.decodeResource(this.getResources(), R.drawable.inf4);

                            canvas.drawBitmap(bsun_core, null, rectback, null);
                            break;
                        case 4://FIRE_CORE
                            if (bfire_core==null)
                                bfire_core=BitmapFactory.decodeResource(this.getResources(), R.drawable.inf5);

                            canvas.drawBitmap(bfire_core, null, rectback, null);
                            break;
                        case 5://QUANTUM_INFO1
                            if (bquantum_info1==null)
                                bquantum_info1=BitmapFactory.decodeResource(this.getResources(), R.drawable.qinf1);

                            canvas.drawBitmap(bquantum_info1, null, rectback, null);
                            break;
                        case 6://QUANTUM_INFO2
                            if (bquantum_info2==null)
                                bquantum_info2=BitmapFactory.decodeResource(this.getResources(), R.drawable.qinf2);

                            canvas.drawBitmap(bquantum_info2, null, rectback, null);
                            break;
                        case 7://QUANTUM_INFO3
                            if (bquantum_info3==null)
                                bquantum_info3=BitmapFactory.decodeResource(this.getResources(), R.drawable.qinf3);

                            canvas.drawBitmap(bquantum_info3, null, rectback, null);
                            break;
                        case 8://QUANTUM_INFO4
                            if (bquantum_info4==null)
                                bquantum_info4=BitmapFactory.decodeResource(this.getResources(), R.drawable.qinf4);

                            canvas.drawBitmap(bquantum_info4, null, rectback, null);
                            break;
                        case 9://QUANTUM_INFO5
                            if (bquantum_info5==null)
                                bquantum_info5=BitmapFactory.decodeResource(this.getResources(), R.drawable.qinf5);

                            canvas.drawBitmap(bquantum_info5, null, rectback, null);
                            break;
                        case 10://QUANTUM_INFO6
                            if (bquantum_info6==null)
                                bquantum_info6=BitmapFactory.decodeResource(this.getResources(), R.drawable.qinf6);

                            canvas.drawBitmap(bquantum_info6, null, rectback, null);
                            break;
                        case 11://QUANTUM_INFO7
                            if (bquantum_info7==null)
                                bquantum_info7=BitmapFactory.decodeResource(this.getResources(), R.drawable.qinf7);

                            canvas.drawBitmap(bquantum_info7, null, rectback, null);
                            break;
                        case 12://QUANTUM_INFO8
                            if (bquantum_info8==null)
                                bquantum_info8=BitmapFactory.decodeResource(this.getResources(), R.drawable.qinf8);

                            canvas.drawBitmap(bquantum_info8, null, rectback, null);
                            break;
                        case 13://QUANTUM_INFO9
                            if (bquantum_info9==null)
                                bquantum_info9=BitmapFactory.decodeResource(this.getResources(), R.drawable.qinf9);

                            canvas.drawBitmap(bquantum_info9, null, rectback, null);
                            break;
                        case 14://QUANTUM_INFO10
                            if (bquantum_info10==null)
                                bquantum_info10=BitmapFactory.decodeResource(this.getResources(), R.drawable.qinf10);

                            canvas.drawBitmap(bquantum_info10, null, rectback, null);
                            break;
                    }
                }

                // Aim guides are drawn on every game frame before the cores and objects, so those
                // paint over them.
                ShootHelper(canvas);
                //draw cores
                float corewidth=width/5;

                // Each of five columns is width/5 wide. A column wider than the row height centres
                // a square icon by noff; a narrower one shrinks corepanheight, and because that
                // field is written, the smaller value stays for all later frames.
                float noff=0;
                if(corewidth>corepanheight)
                {
                    noff = (corewidth - corepanheight) / 2;
                }
                if(corewidth<corepanheight)
                {
                    corepanheight=(int)corewidth;
                }

                float corep1=0+noff;
                float corep2=corewidth+noff;
                float corep3=(2*corewidth)+noff;
                float corep4=(3*corewidth)+noff;
                float corep5=(4*corewidth)+noff;

                if(corew1==null)
                    corew1=BitmapFactory.decodeResource(this.getResources(), R.drawable.corew1);
                if(corew2==null)
                    corew2=BitmapFactory.decodeResource(this.getResources(), R.drawable.corew2);
                if(corew3==null)
                    corew3=BitmapFactory.decodeResource(this.getResources(), R.drawable.corew3);
                if(corew4==null)
                    corew4=BitmapFactory.decodeResource(this.getResources(), R.drawable.corew4);
                if(corew5==null)
                    corew5=BitmapFactory.decodeResource(this.getResources(), R.drawable.corew5);

                RectF rectCoreW=new RectF(corep1, corepany, corepanheight+ corep1, corepany + corepanheight);
                canvas.drawBitmap(corew1, null, rectCoreW, null);

                RectF rectCoreW1=new RectF(corep2, corepany, corepanheight+ corep2, corepany + corepanheight);
                canvas.drawBitmap(corew2, null, rectCoreW1, null);

                RectF rectCoreW2=new RectF(corep3, corepany, corepanheight+ corep3, corepany + corepanheight);
                canvas.drawBitmap(corew3, null, rectCoreW2, null);

                RectF rectCoreW3=new RectF(corep4, corepany, corepanheight+ corep4, corepany + corepanheight);
                canvas.drawBitmap(corew4, null, rectCoreW3, null);

                RectF rectCoreW4=new RectF(corep5, corepany, corepanheight+ corep5, corepany + corepanheight);
                canvas.drawBitmap(corew5, null, rectCoreW4, null);

                // Back to column left edges, so the grey overlay for an empty core covers its
                // whole column from just above the row down to varea.
                corep1-=noff;
                corep2-=noff;
                corep3-=noff;
                corep4-=noff;
                corep5-=noff;

                if(level.cores.get(0).bulletCount <1)
                    canvas.drawRect(corep1, corepany - 5, corep1 + corewidth, varea, pFinCore);
                if(level.cores.get(1).bulletCount <1)
                    canvas.drawRect(corep2, corepany - 5, corep2 + corewidth, varea, pFinCore);
                if(level.cores.get(2).bulletCount <1)
                    canvas.drawRect(corep3, corepany - 5, corep3 + corewidth, varea, pFinCore);
                if(level.cores.get(3).bulletCount <1)
                    canvas.drawRect(corep4, corepany - 5, corep4 + corewidth, varea, pFinCore);
                if(level.cores.get(4).bulletCount <1)
                    canvas.drawRect(corep5, corepany - 5, corep5 + corewidth, varea, pFinCore);

                // Each enabled orbit is drawn as two white rings orbitalWidth inside and outside
                // its radius.
                if (level.Iso1enabled)
                {
                    canvas.drawCircle(metrics.getcoreX(), metrics.getcoreY(), metrics.geto1R() + orbitalWidth, cpaint);
                    canvas.drawCircle(metrics.getcoreX(), metrics.getcoreY(), metrics.geto1R() - orbitalWidth, cpaint);
                }
                if (level.Iso2enabled)
                {
                    canvas.drawCircle(metrics.getcoreX(), metrics.getcoreY(), metrics.geto2R() + orbitalWidth, cpaint);
                    canvas.drawCircle(metrics.getcoreX(), metrics.getcoreY(), metrics.geto2R() - orbitalWidth, cpaint);
                }
                if (level.Iso3enabled)
                {
                    canvas.drawCircle(metrics.getcoreX(), metrics.getcoreY(), metrics.geto3R() + orbitalWidth, cpaint);
                    canvas.drawCircle(metrics.getcoreX(), metrics.getcoreY(), metrics.geto3R() - orbitalWidth, cpaint);
                }
                if (level.Iso4enabled)
                {
                    canvas.drawCircle(metrics.getcoreX(), metrics.getcoreY(), metrics.geto4R() + orbitalWidth, cpaint);
                    canvas.drawCircle(metrics.getcoreX(), metrics.getcoreY(), metrics.geto4R() - orbitalWidth, cpaint);
                }

                // Layering order: active core, explosions, electrons, quanta, bullets, so bullets
                // are drawn on top.
                CoreList.get(coreType).draw(canvas);

               for (Explosion e : explosionList)
               {
                    e.draw(canvas);
               }

               for(Electron el: ElectronList)
               {
                   el.draw(canvas);
               }

               for (QuantumParticle qp : QParticleList)
               {
                   qp.draw(canvas);
               }

               for (Bullet b : BulletList)
               {
                    b.draw(canvas);
               }

                //SHOWQUANTUM

                int qpcount=0;
                // Counts enabled and disabled particles; the disabled count becomes
                // ShootedQuantumParCount, which CalculateScore reads on success.
                int sqcount=0;

                Iterator<QParticle> itquantum = motion.QParticles.iterator();

                while (itquantum.hasNext())
                {
                    QParticle quantum = itquantum.next();

                    if(!quantum.isQDisabled)
                        qpcount++;
                    else
                        sqcount++;

                }

                ShootedQuantumParCount=sqcount;

                int spx=0;
                if(qpcount>0)
                    spx=((qpcount-1)*5);

                // Centres the remaining icons with 5-pixel gaps: 3 icons of 73 pixels need 229, so
                // at width 1080 the row starts at 425.
                int msspace=((int)width-((mtitemH*qpcount)+(spx)))/2;

                // qit places drawn icons side by side, while qcnt follows the list index so the
                // icon matches its particle even when earlier ones are hidden.
                int qit=0;
                int qcnt=0;

                Iterator<QParticle> itquantum2 = motion.QParticles.iterator();

                while (itquantum2.hasNext())
                {
                    QParticle quantum = itquantum2.next();

                    if (!quantum.isQDisabled)
                    {
                        canvas.drawBitmap(quantumSImages[qcnt], (mtitemH * qit) + (msspace+(qit*5)), fmHeight + smHeight, null);
                        qit++;
                    }

                    qcnt++;
                }

                // The running score is centred just below the quantum strip at fmHeight + fhx2 +
                // 5.
                pText.setTextSize((float)fhx2);

                String strScore=Integer.toString(score);
                float strwidth=pText.measureText(strScore);
                canvas.drawText(strScore,(width-strwidth)/2,(float)(fmHeight+fhx2+5),pText);

                // The collision helper draws last, so its red wedges sit over every object.
                if(showShootHelper)
                    CollisionHelper(canvas);
            }

            // The top bar covers every screen except the main page and the grid, including the
            // menu and result screens: it shows the level number, then the five core counts at the
            // x fractions onTouchEvent uses.
            if (levelResult!=-1)
            {
                if (!IslevelPage)
                {
                    canvas.drawBitmap(sbmpgm, 0, 0, null);

                    pText.setColor(Color.argb(255, 195, 195, 195));
                    pText.setTextSize((float) fhx/4*3);
                    canvas.drawText(Integer.toString(LevelIndex + 1), (float) levx, (float) pmeny, pText);

                    double p1=0.58125*width;
                    double p2=0.675*width;
                    double p3=0.7625*width;
                    double p4=0.84375*width;
                    double p5=0.93125*width;

                    pText.setTextSize((float) fhx/2);
                    // Counts are drawn at half the bar's half-height with their baseline just
                    // under fhx/2.
                    float numY=(float) fhx/2+1;

                    canvas.drawText(Integer.toString(level.cores.get(0).bulletCount), (float) p1, numY, pText);
                    canvas.drawText(Integer.toString(level.cores.get(1).bulletCount), (float) p2, numY, pText);
                    canvas.drawText(Integer.toString(level.cores.get(2).bulletCount), (float) p3, numY, pText);
                    canvas.drawText(Integer.toString(level.cores.get(3).bulletCount), (float) p4, numY, pText);
                    canvas.drawText(Integer.toString(level.cores.get(4).bulletCount), (float) p5, numY, pText);

                    if(bmpCross==null)
                        bmpCross=BitmapFactory.decodeResource(this.getResources(), R.drawable.cross);

                    // An empty core gets a cross centred on its count at height pmeny, half the
                    // bar height on each side.
                    if(level.cores.get(0).bulletCount <1)
                    {
                        RectF rect=new RectF((int)p1-(fmHeight/4), (int)pmeny-(fmHeight/4),(int)p1+(fmHeight/4) ,(int)pmeny+(fmHeight/4) );
                        canvas.drawBitmap(bmpCross, null, rect, null);
                    }
                    if(level.cores.get(1).bulletCount <1)
                    {
                        RectF rect=new RectF((int)p2-(fmHeight/4), (int)pmeny-(fmHeight/4),(int)p2+(fmHeight/4) ,(int)pmeny+(fmHeight/4) );
                        canvas.drawBitmap(bmpCross, null, rect, null);
                    }
                    if(level.cores.get(2).bulletCount <1)
                    {
                        RectF rect=new RectF((int)p3-(fmHeight/4), (int)pmeny-(fmHeight/4),(int)p3+(fmHeight/4) ,(int)pmeny+(fmHeight/4) );
                        canvas.drawBitmap(bmpCross, null, rect, null);
                    }
                    if(level.cores.get(3).bulletCount <1)
                    {
                        RectF rect=new RectF((int)p4-(fmHeight/4), (int)pmeny-(fmHeight/4),(int)p4+(fmHeight/4) ,(int)pmeny+(fmHeight/4) );
                        canvas.drawBitmap(bmpCross, null, rect, null);
                    }
                    if(level.cores.get(4).bulletCount <1)
                    {
                        RectF rect=new RectF((int)p5-(fmHeight/4), (int)pmeny-(fmHeight/4),(int)p5+(fmHeight/4) ,(int)pmeny+(fmHeight/4) );
                        canvas.drawBitmap(bmpCross, null, rect, null);
                    }
                }
            }
        }
    }

    /**
     * Restarts the panel slide from x = -600 for the new id; calling it again with the same id
     * replays the animation.
     */
    private void ShowInfo(int pinfoId)
    {
        infocounter=-600;
        infoId=pinfoId;
    }

    /**
     * Fills orbits from 4 down to 1. An enabled orbit that matches level.quantumOrbital gets the
     * one quantum particle and no electrons; the others get their electron count spaced evenly
     * around the circle. Disabled orbits get nothing.
     */
    private void LoadElectrons()
    {
        if (level.Iso4enabled)
        {
            if (level.quantumOrbital == 4)
            {
                QuantumParticle qp = new QuantumParticle(this, quantumImages, metrics, 4, level.quantumSize, motion);
                QParticleList.add(qp);
            }
            else if (level.O4electronCount>0)
            {
                // Even spacing from float division: 5 electrons start at 0, 72, 144, 216 and 288
                // degrees; the count > 0 test keeps the division from being by zero.
                float step=360f/level.O4electronCount;

                for(int i=0;i<level.O4electronCount;i++)
                {
                    Electron el=new Electron(this, GetElectronPaint(level.o4electronImg), metrics, i*step, 4, level.o4electSize,level.moto4);
                    ElectronList.add(el);
                }
            }
        }
        if (level.Iso3enabled) {
            if (level.quantumOrbital == 3)
            {
                QuantumParticle qp = new QuantumParticle(this, quantumImages, metrics, 3, level.quantumSize, motion);
                QParticleList.add(qp);
            }
            else if (level.O3electronCount>0)
            {
            float step=360f/level.O3electronCount;

            for(int i=0;i<level.O3electronCount;i++)
            {
                Electron el=new Electron(this, GetElectronPaint(level.o3electronImg), metrics, i*step, 3, level.o3electSize,level.moto3);
                ElectronList.add(el);
            }
            }
        }
        if (level.Iso2enabled)
        {
            if (level.quantumOrbital == 2)
            {
                QuantumParticle qp = new QuantumParticle(this, quantumImages, metrics, 2, level.quantumSize, motion);
                QParticleList.add(qp);
            }
            else if (level.O2electronCount>0)
            {
                float step=360f/level.O2electronCount;

                for(int i=0;i<level.O2electronCount;i++)
                {
                    Electron el=new Electron(this, GetElectronPaint(level.o2electronImg), metrics, i*step, 2, level.o2electSize, level.moto2);
                    ElectronList.add(el);
                }
            }
        }
        if (level.Iso1enabled)
        {
            if (level.quantumOrbital==1)
            {
                QuantumParticle qp=new QuantumParticle(this, quantumImages, metrics, 1, level.quantumSize,motion);
                QParticleList.add(qp);
            }
            else if (level.O1electronCount>0)
            {
                float step=360f/level.O1electronCount;

                for(int i=0;i<level.O1electronCount;i++)
                {
                    Electron el=new Electron(this, GetElectronPaint(level.o1electronImg), metrics, i*step, 1, level.o1electSize,level.moto1);
                    ElectronList.add(el);
                }
            }
        }
}

    /**
     * Nothing is started here; the thread begins in surfaceChanged, which the system calls at
     * least once after creation.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // A change to a surface that is already drawn keeps its running thread.
        if (gameThread!=null && gameThread.isAlive())
            return;

        // The thread gets this view and the holder; setRunning(true) comes before start so its
        // flag is already set when it begins.
        gameThread = new GameThread(this, holder);

        gameThread.setRunning(true);
        gameThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Clears the running flag, then join blocks until the thread ends, so no frame is drawn
        // after the surface is gone; an interrupt is only printed.
        gameThread.setRunning(false);

        try
        {
            gameThread.join();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Releases the sound pool together with the view; after this the play and pause methods
        // work on a released pool.
        soundPool.release();
    }

    /**
     * Applies a shot quantum's effect by qType, then shows its info panel with code qType+4.
     * Example: qType 4 adds 8 shots and shows code 8. A qType outside 1 to 10 is only logged.
     */
    private void QuantumParticleShootEvent(QuantumParticle quantum)
    {
        Log.w("qType   :  ",""+quantum.qType);

        switch (quantum.qType)
        {
            case 1:
                QMakeGun4();
                break;
            case 2:
                QMakeGun8();
                break;
            case 3:
                QIncreaseBullet(4);
                break;
            case 4:
                QIncreaseBullet(8);
                break;
            case 5:
                QIncreaseBullet(10);
                break;
            case 6:
                QShowShootHelper();
                break;
            case 7:
                QIncreaseElectronSize();
                break;
            case 8:
                QBombHighestOrbital();
                break;
            case 9:
                QDecreaseElectronSpeed();
                break;
            case 10:
                QIncreaseCoreBlueMoonBullet();
                break;
        }

        switch (quantum.qType)
        {
            case 1:
                ShowInfo(QUANTUM_INFO1);
                break;
            case 2:
                ShowInfo(QUANTUM_INFO2);
                break;
            case 3:
                ShowInfo(QUANTUM_INFO3);
                break;
            case 4:
                ShowInfo(QUANTUM_INFO4);
                break;
            case 5:
                ShowInfo(QUANTUM_INFO5);
                break;
            case 6:
                ShowInfo(QUANTUM_INFO6);
                break;
            case 7:
                ShowInfo(QUANTUM_INFO7);
                break;
            case 8:
                ShowInfo(QUANTUM_INFO8);
                break;
            case 9:
                ShowInfo(QUANTUM_INFO9);
                break;
            case 10:
                ShowInfo(QUANTUM_INFO10);
                break;
        }
    }

    /**
     * Finds the next core with shots, searching forward from coreType+1 (wrapping 4 to 0) up to 4,
     * then backward from that start down to 0. Example: coreType 2 empty, cores 3 and 4 empty,
     * core 1 full: the forward pass finds nothing and the backward pass picks 1. If no core has
     * shots, coreType is unchanged.
     */
    private void LoadNextCore()
    {
        int fcore=coreType;
        fcore++;

        if (fcore>4)
            fcore=0;

        for (int i=fcore;i<5;i++)
        {
            if (level.cores.get(i).bulletCount>0)
            {
                coreType=i;
                switch (coreType)
                {
                    case 0:
                        ShowInfo(FLASH_CORE);
                        break;
                    case 1:
                        ShowInfo(ELECTRICITY_CORE);
                        break;
                    case 2:
                        ShowInfo(MAGNETIC_CORE);
                        break;
                    case 3:
                        ShowInfo(SUN_CORE);
                        break;
                    case 4:
                        ShowInfo(FIRE_CORE);
                        break;
                }

                return;
            }
        }

        for (int i=fcore;i>=0;i--)
        {
            if (level.cores.get(i).bulletCount>0)
            {
                coreType=i;
                switch (coreType)
                {
                    case 0:
                        ShowInfo(FLASH_CORE);
                        break;
                    case 1:
                        ShowInfo(ELECTRICITY_CORE);
                        break;
                    case 2:
                        ShowInfo(MAGNETIC_CORE);
                        break;
                    case 3:
                        ShowInfo(SUN_CORE);
                        break;
                    case 4:
                        ShowInfo(FIRE_CORE);
                        break;
                }

                return;
            }
        }
    }

    /**
     * Switches firing to four directions for the rest of the attempt; LoadLevel resets it.
     */
    private void QMakeGun4()
    {
        coreMode=1;
    }

    /**
     * Switches firing to eight directions; electricity still fires four.
     */
    private void QMakeGun8()
    {
        coreMode=2;
    }

    /**
     * Adds count to the level total and spreads the same number over the cores: 4 gives +1 to
     * cores 0–3, 8 gives +2 to cores 0–3, 10 gives +2 to all five. Any other count raises only the
     * total.
     */
    private void QIncreaseBullet(int count)
    {
        bulletCount+=count;

        switch (count)
        {
            case 4:
                level.cores.get(0).bulletCount+=1;
                level.cores.get(1).bulletCount+=1;
                level.cores.get(2).bulletCount+=1;
                level.cores.get(3).bulletCount+=1;
                break;
            case 8:
                level.cores.get(0).bulletCount+=2;
                level.cores.get(1).bulletCount+=2;
                level.cores.get(2).bulletCount+=2;
                level.cores.get(3).bulletCount+=2;
                break;
            case 10:
                level.cores.get(0).bulletCount+=2;
                level.cores.get(1).bulletCount+=2;
                level.cores.get(2).bulletCount+=2;
                level.cores.get(3).bulletCount+=2;
                level.cores.get(4).bulletCount+=2;
                break;
            default:
                break;
        }
    }

    /**
     * Turns on CollisionHelper drawing until the next LoadLevel.
     */
    private void QShowShootHelper()
    {
        showShootHelper=true;
    }

    /**
     * Grows every electron by 2·refR, truncated to int, then lets each one refresh its size; all
     * sizes change before any refresh.
     */
    private void QIncreaseElectronSize()
    {
        for(Electron el: ElectronList)
        {
            el.electronSize+=(int)(2*metrics.getrefR());
        }

        for(Electron el: ElectronList)
        {
            el.updateSize();
        }
    }

    /**
     * Tallies electrons per orbital 1–4 and removes all electrons on the fullest one, with an
     * explosion each and no points. The strict comparison sends ties to the lowest orbital. With
     * no electrons, highOrb stays 0 and nothing is removed.
     */
    private void QBombHighestOrbital()
    {
        int[] orb=new int[4];

        for (int i=0;i<4;i++)
        {
            orb[i]=0;
        }

        for (Electron el:ElectronList)
        {
            orb[el.orbital-1]++;
        }

        int highest=0;
        int highOrb=0;

        for (int i=0;i<4;i++)
        {
            if (orb[i]>highest)
            {
                highest=orb[i];
                highOrb=i+1;
            }
        }

        Iterator<Electron> itelectron =   ElectronList.iterator();

        while(itelectron.hasNext())
        {
            Electron electron=itelectron.next();

            if (electron.orbital==highOrb)
            {
                Explosion explosion=new Explosion(this,elExpbitmap,metrics,electron.electronSize,electron.getX(),electron.getY(),explosions);
                explosionList.add(explosion);
                itelectron.remove();
            }
        }
    }

    /**
     * Halves every value in the V list of each enabled orbit's motion; a second pickup halves them
     * again, e.g. 8 → 4 → 2.
     */
    private void QDecreaseElectronSpeed()
    {
        if (level.Iso1enabled)
        {
            for (int i=0;i<level.moto1.V.size();i++)
            {
                level.moto1.V.set(i,(level.moto1.V.get(i)/2.0));
            }
        }
        if (level.Iso2enabled)
        {
            for (int i=0;i<level.moto2.V.size();i++)
            {
                level.moto2.V.set(i,(level.moto2.V.get(i)/2.0));
            }
        }
        if (level.Iso3enabled)
        {
            for (int i=0;i<level.moto3.V.size();i++)
            {
                level.moto3.V.set(i,(level.moto3.V.get(i)/2.0));
            }
        }
        if (level.Iso4enabled)
        {
            for (int i=0;i<level.moto4.V.size();i++)
            {
                level.moto4.V.set(i,(level.moto4.V.get(i)/2.0));
            }
        }
    }

    /**
     * Doubles all four bullet radii, which widens the hit circles in CollisionDetection; repeated
     * pickups compound, and LoadLevel's ResetBulletR restores them.
     */
    private void QIncreaseCoreBlueMoonBullet()
    {
        metrics.SetBulletR(metrics.getbulletR()*2);
        metrics.SetBulletR2(metrics.getbulletR2()*2);
        metrics.SetBulletR3(metrics.getbulletR3()*2);
        metrics.SetBulletR4(metrics.getbulletR4()*2);
    }
}
