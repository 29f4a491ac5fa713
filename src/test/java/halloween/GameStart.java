package halloween;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsator.droidengine.core.FSMTask;
import com.obsator.droidengine.core.GameLoop;

import halloween.loopController.free.GameActivity;

/**
 * The start command (see the README): runs the game as its host does for game.seconds of game
 * time, printing the state and the visible texts each time the screen changes. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void run() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		GameActivity ga = Robolectric.buildActivity(GameActivity.class).setup().get();
		Field fsm = GameActivity.class.getDeclaredField("fsm");
		fsm.setAccessible(true);
		long ms = Long.getLong("game.seconds", 20) * 1000;
		String screen = "";
		for (long t = 0; t <= ms; t += GameLoop.FRAME_MS) {
			String now = "state " + ((FSMTask)fsm.get(ga)).getCurrentState().getStateId() + ":"
					+ texts(ga.getWindow().getDecorView());
			if (!now.equals(screen))
				System.out.println(String.format("%6.2f s  %s", t / 1000f, now));
			screen = now;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameLoop.FRAME_MS));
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
