/*
 * Shows the closing congratulations screen. A "finalScore" message, heard for the object's whole
 * life, stores the total. enterState attaches a background node and a frame node to the scene
 * graph, shows three text views with that total and restarts an 8000 ms timer. When the timer
 * fires, updateState switches the event to 38, the value paired with 9 in the constructor.
 * exitState hides the texts and zeroes the stored score.
 */
package halloween.loopController.free;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obsator.droidengine.core.GameState;
import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.primitive.Parallax;
import com.obsator.droidengine.utility.Timer;
import com.obsator.droidengine.utility.TimerManager;

/**
 * A class for the Congratulation Game State.
 */
public class CongratulationState extends GameState {
	private GameActivity ga;
	private Node bgNode, frameNode;
	private TextView congratT, thanksT, totalScoreT;
	private Timer timer;
	private long finalScore;
	private int event;

	/**
	 * CongratulationState constructor.
	 * 
	 * @param id A numerical ID assigned to the State.
	 */
	public CongratulationState(int id, GameActivity ga) {
		super(id);
		this.addTransition(38, 9);
		
		// This is registered in the constructor, so a total sent before this state is entered is
		// still received.
		Messenger.register("finalScore", this);

		this.ga = ga;
		this.congratT = (TextView)this.ga.findViewById(R.id.text_congrats);
		this.thanksT = (TextView)this.ga.findViewById(R.id.text_thanks);
		this.totalScoreT = (TextView)this.ga.findViewById(R.id.text_totalScore);
		this.ga.runOnUiThread(new Runnable() {
			public void run() {
				congratT.setTypeface(GameActivity.font);
				congratT.setTextColor(Color.argb(255, 255, 0, 0));
				congratT.setShadowLayer(4, 0, 0, Color.argb(255, 255, 0, 255));

				thanksT.setTypeface(GameActivity.font);
				thanksT.setTextColor(Color.argb(255, 255, 0, 0));
				thanksT.setShadowLayer(4, 0, 0, Color.argb(255, 255, 0, 255));
		
				totalScoreT.setTypeface(GameActivity.font);
				totalScoreT.setTextColor(Color.argb(255, 255, 0, 0));
				totalScoreT.setShadowLayer(4, 0, 0, Color.argb(255, 255, 0, 255));
			}
		});
		// The timer sets how long the screen stays up before event 38 is raised.
		this.timer = TimerManager.createTimer("ScreenTimer", 8000L);
		
		this.bgNode = new Node("BGScreenNode");
		this.bgNode.setGeom(new Parallax("BG", R.drawable.ui_background, 1));
		
		this.frameNode = new Node("FrameNode");
		this.frameNode.setGeom(new Parallax("Frame", R.drawable.ui_frame_01, 1));
		this.frameNode.setTrasparency(true, 1);
	}
	
	/** 
	 * @see com.obsator.droidengine.core.GameState#enterState()
	 */
	@Override
	public void enterState() {
		this.event = getStateId();
		
		// Both nodes are built once in the constructor and attached on every entry. An already
		// loaded texture only has its properties changed; otherwise it is loaded with setTexture.
		SceneGraph.root.addChild(bgNode);
		if (this.bgNode.getTexture(R.drawable.ui_background) != null)
			this.bgNode.changeTextureProperties(R.drawable.ui_background, 0, 0, 3, 3);
		else
			this.bgNode.setTexture(R.drawable.ui_background, 9, 0, 0, 3, 3, 5);

		SceneGraph.root.addChild(frameNode);
		if (this.frameNode.getTexture(R.drawable.ui_frame_01) != null)
			this.frameNode.changeTextureProperties(R.drawable.ui_frame_01, 0, 0, 3, 3);
		else
			this.frameNode.setTexture(R.drawable.ui_frame_01, 9, 0, 0, 3, 3, 6);
		
		this.ga.runOnUiThread(new Runnable() {
			public void run() {
				congratT.setVisibility(View.VISIBLE);
				thanksT.setVisibility(View.VISIBLE);
				totalScoreT.setVisibility(View.VISIBLE);
				// finalScore is the last value received, such as the total ComputeScoreState sends
				// when event 35 ends the game. It is 0 if nothing has arrived since the last exit.
				totalScoreT.setText(ga.getString(R.string.total_score2) + " " + finalScore);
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
		// Until the timer fires, event stays this state's own id.
		if (this.timer.updateTimer())
			this.event = 38;
		return onState(this.event);
	}
	
	/** 
	 * @see com.obsator.droidengine.core.GameState#exitState()
	 */
	@Override
	public void exitState() {
		this.ga.runOnUiThread(new Runnable() {
			public void run() {
				congratT.setVisibility(View.GONE);
				thanksT.setVisibility(View.GONE);
				totalScoreT.setVisibility(View.GONE);
				// The bare label is restored so an old total is never shown on the next entry.
				totalScoreT.setText(R.string.total_score2);
			}
		});
		this.finalScore = 0;
	}
	
	/**
	 * @see com.obsator.droidengine.core.Receiver#receive(java.lang.String, android.os.Bundle)
	 */
	@Override
	public void receive(String msg, Bundle data) {
		if (msg.equals("finalScore"))
			this.finalScore = data.getLong("finalScore");
	}
	
	/** 
	 * @see com.obsator.droidengine.core.GameState#clearState()
	 */
	@Override
	public void clearState() {
		Messenger.unregister("finalScore", this);
	}
}
