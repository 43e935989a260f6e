/*
 * Turns raw touch events from the remote-control screen into commands for an input service and a
 * play service. onTouch first runs moveStateJudge, which watches each stroke and picks mouse mode
 * (finger held still for 500 ms) or gesture mode (finger moved more than 5 px, or a second finger
 * touched). It then sends the event to onMouseMoveTouchEvent or onGestureMoveTouchEvent, and
 * finally to a GestureDetector that reports single and double taps. Mouse mode streams mouseDown,
 * mouseMove and mouseUp calls, while gesture mode waits for the stroke to end and sends one key
 * press, scroll or zoom through keyPressControl. The fields preState and currentState, and the
 * start and end arrays, are shared across these steps.
 */
package com.raltenex.remoteControl.screens.listeners;

import android.os.RemoteException;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.raltenex.remoteControl.screens.act.RemoteControlActivity;
import com.raltenex.sw.remoteControl.screens.act.R;
import com.obbetia.SRTPhoneService.IInputServiceStub;
import com.obbetia.SRTPhoneService.IPlayServiceStub;

import obbetia.device.ObbetiaKeyMap;

/**
 * Also serves as the gestures button's click listener. setServiceInput must be called before
 * touches arrive for any input call to reach the service.
 */
public class GestureControlListener implements  View.OnClickListener,
GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	private static final int MOVE_STEP = 20;
	private final static String TAG = "GestureControlListener";

	private static final int NONE_DIRECTION = 0;

	private static final int UP_DIRECTION = 1;

	private static final int DOWN_DIRECTION = 2;

	private static final int LEFT_DIRECTION = 3;

	private static final int RIGHT_DIRECTION = 4;

	private static final int SCROLL_UP = 5;

	private static final int SCROLL_DOWN = 6;
	
	private static final int ZOOM_OUT_GESTURE = 7;
	
	private static final int ZOOM_IN_GESTURE = 8;

	private static final int OK_DIRECTION = 9;

	private static final int BACK_DIRECTION = 10;

	private static final int	GRAP_ALL		=5;
	
	/**
	 * Size of the per-pointer arrays below, which are indexed by pointer id, so ids 0 to 19 fit.
	 */
	private static final int MAX_TOUCHPOINTS = 20;

	/**
	 * servicePlay is optional: zoom gestures are skipped while it is null.
	 */
	private IInputServiceStub serviceInput = null;
	private IPlayServiceStub servicePlay = null;

	private View view = null;
	
	/**
	 * Where each pointer was when gesture mode began, and where it last moved. Slots 0 and 1 are
	 * zeroed at the end of each stroke.
	 */
	private float[] start_X = new float[MAX_TOUCHPOINTS];
	private float[] start_Y = new float[MAX_TOUCHPOINTS];
	
	private float[] end_X = new float[MAX_TOUCHPOINTS];
	private float[] end_Y = new float[MAX_TOUCHPOINTS];
	/**
	 * Only slot 1 is used. It is true once a second finger has touched during the current stroke.
	 */
	private boolean isTouched[] = new boolean[MAX_TOUCHPOINTS];

	/**
	 * In mouse mode this holds the last raw screen position. During judging it holds the previous
	 * view position instead.
	 */
	private float prevMouseMoveX = 0;

	private float prevMouseMoveY = 0;

	private float deltaX = 0;
	private float deltaY = 0;

	private static final int	MOUSE_MOVE_STATE 		= 1;   // mouse move state
	private static final int	GESTURE_MOVE_STATE	= 0;  // gesture input state
	private static final int	NONE_MOVE_STATE 		= 2;

	
	private static final long STATE_CHANGE_MILLIS = 500;	// the time internal
	/**
	 * Holds the latest position seen while judging, from the down event or the last move, not only
	 * the down event.
	 */
	private float lastActionDownX = 0;
	private float lastActionDownY = 0;
	/**
	 * These three flags last for one stroke and are cleared on ACTION_UP or ACTION_CANCEL.
	 */
	private boolean isLongPressed = false;
	private boolean isFirstDown   = false;
	private boolean isGestureMove = false;
	private long thisPressTime = 0;
	private long lastPressTime = 0;
	private int currentState = NONE_MOVE_STATE; //  MOUSE_MOVE_STATE is 1, GESTURE_MOVE_STATE is 0, NONE_MOVE_STATE is 2
	/**
	 * Mode of the last finished stroke. A tap sends a mouse click after a mouse stroke and a key
	 * press after a gesture stroke.
	 */
	private int preState = MOUSE_MOVE_STATE; // the former state is MOUSE_MOVE_STATE
	
	private GestureDetector mGestureDetector = null;
	private RemoteControlActivity remoteControlActivity;

	public GestureControlListener(
			RemoteControlActivity remoteControlActivity) {
		this.remoteControlActivity = remoteControlActivity;
		mGestureDetector = new GestureDetector(remoteControlActivity, this);
		// onLongPress is empty, so long presses are instead timed in moveStateJudge.
		mGestureDetector.setIsLongpressEnabled(true);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Flings are consumed but produce no command, because swipes are judged in
	 * onGestureMoveTouchEvent.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onClick(View v) {
		this.view = v;
		
		// Restores the previously pressed button, highlights the gestures button, which may be the
		// same one, then shows only the gesture panel.
		// location the --last pressed button-- change the background
		remoteControlActivity.ChangeButtonBackground(remoteControlActivity.cur_pressId, R.drawable.nor);
		
		remoteControlActivity.ChangeButtonBackground(R.id.btn_stereo_gestures, R.drawable.pressed);
		
		remoteControlActivity.cur_pressId = R.id.btn_stereo_gestures;

		remoteControlActivity.mouseLinearLayout.setVisibility(View.GONE);
		remoteControlActivity.sView.setVisibility(View.GONE);
		remoteControlActivity.gestureLinearLayer.setVisibility(View.VISIBLE);
		remoteControlActivity.activityState = 2; // gesture state
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		// Acts only when the second tap lifts, so one double tap sends a single BACK.
		if (e.getAction() == MotionEvent.ACTION_UP) {
			try {
				keyPressControl(BACK_DIRECTION);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
			try {
				// The detector calls this only once a tap can no longer become a double tap, so a
				// double tap never also sends OK.
				keyPressControl(OK_DIRECTION);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		return false;
	}
	
	/**
	 * Returns true in every case. onTouch ignores the result.
	 */
	public boolean onMouseMoveTouchEvent(MotionEvent event) {

		try {
			switch (event.getAction()) {
			// when one finger touches the screen
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates are used for relative motion, while mouseDown and
				// mouseMoveTo get view coordinates.
				prevMouseMoveX = (int) event.getRawX();
				prevMouseMoveY = (int) event.getRawY();
				
				try {
					serviceInput.mouseDown((int) event.getX(), (int) event.getY());
				} catch (RemoteException e) {
					e.printStackTrace();
					System.out
							.println("service input mouse Down failed in onMouseTouchEvent!!!");
				}
				break;

			// when the last finger is popped up from the touch screen
			case MotionEvent.ACTION_UP:
				try {
					serviceInput.mouseUp((int) event.getX(), (int) event.getY());
				} catch (RemoteException e) {
					e.printStackTrace();
					System.out
							.println("service input mouse Up failed in onMouseTouchEvent!!!");
				} finally {			
					// The finally block ends the stroke even if mouseUp fails, so the next touch
					// starts with judging again.
					currentState = NONE_MOVE_STATE;
					preState = MOUSE_MOVE_STATE; 	// former move state is MOUSE_MOVE_STATE
					start_X[1] = start_X[0] = 0;
					start_Y[1] = start_Y[0] = 0;
					end_X[1] = end_X[0] = 0;
					end_Y[1] = end_Y[0] = 0;
					isTouched[1] = false;
				}
				break;

			// a finger moves on the touch sreen
			case MotionEvent.ACTION_MOVE:
				try {
						// Fractions are lost at each step because the previous position is stored
						// truncated. For example, raw x 100.7 is stored as 100, and a next x of
						// 103.2 gives a delta of 3.2, sent as 3.
						deltaX = event.getRawX() - prevMouseMoveX;
						deltaY = event.getRawY() - prevMouseMoveY;

						prevMouseMoveX = (int) event.getRawX();
						prevMouseMoveY = (int) event.getRawY();
						// Both a relative move and an absolute target are sent for every move
						// event.
						serviceInput.mouseMove((int) deltaX,
								(int) deltaY);
						serviceInput.mouseMoveTo((int) event.getX(), (int) event.getY());
					} catch (RemoteException e) {
						e.printStackTrace();
						System.out
								.println("service input mouse Move failed in onMouseTouchEvent!!!");
					}
				break;

			case MotionEvent.ACTION_CANCEL:
				try {
					serviceInput.mouseUp((int) event.getX(), (int) event.getY());
				} catch (RemoteException e) {
					e.printStackTrace();
					System.out
							.println("service input mouse Up failed in onMouseTouchEvent!!!");
				} finally {			
					currentState = NONE_MOVE_STATE;
					preState = MOUSE_MOVE_STATE; 	// former move state is MOUSE_MOVE_STATE
					start_X[1] = start_X[0] = 0;
					start_Y[1] = start_Y[0] = 0;
					end_X[1] = end_X[0] = 0;
					end_Y[1] = end_Y[0] = 0;
					isTouched[1] = false;
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			// Any other exception ends handling of this event without rethrowing, for example a
			// pointer id above 19 in the gesture handler.
			e.fillInStackTrace();
		}
		return true;
	}

	/**
	 * Only the stroke's end sends a command. Down and move events just record the start and end
	 * positions of each pointer.
	 */
	public boolean onGestureMoveTouchEvent(MotionEvent event) {
		// The pointer at index 0 decides the one-finger swipe.
		int ptrId=  event.getPointerId(0) ;
		try {
			switch (event.getAction() & MotionEvent.ACTION_MASK ) {
			// when one finger touches the screen
			case MotionEvent.ACTION_DOWN:
				// The first event seen here is normally a move that moveStateJudge rewrote to
				// ACTION_DOWN, so start points are taken where gesture mode began.
				for ( int i =0; i < event.getPointerCount(); i++) {
					start_X[event.getPointerId(i)] =  event.getX(i);
					start_Y[event.getPointerId(i)] =  event.getY(i);
				}
				break;
				
			case  MotionEvent.ACTION_POINTER_DOWN:
				for ( int i =0; i < event.getPointerCount(); i++) {
					start_X[event.getPointerId(i)] =  event.getX(i);
					start_Y[event.getPointerId(i)] =  event.getY(i);
				}
				isTouched[1] = true;
				break;
				
			// when the last finger is popped up from the touch screen
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				
				// A one-finger stroke becomes a direction key. A stroke that ever had two fingers
				// goes to scrollDirection below.
				if (! isTouched[1]) {
				int direction = moveDirection(start_X[ptrId], start_Y[ptrId], end_X[ptrId], end_Y[ptrId]);
				try {
					start_X[1] = start_X[0] = 0;
					start_Y[1] = start_Y[0] = 0;
					end_X[1] = end_X[0] = 0;
					end_Y[1] = end_Y[0] =0;
					isTouched[1] = false;
					currentState = NONE_MOVE_STATE;
					preState = GESTURE_MOVE_STATE;
					// A successful key press returns from here, so the two-finger code below does
					// not run.
					return keyPressControl(direction);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				}
					// ACTION_POINTER_UP is ignored, so two-finger strokes are judged only when the
					// last finger lifts, using the final end points of pointers 0 and 1.
					int scrollDirection = scrollDirection(start_X, start_Y, end_X, end_Y);
					try {
						keyPressControl(scrollDirection);
					} catch (RemoteException e) {
						e.printStackTrace();
					}			
					start_X[1] = start_X[0] = 0;
					start_Y[1] = start_Y[0] = 0;
					end_X[1] = end_X[0] = 0;
					end_Y[1] = end_Y[0] =0;
					isTouched[1] = false;
					currentState = NONE_MOVE_STATE;
					preState = GESTURE_MOVE_STATE;
				break;

			// a finger moves on the touch sreen
			case MotionEvent.ACTION_MOVE:
				// Every pointer's latest position is kept, so end_X and end_Y hold the final point
				// when the stroke ends.
				for ( int i =0; i < event.getPointerCount(); i++) {
					end_X[event.getPointerId(i)] =  event.getX(i);
					end_Y[event.getPointerId(i)] =  event.getY(i);
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return false;
	}
	
	/**
	 * state judgement
	 */
	private MotionEvent moveStateJudge(MotionEvent event) {
		// Rewrites the event's action in place and returns the same object, so both the chosen
		// handler and the GestureDetector see the rewritten action.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// not gesture move state or not long pressed state
			if (!isGestureMove && !isLongPressed) {
				prevMouseMoveX = lastActionDownX;
				prevMouseMoveY = lastActionDownY;
				lastActionDownX = event.getX();
				lastActionDownY = event.getY();
				// wether the action is first down
				if (!isFirstDown) {
					// The stroke's start time is taken from its first down only, and the
					// long-press timer compares against it.
					thisPressTime = System.currentTimeMillis();
					prevMouseMoveX = lastActionDownX; 
					prevMouseMoveY = lastActionDownY;
					isFirstDown = true;
				}
			}
			break;
			
		// The end of a stroke, lifted or cancelled, clears these flags and positions.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isLongPressed = false;
			isGestureMove = false;
			isFirstDown   = false;
			
			lastActionDownY = 0;
			lastActionDownX = 0;
			prevMouseMoveY = 0;
			prevMouseMoveX = 0;
			thisPressTime = 0;
			lastPressTime = 0;
			break;
			
		case MotionEvent.ACTION_MOVE:
			// Once a mode is chosen, judging stops until the stroke's end clears both flags.
			if (!isLongPressed && !isGestureMove) {
				prevMouseMoveX = lastActionDownX;
				prevMouseMoveY = lastActionDownY;
				lastActionDownX = event.getX();
				lastActionDownY = event.getY();
				lastPressTime = System.currentTimeMillis();
				// The offsets compare this move with the previous recorded position, not with the
				// original down point.
				float offsetX = Math.abs(lastActionDownX - prevMouseMoveX);
				float offsetY = Math.abs(lastActionDownY - prevMouseMoveY);
				long intervalTime = lastPressTime - thisPressTime;
				// two times with the spaces of finger
				// judge the action is long press
				if (offsetX <= 5.0f & offsetY <= 5.0f && intervalTime >= STATE_CHANGE_MILLIS) {
					// Example: a down at (100,100) at t=0 and a move to (102,101) at t=600 give
					// offsets of 2 and 1 with an interval of 600 ms, so the stroke becomes a mouse
					// stroke.
					currentState = MOUSE_MOVE_STATE;
					isLongPressed = true;
					// Rewriting to ACTION_DOWN makes the chosen handler start its stroke at this
					// point. The mouse handler calls mouseDown here, and the gesture handler
					// records start positions here.
					event.setAction(MotionEvent.ACTION_DOWN);
				}
				// judge the action is gesture move: a move along either axis, so straight swipes count
				if (offsetX > 5.0f || offsetY > 5.0f) {
					currentState = GESTURE_MOVE_STATE;
					isGestureMove = true;
					// For example, a move to (110,100) after a down at (100,100) gives offsetX 10,
					// so the stroke becomes a gesture. The two checks exclude each other, so at
					// most one mode is set.
					event.setAction(MotionEvent.ACTION_DOWN);				
				}
			}
			break;
			
		// A second finger forces gesture mode, and isTouched[1] marks the stroke as two-finger,
		// unless a long press drags the mouse: that stroke stays the mouse's until its lift.
		case  MotionEvent.ACTION_POINTER_DOWN:
			if (isLongPressed)
				break;
			// Start points are taken for every pointer, including the first finger, so its earlier
			// motion does not count toward the two-finger result.
			for ( int i =0; i < event.getPointerCount(); i++) {
				start_X[event.getPointerId(i)] =  event.getX(i);
				start_Y[event.getPointerId(i)] =  event.getY(i);
			}
			currentState = GESTURE_MOVE_STATE;
			isGestureMove = true;
			isTouched[1] = true;
			break;
		
		default:
			break;
		}
		
		return event;
	}
	
	/**
	 * here define the onTouch event, the mouse and gesture are connted
	 */
	public boolean onTouch(MotionEvent event) {
		// While currentState is NONE_MOVE_STATE, for instance during a still tap shorter than 500
		// ms, neither handler runs and only the detector reacts.
		MotionEvent tempEvent = moveStateJudge(event);
		if (currentState == MOUSE_MOVE_STATE) {
			onMouseMoveTouchEvent(tempEvent);
		} else if (currentState == GESTURE_MOVE_STATE) {
			onGestureMoveTouchEvent(tempEvent);
		}
		
		// The detector gets the same, possibly rewritten, event, and its result is what onTouch
		// returns.
		return  mGestureDetector.onTouchEvent(event);

	}
	
	/**
	 * The parameters hide the fields of the same names, but the caller passes those fields. Zoom
	 * is tested before scrolling, and equal start x values skip zoom.
	 */
	private  int scrollDirection(float start_X[], float start_Y[], float end_X[], float end_Y[]) {
		float scrollPageUpX1 = end_X[0] - start_X[0];
		float scrollPageUpY1  = end_Y[0]- start_Y[0];
		float zoomInX1 = end_X[1] - start_X[1];
		float zoomInY1  = end_Y[1]- start_Y[1];
		

		
		//two points zoom function
		if (start_X[0] < start_X[1]) {
			// Zoom needs the two pointers to move along opposite diagonals by more than 40 px on
			// each axis. For example, pointer 0 going from (100,300) to (150,250) and pointer 1
			// going from (300,100) to (250,150) gives ZOOM_OUT.
			if (scrollPageUpX1 > 40.0f  && scrollPageUpY1 < -40.0f && zoomInX1 < -40.f  && zoomInY1 > 40.0f) {
				return ZOOM_OUT_GESTURE;
			} else if (scrollPageUpX1 < -40.0f  && scrollPageUpY1 > 40.0f && zoomInX1 > 40.f  && zoomInY1 < -40.0f) {
				return ZOOM_IN_GESTURE;
			}
		}
		// The mirror case with pointer 1 on the left, so the zoom meaning follows the fingers'
		// left-right order rather than their ids.
		if (start_X[0] > start_X[1]) {
			if (zoomInX1 > 40.0f  && zoomInY1 < -40.0f && scrollPageUpX1 < -40.f  && scrollPageUpY1 > 40.0f) {
				return ZOOM_OUT_GESTURE;
		} else if (zoomInX1 < -40.0f  && zoomInY1 > 40.0f && scrollPageUpX1 > 40.f  && scrollPageUpY1 < -40.0f) {
				return ZOOM_IN_GESTURE;
			}
		}
		
		//two points scroller page function
		if (scrollPageUpY1 < -20 && zoomInY1 < -20.0f) {		//scroll page up
			// Scrolling needs both pointers to move more than 20 px the same way vertically. The
			// sign of horizontal motion does not matter.
			return SCROLL_UP;
		} else if (scrollPageUpY1 > 20 && zoomInY1 > 20.0f) {  // scroll page down
			return SCROLL_DOWN;
		}
		
		return NONE_DIRECTION;
	}

	/**
	 * judge the direction of the moving
	 * 
	 * @param startx
	 * @param starty
	 * @param endx
	 * @param endy
	 * @return the direction value of moving
	 */
	private int moveDirection(float startx,float starty,float endx, float endy) {
		// the final direction from the last touched event
		float distanceX = endx - startx;
		// Positive distanceY means moving down the screen, as with view coordinates.
		float distanceY  = endy- starty;
		final float offsetX = 20.0f;
		final float offsetYInMiddle = 100.0f;

		// right direction
		if (distanceX > offsetX && distanceY < offsetYInMiddle && distanceY > -offsetYInMiddle) {
			// Right and left are checked first, so a diagonal such as dx 50, dy -50 becomes RIGHT.
			// An up or down swipe must stay within 100 px horizontally and travel more than 20 px.
			return RIGHT_DIRECTION;
					
		}

		// left direction
		if (distanceX < -offsetX && distanceY < offsetYInMiddle && distanceY > -offsetYInMiddle) {
			return LEFT_DIRECTION;
		
		}

		// up direction
		if (distanceX < offsetYInMiddle && distanceX > -offsetYInMiddle && distanceY < -offsetX) {
			return UP_DIRECTION;

		}

		// down direction
		if (distanceX < offsetYInMiddle && distanceX > -offsetYInMiddle && distanceY > offsetX) {
			return DOWN_DIRECTION;
	
		}

		return NONE_DIRECTION;
	}

	/**
	 * key press event from the touched screen to service input
	 * 
	 * @param key
	 * @throws RemoteException
	 */
	private boolean keyPressControl(int key) throws RemoteException {
		// Always returns true, including for NONE_DIRECTION, which falls to the default case and
		// sends nothing.
		Log.i(TAG, "keyPressControl ...............Key == " + key);

		switch (key) {
		case UP_DIRECTION:
			serviceInput.pressKey(ObbetiaKeyMap.ObbetiaKey.KEY_UP.ordinal());
			break;

		case DOWN_DIRECTION:
			serviceInput.pressKey(ObbetiaKeyMap.ObbetiaKey.KEY_DOWN.ordinal());
			break;

		case LEFT_DIRECTION:
			serviceInput.pressKey(ObbetiaKeyMap.ObbetiaKey.KEY_LEFT.ordinal());
			break;

		case RIGHT_DIRECTION:
			serviceInput.pressKey(ObbetiaKeyMap.ObbetiaKey.KEY_RIGHT.ordinal());
			break;

		case SCROLL_UP:
			// Each scroll gesture sends two roll steps.
			for(int c=0;c<2;c++)
			{
				serviceInput.rollUp();
			}
			break;

		case SCROLL_DOWN:
			for(int c=0;c<2;c++)
			{
				serviceInput.rollDown();
			}
			break;
			
		case ZOOM_OUT_GESTURE:
			if (servicePlay != null) {
				servicePlay.zoom(-1.0f);
			}
			break;
			
		case ZOOM_IN_GESTURE:
			if (servicePlay != null) {
				servicePlay.zoom(1.0f);
			}
			break;
			
		case OK_DIRECTION:
			// If preState holds neither mode, nothing is sent. Both paths in this class set it to
			// a mode.
			if (preState == MOUSE_MOVE_STATE) {
				serviceInput.mouseKeyClick(ObbetiaKeyMap.ObbetiaKey.KEY_MOUSE_OK.ordinal());
				System.out.println("mouse OK Direction");
			} else if (preState == GESTURE_MOVE_STATE) {
				serviceInput.pressKey(ObbetiaKeyMap.ObbetiaKey.KEY_CONFIRM.ordinal());
				System.out.println("Gesture OK Direction");
			}
			break;

		case BACK_DIRECTION:
			if (preState == MOUSE_MOVE_STATE) {
				serviceInput.mouseKeyClick(ObbetiaKeyMap.ObbetiaKey.KEY_MOUSE_BACK.ordinal());
				System.out.println("mouse Back Direction");
			} else if (preState == GESTURE_MOVE_STATE) {
				serviceInput.pressKey(ObbetiaKeyMap.ObbetiaKey.KEY_BACK.ordinal());
				System.out.println("Gesture Back Direction");
			}
			break;
		
		default:
			break;
		
		}
		
		return true;
	}

	/**
	 * Stores the service that all key, mouse and scroll calls go through.
	 */
	public void setServiceInput(IInputServiceStub service) {
		serviceInput = service;
	}

	/**
	 * Stores the service used only for zoom.
	 */
	public void setServicePlay(IPlayServiceStub service) {
		servicePlay = service;
	}
}
