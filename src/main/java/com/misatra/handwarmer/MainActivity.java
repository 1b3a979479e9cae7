/*
 * Runs a full-screen, single-activity hand warmer. The menu leads to a picker of three warmers.
 * Picking one shows the warmer view, and tapping that view either fades the warmer image in with a
 * looping sound or fades it out. choose holds the last pick. startAnim blocks taps while a fade is
 * running. An interstitial is requested on start and on back, and sound stops when the activity
 * pauses.
 */
package com.misatra.handwarmer;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    private MediaPlayer warmer1Sound;
    private MediaPlayer warmer2Sound;
    private MediaPlayer warmer3Sound;

    private int choose = 1;
    private boolean startAnim = true;
    private boolean startGame = true;
    private GAdv adv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);
        // Created after setContentView because GAdv looks up the banner view in this layout.
        adv = new GAdv(this);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int displayH = displaymetrics.heightPixels;
        int displayW = displaymetrics.widthPixels;
        Log.d(TAG, "display: " + displayW + " " + displayH);

        BitmapDrawable bd1 = (BitmapDrawable) getResources().getDrawable(R.mipmap.button1);
        // The height-to-width ratio keeps the button's aspect. For example, a 300x150 bitmap gives
        // 0.5, so on a 1080-pixel-tall display the button is 432 wide and 216 high.
        float ratio1 = (float) bd1.getBitmap().getHeight() / bd1.getBitmap().getWidth();
        BitmapDrawable bd2 = (BitmapDrawable) getResources().getDrawable(R.mipmap.button2);
        float ratio2 = (float) bd2.getBitmap().getHeight()
                / bd2.getBitmap().getWidth();

        // Width is 40% of the display height, not of its width.
        findViewById(R.id.button1_start).getLayoutParams().width = (int) (displayH * 0.40);
        findViewById(R.id.button1_start).getLayoutParams().height = (int) (displayH * 0.40 * ratio1);

        findViewById(R.id.button2_more).getLayoutParams().width = (int) (displayH * 0.40);
        findViewById(R.id.button2_more).getLayoutParams().height = (int) (displayH * 0.40 * ratio2);

        for (int i = 1; i <= 3; i++) {
            // Resolves choose1 to choose3 by name at runtime. finalI is a copy because the
            // listener must capture an effectively final value.
            int chooseId = getResources().getIdentifier("choose" + i, "id", getPackageName());
            final int finalI = i;
            findViewById(chooseId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setWarmer(finalI);
                }
            });
        }

        // An empty listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the views beneath.
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        findViewById(R.id.choose_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        findViewById(R.id.warmer_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startAnim is false while a fade runs, so taps are ignored until onAnimationEnd
                // sets it back to true.
                if (startAnim) {
                   stopMusic();
                    startAnim = false;
                    // Visibility of warmer1 is the on/off state: INVISIBLE means off, so this tap
                    // turns the warmer on.
                    if (findViewById(R.id.warmer1).getVisibility() == View.INVISIBLE) {
                        startMusic(choose);
                        startAnimation();
                    } else {
                        stopAnimation();
                    }
                }
            }
        });
    }

    public void startGame(View v) {
        findViewById(R.id.menu).setVisibility(View.INVISIBLE);
        // The ad is requested 100 ms after the menu hides.
        adv.showAD(100);
    }

    public void moreGames(View v) {
        // Tries the store app first and falls back to the web store page when nothing handles the
        // market scheme.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:ExampleStudio")));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/search?q=pub:ExampleStudio")));
        }
    }

    private void setWarmer(int i) {
        choose = i;

        findViewById(R.id.textview).setVisibility(View.INVISIBLE);
        findViewById(R.id.choose_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.warmer_layout).setVisibility(View.VISIBLE);

        // Image names are built as warmer<i>1 and warmer<i>2. For example, choice 2 puts warmer21
        // on view warmer2 and warmer22 on view warmer1, the view that fades. getIdentifier returns
        // 0 for a missing name.
        int choosedIdImage = getResources().getIdentifier("warmer" + i + "1", "mipmap", getPackageName());
        int choosedIdImage2 = getResources().getIdentifier("warmer" + i + "2", "mipmap", getPackageName());
        ((ImageView) findViewById(R.id.warmer2)).setImageResource(choosedIdImage);
        ((ImageView) findViewById(R.id.warmer1)).setImageResource(choosedIdImage2);
    }

    /**
     * The view argument is not used, which lets onBackPressed pass null. Hiding warmer1 here means
     * the next tap on the warmer view starts it again.
     */
    public void backButton(View v) {
        findViewById(R.id.textview).setVisibility(View.VISIBLE);
        findViewById(R.id.choose_layout).setVisibility(View.VISIBLE);

        findViewById(R.id.warmer_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.warmer1).setVisibility(View.INVISIBLE);
        findViewById(R.id.menu).setVisibility(View.VISIBLE);

        stopMusic();
        adv.showAD(100);
    }

    /**
     * Called before a new sound starts, on back, and on pause.
     */
    private void stopMusic() {
        if (warmer1Sound != null && warmer1Sound.isPlaying()) {
            warmer1Sound.release();
            warmer1Sound = null;
        }
        if (warmer2Sound != null && warmer2Sound.isPlaying())
            warmer2Sound.release();
        warmer2Sound = null;
        if (warmer3Sound != null && warmer3Sound.isPlaying())
            warmer3Sound.release();
        warmer3Sound = null;
    }

    /**
     * Creates a new looping player for the chosen warmer and starts it from the beginning. Values
     * outside 1 to 3 play nothing.
     */
    private void startMusic(int i) {
        if (i == 1) {
            warmer1Sound = MediaPlayer.create(this, R.raw.warmer1);
            warmer1Sound.setLooping(true);
            warmer1Sound.seekTo(0);
            warmer1Sound.start();
        } else if (i == 2) {
            warmer2Sound = MediaPlayer.create(this, R.raw.warmer2);
            warmer2Sound.setLooping(true);
            warmer2Sound.seekTo(0);
            warmer2Sound.start();
        } else if (i == 3) {
            warmer3Sound = MediaPlayer.create(this, R.raw.warmer3);
            warmer3Sound.setLooping(true);
            warmer3Sound.seekTo(0);
            warmer3Sound.start();
        }
    }

    private void startAnimation() {
        // warmer1 is made visible before the 3-second fade-in so that the next tap reads it as on.
        // startAnim is re-enabled only when the fade ends.
        findViewById(R.id.warmer1).setVisibility(View.VISIBLE);
        YoYo
                .with(Techniques.FadeIn)
                .duration(3000)
                .withListener(new Animator.AnimatorListener() {
                    public void onAnimationStart(Animator animation) {
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }

                    public void onAnimationEnd(Animator animation) {
                        startAnim = true;
                    }

                    public void onAnimationCancel(Animator animation) {
                    }
                }).playOn(findViewById(R.id.warmer1));
    }

    private void stopAnimation() {
        // warmer1 stays visible through the 1-second fade-out. It is hidden only at the end, which
        // is what lets the next tap's visibility check read it as off.
        YoYo
                .with(Techniques.FadeOut)
                .duration(1000)
                .withListener(new Animator.AnimatorListener() {
                    public void onAnimationStart(Animator animation) {
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }

                    public void onAnimationEnd(Animator animation) {
                        findViewById(R.id.warmer1).setVisibility(View.INVISIBLE);
                        startAnim = true;
                    }

                    public void onAnimationCancel(Animator animation) {
                    }
                }).playOn(findViewById(R.id.warmer1));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the sound stops here; warmer1's visibility is left as it was.
        stopMusic();
    }

    @Override
    public void onBackPressed() {
        // An invisible menu means the warmer screen is showing, so Back returns to the picker
        // instead of leaving the activity.
        if(findViewById(R.id.menu).getVisibility()==View.INVISIBLE)
            backButton(null);
        else
            super.onBackPressed();
    }

}
