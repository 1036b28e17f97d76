/*
 * Shows a static help screen: onCreate installs the help layout, then fills its one text view with
 * a single HTML string describing the main-screen buttons, the start and finish options and the
 * display flags of the setup screen.
 */
package multi.timer;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

public class help extends Activity{

	 TextView mHelpText;
	
     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
      
         setContentView(R.layout.help);         

         // findViewById only searches the content view set just above, so this lookup has to come
         // after setContentView.
         mHelpText = findViewById(R.id.textView1);

         // Html.fromHtml turns the bold tags and line breaks into styled text, so the whole help
         // page is one string. The notes match the rules the setup screen enforces: 'Open URL'
         // excludes the other finish actions, and mp3 excludes ringtone.
         mHelpText.setText(Html.fromHtml("<div><b>HELP</b></div>" +
        		 "MAIN SCREEN<br/>" +
        		 "<b>'-'</b> - decrease timer 1 second<br/>" +
        		 "<b>'START'</b> - start counter<br/>" +
        		 "<b>'+'</b> - increase timer 1 second<br/><br/>" +
        		 "SETUP ON START (when the timer starts)<br/>" +
        		 "<b>Start with button</b> - start timer with 'start' button<br/><br/>" +
        		 "SETUP ON FINISH (when the timer finish)<br/>" +
        		 "<b>Open URL</b> - open web browser to a selected url when timer finish<br/>" +
        		 "<b>show image</b> - show an image when timer finish, '...' select the image from album<br/>" +
        		 "<b>play mp3</b> - play mp3 when timer finish, '...' select the mp3<br/>" +
        		 "<b>play ringtone</b> - play ringtone when timer finish<br/><br/>" +
        		 "SETUP FLAGS<br/>" +
        		 "<b>hide start button</b> - hide start button after timer start<br/>" +
        		 "<b>old tick</b> - use old clock tick<br/>" +
        		 "<b>red  display</b> - set red display color component<br/>" +
        		 "<b>green display</b> - set green display color component<br/>" +
        		 "<b>blue display</b> - set blue display color component<br/>" +
        		 "<b>rounded corners</b> - set rounded corners to digits<br/><br/><br/>" +
        		 "SETUP NOTES<br/>" +
        		 "'Open URL' is alternative to other setting, 'show image' can work with 'play mp3' or 'play ringtone', " +
        		 "'play mp3' is alternative to 'play ringtone'.<br/>" +
        		 "if nothing is configured, atomic explosion sound and image will appear." +
        		 "'hide start button' if checked, show the yellow nuclear warning symbols under the digits.<br/>"));


     }
}
