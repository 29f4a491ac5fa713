package halloween;

import org.junit.Test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsator.droidengine.core.GameLoop;

/**
 * The start command (see the README): runs the game as its host does for game.seconds of game
 * time, printing the state and the visible texts each time the screen changes. Not a test.
 */
public class GameStart extends GameTest {
	@Test
	public void run() throws Exception {
		long ms = Long.getLong("game.seconds", 20) * 1000;
		String screen = "";
		for (long t = 0; t <= ms; t += GameLoop.FRAME_MS) {
			String now = "state " + state() + ":" + texts(ga.getWindow().getDecorView());
			if (!now.equals(screen))
				System.out.println(String.format("%6.2f s  %s", t / 1000f, now));
			screen = now;
			run(GameLoop.FRAME_MS);
		}
	}

	private static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return " [" + ((TextView)v).getText().toString().replace('\n', ' ') + "]";
		String s = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
				s += texts(((ViewGroup)v).getChildAt(i));
		return s;
	}
}
