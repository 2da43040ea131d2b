/*
 * A drawing view turns a finger stroke into a red quadratic-Bezier path and a list of sampled
 * points, then replays the stroke by moving and turning TrackActivity.trackball along it. On touch
 * down the path, the point list and count are reset; each move of at least TOUCH_TOLERANCE adds a
 * point, and touch up adds the last one. With three or more points, message 801 starts a
 * background pass that fills the per-segment turn angles. The result then drives a chain of 291
 * messages, one animator set per segment, whose listeners write AirSld.rudd and AirSld.elev. The
 * state is kept in static fields, so endAnimer can stop a run from outside any instance.
 */
package com.renberio.mjxhtrack;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renberio.mjxh.AirSld;
import com.renberio.mjxh.MainActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ClickableViewAccessibility", "HandlerLeak"})
public class DrawingWithBezier_myold extends View {

    // Ball size in pixels, also used by initballp to park the ball one ball-width inside the
    // bottom-right corner.
    public static float ballsizepx;
    // True while strokes are accepted; false from a stroke with three or more points until its
    // playback ends or endAnimer runs.
    public static boolean drawing;
    // False only after endAnimer, so the end listener sends the ball home instead of starting the
    // next segment.
    public static boolean animend;
    // Number of points in positionlist; a stroke has count - 1 segments.
    public static int count;

    String TAG = "mayuko";
    // Screen size, used to park the ball in the corner
    private static int screenWidth = MainActivity.mwidth;
    private static int screenHeight = MainActivity.mheight;

    private static final float TOUCH_TOLERANCE = 20; // Only perform onTouchEvent Moving in excess of this value

    // Last point settings
    float preX;
    float preY;

    // Current position touch position (touch point)
    float touchX;
    float touchY;

    // Trajectory path settings
    public static List<Point> positionlist = new ArrayList<Point>();
    // Turn in degrees for each segment, signed: positive turns clockwise on screen, negative
    // counter-clockwise.
    public static List<Float> anglelist = new ArrayList<Float>();
    // Running sum of anglelist, starting at 0, so it holds one more entry than anglelist; entries
    // i and i + 1 give the rotation start and end for segment i.
    public static List<Float> anglelistfinal = new ArrayList<Float>();
    private Point point;
    public static Path mPath = new Path();
    private final Paint mGesturePaint = new Paint();

    private static Handler mHandler = new Handler();
    // Kept so endAnimer can drop a first segment still waiting out its 500 ms delay.
    private static Runnable pendingRunnable;

    // Rotation time in ms for the current segment; its sign also gives the turn direction to
    // RotateListener.
    float angletime;
    // Loop index written by GetAngleList and read by Slope and Angle, which handle index 0
    // specially.
    int segment;
    float ANGLE_TIME = 2000; // 360° turn ball required time

    static AnimatorSet animatorSet = new AnimatorSet();

    int balldp = 15;
    int ballsizedp = 30;
    // Half of the ball size in pixels, subtracted from a touch point so the ball's centre lands on
    // the stroke.
    float ballOffset;
    // Index of the segment being played; runs from 0 to count - 2.
    int positionIndex;
    // Milliseconds per pixel of the current segment, used by PathListener.
    float speed;


    public DrawingWithBezier_myold(Context context) {
        super(context);
    }

    // Constructor
    public DrawingWithBezier_myold(Context context,AttributeSet attrs) {
        // Only this constructor sets up the paint and sizes; the one-argument constructor leaves
        // the paint at its defaults and ballOffset at zero.
        super(context,attrs);

        // Set the color of the brush and paint
        mGesturePaint.setAntiAlias(true); // enable antialiasing
        mGesturePaint.setDither(true); // enable dithering
        mGesturePaint.setStyle(Paint.Style.STROKE);
        mGesturePaint.setColor(Color.RED); // Paint RED
        mGesturePaint.setStrokeWidth(15); // Set the default width

        // Setting trajectory related
        float scale = getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding with + 0.5: at density 2, 15 dp gives 30.5 and 30 dp
        // gives 60.5.
        ballOffset = balldp * scale + 0.5f;
        ballsizepx = ballsizedp * scale + 0.5f;
        animend = true;
        drawing = true;
        speed = 0;
        positionIndex = 0;
    }

    // When the user touches the screen will automatically call this method
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        try {
            // Touches are ignored while a stroke is playing back, so the point list cannot change
            // under the animation.
            if (drawing == true) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDown(event);
                        break;
                    case MotionEvent.ACTION_MOVE:  // flick fingers on the screen, the layout constantly small changes, the reconstruction calls
                        touchMove(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUp(event);
                        break;
                }
                // Requests onDraw so the updated mPath is shown.
                invalidate();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returning true keeps this view receiving the MOVE and UP events that follow a DOWN.
        return true;
    }

    // Draw view content
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        canvas.drawPath(mPath, mGesturePaint); // With mGesturePaint brush mPath path

    }

    // Finger touches the screen, Path Start from this point and start recording
    public void touchDown(MotionEvent event){
        // Reset the drawing area, if not reset, you will find each path initial point are connected (probably because we always reuse a Path object)
        mPath.reset();
        mPath.moveTo(touchX, touchY); // Set the start point of the path
        preX = touchX;
        preY = touchY;

        // Puts the ball back in the corner with no rotation before a new stroke.
        initballp();

        positionlist.clear();
        point = new Point();
        point.set((int) touchX, (int) touchY);
        positionlist.add(point);
        // The first point is counted here; the loop in GetAngleList depends on count matching
        // positionlist's size.
        count = 1;
        animend = true;
        positionIndex = 0;
    }

    // Already touched the screen, and continue to slide
    private void touchMove(MotionEvent event) {
        final float x = touchX;
        final float y = touchY;

        final float dx = Math.abs(x - preX);
        final float dy = Math.abs(y - preY);
        // Small movements are skipped, so stored points differ by at least 20 px on one axis,
        // apart from the last point added on touch up.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Calculated using "two consecutive points control points"
            float cX = (x + preX) / 2;
            float cY = (y + preY) / 2;
            // Quadratic Bezier curve connecting finger movement, the use of additional control points, represents the slope at the node, making Path easier moving
            mPath.quadTo(preX, preY, cX, cY);
            // The last stored point is the control point of the next curve, whose end is the
            // midpoint, so joined curves stay smooth.
            preX = x;
            preY = y;

            point = new Point();
            point.x = (int)touchX;
            point.y = (int)touchY;
            positionlist.add(point);
            count += 1;
        }
    }

    public void touchUp(MotionEvent event) {
        // Finishes the curve at the real lift point instead of a midpoint.
        mPath.quadTo(preX, preY, touchX, touchY);

        point = new Point();
        point.set((int) touchX, (int) touchY);
        positionlist.add(point);
        count += 1;

        // Playback needs at least two segments; a shorter stroke stays drawn and drawing remains
        // true.
        if (count >=3) {
            drawing = false; // Stop drawing
            handler.sendEmptyMessage(801);
        }
        System.out.println("count = " + count);
    }

    // 291: animate the ball along the next segment, 801: compute the angle data
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 291){
                // A new set for each segment, so the static field always refers to the one
                // endAnimer should end.
                animatorSet = new AnimatorSet();
                AnimatorSet animatorSet_translation = new AnimatorSet();
                ObjectAnimator animator_rotation = ObjectAnimator.ofFloat(TrackActivity.trackball, "rotation", anglelistfinal.get(positionIndex), anglelistfinal.get(positionIndex + 1));


                animatorSet_translation.addListener(new PathListener());
                animator_rotation.addListener(new RotateListener());


                Point pstartline = positionlist.get(positionIndex);
                Point pendline = positionlist.get(positionIndex + 1);
                // Degrees to ms at ANGLE_TIME per full turn: a 90° turn takes 500 ms, and -45°
                // gives -250, with abs used for the duration.
                angletime = anglelist.get(positionIndex) / 360 * ANGLE_TIME;
                animator_rotation.setDuration((long)Math.abs(angletime));
                // Moves the ball from the segment's start point to its end point, each shifted by
                // ballOffset to centre it.
                ObjectAnimator animatorx = ObjectAnimator.ofFloat(TrackActivity.trackball, "translationX", pstartline.x - ballOffset, pendline.x - ballOffset);
                ObjectAnimator animatory = ObjectAnimator.ofFloat(TrackActivity.trackball, "translationY", pstartline.y - ballOffset, pendline.y - ballOffset);
                animatorSet_translation.playTogether(animatorx, animatory);

                // Straight-line length between the two stored points, in pixels.
                float length = (float)Math.sqrt((float)(pendline.x - pstartline.x)*(float)(pendline.x - pstartline.x)+(float)(pendline.y - pstartline.y)*(float)(pendline.y - pstartline.y));
                if (length == 0) {
                    speed = 0;
                } else {
                    // With the fixed 250 ms move, a 50 px segment gives 5 and a 20 px segment
                    // gives 12.5; a shorter segment means a larger value.
                    speed = 250 / length;
                }

                animatorSet_translation.setDuration(250);


                // 100 ms matches a turn of 18°; larger turns finish before the move starts.
                if (Math.abs(angletime) >= 100) {
                    animatorSet.play(animator_rotation).before(animatorSet_translation);   // long turn: rotate first, then move
                } else {
                    animatorSet.play(animator_rotation).with(animatorSet_translation);  // short turn: rotate while moving
                }

                animatorSet.start();

                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After normal completion the chain goes on; after endAnimer the ball is
                        // only sent back home.
                        if (animend == true) {
                            // count - 2 is the index of the last segment, so playback ends here
                            // and new strokes are accepted.
                            if (positionIndex ==  count - 2) {
                                drawing = true;
                                AirSld.elev = 64;
                            } else {
                                // Each segment's end posts the next, so the segments play one
                                // after another without overlap.
                                positionIndex += 1;
                                handler.sendEmptyMessage(291);
                            }
                        } else{
                            initballp();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                });

            }
            if (msg.what == 801) {
                // The angle work runs off the main thread; its result is used in onPostExecute.
                new AsyncLoadedAngle().execute();
            }
        }
    };


    // Asynchronous tasks
    class AsyncLoadedAngle extends AsyncTask<Void, Void, Integer>{

        @Override
        protected Integer doInBackground(Void... params) {
            GetAngleList();
            return null;
        }

        @Override
        public void onProgressUpdate(Void... value) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A stop while the angles were computed set drawing again; nothing is played then.
            if (drawing) return;
            // Places the ball on the first point before the delayed first segment begins.
            TrackActivity.trackball.setX(positionlist.get(0).x - ballOffset);
            TrackActivity.trackball.setY(positionlist.get(0).y - ballOffset);
            // Delay the start of the animation
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(291);
                }
            };
            // The 500 ms pause lets the ball be seen at the start before it moves.
            mHandler.postDelayed(pendingRunnable, 500);
        }
    }

    // Fills anglelist with one signed turn per segment, then builds anglelistfinal as running
    // totals. For example, turns of 90 and -45 give totals 0, 90 and 45.
    public void GetAngleList(){
        Point lastpoint  = new Point();
        Point thispoint = new Point();
        Point nextpoint = new Point();

        anglelist.clear();
        anglelistfinal.clear();
        // The ball starts at rotation 0, as set by initballp.
        anglelistfinal.add(0.0f);
        for (segment = 0; segment <=count - 2; segment++) {
            thispoint = positionlist.get(segment);
            nextpoint = positionlist.get(segment + 1);

            // Segment 0 has no earlier point, so one is made straight above it at y = 0, and the
            // first turn is measured against straight up.
            if (segment == 0) {
                lastpoint.x = thispoint.x;
                lastpoint.y = 0;
            } else {
                lastpoint = positionlist.get(segment - 1);
            }

            float angle = Slope(lastpoint, thispoint, nextpoint);
            anglelist.add(angle);
        }

        for (int i = 0; i < anglelist.size(); i ++) {
            float angle = anglelistfinal.get(i) + anglelist.get(i);
            anglelistfinal.add(angle);
        }
    }

    // Gives Angle's result a sign by comparing slopes of A→B and B→C, with y flipped so up is
    // positive. For A(0,100), B(10,100), C(20,90): k1 = 0 and k2 = 1, x keeps rising, k1 < k2, so
    // the result is negative, a counter-clockwise turn upward.
    public float Slope(Point pA, Point pB, Point pC) {
        int flag = 0;
        boolean bRising = false;
        boolean bDeclining = false;
        boolean bRisingDecl = false;
        boolean bDeclRising = false;

        // These cases say whether x keeps one direction or reverses at B; when it reverses, the
        // slope comparison gives the opposite sign.
        if (pA.x <= pB.x && pB.x <= pC.x) bRising = true;
        if (pA.x > pB.x && pB.x > pC.x) bDeclining = true;
        if (pA.x <= pB.x && pB.x > pC.x) bRisingDecl = true;
        if (pA.x > pB.x && pB.x <= pC.x) bDeclRising = true;

        float k1 = -(pB.y - pA.y);
        float k1_x = pB.x - pA.x;
        float k2 = -(pC.y - pB.y);
        float k2_x = pC.x - pB.x;
        // A vertical step has no finite slope, so its y change times 100 is used instead.
        if (k1_x == 0)  {
            k1 = k1 * 100;
            k1_x = 1;
        }
        if (k2_x == 0)  {
            k2 = k2 * 100;
            k2_x = 1;
        }
        k1 = k1 / k1_x;
        k2 = k2 / k2_x;

        float angle = Angle(pA, pB, pC);

        System.out.println("K: " + k2);

        if (bRising || bDeclining) {
            if (k1 >= k2) {
                flag = 1;
            } else if (k1 < k2) {
                flag = -1;
            }
        }else if (bRisingDecl || bDeclRising) {
            if (k1 > k2) {
                flag = -1;
            } else if (k1 <=k2) {
                flag = 1;
            }
        }

        // For the first segment, the sign depends only on whether it heads right (clockwise) or
        // left.
        if (segment == 0) {
            if (pC.x >= pB.x) {
                flag = 1;
            } else if(pC.x < pB.x) {
                flag = -1;
            }
        }

        return flag * angle;
    }

    // Returns the unsigned angle in degrees between vectors A→B and B→C, from their dot product
    // over the product of lengths. It returns -1 when either vector has zero length.
    public float Angle(Point pA, Point pB, Point pC) {
        float angle;
        float k1 = pB.x - pA.x;
        float k1_y = -(pB.y - pA.y);
        float k2 = pC.x - pB.x;
        float k2_y = -(pC.y - pB.y);

        float longthk1 = (float) Math.sqrt(k1 * k1 + k1_y * k1_y);
        float longthk2 = (float) Math.sqrt(k2 * k2 + k2_y * k2_y);

        // Holds the product of the lengths first, then the cosine.
        float cosangle = longthk1 * longthk2;

        if (cosangle == 0) {
            angle = -1;
        } else {
            cosangle = (k1 * k2 + k1_y * k2_y) / (cosangle);
            // Rounding can push the cosine slightly outside [-1, 1], where acos would give NaN.
            if (cosangle < -1.0) {
                cosangle = -1;
            } else if (cosangle >1.0) {
                cosangle = 1;
            }
            angle = (float) (Math.acos(cosangle) / Math.PI * 180);
            // For segment 0, A→B points down, so 180 minus the angle is the turn from straight up.
            // Heading right gives 180 - 90 = 90; heading up gives 0.
            if (segment == 0) {
                angle = 180 - angle ;
            }
        }
        return angle;
    }

    // Rudder and elevators to the neutral position, the simultaneous stop moving ball
    public static void endAnimer() {
        animend = false;
        drawing = true;
        // Ending the set runs its end listener with animend false, which moves the ball back to
        // the corner. A first segment still waiting out its delay is dropped.
        mHandler.removeCallbacks(pendingRunnable);
        // Must come after animend is cleared so the end listener takes the reset branch.
        animatorSet.end();
        mPath.reset();
        AirSld.elev = 64;
        AirSld.rudd = 64;
    }

    public static void initballp() {
        TrackActivity.trackball.setX(screenWidth - ballsizepx);
        TrackActivity.trackball.setY(screenHeight - ballsizepx);
        TrackActivity.trackball.setRotation(0);
    }


    // Listening rudder during flight
    private class RotateListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            // Positive angletime sets 127, negative sets 0, and no turn sets 64; the value returns
            // to 64 when the rotation ends.
            if (angletime > 0) {
                AirSld.rudd = 127;
            } else if (angletime < 0){
                AirSld.rudd = 0;
            } else {
                AirSld.rudd = 64;
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            AirSld.rudd = 64;
        }
    }

    // Listening elevator during flight
    private class PathListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            // Maps speed to AirSld.elev: at most 5 gives 127, at most 10 gives 106, and above 10
            // gives 85. Zero, as for a zero-length segment, gives 64.
            if (speed > 0 && speed <= 5) {
                AirSld.elev = 127;
            } else if (speed > 5 && speed <= 10) {
                AirSld.elev = 106;
            } else if (speed > 10) {
                AirSld.elev = 85;
            } else {
                AirSld.elev = 64;
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }
    }

}
