/*
 * Turns a finger-drawn stroke into a replay of the trackball view in TrackActivity: the ball turns
 * to face each leg and then slides along it, while AirSld.rudd and AirSld.elev are set for each
 * phase. Touch handling samples points into positionlist and builds a smoothed red Path. On lift
 * with at least three points it clears drawing and sends message 801, which runs AsyncLoadedAngle;
 * its background GetAngleList fills the relative turns and the cumulative headings through Slope
 * and Angle. After a 500 ms wait, each message 291 plays one segment, and the AnimatorSet end
 * listener chains the next one until endAnimer stops it.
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
public class DrawingWithBezier_rotate extends View {

    String TAG = "trackview";


    // Read once when the class is initialised; initballp uses them to park the ball at the
    // bottom-right corner.
    private static int screenWidth = MainActivity.mwidth;
    private static int screenHeight = MainActivity.mheight;
    public static boolean drawing;
    // Minimum movement in pixels on either axis before touchMove samples a new point and extends
    // the curve.
    private static final float TOUCH_TOLERANCE = 20;

    float preX, preY;
    // Static, so endAnimer can clear the drawn stroke without an instance; onDraw strokes it on
    // every draw.
    public static Path mPath = new Path();
    private final Paint mGesturePaint = new Paint();


    // angletime is the signed rotation time in ms of the segment being played, and RotateListener
    // reads its sign; ELEV_SPEED is milliseconds of translation per pixel.
    float angletime, ELEV_SPEED = 3;
    private Point point;
    // For n points, positionlist holds n entries, anglelist n-1 relative turns in degrees, and
    // anglelistfinal n absolute headings starting at 0.
    public static List<Point> positionlist = new ArrayList<>();
    public static List<Float> anglelist = new ArrayList<>();
    public static List<Float> anglelistfinal = new ArrayList<>();

    int balldp = 15, ballsizedp = 30;
    float ballpx;//球的圆心相对原点位移
    public static float ballsizepx;//球的尺寸
    // Number of points in positionlist; the segments are numbered 0 to count-2.
    public static int count;

    int positionIndex, segment;
    // ANGLE_TIME is the time in ms for a full 360 degree turn.
    float ANGLE_TIME = 2000, elevtime;

    private static Handler mHandler = new Handler();
    private static Runnable startRunnable;//开始的线程
    static AnimatorSet animatorSet = new AnimatorSet();
    public static boolean animend;//判断是否结束动画

    public DrawingWithBezier_rotate(Context p_context) {
        super(p_context);
    }


    public DrawingWithBezier_rotate(Context p_context, AttributeSet p_attrs) {
        super(p_context, p_attrs);
        this.mGesturePaint.setAntiAlias(true);
        this.mGesturePaint.setDither(true);
        this.mGesturePaint.setStyle(Paint.Style.STROKE);
        this.mGesturePaint.setColor(Color.RED);
        this.mGesturePaint.setStrokeWidth(15);

        float density = getResources().getDisplayMetrics().density;
        // Pixel sizes are rounded by adding 0.5; at density 2, ballpx is 30.5 and ballsizepx is
        // 60.5.
        ballpx = balldp * density + 0.5f;
        ballsizepx = ballsizedp * density + 0.5f;

        animend = true;
        drawing = true;
        positionIndex = 0;
    }

    //记录下当前的坐标
    float x, y;

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        x = event.getX();
        y = event.getY();
        try {
            // While a replay runs, drawing is false, so touches are swallowed without editing or
            // redrawing the stroke.
            if (drawing) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDown(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchMove(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUp(event);
                        break;
                    default:
                        break;
                }
                invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    //重写onDraw()方法
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mGesturePaint);

    }

    private void touchDown(MotionEvent event) {
        //设置开始点
        mPath.reset();
        mPath.moveTo(x, y);
        preX = x;
        preY = y;

        initballp();//圆从头开始

        //记下起始点
        positionlist.clear();
        point = new Point();
        point.set((int) x, (int) y);
        positionlist.add(point);

        // The down point is the first of count points.
        count = 1;

        //动画复位
        animend = true;
        positionIndex = 0;
    }


    private void touchMove(MotionEvent event) {
        float dX = Math.abs(x - preX);
        float dY = Math.abs(y - preY);
        //运动幅度大于指定的值
        if (dX >= TOUCH_TOLERANCE || dY >= TOUCH_TOLERANCE) {
            // The previous sample becomes the control point and the curve ends halfway to the new
            // one, which keeps the joins smooth; with previous (0,0) and new (40,20) the curve
            // ends at (20,10).
            float cX = (x + preX) / 2;
            float cY = (y + preY) / 2;
            mPath.quadTo(preX, preY, cX, cY);
            preX = x;
            preY = y;

            //记下路径点
            point = new Point();
            point.x = (int) x;
            point.y = (int) y;
            positionlist.add(point);
            count++;
        }
    }


    public void touchUp(MotionEvent event) {
        // Closes the curve at the lift point; that point is recorded even if it repeats the last
        // sample, which gives a zero-length last segment.
        mPath.quadTo(preX, preY, x, y);

        point = new Point();
        point.set((int) x, (int) y);
        positionlist.add(point);
        count++;
        // A tap with no sampled move gives count 2 (down and up), so nothing is replayed and
        // drawing stays true.
        if (count >= 3) {
            drawing = false;
            handler.sendEmptyMessage(801);
        }
        System.out.println("count = " + count);
    }


    public static void initballp() {
        // Places the ball with its right and bottom edges on the screen corner and clears its
        // rotation.
        TrackActivity.trackball.setX(screenWidth - ballsizepx);
        TrackActivity.trackball.setY(screenHeight - ballsizepx);
        TrackActivity.trackball.setRotation(0);

    }


    public void GetAngleList() {
        Point p1, p2, p3 = new Point();
        // p1 起点
        // p2 中心点
        // p3 终点
        anglelist.clear();
        anglelistfinal.clear();

        // The heading before the first segment is 0, the ball's unrotated pose.
        anglelistfinal.add(0.0f);
        // One angle per segment, count-1 in total. The field segment is also read by Slope and Angle
        // to detect the first segment.
        for (segment = 0; segment <= count - 2; segment++) {
            p2 = positionlist.get(segment);
            p3 = positionlist.get(segment + 1);
            if (segment == 0) {
                // A reference point on the top edge straight above the start makes the first turn
                // relative to screen-up.
                p1 = new Point();
                p1.x = p2.x;//如果起点和终点相同则会出现直接量=0
                p1.y = 0;
            } else p1 = positionlist.get(segment - 1);

            float angle = Slope(p1, p2, p3);
            anglelist.add(angle);
        }
        // Running sum of turns: turns [45, -90] give headings [0, 45, -45].
        for (int i = 0; i < anglelist.size(); i++) {
            float angle = anglelistfinal.get(i) + anglelist.get(i);
            anglelistfinal.add(angle);

        }
    }

    public float Slope(Point p1, Point p2, Point p3) {
        float p1p2x;
        float p1p2y;
        float p2p3x;
        float p2p3y, k1, angle;
        // 当点逐步增长时，然点的增长趋势并不能保证一直增长或一直下滑

        boolean bRising = p1.x <= p2.x && p2.x <= p3.x;
        boolean bDeclining = p1.x > p2.x && p2.x > p3.x;
        boolean bRisingDecl = p1.x <= p2.x && p2.x > p3.x;
        boolean bDeclRising = p1.x > p2.x && p2.x <= p3.x;

        p1p2x = p2.x - p1.x;
        p1p2y = -(p2.y - p1.y);//y,由于屏幕的坐标系与一般的坐标系不同，所以会出现错误
        p2p3x = p3.x - p2.x;
        p2p3y = -(p3.y - p2.y);

        // A vertical leg gets slope 100 times its rise instead of a division by zero.
        if (p1p2x == 0)//防止直接量=0 ，出错
        {
            p1p2y = p1p2y * 100;
            p1p2x = 1;
        }

        if (p2p3x == 0) {
            p2p3y = p2p3y * 100;
            p2p3x = 1;
        }

        k1 = (p1p2y) / (p1p2x);
        float k2 = (p2p3y) / (p2p3x);

        // The magnitude comes from Angle; only the sign is decided from k1, k2 and the x pattern.
        angle = Angle(p1, p2, p3);
        System.out.println("K: " + k2);
        int bsign = 0;
        if (bRising || bDeclining) {
            if (k1 >= k2) bsign = 1;
            else if (k1 < k2) bsign = -1;
        } else if (bRisingDecl || bDeclRising) {
            if (k1 > k2) bsign = -1;
            else if (k1 <= k2) bsign = 1;
        }
        // The first segment ignores the slopes: a heading to the right of the start is positive,
        // to the left negative.
        if (segment == 0) {
            if (p3.x >= p2.x) bsign = 1;
            else if (p3.x < p2.x) bsign = -1;
        }

        return angle * bsign;

    }

    // Returns the turn between legs p1-p2 and p2-p3 in degrees, 0 to 180, from their dot product
    // with y flipped to point up.
    public float Angle(Point p1, Point p2, Point p3) {
        float ab1;//长度
        float ab2;
        float cos1;
        float angle;
        float x1, x2;
        float y1, y2;

        x1 = p2.x - p1.x;
        y1 = -(p2.y - p1.y);
        x2 = p3.x - p2.x;
        y2 = -(p3.y - p2.y);
        ab1 = (float) Math.sqrt(x1 * x1 + y1 * y1);
        ab2 = (float) Math.sqrt(x2 * x2 + y2 * y2);

        // A leg of zero length, such as one made by a repeated point, gives -1 here.
        if (ab1 * ab2 == 0) {
            angle = -1;
        } else {
            cos1 = (x1 * x2 + y1 * y2) / (ab1 * ab2);
            //防止直接量=1 ，出错
            if (cos1 < -1) cos1 = -1;
            else if (cos1 > 1) cos1 = 1;
            angle = (float) (Math.acos(cos1) / Math.PI * 180);
            // For the first leg the reference vector points down, so the supplement gives the
            // angle from up: p1 (100,0), p2 (100,500), p3 (200,400) gives acos(-0.707) = 135, then
            // 45.
            if (segment == 0) angle = 180 - angle;


        }

        return angle;

    }

    static public void endAnimer()//停止动画
    {

        // Cleared before end() so the end listener takes the reset branch instead of playing the
        // next segment. A first segment still waiting out its delay is dropped.
        animend = false;
        drawing = true;
        mHandler.removeCallbacks(startRunnable);
        animatorSet.end();
        mPath.reset();

        // 0x40 is the value RotateListener uses for no turn; both channels return to it.
        AirSld.elev = 0x40;
        AirSld.rudd = 0x40;


    }


    // GetAngleList runs on a worker thread; onPostExecute then runs on the main thread, where
    // views may be moved.
    class AsyncLoadedAngle extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            GetAngleList();
            return null;
        }

        @Override
        public void onProgressUpdate(Void... value) {
        }

        @Override
        protected void onPostExecute(Integer result) {//doInBackground返回时触发
            // A stop while the angles were computed set drawing again; nothing is played then.
            if (drawing) return;
            // Offsets by ballpx so the ball sits on the first point before playback.
            TrackActivity.trackball.setX(positionlist.get(0).x - ballpx);
            TrackActivity.trackball.setY(positionlist.get(0).y - ballpx);


            startRunnable = new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(291);
                }
            };
            // The runnable is kept in a static field so endAnimer can remove it during this 500 ms
            // wait.
            mHandler.postDelayed(startRunnable, 500);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Plays one segment, index positionIndex. On completion it re-posts itself until
            // positionIndex reaches count-2, the last segment.
            if (msg.what == 291) {
                // A new set per segment, assigned to the static field so endAnimer ends the one
                // currently running.
                animatorSet = new AnimatorSet();
                ObjectAnimator animatorx, animatory;

                AnimatorSet animatorSet_translation = new AnimatorSet();
                // Turns from the heading before this segment to the heading after it.
                ObjectAnimator animator_rotation = ObjectAnimator.ofFloat(TrackActivity.trackball, "rotation", anglelistfinal.get(positionIndex), anglelistfinal.get(positionIndex + 1));

                // 设置路径变换时的路径结束监听器
                animatorSet_translation.addListener(new PathListener());
                animator_rotation.addListener(new RotateListener());

                Point p1, p2;
                int x1, y1;
                p1 = positionlist.get(positionIndex);
                p2 = positionlist.get(positionIndex + 1);
                // Uses the relative turn and keeps its sign: 45 degrees gives 250 ms, and -90
                // gives -500, played as 500.
                angletime = anglelist.get(positionIndex) / 360 * ANGLE_TIME;
                animator_rotation.setDuration((long) Math.abs(angletime));

                // 根据贝塞尔曲线来移动的动画
                animatorx = ObjectAnimator.ofFloat(TrackActivity.trackball, "translationX", p1.x - ballpx, p2.x - ballpx);
                animatory = ObjectAnimator.ofFloat(TrackActivity.trackball, "translationY", p1.y - ballpx, p2.y - ballpx);
                animatorSet_translation.playTogether(animatorx, animatory);
                x1 = p2.x - p1.x;
                y1 = p2.y - p1.y;
                float distances = (float) Math.sqrt(x1 * x1 + y1 * y1);
                // Translation time grows with length: a 100 px leg takes 300 ms.
                elevtime = (int) (distances * ELEV_SPEED);
                animatorSet_translation.setDuration((long) Math.abs(elevtime));
                // Turns of at least 18 degrees (100 ms) finish before the ball moves; smaller ones
                // run during the move.
                if (Math.abs(angletime) >= 100) {
                    animatorSet.play(animator_rotation).before(animatorSet_translation);
                } else {
                    animatorSet.play(animator_rotation).with(animatorSet_translation);
                }
                animatorSet.start();
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (animend == true) {
                            // Last segment: drawing is enabled again and elev is reset; rudd was
                            // already reset by RotateListener.
                            if (positionIndex == count - 2) {
                                drawing = true;
                                AirSld.elev = 0x40;

                            } else {
                                positionIndex++;
                                handler.sendEmptyMessage(291);
                            }
                        } else {
                            initballp();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
            }
            if (msg.what == 801) {
                // Starts the angle computation that touchUp requested.
                new AsyncLoadedAngle().execute();
            }


        }
    };

    /**
     * 继承Path路径结束监听器
     *
     */
    private class PathListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {
            // Sets elev to 106 when the move starts; it returns to 0x40 after the last segment or
            // in endAnimer.
            AirSld.elev = 106;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    }

    private class RotateListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {

            // Positive turns set rudd to 127 and negative turns to 0; angletime was set for this
            // segment just before the set started.
            if (angletime > 0) {
                AirSld.rudd = 127;
            } else if (angletime < 0) {
                AirSld.rudd = 0;
            } else AirSld.rudd = 0x40;
        }

        @Override
        public void onAnimationEnd(Animator animator) {

            // Back to 0x40 once the turn is done, before or during the move.
            AirSld.rudd = 0x40;
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    }


}
