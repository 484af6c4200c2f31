/*
 * A full-screen celebration activity. After a 500 ms delay it shows a swinging image and starts a
 * three-second confetti stream, and it reveals the success text and content once the image's move
 * animation ends. The activity is itself the ConfettoGenerator, so the confetti library calls
 * generateConfetto for each piece. That method steps through the drawable names in
 * confetti_images, and the toggle on each full pass changes the size. Fonts come from string
 * resources, and the skip text triggers the back action.
 */
package com.jalvivio.client.android.app.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;
import com.jalvivio.client.android.app.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Confetti extends Activity implements ConfettoGenerator {
    /**
     * Collects each stream started by the delayed runnable; one is added per run.
     */
    private final List<ConfettiManager> confettiManagers = new ArrayList<>();
    protected int gold, goldMed, goldLight, goldDark;
    protected int[] colors;
    protected ViewGroup container;
    public ConfettiManager confettiManager;
    LinearLayout contentLayout;
    View pendulumView;
    ImageView confettiImage;
    TextView successText, skipText;
    View underlineView;
    Animation moveAnimation;
    AnimatorSet rotationAnimatorSet;
    int slowVelocity, normalVelocity;
    Resources resources;
    Bitmap confettoBitmap;
    InputStream primaryFontStream, secondaryFontStream;
    Typeface primaryTypeface, secondaryTypeface;
    /**
     * Index into confetti_images for the next piece; it wraps to 0 after the last entry.
     */
    int imageIndex = 0;
    /**
     * a boolean is image size changing condition.
     */
    private boolean sizeToggle = false;
    /** A resouce for confetti size */
    private int confettiSize;

    /**
     * Create a {@link ConfettiManager} that will come down vertically.
     *
     * @return The ConfettiManager
     */
    private ConfettiManager createConfettiManager() {
        // Build a source along the top edge of the screen
        final ConfettiSource confettiSource = new ConfettiSource(0, -confettiSize, container.getWidth(), -confettiSize);
        // The source is a horizontal line as wide as the container, one confetti size above the
        // top edge, so pieces start off-screen. container.getWidth() is read at call time, so the
        // stream built in the delayed runnable uses the laid-out width. Touch is disabled, so
        // pieces ignore taps.
        return new ConfettiManager(this, this, confettiSource, container)
                .setVelocityX(0, slowVelocity)
                .setVelocityY(normalVelocity, slowVelocity)
                .setRotationalVelocity(100, 90)
                .setTouchEnabled(false);
    }

    @Override
    public Confetto generateConfetto(Random random) {
        // Stays null when the name does not resolve, and the last decoded bitmap is reused below.
        BitmapConfetto bitmapConfetto = null;
        String[] drawableArray = resources.getStringArray(R.array.confetti_images);
        String drawable = drawableArray[imageIndex];
        int resourceId = getResourceId(drawable);
        if (resourceId != -1){
            // Once sizeToggle is true, the size becomes 25 pixels and stays there, because nothing
            // here restores the dimension value. With three names, pieces 1 to 3 use
            // big_confetti_size, and every piece after that is 25 by 25.
            if(sizeToggle){
                confettiSize = 25;
            }
                confettoBitmap = BitmapFactory.decodeResource(Confetti.this.getResources(), resourceId);
                // Scaled to a square of confettiSize per side, without filtering.
                confettoBitmap = Bitmap.createScaledBitmap(confettoBitmap,confettiSize,confettiSize,false);
                bitmapConfetto = new BitmapConfetto(confettoBitmap);
                // At the last index the cycle restarts at 0 and the size toggle flips; otherwise
                // the index moves to the next name.
                if(imageIndex == (drawableArray.length-1)){
                    imageIndex = 0;
                    sizeToggle = !sizeToggle;
                }else {
                    imageIndex++;
                }
                }
        // Falls back to the previously decoded bitmap when this name did not produce a new one.
        if (bitmapConfetto == null) {
            bitmapConfetto = new BitmapConfetto(confettoBitmap);
        }
        return bitmapConfetto;
    }

        /**
         * Starts with no pieces, then emits 20 per second for 3000 ms, about 60 pieces, and
         * animate starts the stream.
         */
        protected ConfettiManager generateStream() {
        return createConfettiManager()
                .setNumInitialCount(0)
                .setEmissionDuration(3000)
                .setEmissionRate(20)
                .animate();
    }

        /**
         * Looks up a drawable id by name in this app's package; it returns -1 only when the lookup
         * throws.
         */
        public int getResourceId(String name) {
        try {
            Resources res = getResources();
            return res.getIdentifier(name,"drawable",getPackageName());

        }    catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
     }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_confetti);
        resources = getResources();
        container = (ViewGroup) findViewById(R.id.container);
        //Get display metrics
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        getActionBar().hide();
        // Sizes the image from the screen: a 1920 by 1080 display gives 480 px high and 378 px
        // wide.
        int confettiImageHeight = (int) (dm.heightPixels * 0.25);
        int confettiImageWidth = (int) (dm.widthPixels  * 0.35);

        // The confetti size and both velocities are read from dimension resources in pixels.
        confettiSize = resources.getDimensionPixelSize(R.dimen.big_confetti_size);
        slowVelocity = resources.getDimensionPixelOffset(R.dimen.default_velocity_slow);
        normalVelocity = resources.getDimensionPixelOffset(R.dimen.default_velocity_normal);

        confettiImage = (ImageView) findViewById(R.id.ivconfettiimage);
        confettiImage.getLayoutParams().height = confettiImageHeight;
        confettiImage.getLayoutParams().width = confettiImageWidth;
        pendulumView = (View) findViewById(R.id.pendulum);
        successText = (TextView) findViewById(R.id.tvSuccess);
        skipText    = (TextView) findViewById(R.id.tvSkip);

        underlineView = (View) findViewById(R.id.underlineView);
        contentLayout = (LinearLayout) findViewById(R.id.llLayout);

        // Create a color arrays to use
        colors 	= new int[]{goldDark, goldMed, gold, goldLight};
        String primaryFont = getResources().getString(R.string.primary_font);
        String secondaryFont = getResources().getString(R.string.secondary_font);

        AssetManager am = getResources().getAssets();

        // Validate and set Primary Font
        if (!TextUtils.isEmpty(primaryFont)) {
            // The primary font asset is opened only to check that it exists; on failure the skip
            // text keeps its default typeface.
            try {
                primaryFontStream = am.open(primaryFont);
                if(primaryFontStream != null) {
                    primaryFontStream.close();
                    primaryTypeface = Typeface.createFromAsset(getAssets(), primaryFont);
                   skipText.setTypeface(primaryTypeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // validate and set Secondary font
        if (!TextUtils.isEmpty(secondaryFont)) {
            // The same check for the secondary font, which is applied to the success text.
            try {
                secondaryFontStream = am.open(secondaryFont);
                if(secondaryFontStream != null) {
                    secondaryFontStream.close();
                    secondaryTypeface = Typeface.createFromAsset(getAssets(), secondaryFont);
                    successText.setTypeface(secondaryTypeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        rotationAnimatorSet = new AnimatorSet();
        // Keyframes of 15, 0, -15, 15 and 0 degrees over 2000 ms give the image a single swing.
        rotationAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(confettiImage, "rotation", 15f, 0f, -15f, 15f, 0f));
        rotationAnimatorSet.setDuration(2000);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) successText.getLayoutParams();
        // Top padding equal to the image height places the success text below the image area.
        successText.setPadding(0, confettiImageHeight, 0, 0);
        successText.setLayoutParams(layoutParams);

        // Built here without animate; the visible stream comes from generateStream in the delayed
        // runnable.
        confettiManager = createConfettiManager();
        moveAnimation 	= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);

        // The 500 ms delay holds back the image, rotation, movement and confetti until after
        // onCreate returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                confettiImage.setVisibility(View.VISIBLE);
                rotationAnimatorSet.start();
                confettiImage.startAnimation(moveAnimation);
                confettiManagers.add(generateStream());
            }
        }, 500);

        moveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onAnimationEnd(Animation animation) {
                // The text and content become visible only after the move animation finishes.
                successText.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip goes through onBackPressed, which only calls the default back behaviour.
                onBackPressed();
            }
        });

    }

    @Override
    protected void onResume(){
        super.onResume();
    }
}
