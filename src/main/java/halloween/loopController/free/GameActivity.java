package halloween.loopController.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.obsator.droidengine.core.FSMTask;
import com.obsator.droidengine.core.GameInput;
import com.obsator.droidengine.core.GameLoop;
import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.utility.DeviceConfiguration;
import com.openfeint.api.OpenFeint;

import ads.Ads;
import halloween.userController.UserData;

/**
 * The game's only activity: it builds the states, runs the frame loop and turns clicks, keys and
 * touches into the messages and inputs the states listen to.
 */
public class GameActivity extends Activity implements View.OnClickListener {
	public static Typeface font;
	public static Vibrator vibrator;
	public static boolean rewardReceived;
	public static boolean showRewardDialog;

	public boolean onPlayState;

	private FSMTask fsm;
	private GameLoop loop;
	private TitleState titleState;
	private PlayState playState;
	private View[] adViews;
	private View[] dpad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		font = Typeface.DEFAULT;
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		
		DeviceConfiguration.init(this);
		UserData.init();
		UserData.loadUserSettings(this);
		
		adViews = new View[] {findViewById(R.id.ad1_view), findViewById(R.id.ad2_view),
				findViewById(R.id.ad3_view), findViewById(R.id.ad4_view)};
		
		// touches on the game view are source 1 inputs
		findViewById(R.id.glview).setOnTouchListener(new InputTouch(GameInput.SOURCE_TOUCH, 0));
		
		// the on-screen d-pad gives the same key inputs as a hardware one
		dpad = new View[] {findViewById(R.id.button_dUp), findViewById(R.id.button_dDown),
				findViewById(R.id.button_dLeft), findViewById(R.id.button_dRight), findViewById(R.id.button_dOk)};
		int[] keys = {KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
				KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER};
		for(int i = 0; i < dpad.length; i++)
			dpad[i].setOnTouchListener(new InputTouch(GameInput.SOURCE_KEY, keys[i]));
		
		// PlayState comes first: it makes the SoundManager the other states use
		fsm = new FSMTask();
		playState = new PlayState(5, this);
		titleState = new TitleState(0, this);
		fsm.addState(titleState);
		fsm.addState(new SettingsState(1, this));
		fsm.addState(new ChooseSaveState(2, this));
		fsm.addState(new HowToPlayState(3, this));
		fsm.addState(new MapState(4, this));
		fsm.addState(playState);
		fsm.addState(new ComputeScoreState(6, this));
		fsm.addState(new GameOverState(7, this));
		fsm.addState(new CongratulationState(8, this));
		fsm.addState(new CreditsState(9, this));
		fsm.addState(new PresentationState(10, this));
		
		fsm.start(10);
		// onResume starts it
		loop = new GameLoop(fsm);
	}

	@Override
	protected void onPause() {
		super.onPause();
		loop.pause();
		PlayState.sm.pauseMusic();
		// keys held when the game is left are never released
		if(onPlayState)
			playState.wm.getMovementHandler().resetOnPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loop.resume();
		// music paused by the settings stays paused
		if(UserData.isSoundsEnable())
			PlayState.sm.resumeMusic();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fsm.clearStates();
		PlayState.sm.releaseResource(true, true);
	}

	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.button_start:		Messenger.send("start", null);		break;
			case R.id.button_settings:	Messenger.send("settings", null);	break;
			case R.id.button_ok1:
			case R.id.button_ok2:		Messenger.send("ok", null);			break;
			case R.id.button_playWith:	Messenger.send("playWith", null);	break;
			case R.id.button_sounds:	Messenger.send("sounds", null);		break;
			case R.id.button_vibrations: Messenger.send("vibrations", null);	break;
			case R.id.button_back1:		Messenger.send("back1", null);		break;
			case R.id.button_back2:		Messenger.send("back2", null);		break;
			case R.id.button_next:		Messenger.send("next", null);		break;
			case R.id.button_retry:		Messenger.send("retry", null);		break;
			case R.id.button_abort:		Messenger.send("abort", null);		break;
			case R.id.button_saveSlot1:	loadSlot(0, R.string.slot_1);		break;
			case R.id.button_saveSlot2:	loadSlot(1, R.string.slot_2);		break;
			case R.id.button_saveSlot3:	loadSlot(2, R.string.slot_3);		break;
			case R.id.button_openfeint:	OpenFeint.openDashboard(this);		break;
			case R.id.button_moreGames:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				break;
			case R.id.button_reward:
				Ads.showRewarded(this, new Ads.RewardListener() {
					public void onReward() {
						rewardReceived = true;
						showRewardDialog = true;
					}
				});
				break;
			case R.id.ad1_view:
			case R.id.ad2_view:
			case R.id.ad3_view:
			case R.id.ad4_view:			Ads.bannerClicked(this);			break;
		}
	}

	/**
	 * An empty slot (its label is the "empty" one) starts a new game with the how to play pages,
	 * a used one goes on at its map.
	 */
	private void loadSlot(int slot, int emptyLabel) {
		UserData.setCurrentSlot(slot);
		UserData.loadGameSession(this);
		if(UserData.obtainGameSessionInfo(this).equals(getString(emptyLabel)))
			Messenger.send("gameLoaded1", null);
		else
			Messenger.send("gameLoaded2", null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(onPlayState && fsm.getCurrentState() == playState)
				Messenger.send("toTitleScreen", null);
			else if(fsm.getCurrentState() == titleState && titleState.exitGamePossible)
				finish();
			return true;
		}
		// a held key is one press: its repeats would count as presses of a second key
		if(event.getRepeatCount() == 0)
			GameLoop.queueInput(new GameInput(GameInput.SOURCE_KEY, keyCode, GameInput.STATE_DOWN));
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		GameLoop.queueInput(new GameInput(GameInput.SOURCE_KEY, keyCode, GameInput.STATE_UP));
		return super.onKeyUp(keyCode, event);
	}

	public void enableVirtualDPad(boolean enable) {
		for(View b : dpad)
			b.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * n is 1 for the title's banner, 2 game over, 3 credits, 4 stage end.
	 */
	public View getAdView(int n) {
		return adViews[n-1];
	}

	public void showInterstitialAds() {
		Ads.showInterstitial(this);
	}

	public void submitScore(int score) {
		OpenFeint.submitScore(score);
	}

	public void submitAchievement(String achievement) {
		OpenFeint.unlockAchievement(achievement);
	}

	/**
	 * Queues a press on touch down and a release on touch up.
	 */
	private static class InputTouch implements View.OnTouchListener {
		private int source;
		private int key;
		
		public InputTouch(int source, int key) {
			this.source = source;
			this.key = key;
		}
		
		public boolean onTouch(View v, MotionEvent e) {
			// the touch is not handed on to the view, so its pressed look is set here
			if(e.getAction() == MotionEvent.ACTION_DOWN) {
				GameLoop.queueInput(new GameInput(source, key, GameInput.STATE_DOWN));
				v.setPressed(true);
			}
			else if(e.getAction() == MotionEvent.ACTION_UP) {
				GameLoop.queueInput(new GameInput(source, key, GameInput.STATE_UP));
				v.setPressed(false);
			}
			return true;
		}
	}
}
