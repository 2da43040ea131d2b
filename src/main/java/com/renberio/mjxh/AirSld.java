/*
 * Draws a bubble where the finger is on a square pad and turns that position into control values
 * from 0 to 127, with 64 as center. Touch events on the UI thread only store the pointer in x and
 * y and post messages 1 (down), 2 (move) and 3 (up) to a private HandlerThread. That thread
 * repositions the bubble and, depending on mode, updates two of the static elev, aile, thro and
 * rudd fields, which every pad shares. The touch handler also sets or clears bits in the active
 * controller's target array for certain stick combinations. exitSld posts message 4 to stop the
 * thread.
 */
package com.renberio.mjxh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvevan.ffcamlib.NewControlActivity;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class AirSld extends View {

	// Every size below is derived from this value once, at construction.
	private int screenHeight = MainActivity.mheight;
	private int newipbool = MyApplication.newipbool;
	private boolean clickbool = false;//按钮标记，用于切换页面时点不了(遥控界面),true可点
	// Both are per-gesture flags reset on ACTION_DOWN; actionis records that a stick combination
	// has set a bit.
	private boolean firstdown = false;
	private boolean actionis = false;
	
	
	public static boolean gravitymode = false;
	// Selects the two axes this pad drives: 1 elev+aile, 2 thro+rudd, 3 elev+rudd, 4 thro+aile.
	public int mode;
	public static int elev = 64;
	public static int aile = 64;
	public static int thro = 64;
	public static int rudd = 64;
	private Handler SldLoop = null;

	// This is integer division; with screenHeight 900, radius is 100 and airsize is 405.
	public int radius = screenHeight/9;
	//bubble->airsld 的尺寸比例
	public float airsize = (float) (screenHeight*0.45);//小气球px大小
	
	public float currentX = (airsize - radius) / 2;// 首次中间位置.
	public float currentY = (airsize - radius) / 2;
	// With those numbers, outerLowEdge is 50 (radius/2 is int), the center zone is 152.5..252.5,
	// and outerHighEdge is 355. These are compared with the raw pointer, not the bubble's
	// top-left.
	private float outerLowEdge = radius / 2;// 左、上的起始量
	private float centerZoneLow = airsize / 2 - radius / 2;
	private float centerZoneHigh = airsize / 2 + radius / 2;
	private float outerHighEdge = airsize - radius / 2;// 右、下的起始量
	
	// With the same numbers, the throttle range runs from 50 to 305.
	private float throttleTop = radius / 2;
	private float throttleBottom = (airsize) - radius;
	
	private ControlActivity controler;
	private NewControlActivity newcontroler;
	private Paint mpaint = new Paint();
	private Bitmap bubble = BitmapFactory.decodeResource(getResources(), R.drawable.bubble);
	// The bubble is scaled to a radius-sized square, and currentX/currentY are its top-left
	// corner.
	private Bitmap circleBitmap = ThumbnailUtils.extractThumbnail(bubble,radius,radius);
	
	
	public AirSld(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each pad gets its own thread and handles its messages in posting order, so down, move
		// and up apply in sequence.
		HandlerThread sldThread = new HandlerThread("" + System.currentTimeMillis());
		sldThread.start();
		Looper sldLooper = sldThread.getLooper();
		SldLoop = new Handler(sldLooper) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// x and y are read when the message runs, so the latest pointer is used, not
					// the one at posting.
					firstmode(x, y);
					break;
				case 2:
					move();
					break;
				case 3:
					up();
					break;
				case 4:
					this.getLooper().quit();
					break;
				}
			}
		};
		// Constructing any pad resets the shared statics for all pads.
		elev = 64;
		aile = 64;
		thro = 64;
		rudd = 64;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(circleBitmap, currentX,currentY,mpaint);
	}

	float x, y;//the pointer's place.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// When clickbool is false, the event is still consumed but ignored.
		if(clickbool){
		y = event.getY();
		x = event.getX();
		// Only pads in mode 1 or 3 are suppressed here, since Accelerate drives those; pads in
		// mode 2 or 4 still follow touch.
		if((mode == 1 || mode==3) && gravitymode==true){
			//in gravity mode currentX and currentY are set by the Accelerate class
		}else{  
		try{
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			SldLoop.sendEmptyMessage(1);
			firstdown = true;
			actionis = false;
			if(newipbool==3){
				// The controller is fetched only on ACTION_DOWN, and MOVE and UP reuse it, so they
				// depend on an earlier DOWN.
				controler = MyApplication.getControlView();
				controler.touchdown = true;
				if(mode==1||mode==3){
					System.out.println("模式1,3的点击事件");
					controler.cacelReturn();//ACTION_DOWN时取消长按算法线程.
				}			
			}else{
				newcontroler = MyApplication.getNewControlView();
				newcontroler.touchdown = true;
				if(mode==1||mode==3){
					System.out.println("模式1,3的点击事件");
					newcontroler.cacelReturn();//ACTION_DOWN时取消长按算法线程.
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			SldLoop.sendEmptyMessage(2);
			if(newipbool==3){
				// The combination checks below read the statics as the handler thread has computed
				// them so far.
				controler.StopLanding();
				// stick combinations set bit 8 or bit 2 of targets[11]; both are cleared once the sticks leave them
				if(firstdown){
					// Outside selectmode 1 and 2, elev, thro and rudd low with aile high sets 8,
					// and aile low with rudd high sets 2; selectmode 1 or 2 swaps these pairings.
					// Clearing firstdown stops further combinations until the next DOWN.
					if(controler.selectmode!=1  && controler.selectmode!=2){
						if(elev<=10 && thro<=10 && aile>=118 && rudd<=10){
							controler.targets[11] |=8;
							actionis =true;
						}else if(elev<=10 && thro<=10 && aile<=10 && rudd>=118){
							controler.targets[11] |=2;
							actionis=true;
						}else{
							if(actionis){
								controler.targets[11] &=(~8);
								controler.targets[11] &=(~2);
								firstdown = false;
							}
						}				
					}else if(elev<=10 && thro<=10 && aile<=10 && rudd>=118){
								controler.targets[11] |=8;
								actionis =true;
					}else if(elev<=10 && thro<=10 && aile>=118 && rudd<=10){
								controler.targets[11] |=2;
								actionis=true;
					}else{
						if(actionis){
							controler.targets[11] &=(~8);
							controler.targets[11] &=(~2);
							firstdown = false;
						}
					}
					}
			}else{
				newcontroler.StopLanding();
				if(firstdown){
					if(newcontroler.selectmode!=1  && newcontroler.selectmode!=2){
						if(elev<=10 && thro<=10 && aile>=118 && rudd<=10){
							newcontroler.newtargets[11] |=8;
							actionis=true;
						}else if(elev<=10 && thro<=10 && aile<=10 && rudd>=118){
							newcontroler.newtargets[11] |=2;
							actionis=true;
						}else{
							if(actionis){
								newcontroler.newtargets[11] &=(~8);
								newcontroler.newtargets[11] &=(~2);
								firstdown = false;
							}
						}					
					}else if(elev<=10 && thro<=10 && aile<=10 && rudd>=118){
						newcontroler.newtargets[11] |=8;
							actionis=true;
					}else if(elev<=10 && thro<=10 && aile>=118 && rudd<=10){
						newcontroler.newtargets[11] |=2;
						actionis=true;
					}else{
						if(actionis){
							newcontroler.newtargets[11] &=(~8);
							newcontroler.newtargets[11] &=(~2);
							firstdown = false;
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Both bits are cleared on release no matter what was set, before the stick is reset.
			if(newipbool==3){
				controler.touchdown = false;
				controler.targets[11] &=(~8);
				controler.targets[11] &=(~2);
			}else{
				newcontroler.touchdown = false;
				newcontroler.newtargets[11] &=(~8);
				newcontroler.newtargets[11] &=(~2);
			}
			SldLoop.sendEmptyMessage(3);
			break;
		}
		}
		catch(Exception e){e.printStackTrace();}
		}	
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	// Centers the bubble on the pointer and clamps it to 0..airsize-radius. With radius 100 and
	// airsize 405, x 20 is below 50 and gives 0, while x 400 is above 355 and gives 305.
	public void firstmode(float x, float y) {
		currentX = x - radius/2;
		currentY = y - radius/2;
		if (x < radius/2) {
			currentX = 0;
		} else if (x > (airsize - radius/2)) {
			currentX = (airsize - radius);
		}
		if (y < radius/2) {
			currentY = 0;
		} else if (y > (airsize - radius/2)) {
			currentY = (airsize - radius);
		}
		postInvalidate();
	}

	private boolean top, strightY, bottom, stopY, leftmax, strightX, rightmax,
			stopX, throtop, thromidle, throbottom;
	
	// The flags overlap at their boundaries, and each setter tests them in order, so at an exact
	// boundary the later test wins.
	private void move() {
		firstmode(x,y);
		top = y <= outerLowEdge;
		strightY = ( y >= outerLowEdge ) && ( y <= outerHighEdge );
		bottom =  y >= outerHighEdge; 
		stopY = ( y >= centerZoneLow ) && ( y  <= centerZoneHigh );
		
		leftmax = x <= outerLowEdge;
		strightX = ( x  >= outerLowEdge ) && ( x  <= outerHighEdge );
		rightmax = x  >= outerHighEdge;//此处应以x轴为判断底限
		stopX = ( x  >= centerZoneLow ) && ( x  <= centerZoneHigh );
		
		throtop  = y  <= throttleTop;
		thromidle = y >= throttleTop && y <= throttleBottom;
		throbottom = y >= throttleBottom;
		if (mode == 1) {
			ELEV();
			AILE();
		} else if (mode == 2) {
			THRO();
			RUDD();
		} else if (mode == 3) {
			ELEV();
			RUDD();
		} else if (mode == 4) {
			THRO();
			AILE();
		}
	}
	
	// If thromiddle is set, every axis is recentered; otherwise the throttle keeps its value.
	private void up(){
		if(newipbool==3){
			if(controler.thromiddle){
				midthroup();
			}else{
				midthrodown();
			}
		}else{
			if(newcontroler.thromiddle){
				midthroup();
			}else{
				midthrodown();
			}
		}
		postInvalidate();
	}	
	private void midthroup(){
		if (mode == 1) {
			elev = 64;
			aile = 64;
		} else if (mode == 2) {
			rudd = 64;
			thro = 64;
		} else if (mode == 3) {
			elev = 64;
			rudd = 64;
		} else if (mode == 4) {
			thro = 64;
			aile = 64;
		}
		currentX = (airsize - radius) / 2;
		currentY = (airsize - radius) / 2;
	}	
	// Modes 2 and 4 leave thro and currentY alone, so the throttle stays where it was released.
	private void midthrodown(){
		if (mode == 1) {
			// 飞行器前后运动（上下侧翻)、左右运动（左右侧翻）
			elev = 64;
			aile = 64;
			currentX = (airsize - radius) / 2;
			currentY = (airsize - radius) / 2;
		} else if (mode == 2) {// 飞行器上下运动、逆时针旋转、顺时针旋转
			rudd = 64;
			currentX = (airsize - radius) / 2;
		} else if (mode == 3) {// 飞行器上下侧翻、旋转
			elev = 64;
			rudd = 64;
			currentX = (airsize - radius) / 2;
			currentY = (airsize - radius) / 2;
		} else if (mode == 4) {
			aile = 64;
			currentX = (airsize - radius) / 2;
		}
	}
		
	// This axis is inverted. With the numbers above, y 100 gives round(127*(-255)/(-305)) = 106,
	// the center zone forces 64, and bottom, tested last, gives 0.
	public void ELEV() {
		if (top) {
			elev = 127;
		}
		if (strightY) {
			elev = Math.round(127.0F * (y - outerHighEdge) / (outerLowEdge - outerHighEdge));
		}
		if (stopY) {
			elev = 64;
		}
		if (bottom) {
			elev = 0;
		}
	}

	// With the numbers above, x 100 gives round(127*50/305) = 21; the center zone forces 64.
	public void AILE() {
		if (leftmax) {
			aile = 0;
		}
		if (strightX) {
			aile = Math.round(127.0F * (x - outerLowEdge) / (outerHighEdge - outerLowEdge));
		}
		if (stopX) {
			aile = 64;
		}
		if (rightmax) {
			aile = 127;
		}
	}

	// There is no center zone, so the throttle holds any position. y 100 gives round(127*205/255)
	// = 102.
	public void THRO() {
		if (throtop) {
			thro = 127;
		}
		if (thromidle) {
			thro = Math.round(127.0F * (throttleBottom - y) / (throttleBottom - throttleTop ));
		}
		if (throbottom) {
			thro = 0;
		}
	}
	// Instead of a positional center zone, any result from 33 to 95 snaps to 64. x 150 gives 42,
	// which becomes 64, while x 100 gives 21 and stays.
	public void RUDD() {
		if (leftmax) {
			rudd = 0;
		}
		if (strightX) {
			rudd = Math.round(127.0F * (x - outerLowEdge) / (outerHighEdge - outerLowEdge));
		}
		if (rudd > 32 && rudd < 96) {
			rudd = 64;
		}
		if (rightmax) {
			rudd = 127;
		}
	}
	
	public void exitSld(){
		// Quitting the looper ends the thread, and messages posted afterwards are not handled.
		SldLoop.sendEmptyMessage(4);
	}
	
	public void setsldAlpha(int alpha){
		mpaint.setAlpha(alpha);
		// The view must have a background, since its alpha is set along with the bubble's paint.
		this.getBackground().setAlpha(alpha);
		this.postInvalidate();
	}
	
	public void setsldClick(boolean clickable){
		clickbool = clickable;
	}

}
