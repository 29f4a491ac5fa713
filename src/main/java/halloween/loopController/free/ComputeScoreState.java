/*
 * Runs the results screen shown after a stage as a game state. A "scores" message stores the
 * carried-over, stage and time scores and the target event. enterState shows the overlay and
 * submits their sum. On each updateState, a 500 ms timer lets animateUI reveal the score lines one
 * by one. An "ok" message sets event 31; updateState then swaps in the stored target, and
 * exitState branches on it. Target 34 adds the stage and time points to UserData and saves. Target
 * 35 also sends the final score, unlocks an achievement and resets the user data.
 */
package halloween.loopController.free;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obsator.droidengine.core.GameState;
import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.utility.Timer;
import com.obsator.droidengine.utility.TimerManager;

import halloween.userController.UserData;

/**
 * A class for the Compute Score Game State.
 */
public class ComputeScoreState extends GameState {
	private GameActivity ga;
	private ViewGroup computeScoreL;
	private TextView completeT, userScoreT, stageScoreT, bonusTimeT, separatorT,
		totalScoreT;
	private Button okB;
	/**
	 * These are filled by the "scores" message and zeroed again in exitState. userScore is the
	 * UserData score at the time of that message, before this stage's points are added.
	 */
	public long stageScore, timeScore, userScore;
	/**
	 * stateToGo is the event to move on with: 34 or 35 as checked below, or 6 before any "scores"
	 * message. event is what updateState hands to onState. elapsedTime counts animation time in
	 * steps of 500.
	 */
	private int stateToGo, event, elapsedTime;
	private Timer timer;
	
	/**
	 * ComputeScoreState constructor.
	 * 
	 * @param id A numerical ID assigned to the State.
	 */
	public ComputeScoreState(int id, GameActivity ga) {
		super(id);
		// Events 34 and 35 are the same values that arrive as stateToGo and that exitState
		// branches on.
		this.addTransition(34, 4);
		this.addTransition(35, 8);
		
		this.ga = ga;
		this.computeScoreL = (ViewGroup)this.ga.findViewById(R.id.layout_computeScore);
		this.completeT = (TextView)this.ga.findViewById(R.id.text_stageComplete);
		this.userScoreT = (TextView)this.ga.findViewById(R.id.text_userScore);
		this.stageScoreT = (TextView)this.ga.findViewById(R.id.text_stageScore);
		this.bonusTimeT = (TextView)this.ga.findViewById(R.id.text_bonusTime);
		this.separatorT = (TextView)this.ga.findViewById(R.id.text_separator);
		this.totalScoreT = (TextView)this.ga.findViewById(R.id.text_totalScore2);
		this.okB = (Button)this.ga.findViewById(R.id.button_ok2);
		
		// Views may only be touched on the UI thread, so all styling is posted there. The OK
		// button and the ad view both report their clicks to the activity.
		this.ga.runOnUiThread(new Runnable() {
			public void run() {
				completeT.setTypeface(GameActivity.font);
				completeT.setTextColor(Color.argb(255, 255, 0, 0));
				completeT.setShadowLayer(4, 0, 0, Color.argb(255, 255, 0, 255));
				
				userScoreT.setTypeface(GameActivity.font);
				userScoreT.setTextColor(Color.argb(255, 255, 0, 0));
				userScoreT.setShadowLayer(4, 0, 0, Color.argb(255, 255, 0, 255));
				
				stageScoreT.setTypeface(GameActivity.font);
				stageScoreT.setTextColor(Color.argb(255, 255, 0, 0));
				stageScoreT.setShadowLayer(4, 0, 0, Color.argb(255, 255, 0, 255));
		
				bonusTimeT.setTypeface(GameActivity.font);
				bonusTimeT.setTextColor(Color.argb(255, 255, 0, 0));
				bonusTimeT.setShadowLayer(4, 0, 0, Color.argb(255, 255, 0, 255));
				
				separatorT.setTypeface(GameActivity.font);
				separatorT.setTextColor(Color.argb(255, 10, 50, 255));
				separatorT.setShadowLayer(6, 2, 2, Color.argb(255, 0, 255, 0));

				totalScoreT.setTypeface(GameActivity.font);
				totalScoreT.setTextColor(Color.argb(255, 255, 0, 0));
				totalScoreT.setShadowLayer(4, 0, 0, Color.argb(255, 255, 0, 255));

				okB.setTypeface(GameActivity.font);
				okB.setTextColor(Color.argb(255, 255, 255, 0));
				okB.setOnClickListener(ga);
				
				ga.getAdView(4).setOnClickListener(ga);
			}
		});
		
		this.stateToGo = 6;
		this.stageScore = 0;
		this.timeScore = 0;
		this.userScore = 0;
		// The 500 ms timer paces animateUI. enterState adds it to TimerManager only if it is
		// absent, so it is never registered twice.
		this.timer = TimerManager.createTimer("TextAppearTimer", 500L);
		this.elapsedTime = 0;
		
		// These two stay registered for the object's whole life, so scores and diamond counts sent
		// while another state runs still arrive here. Only clearState removes them.
		Messenger.register("scores", this);
		Messenger.register("Diamonds-Left", this);
	}
	
	/** 
	 * @see com.obsator.droidengine.core.GameState#enterState()
	 */
	@Override
	public void enterState() {
		// "ok" and "Game-Inputs" are heard only while this state is active; exitState drops them
		// again.
		Messenger.register("ok", this);
		Messenger.register("Game-Inputs", this);
		// event starts as this state's own id and keeps that value until an "ok" message arrives.
		this.event = getStateId();
		
		this.ga.runOnUiThread(new Runnable() {
			public void run() {
				ga.findViewById(R.id.glview).setVisibility(View.INVISIBLE);
				computeScoreL.setVisibility(View.VISIBLE);
				completeT.setVisibility(View.VISIBLE);
				computeScoreL.setBackgroundColor(Color.argb(180, 0x00, 0x00, 0x00));
				ga.getAdView(4).setVisibility(View.VISIBLE);
				
				// The heading depends on the target: 34 shows stage or world complete, and 35
				// shows game complete. Any other value leaves the previous text in place.
				if (stateToGo == 34) {
					// The test is true whenever the level is not a multiple of LEVELS_X_WORLD. So
					// level 0, and every multiple, shows the world-complete text instead.
					if (UserData.getLevel() % PlayState.LEVELS_X_WORLD + 1 != 1)
						completeT.setText(R.string.stage_complete);
					else
						completeT.setText(R.string.world_complete);
				} else if (stateToGo == 35)
					completeT.setText(R.string.game_complete);
				
				// With input system GAMEPAD and a gamepad or D-pad, the OK button takes focus so it can
				// be pressed without touch.
				if (UserData.getInputSystem() == UserData.GAMEPAD) {
					boolean inputAvailable = UserData.isGamepadSupported() || UserData.isDPadSupported();
					if (inputAvailable) {
						okB.setFocusableInTouchMode(true);
						okB.requestFocus();
					} else {
						okB.setFocusableInTouchMode(false);
						okB.clearFocus();
					}
				} else {
					okB.setFocusableInTouchMode(false);
					okB.clearFocus();
				}
			}
		});

		// This is posted after the runnable above, so on the UI thread the GL view is hidden and
		// then shown again in that order. The submitted score is the sum of the three parts as
		// they stand on entry, narrowed to int.
		this.ga.runOnUiThread(new Runnable() {
			public void run() {
				ga.findViewById(R.id.glview).setVisibility(View.VISIBLE);
				int totalScore = (int)(userScore + stageScore + timeScore);
				ga.submitScore(totalScore);
			}
		});
		
		if (!TimerManager.hasTimer(this.timer))
			TimerManager.addTimer(this.timer);
		this.timer.reset();
	}
	
	/** 
	 * @see com.obsator.droidengine.core.GameState#updateState()
	 */
	@Override
	public int updateState() {
		// animateUI keeps running until elapsedTime reaches 12000. Its last step is at 6000, so
		// later ticks only count up.
		if (this.elapsedTime < 12000)
			animateUI();
		
		// After OK, one frame clears the scene graph and returns 6, while event becomes stateToGo.
		// The next call passes that value to onState, and exitState later branches on it.
		if (this.event == 31) {
			this.event = this.stateToGo;
			SceneGraph.clearSceneGraph(false, false, true, true);
			return 6;
		}
		return onState(this.event);
	}
	
	/** 
	 * @see com.obsator.droidengine.core.GameState#exitState()
	 */
	@Override
	public void exitState() {
		Messenger.unregister("ok", this);
		Messenger.unregister("Game-Inputs", this);
		
		this.ga.runOnUiThread(new Runnable() {
			public void run() {
				computeScoreL.setVisibility(View.INVISIBLE);
				completeT.setVisibility(View.INVISIBLE);
				userScoreT.setVisibility(View.INVISIBLE);
				stageScoreT.setVisibility(View.INVISIBLE);
				bonusTimeT.setVisibility(View.INVISIBLE);
				separatorT.setVisibility(View.INVISIBLE);
				totalScoreT.setVisibility(View.INVISIBLE);
				okB.setVisibility(View.INVISIBLE);
				ga.getAdView(4).setVisibility(View.INVISIBLE);
				
				// Release all the unused resources.
				PlayState.sm.releaseResource(false, true);
			}
		});

		// Only 34 and 35 change the stored score. userScore is not added again, because it was
		// read from UserData itself.
		if (this.event == 34) {
			UserData.setScore(UserData.getScore() + this.stageScore + this.timeScore);
			UserData.saveGameSession(this.ga);
		} else if (this.event == 35) {
			UserData.setScore(UserData.getScore() + this.stageScore + this.timeScore);
			
			// Unlock "Game Complete" achievement.
			unlockCompleteAchievement();
			
			// Send the final score to the listeners.
			Bundle data = new Bundle();
			// The total is sent before the reset below, so receivers get the completed score. For
			// example, 40000 saved plus 5000 stage points and 2000 time points sends 47000.
			data.putLong("finalScore", UserData.getScore());
			Messenger.send("finalScore", data);
			// Reset the user data.
			UserData.setScore(15000L);
			UserData.saveGameSession(this.ga);
			UserData.resetUserData();
		}
		// With these fields reset, a later entry that gets no new "scores" message shows zeros and
		// targets 6.
		this.stateToGo = 6;
		this.stageScore = 0;
		this.timeScore = 0;
		this.userScore = 0;
		this.elapsedTime = 0;
	}
	
	/**
	 * @see com.obsator.droidengine.core.Receiver#receive(java.lang.String, android.os.Bundle)
	 */
	@Override
	public void receive(String msg, Bundle data) {
		if (msg.equals("scores")) {
			// stateToGo chooses the heading and the next event. The two longs are the points this
			// stage adds on top of userScore.
			this.stateToGo = data.getInt("stateToGo");
			this.userScore = UserData.getScore();
			this.stageScore = data.getLong("levCurrentScore");
			this.timeScore = data.getLong("timeScore");
		} else if (msg.equals("Diamonds-Left")) {
			int diamonds = data.getInt("diamonds");
			
			// Unlock Diamond-related achievements.
			if (diamonds == 0)
				unlockDiamondAchievement();
		} else if (msg.equals("ok")) {
			// This only records the press; updateState acts on it in the next frame.
			this.event = 31;
		}
	}
	
	/** 
	 * @see com.obsator.droidengine.core.GameState#clearState()
	 */
	@Override
	public void clearState() {
		// All four registrations are removed here, including the two that exitState may already
		// have dropped.
		Messenger.unregister("scores", this);
		Messenger.unregister("Diamonds-Left", this);
		Messenger.unregister("ok", this);
		Messenger.unregister("Game-Inputs", this);
	}

	/**
	 * Displays and animates the user interface controls. 
	 */
	private final void animateUI() {
		// Each time updateTimer reports true, elapsedTime grows by 500. It therefore passes each
		// multiple of 500 once, and each equality test below fires at most once per entry. That
		// relies on elapsedTime starting at 0, which exitState restores.
		if (this.timer.updateTimer()) {
			this.elapsedTime += 500;
			
			// Each line first shows its label, then its value 500 later. Your score appears at
			// 1000/1500, stage score at 2000/2500, bonus time at 3000/3500, the separator at 4000,
			// the total at 4500/5000, and the OK button at 6000.
			if (this.elapsedTime == 1000) {
				this.ga.runOnUiThread(new Runnable() {
					public void run() {
						userScoreT.setVisibility(View.VISIBLE);
						userScoreT.setText(R.string.your_score);
					}
				});
			} else if (this.elapsedTime == 1500) {
				this.ga.runOnUiThread(new Runnable() {
					public void run() {
						userScoreT.setText(ga.getString(R.string.your_score) +
								" = " + userScore);
					}
				});
			} else if (this.elapsedTime == 2000) {
				this.ga.runOnUiThread(new Runnable() {
					public void run() {
						stageScoreT.setVisibility(View.VISIBLE);
						stageScoreT.setText(R.string.stage_score);
					}
				});
			} else if (this.elapsedTime == 2500) {
				this.ga.runOnUiThread(new Runnable() {
					public void run() {
						stageScoreT.setText(ga.getString(R.string.stage_score) +
								" = " + stageScore);
					}
				});
			} else if (this.elapsedTime == 3000) {
				this.ga.runOnUiThread(new Runnable() {
					public void run() {
						bonusTimeT.setVisibility(View.VISIBLE);
						bonusTimeT.setText(R.string.bonus_time);
					}
				});
			} else if (this.elapsedTime == 3500) {
				this.ga.runOnUiThread(new Runnable() {
					public void run() {
						bonusTimeT.setText(ga.getString(R.string.bonus_time) +
								" = " + timeScore);
					}
				});
			} else if (this.elapsedTime == 4000) {
				this.ga.runOnUiThread(new Runnable() {
					public void run() {
						separatorT.setVisibility(View.VISIBLE);
					}
				});
			} else if (this.elapsedTime == 4500) {
				this.ga.runOnUiThread(new Runnable() {
					public void run() {
						totalScoreT.setVisibility(View.VISIBLE);
						totalScoreT.setText(R.string.total_score);
					}
				});
			} else if (this.elapsedTime == 5000) {
				// UserData is only increased in exitState, so this sum is the score before the
				// stage plus this stage's points. It is computed on the game thread and captured
				// as final for the runnable.
				final int totalScore = (int)(UserData.getScore() + this.stageScore + this.timeScore);
				this.ga.runOnUiThread(new Runnable() {
					public void run() {
						totalScoreT.setText(ga.getString(R.string.total_score) +
							" = " + totalScore);
						
						// Unlock score-related achievements.
						unlockScoreAchievement(totalScore);
					}
				});
			} else if (this.elapsedTime == 6000) {
				// The button is shown last, and it takes focus again here because it was hidden
				// when enterState first requested focus.
				this.ga.runOnUiThread(new Runnable() {
					public void run() {
						okB.setVisibility(View.VISIBLE);
						if (UserData.getInputSystem() == UserData.GAMEPAD) {
							boolean inputAvailable = UserData.isGamepadSupported() || UserData.isDPadSupported();
							if (inputAvailable)
								okB.requestFocus();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Unlock a diamond-related achievement based on the current stage.
	 */
	private final void unlockDiamondAchievement() {
		final String achievement;
		final int level = UserData.getLevel();
		
		// Levels 0 to 24 map to five stages per world. Level n gives stage (n / 5 + 1)(n % 5 + 1);
		// for example, level 7 gives stage 23. Any other level submits nothing.
		if (level == 0)
			achievement = this.ga.getString(R.string.achievement_stage_11_diamonds_collector);
		else if (level == 1)
			achievement = ga.getString(R.string.achievement_stage_12_diamonds_collector);
		else if (level == 2)
			achievement = ga.getString(R.string.achievement_stage_13_diamonds_collector);
		else if (level == 3)
			achievement = ga.getString(R.string.achievement_stage_14_diamonds_collector);
		else if (level == 4)
			achievement = ga.getString(R.string.achievement_stage_15_diamonds_collector);
		else if (level == 5)
			achievement = ga.getString(R.string.achievement_stage_21_diamonds_collector);
		else if (level == 6)
			achievement = ga.getString(R.string.achievement_stage_22_diamonds_collector);
		else if (level == 7)
			achievement = ga.getString(R.string.achievement_stage_23_diamonds_collector);
		else if (level == 8)
			achievement = ga.getString(R.string.achievement_stage_24_diamonds_collector);
		else if (level == 9)
			achievement = ga.getString(R.string.achievement_stage_25_diamonds_collector);
		else if (level == 10)
			achievement = ga.getString(R.string.achievement_stage_31_diamonds_collector);
		else if (level == 11)
			achievement = ga.getString(R.string.achievement_stage_32_diamonds_collector);
		else if (level == 12)
			achievement = ga.getString(R.string.achievement_stage_33_diamonds_collector);
		else if (level == 13)
			achievement = ga.getString(R.string.achievement_stage_34_diamonds_collector);
		else if (level == 14)
			achievement = ga.getString(R.string.achievement_stage_35_diamonds_collector);
		else if (level == 15)
			achievement = ga.getString(R.string.achievement_stage_41_diamonds_collector);
		else if (level == 16)
			achievement = ga.getString(R.string.achievement_stage_42_diamonds_collector);
		else if (level == 17)
			achievement = ga.getString(R.string.achievement_stage_43_diamonds_collector);
		else if (level == 18)
			achievement = ga.getString(R.string.achievement_stage_44_diamonds_collector);
		else if (level == 19)
			achievement = ga.getString(R.string.achievement_stage_45_diamonds_collector);
		else if (level == 20)
			achievement = ga.getString(R.string.achievement_stage_51_diamonds_collector);
		else if (level == 21)
			achievement = ga.getString(R.string.achievement_stage_52_diamonds_collector);
		else if (level == 22)
			achievement = ga.getString(R.string.achievement_stage_53_diamonds_collector);
		else if (level == 23)
			achievement = ga.getString(R.string.achievement_stage_54_diamonds_collector);
		else if (level == 24)
			achievement = ga.getString(R.string.achievement_stage_55_diamonds_collector);
		else
			return;
		
		this.ga.runOnUiThread(new Runnable() {
			public void run() {
				ga.submitAchievement(achievement);
			}
		});
	}
	
	/**
	 * Unlock a score-related achievement.
	 * 
	 * @param totalScore The user's current score.
	 */
	private final void unlockScoreAchievement(int totalScore) {
		final String achievement;
		
		// The bands are checked from the highest down, so only one achievement is submitted. For
		// example, 65000 gives silver, and 7499 gives none.
		if (totalScore >= 100000)
			achievement = this.ga.getString(R.string.achievement_platinum_shovel);
		else if (totalScore >= 80000)
			achievement = this.ga.getString(R.string.achievement_golden_shovel);
		else if (totalScore >= 60000)
			achievement = this.ga.getString(R.string.achievement_silver_shovel);
		else if (totalScore >= 30000)
			achievement = this.ga.getString(R.string.achievement_bronze_shovel);
		else if (totalScore >= 15000)
			achievement = this.ga.getString(R.string.achievement_wooden_shovel);
		else if (totalScore >= 7500)
			achievement = this.ga.getString(R.string.achievement_plastic_shovel);
		else
			return;
		
		this.ga.runOnUiThread(new Runnable() {
			public void run() {
				ga.submitAchievement(achievement);
			}
		});
	}
	
	/**
	 * Unlock the "Game Complete" achievement.
	 */
	private final void unlockCompleteAchievement() {
		// The string is resolved before posting, so only the submit call runs on the UI thread.
		final String achievement = this.ga.getString(R.string.achievement_game_complete);
		this.ga.runOnUiThread(new Runnable() {
			public void run() {
				ga.submitAchievement(achievement);
			}
		});
	}
}
