/*
 * Shows a five-step tutorial. curFrame selects which step's GIF, caption, icon and position dot
 * are on screen. Each step's setter rebinds the Back and Next buttons so they move to the
 * neighbouring step through setFrameData. Two dot bitmaps are drawn once in onCreate: white marks
 * the current step and gray marks the others. Leaving from step one with Back, or pressing the
 * last step's get-started button, records through SPUtil that the first login is over.
 */
package com.zalvonex.zalvonex.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.utils.SPUtil;

import pl.droidsonroids.gif.GifImageView;

public class UserManualActivity extends AppCompatActivity {

    private GifImageView gifTutorial;
    private GifImageView gifIconTutorial;
    private TextView txtTutorial;
    private TextView txtBack;
    private TextView txtNext;
    /**
     * Current step, from 1 to 5. It is changed only by the button listeners before they call
     * setFrameData.
     */
    private int curFrame = 1;

    private ImageView imgDot1;
    private ImageView imgDot2;
    private ImageView imgDot3;
    private ImageView imgDot4;
    private ImageView imgDot5;

    private Bitmap canvasBitmap;
    private Bitmap canvasBitmap1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manual);

        gifTutorial = findViewById(R.id.tutorial_gif);
        txtTutorial = findViewById(R.id.tutorial_txt);
        gifIconTutorial = findViewById(R.id.tutorial_gif_icon);
        txtBack = findViewById(R.id.txt_back);
        txtNext = findViewById(R.id.txt_next);
        imgDot1 = findViewById(R.id.img_dot1);
        imgDot2 = findViewById(R.id.img_dot2);
        imgDot3 = findViewById(R.id.img_dot3);
        imgDot4 = findViewById(R.id.img_dot4);
        imgDot5 = findViewById(R.id.img_dot5);

        // Each dot bitmap is 20x20 and transparent, with a circle of radius 3 centred at (10,10).
        // That gives a 6-pixel dot with padding around it.
        canvasBitmap = Bitmap.createBitmap(20,20, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(canvasBitmap);
        c.drawColor(Color.TRANSPARENT);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        c.drawCircle(10, 10, 3, p);

        // Same shape in gray, used for every step that is not the current one.
        canvasBitmap1 = Bitmap.createBitmap(20,20, Bitmap.Config.ARGB_8888);
        Canvas c1 = new Canvas(canvasBitmap1);
        c1.drawColor(Color.TRANSPARENT);
        Paint p1 = new Paint();
        p1.setColor(Color.GRAY);
        c1.drawCircle(10, 10, 3, p1);

        // Starts on step one, which also binds the first set of button listeners.
        setFrameData(curFrame);
    }

    /**
     * A value outside 1 to 5 matches no case and leaves the screen unchanged.
     */
    protected void setFrameData(int n) {
        switch(n) {
            case 1:
                setFirstFrameData();break;
            case 2:
                setSecondFrameData();break;
            case 3:
                setThirdFrameData();break;
            case 4:
                setFourthFrameData();break;
            case 5:
                setFifthFrameData();break;
        }
    }

    protected void setFirstFrameData() {
        gifTutorial.setImageResource(R.drawable.tutorial1);
        txtTutorial.setText(R.string.to_begin_ai);
        gifIconTutorial.setImageResource(R.drawable.undo_icon);
        drawDotList(1);
        // Resetting the label here restores "next" when the user comes back from step five, which
        // changed it.
        txtNext.setText(R.string.next);
        // On the first step, Back leaves the tutorial entirely and marks the first login as done.
        txtBack.setOnClickListener(v -> {
            SPUtil.setFirstLogin(false);
            finish();
        });
        // Listeners are replaced on every step, so each button always points at the current step's
        // neighbours rather than at stale targets.
        txtNext.setOnClickListener(v -> {
            curFrame = 2;
            setFrameData(curFrame);
        });

    }

    protected void setSecondFrameData() {
        gifTutorial.setImageResource(R.drawable.tutorial2_corner);
        txtTutorial.setText(R.string.once_the_fl);
        gifIconTutorial.setImageResource(R.drawable.height_icon);
        drawDotList(2);
        txtNext.setText(R.string.next);
        // Back and Next on the middle steps only move curFrame by one and redraw the screen.
        txtBack.setOnClickListener(v -> {
            curFrame = 1;
            setFrameData(curFrame);
        });
        txtNext.setOnClickListener(v -> {
            curFrame = 3;
            setFrameData(curFrame);
        });
    }

    protected void setThirdFrameData() {
        gifTutorial.setImageResource(R.drawable.tutorial2_height);
        txtTutorial.setText(R.string.once_the_he);
        gifIconTutorial.setImageResource(R.drawable.corner_icon);
        drawDotList(3);
        txtNext.setText(R.string.next);
        txtBack.setOnClickListener(v -> {
            curFrame = 2;
            setFrameData(curFrame);
        });
        txtNext.setOnClickListener(v -> {
            curFrame = 4;
            setFrameData(curFrame);
        });
    }

    protected void setFourthFrameData() {
        gifTutorial.setImageResource(R.drawable.tutorial4_window);
        txtTutorial.setText(R.string.after_the_e);
        gifIconTutorial.setImageResource(R.drawable.window_icon);
        drawDotList(4);
        txtNext.setText(R.string.next);
        txtBack.setOnClickListener(v -> {
            curFrame = 3;
            setFrameData(curFrame);
        });
        txtNext.setOnClickListener(v -> {
            curFrame = 5;
            setFrameData(curFrame);
        });
    }

    protected void setFifthFrameData() {
        gifTutorial.setImageResource(R.drawable.tutorial5_undo);
        txtTutorial.setText(R.string.made_a_mist);
        gifIconTutorial.setImageResource(R.drawable.undo_icon);
        drawDotList(5);
        txtBack.setOnClickListener(v -> {
            curFrame = 4;
            setFrameData(curFrame);
        });
        // Only the last step relabels Next. Its listener starts FloorPlanActivity instead of
        // advancing a step.
        txtNext.setText(R.string.get_started);
        txtNext.setOnClickListener(v -> {
            SPUtil.setFirstLogin(false);
            // No finish call follows, so this activity stays on the back stack beneath the floor
            // plan screen.
            startActivity(new Intent(this, FloorPlanActivity.class));
        });
    }

    /**
     * Every dot is first set to gray and then one is switched to white. For example, n=3 leaves
     * dots 1, 2, 4 and 5 gray and dot 3 white. A value outside 1 to 5 leaves all five gray.
     */
    protected void drawDotList(int n) {
        imgDot1.setImageBitmap(canvasBitmap1);
        imgDot2.setImageBitmap(canvasBitmap1);
        imgDot3.setImageBitmap(canvasBitmap1);
        imgDot4.setImageBitmap(canvasBitmap1);
        imgDot5.setImageBitmap(canvasBitmap1);
        switch(n) {
            case 1:
                imgDot1.setImageBitmap(canvasBitmap);break;
            case 2:
                imgDot2.setImageBitmap(canvasBitmap);break;
            case 3:
                imgDot3.setImageBitmap(canvasBitmap);break;
            case 4:
                imgDot4.setImageBitmap(canvasBitmap);break;
            case 5:
                imgDot5.setImageBitmap(canvasBitmap);break;
        }
    }

}
