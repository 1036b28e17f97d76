/*
 * Draws a six-digit HH:MM:SS seven-segment readout with START, minus and plus buttons, and runs
 * either a countdown or a wall clock on a CountDownTimer. setParameters creates the paints, button
 * rectangles and activity link that onDraw, the timers and doAction use, so it has to run before
 * the first draw. The static digits array holds the shown time: the timers and the +/- buttons
 * write it, and onDraw renders it. Each draw writes the button rectangles, and onTouchEvent
 * hit-tests against them. When a countdown ends, or the alarm time matches, doAction passes the
 * configured action flags to the owning activity.
 */
package multi.timer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class screenTimer extends ImageView {
	/**
	 * True while a timer ticks; onDraw then draws the single pressed START button instead of the
	 * three released buttons.
	 */
	private boolean buttonPressed=false;
	/**
	 * Set by startTimer and cleared when the countdown ends or is stopped by touch. While set, +/-
	 * edits are blocked and START cancels instead of starting.
	 */
	private boolean timerRunning=false;
	public boolean hideBtn=false;
	public boolean isRed=true;
	public boolean isGreen=false;
	public boolean isBlue=false;
	/**
	 * False plays a generated 3 kHz beep on each tick; true asks the activity to play its tick
	 * sound instead.
	 */
	public boolean tickMode=false;
	public boolean isBorder=true;
	public boolean isBlur=true;
	public boolean isDigitalClock=false;
	public boolean isDisabledAlarm=false;
	public String fixedImage;
	/**
	 * Rectangles of the START, minus and plus buttons. drawButtonOff and drawButtonOn rewrite them
	 * on each draw, and onTouchEvent hit-tests against them. Being static, they are shared by
	 * every instance.
	 */
	public static RectF buttonRect;
	public static RectF buttonRectM;
	public static RectF buttonRectP;
	private CountDownTimer g_counter;
	private Paint g_p;
	private Paint g_pb;
	
	/**
	 * Passed as the mode to draw7segment and draw2points, where 1 selects rounded segment ends and
	 * round dots.
	 */
	private int drawMode=0;
	
	private int startxpos;
	private int startypos;
	private int startmxpos;
	private int startmypos;
	/**
	 * Bit flags handed to doAction when the countdown ends or the alarm fires.
	 */
	int lastAction=0;
	String doMessage="";
	/**
	 * 0 when no button is held, 1 for minus, 2 for plus; set on touch down, cleared on up, and
	 * read by ACTION_MOVE to keep stepping the value.
	 */
	int lastButtonDown=0;
	
	
	
	private int w;
	private int h;
	/**
	 * The alarm check compares this text against getCurrentHHmm using contains.
	 */
	public static String AlarmTime;
	
	/**
	 * Set by startWallClock. onDraw reads it to show the alternating background image instead of
	 * the buttons.
	 */
	public boolean digitalClock=false; 
	
	/**
	 * Six single-character strings, most significant first: tens of hours, hours, tens of minutes,
	 * minutes, tens of seconds, seconds; the initial value reads 00:00:30. Being static, it is
	 * shared by every instance.
	 */
	private static String[] digits=new String[] {"0","0","0","0","3","0"};
	private Bitmap g_bMapNuclear;
	private Bitmap g_bMapNuclear2;
	Bitmap g_bMap;
	private boolean flip=false;
	public boolean showImage=false;
	start startAct;
	/**
	 * Self reference used inside the anonymous CountDownTimer classes to request redraws.
	 */
	public screenTimer thisScreen=this;
	public freqgen freq;
	
	/**
	 * Creates the paints, resets the button rectangles, stores the display and behaviour options
	 * and loads the bitmaps. It must run before onDraw or onTouchEvent, because those dereference
	 * the paints and startAct without checks.
	 */
	public void setParameters (start startact,int action,boolean hideB,boolean isR,boolean isG,boolean isB,boolean isTick,int drawmode,boolean isBor,boolean isBlr,boolean isClock,boolean isDisabledAlarmP) {
		showImage=false;
		g_pb=new Paint();
		g_p=new Paint();
		
		// Each rectangle starts as a unit square at the origin. onTouchEvent ignores taps while
		// buttonRect.left is 0, so buttons only react once a draw has placed them.
		buttonRect = new RectF();
		buttonRect.top=0;
	    buttonRect.left=0;
	    buttonRect.right=1;
	    buttonRect.bottom=1;	    	    

	    buttonRectM = new RectF();
	    buttonRectM.top=0;
	    buttonRectM.left=0;
	    buttonRectM.right=1;
	    buttonRectM.bottom=1;	    	    

	    buttonRectP = new RectF();
	    buttonRectP.top=0;
	    buttonRectP.left=0;
	    buttonRectP.right=1;
	    buttonRectP.bottom=1;	    	    
		
		hideBtn=hideB;
		isRed=isR;
		isGreen=isG;
		isBlue=isB;
		lastAction=action;
		startAct=startact;
		tickMode=isTick;
		drawMode=drawmode;
		isBorder=isBor;
		isBlur=isBlr;
		isDigitalClock=isClock;
		g_bMapNuclear=BitmapFactory.decodeResource(getResources(), R.drawable.backnuclear); //load background Nuclear signs
		g_bMapNuclear2=BitmapFactory.decodeResource(getResources(), R.drawable.backnuclear2); //load background Nuclear signs
		// Blur radius 6 on the digit paint and 3 on the button paint gives a soft glow to digits,
		// borders and button layers.
		if (isBlur) { //activate the Blur effect on digits and borders
			g_p.setMaskFilter(new BlurMaskFilter(6, BlurMaskFilter.Blur.NORMAL));//Paints the digits and borders
			g_pb.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL));//Paints the buttons
		}
		fixedImage=startact.getTimerString("ImageName"); //Check if we should search for a specific picture
		// Action 0 shows the built-in atomic picture; other actions take the picture from the
		// ImageName setting when one is configured.
		if (action==0) {//time to nuclear
			g_bMap=BitmapFactory.decodeResource(getResources(), R.drawable.atomic); //atomic picture when no image
		}
		else if (fixedImage!="") { //load fixed image into bitmap
			g_bMap=BitmapFactory.decodeFile(fixedImage);
		}
		isDisabledAlarm=isDisabledAlarmP;
		AlarmTime=startact.getTimerString("AlarmTime"); //load "Time for alarm" configuration value
	}
	
	/**
	 * Returns the view to a stopped 30-second countdown. It cancels any timer and clears the image
	 * and clock modes, so the next draw shows digits and the three buttons again.
	 */
	public void resetCounter () {
		showImage=false;
		isDigitalClock=false;
		digitalClock=false;
		secondsToDigits(30); //set timer value to 30 seconds
		setTimerCount(30);
		if (g_counter!=null) {
			g_counter.cancel(); //stop the timer in case it is working
		}
		buttonPressed=false;
		timerRunning=false;
		fixedImage="";
		invalidate(); //tell the system that we want to redraw ourselves
	}
	public void stopCounter () {
		if (g_counter!=null) {
			g_counter.cancel(); //stop the timer
		}
		
	}
	//General purpose functions Seconds To Digits and back
	private int digitsToSeconds() {
		// Weights each digit by its place value, e.g. digits 0,1,0,2,0,3 give 3 + 2*60 + 1*3600 =
		// 3723 seconds.
		return Integer.parseInt(digits[5])+Integer.parseInt(digits[4])*10+Integer.parseInt(digits[3])*60+Integer.parseInt(digits[2])*60*10+Integer.parseInt(digits[1])*60*60+Integer.parseInt(digits[0])*60*60*10;  
	}
	/**
	 * Splits a second count into the six digit strings, e.g. 3723 gives hours 1, mins
	 * (3723-3600)/60 = 2, secs 3, stored as 0,1,0,2,0,3. At 100 hours or more, hours/10 exceeds 9
	 * and digits[0] becomes two characters, which drawNumber renders as nothing.
	 */
	public void secondsToDigits(int seconds) {
		int hours=seconds/3600;
		int mins=(seconds-hours*3600)/60;
		int secs=seconds%60;
		digits[0]=Integer.toString(hours/10);
		digits[1]=Integer.toString(hours%10);
		digits[2]=Integer.toString(mins/10);
		digits[3]=Integer.toString(mins%10);
		digits[4]=Integer.toString(secs/10);
		digits[5]=Integer.toString(secs%10);
	}
	/**
	 * Copies the current local time into digits. Calendar.HOUR is the 12-hour field (0 to 11), so
	 * the readout is in 12-hour form and getCurrentHHmm adds 12 itself in the afternoon.
	 */
	public void timeToDigits() {
		GregorianCalendar currx=new GregorianCalendar();
		int hours=currx.get(Calendar.HOUR);
		int mins=currx.get(Calendar.MINUTE);
		int secs=currx.get(Calendar.SECOND);
		digits[0]=Integer.toString(hours/10);
		digits[1]=Integer.toString(hours%10);
		digits[2]=Integer.toString(mins/10);
		digits[3]=Integer.toString(mins%10);
		digits[4]=Integer.toString(secs/10);
		digits[5]=Integer.toString(secs%10);
	}
	public boolean IsAM() {
		GregorianCalendar currx=new GregorianCalendar();
		return (currx.get(Calendar.AM_PM)==Calendar.AM);
	}
	/**
	 * Builds a 24-hour "HH:mm" from the digits, or returns an empty string unless the seconds are
	 * 00, 20 or 40. For example, at 3:05:20 PM the digits give "03", which becomes 15, and the
	 * result is "15:05"; at 3:05:21 PM it returns "". Because of the seconds test, the alarm check
	 * only matches three times a minute.
	 */
	public String getCurrentHHmm() {
		String res="";
		res=res+digits[0];
		res=res+digits[1];
		if (!IsAM()) {
			int n = Integer.parseInt(res);
			n=n+12;
			res=String.format("%02d", n);
		}
		res=res+":";
		res=res+digits[2];
		res=res+digits[3];
		String secs=digits[4]+digits[5];
		if (!secs.contains("00") && !secs.contains("20") && !secs.contains("40"))
			res="";
		return res;
	}
	public int getTimerCount () {
		return digitsToSeconds();
	}
	/**
	 * Updates the digits and schedules a redraw.
	 */
	public void setTimerCount(int seconds) {
		secondsToDigits(seconds);
		thisScreen.invalidate();
	}
	
	/**
	 * Steps the shown value down by one second, clamping at zero so the minus button cannot go
	 * negative.
	 */
	private void decreaseDigits() {
		int currseconds=digitsToSeconds();
		currseconds=currseconds -1;
		if (currseconds<0)
			currseconds=0;
		secondsToDigits(currseconds);
	}
	/**
	 * Steps the value up by one second with no upper limit, so hours can pass 99.
	 */
	private void increaseDigits() {
		int currseconds=digitsToSeconds();
		currseconds=currseconds+1;
		secondsToDigits(currseconds);
	}
	/**
	 * Layout-inflation constructor. It prepares only buttonRect so onTouchEvent can read it before
	 * setParameters runs; buttonRectM and buttonRectP keep their shared static values, which the
	 * touch and draw code null-check.
	 */
	public screenTimer(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    //First Init (the init that uses (Context, Attributes) signature is the one that is called)
	    
	    buttonRect = new RectF();
	    buttonRect.top=0;
	    buttonRect.left=0;
	    buttonRect.right=1;
	    buttonRect.bottom=1;	    
	    //We need this empty window when loading the VIEW in layout, before other methods are called
	    freq=new freqgen();
	}
	/**
	 * Code-only constructor; unlike the layout one, it leaves the static button rectangles
	 * untouched.
	 */
	public screenTimer(Context context) {
		super(context);
		//init method with (Context) signature
		freq=new freqgen();
		
	}
	//general purpose draw 7 segment code
	private void draw7segment(Canvas canvas,int segment,int x0,int y0,int width,int height,Paint p,int mode,int number) {
		//mode=1 -> rounded edges
		int thinx=width/6;
		int thiny=height/12;
		int segheight=(height-thiny*3)/2;
		int segwidth=width-thinx*2;
		
		RectF r = new RectF();
	  
		switch (segment) {
			case 0: //draw segment 0 (top)
				r.left=x0+thinx;
				r.top=y0;
				r.right=x0+thinx+segwidth;
				r.bottom=y0+thiny;
		
				canvas.drawRect (r,p);
				// Each wedge uses a box 2*thinx by 2*thiny, giving a quarter ellipse of radius
				// thinx by thiny at a corner; the 180-270 sweep is the upper-left quarter and
				// 270-360 the upper-right.
				if (mode==1) { //add rounded edges using pie
					r.left=x0;
					r.right=x0+thinx*2;
					r.bottom=y0+thiny*2;
					canvas.drawArc (r,180,90,true,p);
					r.left=x0+segwidth;
					r.right=x0+thinx*2+segwidth;
					canvas.drawArc (r,270,90,true,p);
				}
				
			break;
			case 1: //draw segment 1 (top/right)
				r.left=x0+thinx+segwidth;
				r.top=y0+thiny;
				r.right=x0+thinx+segwidth+thinx;
				r.bottom=y0+thiny+segheight;
				canvas.drawRect (r,p);
				if (mode==1) { //add round edges
					// For digits whose right side continues downward, a square fills the gap
					// between segments 1 and 3. For 2, 1 and 4, the open ends are capped with
					// wedges instead.
					switch (number) {
						case 0:
						case 9: //add top/left/bottom/rounded edges
						case 8:
						case 7:
						case 3:
							r.top=y0+thiny+segheight;
							r.bottom=y0+thiny*2+segheight;
							canvas.drawRect (r,p);
						break;
						case 2: //add rounded edge
							r.left=x0+segwidth;
							r.right=x0+thinx*2+segwidth;
							r.top=y0+segheight;
							r.bottom=y0+thiny*2+segheight;
							canvas.drawArc (r,0,90,true,p);
						break;
						case 1: //bottom shape
						case 4: //add rounded edge
							r.top=y0+thiny+segheight;
							r.bottom=y0+thiny*2+segheight;
							canvas.drawRect (r,p);
							r.top=y0;
							r.bottom=y0+thiny*2;
							r.left=x0+segwidth;
							r.right=x0+thinx*2+segwidth;
							canvas.drawArc (r,270,90,true,p);
						break;
						
					}
				}
			break;
			case 2: //draw segment 2 (middle)
				r.left=x0+thinx;
				r.top=y0+thiny+segheight;
				r.right=x0+thinx+segwidth;
				r.bottom=y0+thiny+segheight+thiny;
				canvas.drawRect (r,p);
				//add rounded edges
				if (mode==1) { 
					switch (number) {
					case 2: //add rounded edge
						r.left=x0;
						r.right=x0+thinx*2;
						r.bottom=y0+thiny+segheight+thiny*2;
						canvas.drawArc (r,180,90,true,p);
					break;
					}
				}
				break;
			case 3: //draw segment 3 (bottom/right)
				r.left=x0+thinx+segwidth;
				// The lower verticals start one middle-bar height below the upper ones, i.e. at y0
				// + 2*thiny + segheight, and the bottom bar then ends exactly at y0 + height.
				r.top=thiny*2+y0+segheight;
				r.right=x0+thinx+segwidth+thinx;
				r.bottom=thiny*2+y0+segheight*2;
				canvas.drawRect (r,p);
				//add rounded edges
				if (mode==1) { 
					switch (number) {
					case 1:
					case 4:
					case 7: //add top/left/bottom/rounded edges
						r.top=y0+thiny+segheight*2;
						r.bottom=y0+thiny+thiny*2+segheight*2;
						r.left=x0+segwidth;
						r.right=x0+thinx*2+segwidth;
						canvas.drawArc (r,0,90,true,p);
					break;
				    case 5://add rounded edges vertical
					case 6:
						r.left=x0+segwidth;
						r.right=x0+thinx*2+segwidth;
						r.top=y0+thiny+segheight;
						r.bottom=y0+thiny*3+segheight;
						canvas.drawArc (r,270,90,true,p);
					break;
					}
				}
				break;
			case 4: //draw segment 4 (bottom)
				r.left=x0+thinx;
				r.top=thiny*2+y0+segheight*2;
				r.right=x0+thinx+segwidth;
				r.bottom=y0+thiny+thiny*2+segheight*2;
				canvas.drawRect (r,p);
				//add rounded edges
				if (mode==1) { 
						r.left=x0;
						r.right=x0+thinx*2;
						r.top=y0+thiny+segheight*2;
						r.bottom=y0+thiny+thiny*2+segheight*2;
						canvas.drawArc (r,90,90,true,p);
						r.left=x0+segwidth;
						r.right=x0+thinx*2+segwidth;
						canvas.drawArc (r,0,90,true,p);
				}
				break;
			case 5: //draw segment 5 (bottom/left)
				r.left=x0;
				r.top=thiny*2+y0+segheight;
				r.right=x0+thinx;
				r.bottom=y0+segheight+thiny*2+segheight;
				canvas.drawRect (r,p);
				break;
			case 6: //draw segment 6 (top/left)
				r.left=x0;
				r.top=y0+thiny;
				r.right=x0+thinx;
				r.bottom=y0+segheight+thiny;
				canvas.drawRect (r,p);
				if (mode==1) { 
					switch (number) {
				    case 8:
					case 6: //add top/left/bottom/rounded edges
					case 0:
						r.top=y0+thiny+segheight;
						r.bottom=y0+thiny*2+segheight;
						canvas.drawRect (r,p);
					break;
					case 4: //add rounded edge
						r.left=x0;
						r.right=x0+thinx*2;
						r.top=y0+segheight;
						r.bottom=y0+segheight+thiny*2;
						canvas.drawArc (r,90,90,true,p);
						r.top=y0;
						r.left=x0;
						r.right=x0+thinx*2;
						r.bottom=y0+thiny*2;
						canvas.drawArc (r,180,90,true,p);
					break;
				    case 5: //add rounded edge vertical
					case 9:
						r.left=x0;
						r.right=x0+thinx*2;
						r.top=y0+segheight;
						r.bottom=y0+segheight+thiny*2;
						canvas.drawArc (r,90,90,true,p);
					break;
					}
				}
				break;
			default:
				break;
		}
	}
	//draw 2 points
	private void draw2points(Canvas canvas,int number,int x0,int y0,int width,int height,Paint p,int mode) {
		//mode=1 -> with rounded edges using pie, whole int width (to simulate EVE clock)
		int thinx=width/3;
		int thiny=height/9;
		Rect r = new Rect();
	  
		switch (number) {
			case 0: //draw upper point
				if (mode==1) {
					canvas.drawCircle(x0+thinx,thiny*2+y0+thiny/4,thinx,p);
				}
				else {
					r.left=thinx/2+x0;
					r.top=thiny*2+y0;
					r.right=thinx*2+x0;
					r.bottom=thiny*3+y0;
					canvas.drawRect (r,p);
				}
			break;
			case 1: //draw lower point
				if (mode==1) {
					canvas.drawCircle(x0+thinx,thiny*6+y0+thiny/2,thinx,p);
				}
				else {
					r.left=thinx/2+x0;
					r.top=thiny*6+y0;
					r.right=thinx*2+x0;
					r.bottom=thiny*7+y0;
					canvas.drawRect (r,p);
				}
				break;
			case 2: //draw 2 points
				if (mode==1) {
					canvas.drawCircle(x0+thinx,thiny*2+y0+thiny/4,thinx,p);
					canvas.drawCircle(x0+thinx,thiny*6+y0+thiny/2,thinx,p);
				}
				else {
					r.left=thinx/2+x0;
					r.top=thiny*2+y0;
					r.right=thinx*2+x0;
					r.bottom=thiny*3+y0;
					canvas.drawRect (r,p);
					r.left=thinx/2+x0;
					r.top=thiny*6+y0;
					r.right=thinx*2+x0;
					r.bottom=thiny*7+y0;
					canvas.drawRect (r,p);
				}
				break;
			default:
				break;
		}
	}
	
	//draw number
	private void drawNumber(Canvas canvas,int number,int x0,int y0,int width,int height,Paint p,int mode) {
		switch (number) {
			case 0: //print a 0
				draw7segment(canvas,0,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,1,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,3,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,4,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,5,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,6,x0,y0,width,height,p,mode,number);
				break;
			case 1: //print a 1
				draw7segment(canvas,1,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,3,x0,y0,width,height,p,mode,number);
				break;
			case 2: //print a 2
				draw7segment(canvas,0,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,1,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,2,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,5,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,4,x0,y0,width,height,p,mode,number);
				break;
			case 3: //print a 3
				draw7segment(canvas,0,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,1,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,2,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,3,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,4,x0,y0,width,height,p,mode,number);
				break;
			case 4: //print a 4
				draw7segment(canvas,1,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,2,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,3,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,6,x0,y0,width,height,p,mode,number);
				break;
			case 5: //print a 5
				draw7segment(canvas,0,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,6,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,2,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,3,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,4,x0,y0,width,height,p,mode,number);
				break;
			case 6: //print a 6
				draw7segment(canvas,0,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,2,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,3,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,4,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,5,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,6,x0,y0,width,height,p,mode,number);
				break;
			case 7: //print a 7
				draw7segment(canvas,0,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,1,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,3,x0,y0,width,height,p,mode,number);
				break;
			case 8: //print a 8
				draw7segment(canvas,0,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,1,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,2,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,3,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,4,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,5,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,6,x0,y0,width,height,p,mode,number);
				break;
			case 9: //print a 9
				draw7segment(canvas,0,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,1,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,2,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,3,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,4,x0,y0,width,height,p,mode,number);
				draw7segment(canvas,6,x0,y0,width,height,p,mode,number);
				break;
			default:
				break;
		}
	}
	/**
	 * Draws a released button in three nested rounded layers: outer in p, inset by radius/20 in
	 * pb, inset by radius/10 in p, then the label in pb. For example, radius 120 gives a 120-wide
	 * square with insets of 6 and 12 and corner radius 24. Mode 1, 2 or 3 chooses whether the
	 * minus, START or plus rectangle is rewritten for touch hit-testing.
	 */
	private void drawButtonOff(Canvas canvas,int centerx,int centery,int radius,Paint p,Paint pb,String texto,int mode) {
		RectF r=new RectF();
		if ((mode==1) && (buttonRectM!=null)) {
			buttonRectM.top=centery-radius/2;
			buttonRectM.left=centerx-radius/2;
			buttonRectM.right=centerx+radius/2;
			buttonRectM.bottom=centery+radius/2;
			canvas.drawRoundRect (buttonRectM,radius/5.0F,radius/5.0F,p);
		}
		if ((mode==3) && (buttonRectP!=null)) {
			buttonRectP.top=centery-radius/2;
			buttonRectP.left=centerx-radius/2;
			buttonRectP.right=centerx+radius/2;
			buttonRectP.bottom=centery+radius/2;
			canvas.drawRoundRect (buttonRectP,radius/5.0F,radius/5.0F,p);
		}
		if ((mode==2) && (buttonRect!=null))  {
			buttonRect.top=centery-radius/2;
			buttonRect.left=centerx-radius/2;
			buttonRect.right=centerx+radius/2;
			buttonRect.bottom=centery+radius/2;
			canvas.drawRoundRect (buttonRect,radius/5.0F,radius/5.0F,p);
		}
		r.top=centery-radius/2+radius/20;
		r.left=centerx-radius/2+radius/20;
		r.right=centerx+radius/2-radius/20;
		r.bottom=centery+radius/2-radius/20;
		canvas.drawRoundRect (r,radius/5.0F,radius/5.0F,pb);
		r.top=centery-radius/2+radius/10;
		r.left=centerx-radius/2+radius/10;
		r.right=centerx+radius/2-radius/10;
		r.bottom=centery+radius/2-radius/10;
		canvas.drawRoundRect (r,radius/5.0F,radius/5.0F,p);
		// The label starts radius/6 in from the left edge, with its baseline 10 pixels below the
		// centre.
		canvas.drawText(texto,centerx-radius/2+radius/6, centery+10, pb);
	}
	/**
	 * Paints four thin strips along the view edges to frame the display.
	 */
	private void drawBorder(Canvas canvas,int width,int height,Paint pb) {
		RectF r=new RectF();
		r.top=0;
		r.left=0;
		r.right=2;
		r.bottom=height-2;
		canvas.drawRect (r,pb);
		r.top=0;
		r.left=0;
		r.right=width-1;
		r.bottom=3;
		canvas.drawRect (r,pb);
		r.top=0;
		r.left=width-2;
		r.right=width;
		r.bottom=height-2;
		canvas.drawRect (r,pb);
		r.top=height-3;
		r.left=0;
		r.right=width-2;
		r.bottom=height-1;
		canvas.drawRect (r,pb);
	}
	/**
	 * Pressed-state START button with the same layering. It still rewrites buttonRect, so tapping
	 * it while running cancels the countdown; the minus and plus rectangles keep their last drawn
	 * positions.
	 */
	private void drawButtonOn(Canvas canvas,int centerx,int centery,int radius,Paint p,Paint pb) {
		RectF r=new RectF();
		//draw an inverted button
		buttonRect.top=centery-radius/2;
		buttonRect.left=centerx-radius/2;
		buttonRect.right=centerx+radius/2;
		buttonRect.bottom=centery+radius/2;
		canvas.drawRoundRect (buttonRect,radius/5.0F,radius/5.0F,p);
		r.top=centery-radius/2+radius/20;
		r.left=centerx-radius/2+radius/20;
		r.right=centerx+radius/2-radius/20;
		r.bottom=centery+radius/2-radius/20;
		canvas.drawRoundRect (r,radius/5.0F,radius/5.0F,pb);
		r.top=centery-radius/2+radius/10;
		r.left=centerx-radius/2+radius/10;
		r.right=centerx+radius/2-radius/10;
		r.bottom=centery+radius/2-radius/10;
		canvas.drawRoundRect (r,radius/5.0F,radius/5.0F,p);
		canvas.drawText("START",centerx-radius/2+radius/6, centery+10, pb);
	}
	/**
	 * Stores the message for onDraw to print at the bottom left and schedules a redraw.
	 */
	public void setMessage(String msg) {
		doMessage=msg;
		thisScreen.invalidate();
	}
	/**
	 * Stores the new size; onDraw itself reads getWidth and getHeight.
	 */
	@Override 
	protected void onSizeChanged(int w, int h, int oldw, int oldh) { 
	    this.w = w;
	    this.h = h;
	    super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// With showImage set, only g_bMap is drawn, scaled over the whole view, with no digits or
		// buttons.
		if (showImage==false) {
			
			g_pb.setColor(Color.BLACK);
			g_pb.setStyle(Paint.Style.FILL_AND_STROKE);
			g_pb.setStrokeWidth(4);
		
			//super is necessary to load ImageView's onDraw.
			super.onDraw(canvas);
		
			// Blue alone uses a softer blue. Otherwise the chosen channel masks are ORed, each
			// carrying alpha FF, e.g. red plus green gives 0xFFFFFF00 (yellow). If no colour is
			// chosen, red is forced on.
			if (!isRed && !isGreen && isBlue) { //Blue only: softer blue
				g_p.setColor(0xFF4477CC);
			}
			else { //Selected color (or default red)
				if (!isRed && !isGreen && !isBlue)
					isRed=true;
				g_p.setColor((isRed?0xFFFF0000:0x00000000)|(isGreen?0xFF00FF00:0x00000000)|(isBlue?0xFF0000FF:0x00000000));
			}
			// Digits occupy 60% of the width. For example, width 600 and height 400 give
			// numberswidth 360, start x 18, start y 40, digit height 140 and digit width 72. Each
			// digit advances 72/5 + 72 = 86 pixels.
			int numberswidth=(int)((width/3.0) * 1.8);
			int numbersstartx=numberswidth/20;
			int numbersstarty=height/10;
			int numbersheight=height*35/100;
				
			int numberwidth=numberswidth/5;
			
			if (isBorder)
				drawBorder(canvas,width,height,g_p); //draw borders
			
			int i;
			
			// The same i carries through all three loops. With the example sizes, digits land at x
			// 18 and 104, the first colon at 190, digits at 226 and 312 after a half-digit shift,
			// the second colon at 398, and the last digits at 434 and 520.
			for(i=0;i<2;i++) { //draw left digits and points
				drawNumber(canvas,Integer.valueOf(digits[i]),numbersstartx+(numberwidth/5+numberwidth)*i,numbersstarty,numberwidth,numbersheight,g_p,drawMode);
			}
			draw2points(canvas,2,numbersstartx+(numberwidth/5+numberwidth)*i,numbersstarty,numberwidth/2,numbersheight,g_p,drawMode);
			for(;i<4;i++) { //draw middle digits and points
				drawNumber(canvas,Integer.valueOf(digits[i]),numberwidth/2+numbersstartx+(numberwidth/5+numberwidth)*i,numbersstarty,numberwidth,numbersheight,g_p,drawMode);
			}
			draw2points(canvas,2,numberwidth/2+numbersstartx+(numberwidth/5+numberwidth)*i,numbersstarty,numberwidth/2,numbersheight,g_p,drawMode);
			for(;i<6;i++) { //draw right digits
				drawNumber(canvas,Integer.valueOf(digits[i]),numbersstartx+numberwidth+(numberwidth/5+numberwidth)*i,numbersstarty,numberwidth,numbersheight,g_p,drawMode);
			}
			
			int swidth;
			// Buttons and text are sized from the width in portrait and the height in landscape.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				swidth=width;
			}
			else
				swidth=height;
			// While a countdown runs with hidden buttons, or in wall clock mode, the lower half
			// shows a background picture instead of buttons. In clock mode, odd seconds pick the
			// second picture, so the two alternate each second.
			if ((hideBtn && timerRunning) || (digitalClock)) {
				//Draw the image
		
				if (((Integer.valueOf(digits[5])%2)!=0) && (digitalClock)) {
					if (g_bMapNuclear2!=null) {
						
						Bitmap bMap = Bitmap.createScaledBitmap(g_bMapNuclear2,width,height/2, true);
						canvas.drawBitmap(bMap, 0,height/2-3, null); //draw on the lower half, 3 pixels higher
					}
				}
				else {
					if (g_bMapNuclear!=null) {
						
						Bitmap bMap = Bitmap.createScaledBitmap(g_bMapNuclear,width,height/2, true);
						canvas.drawBitmap(bMap, 0,height/2-3, null); //draw on the lower half, 3 pixels higher
					}
				}
			}
			else {
				
				// Text size is one twelfth of swidth, i.e. a quarter of the button size.
				g_pb.setTextSize((float)swidth/3/4);
				if (!buttonPressed) {
					g_pb.setColor(Color.BLACK);
			    	//draw buttons
			    	drawButtonOff(canvas,width/2,height*70/100,swidth/3,g_p,g_pb,"START",2);
			    	drawButtonOff(canvas,swidth/3,height*70/100,swidth/3,g_p,g_pb,"     -",1);
					drawButtonOff(canvas,width-swidth/3,height*70/100,swidth/3,g_p,g_pb,"    +",3);
				}
				else {
					g_pb.setColor(Color.argb(255, 255, 136, 68));
			    	//draw button
			    	drawButtonOn(canvas,width/2,height*70/100,swidth/3,g_p,g_pb);
			    }
			    
			}
			
			if (doMessage != "") {
				canvas.drawText(doMessage,10, height-20, g_p);
			}
		}
		else {
			//Draw the image
			if (g_bMap!=null) {
				
				Bitmap bMap = Bitmap.createScaledBitmap(g_bMap, width, height, true);
				canvas.drawBitmap(bMap, 0,0, null); //scale the image to fill the whole background (atomic, fixed image, etc)
			}
		}
		
	}
	
	/**
	 * Runs a one-second ticker for 14 days (1,209,600,000 ms, which still fits in an int). Each
	 * tick copies the wall time into the digits, redraws, sounds a tick and, unless the alarm is
	 * disabled, fires the action when the time matches AlarmTime.
	 */
	public void startWallClock() {
		digitalClock=true;
		g_counter=new CountDownTimer(14*24*60*60*1000, 1000) {
	     	
			
	     	 public void onTick(long millisUntilFinished) {
	     		 
	     		 buttonPressed=true;
	     		 timeToDigits(); //set digits = current time
	     		 thisScreen.invalidate(); //redraw screen
	     		 if (!tickMode) { //tick system
	     			 freq.generateTone(0.05, 3000, 44100, 0); //play default 3Khz 50 ms beep
 					}
 			 else {
 				startAct.playTick(); //Play TICK sound
 					
 			 }
	     		 if (!isDisabledAlarm) { //is the alarm enabled?
	     			 //We should check only if the time has a "00" or "20" or "40" seconds
	     			 
	     			 if (getCurrentHHmm().contains(AlarmTime)) {
	     				 
	     				doAction(lastAction); //launch the configured alarm action
	     				showImage=false; //be sure that we do not show any image
	     				// Cancelling ends the ticks without calling onFinish, so doAction runs
	     				// only once for the alarm.
	     				cancel(); //the alarm runs once: stop the clock
	     			 }
		             
	     		 }
	     		 
	        	
	     	 }

	     	 @Override
	     	 public void onFinish() {
	     		// Reached only if the clock runs the full 14 days without matching the alarm; the
	     		// configured action then runs anyway.
	     		buttonPressed=false; //finished (just in case we have a 2 weeks cell phone on)
	     		thisScreen.invalidate();
	     		doAction(lastAction); //time to nuclear because the 2 weeks timer stopped?
	      	 }
		 };  
		 g_counter.start();
	}
	/**
	 * Starts a countdown lasting the current digit value in whole seconds. Each tick subtracts one
	 * second from the digits rather than reading millisUntilFinished, so the display follows the
	 * tick count. When it finishes, the flags stop and the action runs.
	 */
	protected void startCountDown () {
		g_counter = new CountDownTimer(digitsToSeconds()*1000, 1000) { //Can start only on seconds

		     public void onTick(long millisUntilFinished) {
		    	 buttonPressed=true;
		    	 decreaseDigits();
		    	 thisScreen.invalidate();
		    	 if (!tickMode) { //tick system
		    		 freq.generateTone(0.05, 3000, 44100, 0); //play default 3Khz 50 ms beep
					}
				 else {
					startAct.playTick(); //Play TICK sound
						
				 }
		    }

		     @Override
		     public void onFinish() {
		    	buttonPressed=false;
		    	timerRunning=false;
		    	thisScreen.invalidate();
		    	doAction(lastAction);
		     }
		 };    
		 g_counter.start();
	}
	
	/**
	 * Interprets the action as bit flags: 1 opens the browser, 2 loads the image and keeps the app
	 * open, 4 plays the MP3, 8 plays the ringtone. Exactly 0 starts the default action and keeps
	 * the app open. In every other case the activity finishes, e.g. 5 plays the MP3, opens the
	 * browser and then finishes, while 6 shows the image and plays the MP3 without finishing. The
	 * screen is unlocked first in every case.
	 */
	private void doAction(int action) {
		boolean fin=true;
		startAct.unlockScreen(); //if the screen was locked, let's unlock
		if ((action & 2)>0) { //show fixed image, don't finish application
			fin=false;
			startAct.loadImage();
		}
		if ((action & 4)>0) { //play a MP3? do it
			startAct.playMp3();
		}
		if ((action & 8)>0) { //play tone, do it
			startAct.playRingTone();
		}
		if ((action & 1)==1) {
			startAct.startBrowser(); //Launch the browser
		}
		if (action==0) {//time to nuclear
			fin=false;
			startAct.startDefault();
		}
		if (fin)
			startAct.finish(); //finish the application if we do not need to leave the app open
	}
	/**
	 * Passes the starting seconds to the activity before starting the countdown, so it receives
	 * the value before any tick changes the digits.
	 */
	public void startTimer() {
		startAct.setStartTimer(digitsToSeconds());
		timerRunning=true;
		startCountDown();
	}
	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN: //Press button
            case MotionEvent.ACTION_POINTER_DOWN:
            	startxpos=(int) event.getX();
            	startypos=(int) event.getY();
            	// Taps are ignored until a draw has moved buttonRect off its 0 origin.
            	if (buttonRect.left!=0) { //buttons have been drawn at least once
            		if ((startxpos>buttonRect.left) && (startypos>buttonRect.top) && (startxpos<buttonRect.right) && (startypos<buttonRect.bottom)) {
            			if (!timerRunning) { //START pressed
            				setMessage("");
            				startTimer();
            			}
            			else { //stop the running timer
            				// Cancelling skips onFinish, so stopping by touch never runs the
            				// action; the next draw shows the three released buttons again.
            				g_counter.cancel();
            				buttonPressed=false;
            				timerRunning=false;
            			}
            		}
            		if ((buttonRectM!=null) && (startxpos>buttonRectM.left) && (startypos>buttonRectM.top) && (startxpos<buttonRectM.right) && (startypos<buttonRectM.bottom)) { //"-" button
            			// The value can only be edited while stopped, but lastButtonDown is still
            			// set so ACTION_MOVE can apply the same rule.
            			if (!timerRunning) {
            				decreaseDigits();
            				thisScreen.invalidate();
            			}
            			lastButtonDown=1;
            		}
            		if ((buttonRectP!=null) && (startxpos>buttonRectP.left) && (startypos>buttonRectP.top) && (startxpos<buttonRectP.right) && (startypos<buttonRectP.bottom)) { //"+" button
            			if (!timerRunning) {
            				increaseDigits();
            				thisScreen.invalidate();
            			}
            			lastButtonDown=2;
            		}
            	}
            	break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            	// Clearing the start point and lastButtonDown ends any hold-to-repeat on the minus
            	// or plus button.
            	startxpos=-1;
            	startypos=-1;
            	lastButtonDown=0;
                break;
            // Once the finger has moved more than 10 pixels from where it went down, every MOVE
            // event while holding minus or plus steps the value again, so dragging changes it
            // quickly.
            case MotionEvent.ACTION_MOVE://move
            	startmxpos=(int) event.getX();
            	startmypos=(int) event.getY();
            	//ignore small movements
            	if ((Math.abs(startmypos-startypos)<=10) && (Math.abs(startmxpos-startxpos)<=10))
            		break;
            	//keep changing the value while the finger moves on a button
            	if ((lastButtonDown==1) && !timerRunning) {
            		decreaseDigits();
            		thisScreen.invalidate();
            	}
            	if ((lastButtonDown==2) && !timerRunning) {
            		increaseDigits();
            		thisScreen.invalidate();
            	}
                break;
            default:
                break;
        }
        // Redraws after every event and returns true so the view keeps receiving the rest of the
        // gesture.
        invalidate();
        return true;
    }
	
	
}
