/*
 * Shows a ten-key PIN pad with four indicator dots and checks a four-digit entry against the
 * passcode from the activity's settings. Key and cancel clicks edit enteredPin and go through
 * onPinChanged, which updates the dots and calls verifyPin once four digits are in. Wrong entries
 * shake the indicator and then reset the pad. From the sixth failure on, a 30-second lockout runs,
 * driven by clearLockoutRunnable re-posting itself every second on the shared handler.
 * attemptCount, lockoutStartTime and enteredPin carry the state between these steps.
 */
package app.lockscreen.ui;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.helper.UiUtils;

import collection.IntMap;

import java.util.ArrayList;
import java.util.List;

import tools.soft.lockscreenhd.R;
import tools.soft.lockscreenhd.SecureActivity;

public class PinFragment extends Fragment {
	
   private View indicatorView;
   private TextView titleView;
   private ImageView dotOne;
   private ImageView dotTwo;
   private ImageView dotThree;
   private ImageView dotFour;
   private TextView cancelButton;
   private SecureActivity activity;
   /**
    * Failures since the last lockout ended. Values 1 to 5 only shake the indicator; any higher
    * value starts or continues the lockout.
    */
   private int attemptCount = 0;
   /**
    * Index i holds the button for digit i. keyDrawables and the labels built in initViews use the
    * same order, so the arrays must stay aligned.
    */
   private Integer[] keyButtonIds = 
     {R.id.btn_key_0, R.id.btn_key_1, R.id.btn_key_2, R.id.btn_key_3, R.id.btn_key_4, 
    	R.id.btn_key_5, R.id.btn_key_6, R.id.btn_key_7,	R.id.btn_key_8, R.id.btn_key_9};
   /**
    * Cancel deletes the last digit. When nothing is entered, it closes the activity and returns
    * without touching the dots. A digit key appends the label mapped to its id; an id with no
    * label appends nothing, but onPinChanged still runs.
    */
   private View.OnClickListener keyClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.tv_keypad_cancel){
				if(enteredPin.length() > 0){
					enteredPin.delete(enteredPin.length()-1, enteredPin.length());
				}else{
					activity.close();
					return;
				}
			}else{
			  if(keyLabels.get(v.getId()) != null){
				  enteredPin.append(keyLabels.get(v.getId()));
			  }
			}
			onPinChanged(enteredPin.toString());
		}	   
   };
   private Handler handler = new Handler();
   public StringBuilder enteredPin = new StringBuilder();
   
   @Override
   public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState){
	   View rootView = inflater.inflate(R.layout.fragment_lock_pin, container, false);
	   activity = (SecureActivity)getActivity();
	   rootView.setBackgroundColor(0xFF303030);
	   initViews(rootView);
	   return rootView;
   }
   /**
    * Maps each key button id to its digit string. It is filled by initViews and sized for the ten
    * keys.
    */
   private IntMap<String> keyLabels = new IntMap<String>(10);
   private Integer[] keyDrawables = 
     {R.drawable.key_button0, R.drawable.key_button1, R.drawable.key_button2, R.drawable.key_button3,
	  R.drawable.key_button4, R.drawable.key_button5, R.drawable.key_button6, R.drawable.key_button7,
	  R.drawable.key_button8, R.drawable.key_button9};

   private void styleKeyButtons(View view){
	   for (int i = 0; i < keyButtonIds.length; i++) {
		final Button keyButton=(Button) view.findViewById(keyButtonIds[i]);
	    // Each button gets its own drawable from keyDrawables[i], with any color filter cleared.
	    // API 16 and above uses setBackground; older versions use setBackgroundDrawable.
	    Drawable bgDraw = ContextCompat.getDrawable(activity, keyDrawables[i]);
	    bgDraw.clearColorFilter();
	    if(UiUtils.sdkVersion >= 16){
	    	keyButton.setBackground(bgDraw);	    	
	    }else{
	    	keyButton.setBackgroundDrawable(bgDraw);
	    }
	   }
   }
   private void verifyPin(){
	   // While a lockout runs no entry is accepted, the right PIN included.
	   if(lockoutStartTime <= 0 && enteredPin.toString().equals(activity.getSettings().getPasscode())){
		   // Success is reported 500 ms later on a new Handler, so the fourth dot and its zoom
		   // animation are shown first.
		   new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.handleResult(true);
			}
		   }, 500);
	   }else{
		   // For example, the first five wrong PINs give attemptCount 1 to 5 and shake the
		   // indicator. The sixth gives 6, records the lockout start and begins the countdown.
		   // Further entries during the lockout raise the count but do not restart the lockout.
		   attemptCount++;
		   if(attemptCount <= 5){
		      shakeIndicator(indicatorView);
		   }else{
			   if(lockoutStartTime <= 0){
			     lockoutStartTime = System.currentTimeMillis();		     
			     // The first tick comes one second later and replaces the wait message with the
			     // remaining seconds.
			     handler.postDelayed(clearLockoutRunnable, 1000);
			     titleView.setText(R.string.wait_sec);
			   }
		   }
	   }
	   
   }
   private void initViews(View rootView) {
	   titleView = (TextView)rootView.findViewById(R.id.keypad_title);
	   indicatorView = rootView.findViewById(R.id.keypad_indicate);
	   dotOne = (ImageView) rootView.findViewById(R.id.keydot_1);
	   dotTwo = (ImageView) rootView.findViewById(R.id.keydot_2);
	   dotThree = (ImageView) rootView.findViewById(R.id.keydot_3);
	   dotFour = (ImageView) rootView.findViewById(R.id.keydot_4);
	   cancelButton = (TextView) rootView.findViewById(R.id.tv_keypad_cancel);
	   cancelButton.setOnClickListener(keyClickListener);
	   titleView.setText(R.string.keypad_enter_passcode);
	   titleView.setTextColor(Color.WHITE);
	   List<String> lables = new ArrayList<String>();
	   for (int i = 0; i < keyButtonIds.length; i++) {
		 rootView.findViewById(keyButtonIds[i]).setOnClickListener(keyClickListener);
		 lables.add(String.valueOf(i));
	   }
	   // Pairs each key id with its digit by position: keyButtonIds[0] gets "0" and
	   // keyButtonIds[9] gets "9".
	   int i = 0;
	   for (String string : lables) {
		   keyLabels.put(keyButtonIds[i++], string);
	   }
	   styleKeyButtons(rootView);
   }
   /**
    * A 400 ms horizontal shake of 5 px run as five cycles. The pad is reset only when the
    * animation ends, so the wrong digits stay visible during the shake.
    */
   private void shakeIndicator(View view){
	   Animation shake = new TranslateAnimation(0, 5, 0, 0);
	   shake.setInterpolator(new CycleInterpolator(5));
	   shake.setDuration(400);
	   shake.setAnimationListener(new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
		  reset();
		}
	  });
	  view.startAnimation(shake);
   }
   
   /**
    * Clears the dots, the prompt and the entered digits, and puts the cancel label back because
    * the entry is now empty.
    */
   public void reset(){
	   updateDots(0);
	   titleView.setText(R.string.keypad_enter_passcode);
	   enteredPin.delete(0, enteredPin.length());
	   cancelButton.setText(R.string.keypad_cancel);
   }
   
   /**
    * All four dots are cleared first. Then the first length dots are selected, and only the newest
    * one plays the zoom. Length 0 or above 4 leaves every dot cleared.
    */
   public void updateDots(int length){
	     dotOne.setSelected(false);
	   	 dotTwo.setSelected(false);
	   	 dotThree.setSelected(false);
	   	 dotFour.setSelected(false);
	   	 switch(length) {
	   	 case 1:
	   		dotOne.setSelected(true);
		    UiUtils.AnimationHelper.playZoomAnimation(activity, dotOne);
	   		break;
	   	 case 2:
	   		dotOne.setSelected(true);
	   		dotTwo.setSelected(true);
	   		UiUtils.AnimationHelper.playZoomAnimation(activity, dotTwo);
	   		break;
	   	 case 3:
	   		dotOne.setSelected(true);
	   		dotTwo.setSelected(true);
	   		dotThree.setSelected(true);
		    UiUtils.AnimationHelper.playZoomAnimation(activity, dotThree);
	   		break;
	   	 case 4:
	  	 	dotOne.setSelected(true);
	  		dotTwo.setSelected(true);
	  		dotThree.setSelected(true);
	  		dotFour.setSelected(true);
			UiUtils.AnimationHelper.playZoomAnimation(activity, dotFour);
	  		break;
	  	default:
	  	   break;
	   	 }
   }
   /**
    * Length 4 triggers verification. Reaching 1 turns cancel into a clear key, and dropping to 0
    * turns it back. Lengths 2 and 3 only update the dots.
    */
   public void onPinChanged(String pin){
	     updateDots(pin.length());
		 if(pin.length() == 4){
			 verifyPin();
		 }else if(pin.length() == 1){
		     cancelButton.setText(R.string.keypad_clear);
		 }else if(pin.length() == 0){
			 cancelButton.setText(R.string.keypad_cancel);
		 }
   }
   /**
    * Zero or less means no lockout is running; otherwise it holds the time in milliseconds when
    * the lockout started.
    */
   private long lockoutStartTime = 0;
   private Runnable clearLockoutRunnable = new Runnable() {
	@Override
	public void run() {
		// Example: 12,400 ms into the lockout, the title shows 30 - 12 = 18 followed by the
		// more-wait text, using integer division. From 30,000 ms on, the counters are zeroed and
		// the pad is reset instead of re-posting.
		long diff = System.currentTimeMillis() - lockoutStartTime;
		if(diff >= 30000){
			attemptCount = 0;
			lockoutStartTime = 0;
			reset();
		}else{
			titleView.setText(30 - (System.currentTimeMillis() -lockoutStartTime) / 1000
					+ " " + getString(R.string.more_wait));
			handler.postDelayed(clearLockoutRunnable, 1000);			
		}
	}
	};   

   @Override
   public void onDestroy(){
	   // The countdown touches this fragment's views and resources, so it stops with it.
	   handler.removeCallbacks(clearLockoutRunnable);
	   super.onDestroy();
   }
}
