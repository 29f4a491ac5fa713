/*
 * Shows a five-page tutorial over a tiled background, paged with next and back buttons. The
 * constructor builds the page geometries and two scene nodes once. enterState attaches both nodes,
 * shows the page at currentPage and registers the "next", "back2" and "Game-Inputs" messages.
 * receive moves currentPage and swaps the page node's geometry and texture, and it sets done only
 * when next is pressed on the last page or back on the first; until then updateState returns 3,
 * and afterwards it returns onState of the last event. exitState resets the page and the flag,
 * hides the widgets and detaches both nodes.
 */
package halloween.loopController.free;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obsator.droidengine.core.GameState;
import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.primitive.Parallax;

import halloween.userController.UserData;

public class HowToPlayState extends GameState {
	
	/**
	 * receive tests against 4 as the last page index, which equals PAGE_COUNT - 1 for this value.
	 */
	public static final int PAGE_COUNT = 5;
	
	private GameActivity ga;
	/**
	 * Set by receive when navigation goes past the first or last page; while it is false,
	 * updateState returns 3 without calling onState.
	 */
	private boolean done;
	private int event;
	private TextView textT;
	private Button backB;
	private Button nextB;
	private int currentPage;
	private Parallax pages[];
	private Node bgNode;
	private Node pageNode;
	
	public HowToPlayState( int id, GameActivity activity ) {
		
		super( id );
		
		addTransition( 28, 2 );
		addTransition( 29, 4 );
		
		ga = activity;
		done = false;
		textT = (TextView)ga.findViewById(R.id.text_howTo);
		backB = (Button)ga.findViewById(R.id.button_back2);
		nextB = (Button)ga.findViewById(R.id.button_next);
		
		ga.runOnUiThread(new Runnable() {
			public void run() 
			{
				nextB.setTypeface(GameActivity.font);
				nextB.setTextColor( Color.argb( 255, 255, 255, 0 ) );
				
				backB.setTypeface(GameActivity.font);
				backB.setTextColor( Color.argb( 255, 255, 255, 0 ) );
				
				textT.setTypeface(GameActivity.font);
				textT.setTextColor( Color.argb( 255, 255, 0, 0 ) );
				textT.setShadowLayer( 4, 0, 0, Color.argb( 255, 255, 0, 255 ) );
				
				nextB.setOnClickListener(ga);
				backB.setOnClickListener(ga);
			}
		});
		
		pages = new Parallax[PAGE_COUNT];
		currentPage = 0;
		fillPages();
		
		// These node names are the ones CreditsState looks up to detach.
		bgNode = new Node( "BGScreenNode" );
		bgNode.setGeom( new Parallax( "BGScreen", R.drawable.ui_background, 1 ) );
		bgNode.setTextureScale( 1.25f, 1.0f, 1.0f );
		bgNode.setTexturePosition( 0.f, 0.f, 0.f );
		
		pageNode = new Node( "FrameNode" );
		pageNode.setTrasparency( true, 1 );
		pageNode.setTextureScale( 1.15f, 1.0f, 1.0f );
		pageNode.setTexturePosition( 0.f, 0.f, 0.f );
	}
	
	public void enterState() {
		
		/* Registering messages */
		Messenger.register( "back2", this );
		Messenger.register( "next", this );
		Messenger.register( "Game-Inputs", this );
		
		/* Setting event to state id */
		event = getStateId();
		
		/* Setting background */
		SceneGraph.root.addChild( bgNode );
		// If the node already holds this drawable's texture from an earlier visit, only its
		// properties are changed; otherwise the texture is set up through setTexture.
		if( bgNode.getTexture( R.drawable.ui_background ) != null ) {
            		
			bgNode.changeTextureProperties( R.drawable.ui_background, 0, 0, 3, 3 );
		} else {
            		
			bgNode.setTexture( R.drawable.ui_background, 9, 0, 0, 3, 3, 5 );
		}
        
        /* Creating the page */
        pageNode.setGeom( pages[currentPage] );
		
		/* Adding page to the scene graph */
        SceneGraph.root.addChild( pageNode );
        // The same reuse check is made for the page image; because exitState resets currentPage,
        // each entry shows page 0.
        if( pageNode.getTexture( pages[currentPage].getImage() ) != null ) {
            		
        	pageNode.changeTextureProperties( pages[currentPage].getImage(), 0, 0, 3, 3 );
        } else {
            		
        	pageNode.setTexture( pages[currentPage].getImage(), 9, 0, 0, 3, 3, 6 );
        }
		
		ga.runOnUiThread(new Runnable() {
			public void run() 
			{	
				nextB.setVisibility(View.VISIBLE);
				backB.setVisibility(View.VISIBLE);
				textT.setVisibility(View.VISIBLE);
				
				// Next takes focus only when the input system is GAMEPAD and a gamepad or D-pad is
				// present; otherwise touch-mode focus is removed from both buttons.
				if(UserData.getInputSystem() == UserData.GAMEPAD) {
					
					boolean hasInputs = UserData.isGamepadSupported() || UserData.isDPadSupported();
					
					if ( hasInputs ) {
						
						nextB.setFocusableInTouchMode( true );
						backB.setFocusableInTouchMode( true );
						nextB.requestFocus();
					
					} else {
						
						nextB.setFocusableInTouchMode( false );
						backB.setFocusableInTouchMode( false );
						nextB.clearFocus();
						backB.clearFocus();
					}
				
				} else  {
					
					nextB.setFocusableInTouchMode( false );
					backB.setFocusableInTouchMode( false );
					nextB.clearFocus();
					backB.clearFocus();
				}
			}
		});
	}
	
	public int updateState() {
		
		if( !done ) {
			
			return 3;
		}
		
		return onState( event );
	}

	public void exitState() {
		
		/* Unregistering messages */
		Messenger.unregister( "back2", this );
		Messenger.unregister( "next", this );
		Messenger.unregister( "Game-Inputs", this );
        
        // Resetting here makes every visit start on page 0 with done false, and the label reset
        // below undoes the done text set on the last page.
        currentPage = 0;
        done = false;
		
		ga.runOnUiThread(new Runnable() {
			public void run() 
			{
				nextB.setText( R.string.next );
				nextB.setVisibility(View.GONE);
				backB.setVisibility(View.GONE);
				textT.setVisibility(View.GONE);
			}
		});
		
		/* Removing the background node from the scene graph */
        bgNode.detachNode();
        
        /* Removing the page node from the scene graph */
        pageNode.detachNode();
	}
	
	public void receive(final String messageID, Bundle data) {
		
		// Example: on page 3, next raises currentPage to 4, which equals PAGE_COUNT - 1, so the
		// button reads done; the next press on page 4 takes the following branch and only sets
		// done, so updateState returns onState(29).
		if( messageID.equals( "next" ) && ( currentPage < 4 ) ) {
			
			event = 29;
			currentPage++;
			pageNode.setGeom( pages[currentPage] );	
			
			if( currentPage == ( PAGE_COUNT - 1 ) ) {
				
				ga.runOnUiThread(new Runnable() {
					public void run() 
					{	
						nextB.setText( R.string.done );
					}
				});
			}
			
			// The texture is looked up by the new page's image; the back branch swaps only the
			// geometry.
			if( pageNode.getTexture( pages[currentPage].getImage() ) != null ) {
	            		
					pageNode.changeTextureProperties( pages[currentPage].getImage(), 0, 0, 3, 3 );
	        } else {
	            		
	        		pageNode.setTexture( pages[currentPage].getImage(), 9, 0, 0, 3, 3, 6 );
	        }
		
		} else if( messageID.equals( "next" ) && ( currentPage >= 4 ) ) {
			
			// Leaves the page where it is; the exit happens through done on the next updateState.
			event = 29;
			done = true;
		
		} else if( messageID.equals( "back2" ) && ( currentPage > 0 ) ) {
			
			event = 28;
			currentPage--;
			pageNode.setGeom( pages[currentPage] );	
			
			// After a decrement currentPage is at most 3, so this always holds and the label
			// returns to next.
			if( currentPage < ( PAGE_COUNT - 1 ) ) {
				
				ga.runOnUiThread(new Runnable() {
					public void run() 
					{	
						nextB.setText( R.string.next );
					}
				});
			}
		
		} else if( messageID.equals( "back2" ) && ( currentPage <= 0 ) ) {
			
			// Back on the first page leaves the tutorial with event 28 instead of moving.
			event = 28;
			done = true;
		}
	}

	public void clearState() {
		
		Messenger.unregister( "back2", this );
		Messenger.unregister( "next", this );
		Messenger.unregister( "Game-Inputs", this );
	}
	
	/**
	 * Fills one Parallax per tutorial screen in display order, covering indices 0 to 4.
	 */
	private final void fillPages() {
        
        pages[0] = new Parallax( "page_1", R.drawable.ui_screen_01, 1 );
        pages[1] = new Parallax( "page_2", R.drawable.ui_screen_02, 1 );
        pages[2] = new Parallax( "page_3", R.drawable.ui_screen_03, 1 );
        pages[3] = new Parallax( "page_4", R.drawable.ui_screen_04, 1 );
        pages[4] = new Parallax( "page_5", R.drawable.ui_screen_05, 1 );
	}
}
