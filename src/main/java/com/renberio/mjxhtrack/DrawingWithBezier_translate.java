/*
 * Replays a finger-drawn stroke by sliding a trackball view along the sampled points at constant
 * speed, while setting AirSld.aile and AirSld.elev from each leg's direction. A touch-down first
 * stops any running replay; moves add points and smoothed Bezier segments to a black Path. The
 * lift adds the last point and, with at least three points, shows the ball at the start and sends
 * message 291. Each 291 message animates one leg, and its end listener sends the next message
 * until positionIndex reaches count-2. The ball belongs to ControlActivity when
 * MyApplication.newipbool is 3 and to NewControlActivity otherwise.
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
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvevan.ffcamlib.NewControlActivity;
import com.renberio.mjxh.AirSld;
import com.renberio.mjxh.ControlActivity;
import com.renberio.mjxh.MainActivity;
import com.renberio.mjxh.MyApplication;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ClickableViewAccessibility", "HandlerLeak"})
public class DrawingWithBezier_translate extends View {

    private static int screenWidth = MainActivity.mwidth;
    private static int screenHeight = MainActivity.mheight;

    private static final float TOUCH_TOLERANCE = 20;

    private float preX, preY;
    private float x, y;
    public static Path mPath = new Path();
    private final Paint mGesturePaint = new Paint();
    // balldp also sets the stroke width, in raw pixels (16).
    private int balldp = 16, ballsizedp = 30;
    private float ballpx;//球的圆心相对原点位移
    public static float ballsizepx;//球的尺寸
    private int positionIndex;


    private List<Point> positionlist = new ArrayList<Point>();

    private Point point;
    public int count;

    private float distancetime;
    private double Translate_Speed;
    static AnimatorSet animatorSet = new AnimatorSet();
    public static boolean animend;
    // Seconds needed to cross the full screen width; touchDown turns it into Translate_Speed.
    public static double Translate_Time = 2.3;


    public DrawingWithBezier_translate(Context p_context) {
        super(p_context);
    }


    public DrawingWithBezier_translate(Context p_context, AttributeSet p_attrs) {
        super(p_context, p_attrs);
        this.mGesturePaint.setAntiAlias(true);
        this.mGesturePaint.setDither(true);
        this.mGesturePaint.setStyle(Paint.Style.STROKE);
        this.mGesturePaint.setColor(Color.BLACK);
        this.mGesturePaint.setStrokeWidth(balldp);

        float density = getResources().getDisplayMetrics().density;
        // Integer division makes this 15 * density + 0.5, half the ball size, so the ball is
        // centred on each point.
        ballpx = ballsizedp / 2 * density + 0.5f;
        ballsizepx = ballsizedp * density + 0.5f;

    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        x = event.getX();
        y = event.getY();
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Any new touch stops the current replay, hides the ball and clears the old
                    // path before recording.
                    endAnimer();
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
        //记下起始点
        mPath.moveTo(x, y);
        preX = x;
        preY = y;
        // count tracks the number of points in positionlist.
        count = 1;
        positionlist.clear();
        point = new Point();
        point.set((int) x, (int) y);
        positionlist.add(point);
        positionIndex = 0;

        // Pixels per millisecond, chosen so that crossing the full screen width takes
        // Translate_Time seconds. With screenWidth=1920 it is about 0.835.
        Translate_Speed = (screenWidth) / (Translate_Time * 1000);
    }

    private void touchMove(MotionEvent event) {
        float dX = Math.abs(x - preX);
        float dY = Math.abs(y - preY);
        //运动幅度大于指定的值
        if (dX >= TOUCH_TOLERANCE || dY >= TOUCH_TOLERANCE) {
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
        mPath.quadTo(preX, preY, x, y);

        point = new Point();
        point.set((int) x, (int) y);
        positionlist.add(point);
        count++;


        // Fewer than three points, as in a tap, starts no replay.
        if (count >= 3) {
            if (MyApplication.newipbool == 3) {
                ControlActivity.trackball.setVisibility(View.VISIBLE);
                ControlActivity.trackball.setX(positionlist.get(0).x - ballpx);
                ControlActivity.trackball.setY(positionlist.get(0).y - ballpx);
            } else {
                NewControlActivity.trackball.setVisibility(View.VISIBLE);
                NewControlActivity.trackball.setX(positionlist.get(0).x - ballpx);
                NewControlActivity.trackball.setY(positionlist.get(0).y - ballpx);
            }
            // Set before the first message so each end listener continues to the next leg.
            animend = true;
            handler.sendEmptyMessage(291);
        }
        System.out.println("count = " + count);

    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 291) {
                animatorSet = new AnimatorSet();

                if (count >= 3) {
                    Point p1, p2;
                    int x1, y1;
                    ObjectAnimator animatorx, animatory;
                    p1 = positionlist.get(positionIndex);
                    p2 = positionlist.get(positionIndex + 1);

                    x1 = p2.x - p1.x;
                    y1 = p2.y - p1.y;
                    float distances = (float) Math.sqrt(x1 * x1 + y1 * y1);
                    // Time in ms: at about 0.835 px/ms, a 167 px leg takes 200 ms.
                    distancetime = (int) (distances / Translate_Speed);

                    // The horizontal part is mapped into 0..0x7F around 0x40, and 6 px or less is
                    // ignored; for dx 60, dy 80 (length 100), aile = 64 + 63*60/100 = 101.8, cast
                    // to 101.
                    if (x1 > 6) {
                        if (x1 > distances) x1 = (int) distances;
                        AirSld.aile = (int) (0x40 + ((0x7F - 0x40) * x1 / distances));
                    } else if (x1 < -6) {
                        // Clamping keeps the ratio within -1..1.
                        if (x1 < -distances) x1 = (int) -distances;
                        AirSld.aile = (int) (0x40 + ((0x40 - 0x00) * x1 / distances));
                    } else {
                        AirSld.aile = 0x40;
                    }

                    // Same mapping for the vertical part, inverted because screen y grows
                    // downward: dy 80 of length 100 gives elev = 64 - 64*80/100 = 12.8, cast to
                    // 12.
                    if (y1 > 6) {
                        if (y1 > distances) y1 = (int) distances;
                        AirSld.elev = (int) (0x40 - ((0x40 - 0x00) * y1 / distances));
                    } else if (y1 < -6) {
                        if (y1 < -distances) y1 = (int) -distances;
                        AirSld.elev = (int) (0x40 - ((0x7F - 0x40) * y1 / distances));
                    } else {
                        AirSld.elev = 0x40;
                    }

                    // 根据贝塞尔曲线来移动的动画
                    if (MyApplication.newipbool == 3) {
                        animatorx = ObjectAnimator.ofFloat(ControlActivity.trackball, "translationX", p1.x - ballpx, p2.x - ballpx);
                        animatory = ObjectAnimator.ofFloat(ControlActivity.trackball, "translationY", p1.y - ballpx, p2.y - ballpx);
                    } else {
                        animatorx = ObjectAnimator.ofFloat(NewControlActivity.trackball, "translationX", p1.x - ballpx, p2.x - ballpx);
                        animatory = ObjectAnimator.ofFloat(NewControlActivity.trackball, "translationY", p1.y - ballpx, p2.y - ballpx);
                    }
                    animatorSet.playTogether(animatorx, animatory);
                    animatorSet.setDuration((long) Math.abs(distancetime));

                    animatorSet.start();
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // After endAnimer, animend is false, so ending the set stops the chain
                            // here.
                            if (animend == true) {
                                if (positionIndex == count - 2) {
                                    // Last leg done: the ball is hidden and both channels return
                                    // to 0x40.
                                    initballp();
                                } else {
                                    positionIndex++;
                                    handler.sendEmptyMessage(291);
                                }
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
            }

        }

    };

    static public void endAnimer()//停止动画
    {
        // Cleared before end() so the end listener does not start the next leg.
        animend = false;
        animatorSet.end();
        initballp();
        mPath.reset();
    }


    public void cleanTrack()
    {
        endAnimer();
        // Leaves an empty path starting at the origin and an empty point list, ready for a new
        // stroke.
        mPath.moveTo(0,0);
        preX = x;
        preY = y;
        count = 1;
        positionlist.clear();
        invalidate();
    }

    // Hides the ball, parks it at the bottom-right corner and sets aile and elev back to 0x40.
    public static void initballp()
    {
        AirSld.elev = 0x40;
        AirSld.aile = 0x40;
        if(MyApplication.newipbool==3) {
            ControlActivity.trackball.setVisibility(View.GONE);
            ControlActivity.trackball.setX(screenWidth - ballsizepx);
            ControlActivity.trackball.setY(screenHeight - ballsizepx);
        }
        else {
            NewControlActivity.trackball.setVisibility(View.GONE);
            NewControlActivity.trackball.setX(screenWidth - ballsizepx);
            NewControlActivity.trackball.setY(screenHeight - ballsizepx);
        }


    }

}
