/*
 * A tap on the touch area left or right of the thumb steps one of four shared values (elev, aile,
 * thro or rudd, picked by seekbarmode) down or up by one. It saves the value to the default
 * SharedPreferences and moves the thumb image and the value label to match. All sizes are
 * fractions of MainActivity.mheight and are worked out once in the constructor. initView must run
 * after construction: it resets the values to 32 and reads airmode. For elev and thro, airmode
 * decides whether a tap raises or lowers the value.
 */
package com.renberio.mjxh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvevan.ffcamlib.NewControlActivity;

public class Seekbar_package extends RelativeLayout {
    /**
     * Read once when the view is built; every pixel size below scales from it.
     */
    private int screenHeight = MainActivity.mheight;

    private TextView slidertext;

    private LayoutInflater inflater;
    private ImageView seekbarth;
    private ImageView seekbarbg;

    private RelativeLayout clicklayout;

    private RelativeLayout.LayoutParams paramseekbarth;
    private RelativeLayout.LayoutParams paramstext;
    private SharedPreferences userInfocount;
    /**
     * Captured at construction; initView uses it to choose which activity supplies airmode.
     */
    private int newipbool=MyApplication.newipbool;
    /**
     * The value to draw; position() may overwrite it with the mirrored form 64 - value before
     * placing the thumb.
     */
    private int change;
    double imagewidth;
    double imageheight;
    double blank;
    public double seekbarwidth;
    public double seekbarheight;
    double thwidth;
    /**
     * Static, so all instances share these four values; the moves below keep each in 0..64, with
     * 32 as the centre.
     */
    public static int elev;
    public static int aile;
    public static int thro;
    public static int rudd;
    double texttop;
    double textsize;
    double textleft;

    double thleft;

    /**
     * 1 = elev, 2 = aile, 3 = thro, 4 = rudd; it picks which shared value this instance edits.
     */
    public int seekbarmode=1;
    /**
     * Modes 1 and 3 react to taps only when this is 1 to 4.
     */
    public static int airmode;
    public Seekbar_package(Context context) {
        super(context);
    }

    public Seekbar_package(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.activity_seekbar, this, true);


        clicklayout = (RelativeLayout) findViewById(R.id.tuningclicklayout);
        seekbarth = (ImageView) findViewById(R.id.seekbarth);
        seekbarbg = (ImageView) findViewById(R.id.seekbarbg);
        slidertext=(TextView)findViewById(R.id.slidertext);


        // Example for screenHeight 1000: a track 500 wide and 50 high with 30 blank on each side,
        // a touch area of 560×80, a thumb 10 wide, textsize 40 at top 40, textleft 480, and the
        // thumb centred at 30 + 490/2 = 275.
        imagewidth=(screenHeight/2);
        imageheight=(screenHeight*0.05);
        blank= screenHeight*0.03;
        seekbarwidth=imagewidth+blank*2;
        seekbarheight=screenHeight*0.08;
        thwidth=screenHeight*0.01;
        texttop=screenHeight*0.04;
        textsize=seekbarheight-texttop;
        textleft=seekbarwidth-textsize*2;
        thleft=blank+(imagewidth-thwidth)/2;



        clicklayout.getLayoutParams().width=(int)seekbarwidth;
        clicklayout.getLayoutParams().height=(int)seekbarheight;


        RelativeLayout.LayoutParams paramseekbar=setlayout(blank,0,imagewidth,imageheight);
        seekbarbg.setLayoutParams(paramseekbar);
        paramseekbarth=setlayout(thleft,0,thwidth,seekbarheight);
        seekbarth.setLayoutParams(paramseekbarth);
        // Starts at textleft/2, the same margin position() gives for a value of 32.
        paramstext=setlayout(textleft/2,texttop,textsize*2,textsize);

        // Font size is textsize less the thumb width, 30 px in the example above.
        slidertext.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(textsize-thwidth));

        slidertext.setLayoutParams(paramstext);
        userInfocount = PreferenceManager.getDefaultSharedPreferences(context);



        clicklayout.setOnTouchListener(tuningtouch);
        // Resets the stored values to the centre; the static fields are not touched here.
        userInfocount.edit().putInt("elev", 32).apply();
        userInfocount.edit().putInt("aile", 32).apply();
        userInfocount.edit().putInt("thro", 32).apply();
        userInfocount.edit().putInt("rudd",32).apply();


    }
    /**
     * Moves the thumb one 1/64 step to the left. Elev with airmode 1 or 3 and thro with airmode 2
     * or 4 are drawn mirrored, so in those cases this raises the value instead of lowering it.
     * Each result is clamped to 0..64 and committed synchronously.
     */
    private void leftmove()
    {
        if(seekbarmode==1&&(airmode==1||airmode==3)) {
            elev++;
            if (elev >= 64) {
                elev = 64;
            }
            userInfocount.edit().putInt("elev", elev).commit();
            change=elev;
        }
        else if(seekbarmode==1&&(airmode==2||airmode==4)){
            elev--;

            if (elev <= 0) {
                elev = 0;
            }
            userInfocount.edit().putInt("elev", elev).commit();
            change=elev;
        }
        if(seekbarmode==2){
            aile--;
            if (aile <= 0) {
                aile = 0;
            }
            userInfocount.edit().putInt("aile", aile).commit();
            change=aile;
        }
        if(seekbarmode==3&&(airmode==1||airmode==3)){
                thro--;
            // Checking only -1 is enough, because each step is one unit from an in-range value.
            if (thro == -1) {
                thro = 0;
            }
                userInfocount.edit().putInt("thro", thro).commit();
            change=thro;
        }
        else if(seekbarmode==3&&(airmode==2||airmode==4)) {
            thro++;
            if (thro == 65) {
                thro = 64;
            }
            userInfocount.edit().putInt("thro", thro).commit();
            change=thro;
        }
        if(seekbarmode==4){
            rudd--;
            if(rudd==-1){
                rudd=0;
            }
            userInfocount.edit().putInt("rudd",rudd).commit();
            change=rudd;
        }
        position();
    }
    /**
     * The mirror of leftmove: each branch steps the other way, so the thumb moves one step right,
     * with the same clamp and commit.
     */
    private void rightmove(){
        if(seekbarmode==1&&(airmode==1||airmode==3)) {
            elev--;
            if (elev == -1) {
                elev = 0;
            }
            userInfocount.edit().putInt("elev", elev).commit();
            change=elev;
        }
        else if(seekbarmode==1&&(airmode==2||airmode==4)){
            elev++;
            if (elev ==65) {
                elev = 64;
            }
            userInfocount.edit().putInt("elev", elev).commit();
            change=elev;
        }
        if(seekbarmode==2){
            aile++;
            if (aile == 65) {
                aile = 64;
            }
            userInfocount.edit().putInt("aile", aile).commit();
            change=aile;
        }
        if(seekbarmode==4){
            rudd++;
            if(rudd==65){
                rudd=64;
            }
            userInfocount.edit().putInt("rudd",rudd).commit();
            change=rudd;
        }
        if(seekbarmode==3&&(airmode==1||airmode==3)) {
            thro++;
            if (thro == 65) {
                thro = 64;
            }
            userInfocount.edit().putInt("thro", thro).commit();
            change=thro;
        }
        else if(seekbarmode==3&&(airmode==2||airmode==4)){
            thro--;
            if (thro == -1) {
                thro = 0;
            }
            userInfocount.edit().putInt("thro", thro).commit();
            change=thro;
        }
        position();
    }

    /**
     * Writes 32 for all four keys and reads them back; apply updates the in-memory map at once, so
     * every value becomes 32. It then takes airmode from ControlActivity when newipbool is 3,
     * otherwise from NewControlActivity, and redraws.
     */
    public void initView(){

        userInfocount.edit().putInt("elev", 32).apply();
        userInfocount.edit().putInt("aile", 32).apply();
        userInfocount.edit().putInt("thro", 32).apply();
        userInfocount.edit().putInt("rudd",32).apply();
        elev=userInfocount.getInt("elev", 32);
        aile=userInfocount.getInt("aile",32);
        thro=userInfocount.getInt("thro",32);
        rudd= userInfocount.getInt("rudd",32);

        if(newipbool==3){
            airmode=ControlActivity.selectmode;
        }
        else {
            airmode=NewControlActivity.selectmode;
        }
        change=32;
        if(seekbarmode==1){
            change=elev;
        }
        if(seekbarmode==2){
            change=aile;
        }
        if(seekbarmode==3){
            change=thro;
        }
        if(seekbarmode==4){
            change=rudd;
        }
        position();
    }
    /**
     * The label shows the raw value; only the placement uses 64 - value for the mirrored cases.
     * Example: elev 40 in airmode 1 gives change 24, a thumb margin of 30 + 490*24/64 = 213 and a
     * text margin of 480*24/64 = 180 with the sizes above.
     */
    private void position(){
        slidertext.setText(""+change);
        if(seekbarmode==1&&(airmode==1||airmode==3)){
            change=64-elev;
        }
        if(seekbarmode==3&&(airmode==2||airmode==4)){
            change=64-thro;
        }
        thleft=blank+(imagewidth-thwidth)*change/64;
        paramseekbarth.setMargins((int) thleft, 0, 0, 0);
        seekbarth.setLayoutParams(paramseekbarth);
        paramstext.setMargins((int)(textleft*change/64),(int)texttop,0,0);
        slidertext.setLayoutParams(paramstext);
    }

    /**
     * A width or height of 0 keeps WRAP_CONTENT. The casts truncate fractional pixels.
     */
    private RelativeLayout.LayoutParams setlayout(double marginleft,double margintop,double width,double height){
        RelativeLayout.LayoutParams paramsz = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsz.setMargins((int)marginleft, (int)margintop, 0, 0);
        if(width!=0) {
            paramsz.width = (int) width;
        }
        if(height!=0) {
            paramsz.height = (int) height;
        }
        return paramsz;

    }




    public void setbarAlpha(int alpha) {
        seekbarth.setAlpha(alpha);
        seekbarbg.setAlpha(alpha);
        // The images take 0..255; the text's alpha is a float from 0 to 1.
        slidertext.setAlpha(alpha / 255f);
    }

    /**
     * A disabled layout no longer calls its touch listener, so taps stop changing the value.
     */
    public void setbarClick(boolean clickable){
        clicklayout.setEnabled(clickable);
    }

    /**
     * Consumes every event but acts only on ACTION_DOWN, so each tap moves one step and holding a
     * finger down does not repeat. The side is judged against thleft, the thumb's current left
     * margin.
     */
    private OnTouchListener tuningtouch = new OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            float x = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (x < thleft) {
                        leftmove();
                    } else {
                        rightmove();
                    }
                    break;

            }
            return true;
        }
    };

}
