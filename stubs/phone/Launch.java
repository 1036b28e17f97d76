/*
 * The app's start here: launches the `start` activity as the phone's home screen would, in
 * Robolectric (the app's host), with the phone's stand-ins of Phone, and draws its window into
 * target/screen.png. Run it with: mvn -q test -Dtest=Launch
 * It draws with Robolectric's native graphics, which has no Linux Arm build: x86 only.
 */
package phone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import multi.timer.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		Phone.MediaStore media = Phone.setUp();
		media.addRingtone("Bell", "/system/media/audio/ringtones/Bell.ogg");
		media.addRingtone("Chime", "/system/media/audio/ringtones/Chime.ogg");
		media.addRingtone("Siren", "/system/media/audio/ringtones/Siren.ogg");
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		start app = Robolectric.buildActivity(start.class, home).setup().get();
		View window = app.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File file = new File("target/screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file);
	}
}
