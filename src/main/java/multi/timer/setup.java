/*
 * Edits the timer settings kept in the private SharedPreferences file "TimerMFile". onCreate reads
 * each key into the widgets and wires click handlers that keep the finish-action bit mask in step
 * with the four option buttons. The image and mp3 buttons launch pickers whose results come back
 * through onActivityResult as file paths. Save writes every widget back through the typed get/set
 * helpers and then closes the activity. Apart from the default URL written on first open, nothing
 * is stored until Save is pressed.
 */
package multi.timer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

public class setup extends Activity{

	/**
	 * Ringtone titles for the tone spinner; Save stores the chosen title, not a URI.
	 */
	String[] ringtones;
	
	private RadioButton rUrl;
	private ImageButton galleryBtn;
	private Spinner selTone;
	private Spinner selStart;
	private RadioButton rImage;
	private RadioButton rMp3;
	private RadioButton rPlayTone;
	private EditText eUrl;
	private ImageButton mp3Btn;
	private ImageButton saveBtn;
	/**
	 * File paths loaded from preferences and replaced by picker results; each is written back only
	 * if its option is checked at save.
	 */
	public String lastImageSelected;
	public String lastMp3Selected;
	
	private CheckBox chkHideButton;
	private CheckBox chkRed;
	private CheckBox chkGreen;
	private CheckBox chkBlue;
	private CheckBox chkTick;
	private CheckBox chkRounded;
	private CheckBox chkBorder;
	private CheckBox chkBlur;
	private CheckBox chkClock;
	private CheckBox chkDisabledAlarm;
	
	private TextView rImageTxt;
	private TextView rMp3Txt;
	
	private TimePicker tp;
	
	/**
	 * Bit mask of finish actions: 1 open URL, 2 show image, 4 play mp3, 8 play ringtone.
	 */
	public int actionTimeout =0;
	
	 /**
	  * Request codes given to startActivityForResult and matched in onActivityResult.
	  */
	 public static final int GALLERY_REQUEST = 1;
	 public static final int GALLERY_RESULT = 1;
	 public static final int MP3_REQUEST = 2;
	 public static final int MP3_RESULT = 2;
	 public static final String PREFS_NAME = "TimerMFile";
	 /**
	  * Spinner entries; the start mode is saved as this text, so loading compares against the
	  * exact second string.
	  */
	 String[] startmodes = {"Start with button","Start on launch"};

	 
     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         
         setContentView(R.layout.setup);
         
         eUrl = findViewById(R.id.editText1);
         
         String tmpurl = getTimerString("UrlName");
         // The empty string is also what getTimerString returns for a missing key, so on first
         // open the default URL is saved at once.
         if ("".equals(tmpurl)) {
        	 tmpurl = "http://www.google.com";
        	 setTimerString("UrlName",tmpurl);
         }
         
         eUrl.setText(tmpurl);
         
 		// Create an ArrayAdapter using a simple spinner layout and the ringtone titles
         ringtones = getRingtonesTitles();

         selTone = findViewById(R.id.seltone);
         ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, ringtones);
         // Set Adapter to Spinner
         selTone.setAdapter(adapter);
         String stmode = getTimerString("StartMode");
         selStart = findViewById(R.id.selstart);
         ArrayAdapter adapter2 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, startmodes);
         // Set Adapter to Spinner
         selStart.setAdapter(adapter2);
         // Only the second entry is selected explicitly; any other stored text leaves the spinner
         // on its first entry.
         if ("Start on launch".equals(stmode))
         	selStart.setSelection(1,true);
         lastImageSelected = getTimerString("ImageName");
         lastMp3Selected = getTimerString("Mp3Name");
         rUrl = findViewById(R.id.radioButton1);
         
         String alarmtime = getTimerString("AlarmTime");
         // The stored form is "HH:MM"; anything shorter than five characters falls back to
         // "08:00".
         if ((alarmtime=="") || alarmtime.length() < 5) alarmtime = "08:00";
         tp= findViewById(R.id.alarmPicker1);
         
         // Characters 0-1 are the hour and 3-4 the minute, so "07:30" gives hour 7 and minute 30.
         tp.setCurrentHour(Integer.parseInt(alarmtime.substring(0, 2)));
         tp.setCurrentMinute(Integer.parseInt(alarmtime.substring(3, 5)));
         
         rUrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A second click on a checked URL option unchecks it and clears bit 1. Otherwise
				// URL becomes the only action: the other three buttons are unchecked and the mask
				// is set to exactly 1, so a mask of 10 becomes 1.
				if ((actionTimeout & 1)==1) {
					rUrl.setChecked(false);
					actionTimeout  = (actionTimeout & 0xfffe);					
				} else {
					rUrl.setChecked(true);
					rImage.setChecked(false);
					rMp3.setChecked(false);
					rPlayTone.setChecked(false);
					actionTimeout = 1;
					}
			}
    	 
         });
         
         rImageTxt = findViewById(R.id.textImage);
         
         rImageTxt.setText(lastImageSelected);
         rImage = findViewById(R.id.radioButton2);
         rImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Image may combine with mp3 or ringtone but not with URL, so selecting it clears
				// bit 1 and sets bit 2: a mask of 1 becomes 2, and 8 becomes 10.
				if ((actionTimeout & 2)==2) {
					rImage.setChecked(false);
					actionTimeout  = (actionTimeout & 0xfffd);					
				} else {
					rImage.setChecked(true);
					rUrl.setChecked(false);
					actionTimeout  = (actionTimeout & 0xfffe);
					actionTimeout  = (actionTimeout | 2);	
				}
				
			}
         	});
         
         rMp3Txt = findViewById(R.id.textMp3);
         
         rMp3Txt.setText(lastMp3Selected);
         rMp3 = findViewById(R.id.radioButton3);
         rMp3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mp3 and ringtone exclude each other: selecting mp3 clears bit 8 and sets bit 4,
				// so a mask of 10 becomes 6.
				if ((actionTimeout & 4)==4) {
					rMp3.setChecked(false);
					actionTimeout  = (actionTimeout & 0xfffb);					
				} else {
					rMp3.setChecked(true);
					rPlayTone.setChecked(false);
					actionTimeout  = (actionTimeout & 0xfff7);
					actionTimeout  = (actionTimeout | 4);	
				}
				
			}
		});
         
        
         rPlayTone = findViewById(R.id.playtone);
         rPlayTone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror of the mp3 handler: selecting the ringtone sets bit 8 and clears bit 4,
				// so 6 becomes 14 and then 10.
				if ((actionTimeout & 8)==8) {
					rPlayTone.setChecked(false);
					actionTimeout  = (actionTimeout & 0xfff7);					
				} else {
					rPlayTone.setChecked(true);
					rMp3.setChecked(false);
					actionTimeout  = (actionTimeout | 8);
					actionTimeout  = (actionTimeout & 0xfffb);	
				}
				
			}
		});
         
         chkHideButton = findViewById(R.id.checkBox1);
         chkBlue = findViewById(R.id.checkBox3);
         chkTick = findViewById(R.id.checkBox4);
         chkRounded = findViewById(R.id.checkBox5);
         chkGreen = findViewById(R.id.checkBox6);
         chkRed = findViewById(R.id.checkBox7);
         chkBorder = findViewById(R.id.checkBox8);
         chkBlur = findViewById(R.id.checkBox9);
         chkClock = findViewById(R.id.checkBox10);
         chkDisabledAlarm = findViewById(R.id.checkBox11);
         // Loaded after the handlers are wired but before any click can reach them. getTimerInt
         // defaults to 1, so with no saved settings the URL option starts checked.
         actionTimeout=getTimerInt("ActionAfterTimeout");
         if((actionTimeout & 1) == 1) {
        	 rUrl.setChecked(true);
        	 eUrl.setText(getTimerString("UrlName"));        	 
         }
         if((actionTimeout & 2) > 0) {
        	 rImage.setChecked(true);
         }
         if((actionTimeout & 4) > 0) {
        	 rMp3.setChecked(true);
         }
         if((actionTimeout & 8) > 0) {
        	 rPlayTone.setChecked(true);
         }
         chkHideButton.setChecked(getTimerFlag("HideButton"));
         chkRed.setChecked(getTimerFlag("Red"));
         chkGreen.setChecked(getTimerFlag("Green"));
         chkBlue.setChecked(getTimerFlag("Blue"));
         chkTick.setChecked(getTimerFlag("Tick"));
         // DrawMode also defaults to 1 through getTimerInt, so rounded corners start checked until
         // a save stores 0.
         chkRounded.setChecked((getTimerInt("DrawMode")==1));
         chkBorder.setChecked(getTimerFlag("Border"));
         chkBlur.setChecked(getTimerFlag("Blur"));
         chkClock.setChecked(getTimerFlag("Clock"));
         chkDisabledAlarm.setChecked(getTimerFlag("DisabledAlarm"));
         
         //
         // Image selection
         //
         
         galleryBtn = findViewById(R.id.imageBtn);
         galleryBtn.setOnClickListener(new View.OnClickListener() {

   		
   		@Override
   		public void onClick(View v) {
   	        // The chosen picture returns to onActivityResult under GALLERY_REQUEST.
   	        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
   	        photoPickerIntent.setType("image/*");
   	        startActivityForResult(photoPickerIntent, GALLERY_REQUEST);
   			
   		}
   	});
         
         //
         // Mp3 file selection
         //
         
         mp3Btn = findViewById(R.id.mp3Btn);
         mp3Btn.setOnClickListener(new View.OnClickListener() {

   		
   		@Override
   		public void onClick(View v) {
   	        // The chosen audio file returns to onActivityResult under MP3_REQUEST.
   	        Intent mp3PickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
   	        mp3PickerIntent.setType("audio/mpeg3");
   	        startActivityForResult(mp3PickerIntent, MP3_REQUEST);
   			
   		}
   	});
         
         //
         // Save button section
         //
        
         saveBtn = findViewById(R.id.save);
         saveBtn.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// The mask is rebuilt from the checked buttons rather than taken from
    			// actionTimeout. URL, image, mp3 and ringtone values are written only for checked
    			// actions, so unchecked ones keep their earlier stored values.
    			actionTimeout = 0;
    			if (rUrl.isChecked()) { 
    				actionTimeout  = (actionTimeout | 1);
    				setTimerString("UrlName",eUrl.getText().toString());
    			}
    			if (rImage.isChecked()) { 
    				actionTimeout  = (actionTimeout | 2);
    				setTimerString("ImageName",lastImageSelected);
    			}
    			if (rMp3.isChecked()) { 
    				actionTimeout  = (actionTimeout | 4);
    				setTimerString("Mp3Name",lastMp3Selected);
    			}
    			if (rPlayTone.isChecked()) { 
    				actionTimeout  = (actionTimeout | 8);
    				// The ringtone is stored by its title, not by a URI; an empty list keeps the stored one.
    				if (selTone.getSelectedItem()!=null)
    					setTimerString("RingTone",selTone.getSelectedItem().toString());
    			}
    			setTimerInt("ActionAfterTimeout",actionTimeout);
    			setTimerFlag("HideButton",chkHideButton.isChecked());
    			setTimerFlag("Red",chkRed.isChecked());
    			setTimerFlag("Green",chkGreen.isChecked());
    			setTimerFlag("Blue",chkBlue.isChecked());
    			setTimerFlag("Tick",chkTick.isChecked());
    			setTimerInt("DrawMode",(chkRounded.isChecked() ? 1 : 0));
    			setTimerFlag("Border",chkBorder.isChecked());
    			setTimerFlag("Blur",chkBlur.isChecked());
                
    			// The old Clock value has to be read before it is overwritten, so that PrevClock
    			// holds the setting from before this save.
    			setTimerFlag("PrevClock",getTimerFlag("Clock"));
    			setTimerFlag("Clock",chkClock.isChecked());
                
    			setTimerString("StartMode", selStart.getSelectedItem().toString());
                
                
    			// Marks that the setup screen has been saved at least once.
    			setTimerFlag("Config",true);
    			
    			// Zero padding keeps the five-character form the loader parses: 7:05 is stored as
    			// "07:05".
    			String strDateTime = new StringBuilder().append(String.format("%02d", tp.getCurrentHour())).append(":")
				.append(String.format("%02d", tp.getCurrentMinute())).toString();
    			
    			setTimerString("AlarmTime",strDateTime);

    			setTimerFlag("DisabledAlarm", chkDisabledAlarm.isChecked());
    			
    			// Every helper commits synchronously, so all values are stored before the activity
    			// closes.
    			finish();	
    		}
    	});

     }
     
     //
     // App settings load/save
     //
     
        private int getTimerInt( String flagname){  
   	    // A missing key reads as 1, not 0.
   	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
   	    return settings.getInt(flagname, 1);
   	}
        private void setTimerInt( String flagname, int value){  
      	    // Each setter opens the preferences and commits its one key synchronously, so Save
      	    // performs one write per key.
      	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
      	    SharedPreferences.Editor editor = settings.edit();
      	    editor.putInt(flagname, value);       
      	    editor.commit();  
      	}
     
   	private String getTimerString( String flagname){  
  	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
  	    // A missing key reads as the empty string, which callers treat as unset.
  	    return settings.getString(flagname, "");
  	}
   	private void setTimerString( String flagname, String value){  
     	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
     	    SharedPreferences.Editor editor = settings.edit();
     	    editor.putString(flagname, value);       
     	    editor.commit();  
     	}
   	
         private boolean getTimerFlag( String flagname){  
      	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
      	    // A missing key reads as false.
      	    return settings.getBoolean(flagname, false);
      	}

      	private void setTimerFlag( String flagname, boolean value){  
         	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
         	    SharedPreferences.Editor editor = settings.edit();
         	    editor.putBoolean(flagname, value);       
         	    editor.commit();  
         	}
      	
     	
    
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data)
     {


        // A selection is taken only when an intent with a URI comes back; the URI is resolved to a
        // file path through the content resolver's data column.
        if (requestCode == GALLERY_REQUEST && data != null) {
           Uri photoUri = data.getData();
           if (photoUri!=null) {
               String[] filePathColumn = { MediaStore.Images.Media.DATA };
               Cursor cursor = getContentResolver().query(photoUri, filePathColumn, null, null, null);
               // A URI outside the media store gives no cursor, no row or no path column; the
               // selection is then kept.
               if (cursor!=null) {
                   int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                   if (cursor.moveToFirst() && columnIndex!=-1) {
                       String filePath = cursor.getString(columnIndex);
                       lastImageSelected = filePath;
                       rImageTxt.setText(lastImageSelected);
                   }
                   cursor.close();
               }
           }
        }
        
        if (requestCode == MP3_REQUEST && data != null) {
    		
            Uri mp3Uri = data.getData();
            if (mp3Uri!=null) {
                // The same data column constant serves the audio lookup; a URI without that column
                // keeps the previous mp3 path.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(mp3Uri, filePathColumn, null, null, null);
                if (cursor!=null) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (cursor.moveToFirst() && columnIndex!=-1) {
                        String filePath = cursor.getString(columnIndex);
                        lastMp3Selected = filePath;
                        rMp3Txt.setText(lastMp3Selected);
                    }
                    // The cursor is closed whether or not a path was read.
                    cursor.close();
                }
            }
         }
     }
     
     //
     // get android system ringtone titles
     //
     public String[] getRingtonesTitles()
     {
       // Returns an empty array when there are no ringtones; otherwise it returns one title per
       // cursor row, stored at that row's position.
       RingtoneManager ringtoneMgr = new RingtoneManager(this);
           // Restricts the cursor to ringtones, excluding alarm and notification sounds.
           ringtoneMgr.setType(RingtoneManager.TYPE_RINGTONE);
      
       Cursor ringtonesCursor = ringtoneMgr.getCursor();
       int ringtonesCount = ringtonesCursor.getCount();
       // moveToFirst runs only when the count is 0, so with rows present the cursor stays before
       // its first row and the first moveToNext lands on row 0; three rows fill indexes 0, 1 and
       // 2.
       if (ringtonesCount == 0 && !ringtonesCursor.moveToFirst()) {
         return new String[0];
         }
       
       String[] titles = new String[ringtonesCount];
       while (!ringtonesCursor.isAfterLast() && ringtonesCursor.moveToNext()) {
          int currentPosition = ringtonesCursor.getPosition();
          // getRingtone takes the same index as the cursor row, so each title lands at its row's
          // position.
          titles[currentPosition] = ringtoneMgr.getRingtone(currentPosition).getTitle(getApplicationContext());
           }
       ringtonesCursor.close();
       return titles;
     }
     //
     // write toast info messsage
     //
 	void writeInfo(String message) {
 		  // A short message pinned to the top of the screen.
 		  Toast waitToast = Toast.makeText(
 					this.getApplicationContext(),
 					message, 
 					Toast.LENGTH_SHORT);
 				waitToast.setGravity(Gravity.TOP, 0, 0);
 				waitToast.show();

 	}
}
