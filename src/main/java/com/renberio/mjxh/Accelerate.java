/*
 * Turns accelerometer tilt into stick positions for the two on-screen AirSld pads. The constructor
 * takes the pads from ControlActivity or NewControlActivity, depending on MyApplication.newipbool.
 * After startGravity registers for sensor events, accY and accX map each reading to a bubble
 * offset and a control value from 0 to 127. refreshUi then writes those into whichever pad is in
 * mode 1 or 3. endGravity stops the events and recenters both pads.
 */
package com.renberio.mjxh;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

import com.zenvevan.ffcamlib.NewControlActivity;

public class Accelerate implements SensorEventListener{
	
	private boolean endacc;//加速度开关
	
	private SensorManager mSensorManager;
	private Sensor asensor;
	
	private AirSld show1,show2;
	private int newipbool = MyApplication.newipbool;
	private float x,y;//图片的偏移量
	private int MAX_ANGLE;//引用常数（>1）
	private int left_right;//精确到的控制数
	private int forword_back;
	/**
	 * The bubble's top-left offset when centered, matching AirSld's initial currentX; 2*middle is
	 * the far edge of the pad.
	 */
	private float middle;
	
	public Accelerate(Context context) {
		mSensorManager=(SensorManager)context.getSystemService(Context.SENSOR_SERVICE);   
        asensor = mSensorManager .getDefaultSensor(Sensor.TYPE_ACCELEROMETER); 
        // Only a toast is shown and construction continues.
        if(asensor==null){
        	Toast.makeText(context, "No sensor, can not control!",Toast.LENGTH_LONG).show();
        }
        if(newipbool ==3){
  		   show1 = ControlActivity.show1;
  		   show2 = ControlActivity.show2;		   
  	   }else{
  		   show1 = NewControlActivity.show1;
  		   show2 = NewControlActivity.show2;
  	   }
        MAX_ANGLE =7;
        left_right = 64;
        forword_back = 64;   
        // show1 must already be set by the chosen activity, because middle is read from it here.
        middle = (show1.airsize - show1.radius)/2;
	}
	
	public void startGravity(){
		// The flag is cleared before registering so the first delivered events are handled.
		endacc = false;
		mSensorManager.registerListener(this, asensor,SensorManager.SENSOR_DELAY_GAME);
	}
	
	public void endGravity(){
		// The flag is set first so an event already in flight is ignored, then both pads are
		// recentered with 64,64.
		endacc = true;
		mSensorManager.unregisterListener(this);   
		refreshUi(middle,middle,64,64);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		int sensorType = event.sensor.getType();
		float fba = 0;//front back angle
		float lra = 0;//left right angle
		switch (sensorType) {
		case Sensor.TYPE_ACCELEROMETER:
			if(!endacc){
				// values[0] drives forward/back and values[1] drives left/right, both raw
				// accelerometer readings in m/s².
				fba = values[0];
				lra = values[1];
				accY(fba);
				accX(lra);
				refreshUi(x,y,forword_back,left_right);
				}
			break;
		}
	}
	
	private void refreshUi(float x,float y,int forward_back,int left_right){
		// elev, aile and rudd are static in AirSld, so both pads write one shared field; only the
		// position and the redraw are per pad, and a pad in mode 2 or 4 keeps its bubble.
		show1.elev = forward_back;
		if(show1.mode == 1){	
			show1.aile = left_right;
			show1.currentX = x;
			show1.currentY = y;
			show1.postInvalidate();
			}else if(show1.mode == 3){
				show1.rudd = left_right;
				show1.currentX = x;
				show1.currentY = y;
				show1.postInvalidate();
			}
		show2.elev = forward_back;
		if(show2.mode == 1){	
			show2.aile = left_right;
			show2.currentX = x;
			show2.currentY = y;
			show2.postInvalidate();
		}else if(show2.mode ==3){
			show2.rudd = left_right;
			show2.currentX = x;
			show2.currentY = y;
			show2.postInvalidate();
		}
	}
	
	/**
	 * Readings within ±1 are a center dead zone, readings from 1 to MAX_ANGLE scale linearly, and
	 * anything beyond saturates. With MAX_ANGLE 7, fba -4 gives y = middle/2 and
	 * (int)(63*-3/-6+64) = 95, while fba 4 gives y = 1.5*middle and 32. Negative readings
	 * therefore move the bubble up and raise the value toward 127.
	 */
	private void accY(float fba){

			if(fba < - MAX_ANGLE){
				y=0;
				forword_back = 127;
				}
			else if(fba <=-1 && fba >= -MAX_ANGLE){
				y = middle*(MAX_ANGLE+fba)/(MAX_ANGLE-1);		
				forword_back = (int)(63*(fba+1)/(1-MAX_ANGLE)+64);
				}
			else if(-1 < fba && fba < 1){
				y=middle;
				forword_back = 64;
				}
			else if(fba >=1 && fba <= MAX_ANGLE){
				y = (middle*(fba-1)/(MAX_ANGLE-1))+middle;
				forword_back = (int)(64*(1-fba)/(MAX_ANGLE-1) + 64);
				}
			else if(fba > MAX_ANGLE){
				y=2*middle;
				forword_back = 0;
				}
	}
	
	/**
	 * Uses the same bands as accY but is not inverted. lra -4 gives x = middle/2 and (int)(64*3/6)
	 * = 32, and lra 4 gives 1.5*middle and (int)(63*3/6+64) = 95. Below -7 the bubble sits at the
	 * left edge with 0, above 7 at the right edge with 127.
	 */
	private void accX(float lra){
			if(lra < - MAX_ANGLE){
				x=0;
				left_right = 0;
				}
			else if(lra <=-1 && lra >= -MAX_ANGLE){
				x = middle*(MAX_ANGLE+lra)/(MAX_ANGLE-1);
				left_right = (int)(64*(MAX_ANGLE+lra)/(MAX_ANGLE-1));	
				}
			else if(-1 < lra && lra < 1){
				x=middle;
				left_right = 64;
				}
			else if(lra >=1 && lra <= MAX_ANGLE){
				x = middle*(lra-1)/(MAX_ANGLE-1)+middle;
				left_right = (int)(63*(lra-1)/(MAX_ANGLE-1)+64);
				}
			else if(lra > MAX_ANGLE){
				x=2*middle;
				left_right = 127;
				}
	}

}
