/*
 * Builds the on-screen keys of a virtual gamepad overlay and connects each one to the pad's input
 * state and to the layout being edited. Each create method makes a key view, gives it a
 * DragTouchListener whose move callback calls updateKeyPosition, and attaches press, release and
 * axis listeners. Those listeners write buttons, triggers or sticks into the shared GamePadView
 * KeyState and call refresh, or go through setButton, setAxisButton and sendWheel. Edit clicks
 * open showEditDialog, which relabels, rescales or deletes a key. Dragging, editing and deleting
 * all read the VirtualEntityManager's current edit group, change the entry whose id matches the
 * key, and write the group back with setCurrentEditEntity.
 */
package app.input.overlay;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.gamepad.helper.GamePadHelper;
import app.stream.api2.StreamFacade;

import com.controller.input.virtualController.entity.CombineKeyEntity;
import com.controller.input.virtualController.entity.DragEntity;
import com.controller.input.virtualController.entity.ViewWrapper;
import com.controller.input.virtualController.entity.VirtualEntityManager;
import com.controller.input.virtualController.entity.VirtualGroupEntity;
import com.controller.input.virtualController.entity.VirtualLayoutEntity;
import com.controller.input.virtualController.entity.VirtualViewEntity;
import com.controller.ui.ConfirmDialog;
import com.controller.ui.EditKeyDialog;

import java.util.List;

public class KeyEditorFactory {

	/**
	 * Single-bit command values. createComboKey registers a DragEntity with KeyEntityRouter only
	 * when cmdId is one of these and type is 100.
	 */
	public static final int[] DIRECTION_CODES = {1, 2, 4, 8};
	/**
	 * Commands whose combo keys and menu keys show a toast instead of opening the edit dialog. The
	 * list holds the four direction codes plus 16 and 32.
	 */
	public static final int[] LOCKED_CODES = {1, 2, 4, 8, 16, 32};


	/**
	 * Builds a BasicKeyView with a drag listener only, so it can be moved but gets no press or
	 * edit listener here. id goes to the view and keyid to the listener, and keyid is what selects
	 * the layout entry to update.
	 */
	protected static EditableKeyView createBasicKey(final GamePadView gamePad, final Context context , String name , String text , int id , int keyid ) {

		BasicKeyView keyView = new BasicKeyView(gamePad , context , name , text , id );
		DragTouchListener drag = new DragTouchListener(keyid );
		// The onMove parameter keyid shadows the outer keyid. updateKeyPosition receives whatever
		// id the listener passes in.
		drag.setMoveCallback(new DragTouchListener.DragMoveCallback() {
			@Override
			public void onMove(View v, int l, int t, int keyid) {
				updateKeyPosition(l, t , keyid , context );
			}
		});

		keyView.setOnDragTouchListener(drag);
		return keyView;
	}

	/**
	 * Works like createBasicKey, but the drag listener also carries code and type. A DragEntity of
	 * that type is registered with KeyEntityRouter for every dpad key, whatever its code, unlike
	 * the conditional registration in createComboKey.
	 */
	protected static EditableKeyView createDpadKey(final GamePadView gamePad,
										   final Context context,
										   String name,
										   String text,
										   int id,
										   int keyid ,
										   int code ,
										   int type ) {

		DpadKeyView keyView = new DpadKeyView(gamePad , context , name , text , id );
		DragTouchListener drag = new DragTouchListener(keyid );
		drag.setCode(code);
		drag.setType(type);
		drag.setMoveCallback(new DragTouchListener.DragMoveCallback() {
			@Override
			public void onMove(View v, int x, int y, int keyid) {
				updateKeyPosition(x, y , keyid , context );
			}
		});
		DragEntity dragEntity = new DragEntity(type);
		KeyEntityRouter.getInstance().register( dragEntity , keyView );
		keyView.setOnDragTouchListener(drag);
		return keyView;
	}


	protected static EditableKeyView createListKey(final GamePadView gamePad, final Context context, String name,String text, int id, int keyid, List<Integer> list) {

		ListKeyView keyView = new ListKeyView(gamePad , context , name , text , id , list );
		DragTouchListener drag = new DragTouchListener(keyid );
		drag.setMoveCallback(new DragTouchListener.DragMoveCallback() {
			@Override
			public void onMove(View v, int x, int y, int keyid) {
				updateKeyPosition(x, y , keyid , context );
			}
		});
		keyView.setOnDragTouchListener(drag);
		return keyView;
	}


	/**
	 * Builds a key that ORs cmdId into the buttons bitmask on press and cmdOther on secondary
	 * press, and clears both on release. Axis events go to applyJoystickAxis. Edit clicks open
	 * showEditDialog with the current desc unless cmdId is locked.
	 */
	protected static ComboKeyView createComboKey(int id ,
												 int cmdId ,
												 int cmdOther,
												 int roundBorder ,
												 String text ,
												 String desc ,
												 String bg1,
												 String bg2,
												 String bg3,
												 final GamePadView gamePad,
												 final Context context  ,
												 int combogroup ,
												 int keyId ,
												 int type ,
												 int pressMode ,
												 int pressMoveAction ) {


		final ComboKeyView comboKey = new ComboKeyView(gamePad , id  , roundBorder , context , combogroup);

		DragTouchListener drag = new DragTouchListener( keyId );
		drag.setCode(cmdId);
		drag.setType(type);

		drag.setMoveCallback(new DragTouchListener.DragMoveCallback() {
			@Override
			public void onMove(View v, int x, int y, int keyid) {
				updateKeyPosition(x, y , keyid , context );
			}
		});

		// Registration needs both conditions. cmdId 4 with type 100 registers, while cmdId 4 with
		// type 101, or cmdId 16 with type 100, does not.
		if (containsCode(cmdId , DIRECTION_CODES) && type == 100 ){
			DragEntity dragEntity = new DragEntity( type );
			KeyEntityRouter.getInstance().register( dragEntity , comboKey );
		}

		comboKey.setOnDragTouchListener(drag);
		comboKey.setText(text);
		comboKey.setDesc(desc);

		comboKey.setPressMode(pressMode);
		comboKey.setPressMoveAction(pressMoveAction);
		comboKey.setIcons(bg1 , bg2 , bg3);
        comboKey.addListener(new ComboKeyView.KeyActionListener() {
			@Override public void onPress() {
				StreamFacade.getInstance().sendEvent(60);
				// buttons is a bitmask, so with buttons 0b0001 and cmdId 4 a press leaves 0b0101.
				// In this class every direct KeyState write is followed by refresh.
				gamePad.getState().buttons |= cmdId;
				gamePad.refresh();
			}
            @Override
            public void onAxis( int cmd , float dx, float dy) {
                applyJoystickAxis( cmd , dx , dy , gamePad );
            }
			@Override public void onSecondaryPress() {
				gamePad.getState().buttons |= cmdOther;
				gamePad.refresh();
			}

            @Override public void onRelease() {
                // Both bits are cleared even if the secondary press never happened, and clearing
                // an unset bit changes nothing. For example, buttons 0b0101 with cmdId 4 and
                // cmdOther 8 becomes 0b0001.
                gamePad.getState().buttons &= ~cmdId;
				gamePad.getState().buttons &= ~cmdOther;
				gamePad.refresh();
            }
        });

        comboKey.setEditListener(new EditableKeyView.EditClickListener() {
            @Override public void onClick() {
                // The lock is checked at click time, so a locked key still gets an edit listener
                // but only shows the toast.
                if (containsCode(cmdId , LOCKED_CODES) ){
					Toast.makeText(context.getApplicationContext() , "该按键无法编辑" , Toast.LENGTH_SHORT).show();
					return;
				}
                showEditDialog(comboKey ,keyId ,gamePad ,  context , comboKey.getDesc()  );
            }
        });
		return comboKey;
	}


	/**
	 * Unlike createComboKey, the drag listener gets no code or type, nothing is registered with
	 * KeyEntityRouter, and editing is never blocked. Press and release go through the GamePadView
	 * helpers instead of writing the bitmask directly.
	 */
	protected static ComboKeyView createCodeKey(int id ,
                                                int cmdId ,
                                                int roundBorder ,
                                                String text ,
                                                String desc ,
                                                String bg1,
                                                String bg2,
                                                String bg3,
                                                final GamePadView gamePad,
                                                final Context context  ,
                                                int combogroup ,
                                                int keyId ,
												int pressMode ,
												int pressMoveAction) {


        final ComboKeyView comboKey = new ComboKeyView(gamePad , id  ,
				roundBorder , context , combogroup);
        comboKey.setText(text);
        comboKey.setDesc(desc);

        DragTouchListener drag = new DragTouchListener( keyId );
        drag.setMoveCallback(new DragTouchListener.DragMoveCallback() {
            @Override
            public void onMove(View v, int x, int y, int keyId) {
				updateKeyPosition(x, y , keyId , context );
            }
        });
        comboKey.setOnDragTouchListener(drag);
        comboKey.setIcons(bg1 , bg2 , bg3);

        comboKey.setPressMode(pressMode);
        comboKey.setPressMoveAction(pressMoveAction);

        comboKey.addListener(new ComboKeyView.KeyActionListener() {
            @Override public void onPress() {
                StreamFacade.getInstance().sendEvent(60);
				// Commands 1, 2 and 3 go to setAxisButton and any other goes to setButton.
				// onRelease uses the same split, so each command is released through the same
				// helper that pressed it.
				if (cmdId == 1 || cmdId == 3 || cmdId == 2) {
					gamePad.setAxisButton(cmdId, true);
				} else {
					gamePad.setButton(cmdId, true);
				}
            }
            @Override public void onSecondaryPress() {
            }
            @Override public void onRelease() {
				if (cmdId == 1 || cmdId == 3 || cmdId == 2) {
					gamePad.setAxisButton(cmdId, false);
				} else {
					gamePad.setButton(cmdId, false);
				}
            }

            @Override
            public void onAxis(int cmd , float x, float y) {
                applyJoystickAxis( cmd , x , y , gamePad );
            }
        });

        comboKey.setEditListener(new EditableKeyView.EditClickListener() {
            @Override public void onClick() {
                showEditDialog(comboKey ,keyId ,gamePad ,  context , comboKey.getDesc());
            }
        });

		return comboKey;
	}


	/**
	 * Builds a TextKeyView that holds the left trigger while pressed: -1 on press and 0 on
	 * release, whatever the key's text.
	 */
	protected static ComboKeyView createTextKey(int id ,
												String text ,
												String desc ,
												String bg1,
												String bg2,
												String bg3,
												final GamePadView gamePad,
												final Context context  ,
												int combogroup ,
												int keyId,
												int pressMode ,
												int pressMoveAction ) {


		final TextKeyView textKey = new TextKeyView(gamePad , id , context , combogroup );
		textKey.setText(text);
		textKey.setDesc(desc);
		textKey.setIcons(bg1, bg2, bg3);
		textKey.setPressMode(pressMode);
		textKey.setPressMoveAction(pressMoveAction);

		DragTouchListener drag = new DragTouchListener( keyId );
		drag.setMoveCallback(new DragTouchListener.DragMoveCallback() {
			@Override
			public void onMove(View v, int x, int y, int keyId) {
				updateKeyPosition(x, y , keyId , context );
			}
		});

		textKey.addListener(new ComboKeyView.KeyActionListener() {
			@Override public void onPress() {
				StreamFacade.getInstance().sendEvent(60);
				// This -1 and 0 pair matches viewType 103 in pressKeyCodes, releaseKeyCodes,
				// applyKeyDown and applyKeyUp.
				gamePad.getState().leftTrigger = -1;
				gamePad.refresh();
			}
			@Override public void onSecondaryPress() {
			}
			@Override public void onRelease() {
				gamePad.getState().leftTrigger = 0;
				gamePad.refresh();
			}

			@Override
			public void onAxis(int cmd , float x, float y) {
				applyJoystickAxis( cmd , x , y , gamePad );
			}
		});

		textKey.setEditListener(new EditableKeyView.EditClickListener() {
			@Override public void onClick() {
				showEditDialog(textKey ,keyId ,gamePad ,  context , textKey.getDesc());
			}
		});

		textKey.setOnDragTouchListener(drag);
		return textKey;
	}



	/**
	 * Presses every command in list through setButton, in list order, and releases them all on
	 * release. No press mode or move action is set here, unlike the code, text and layout keys.
	 */
	protected static ComboKeyView createMultiKey(int id ,
												 List<Integer> list ,
												 int roundBorder ,
												 String text ,
												 String desc ,
												 String bg1,
												 String bg2,
												 String bg3,
												 final GamePadView gamePad,
												 final Context context  ,
												 int combogroup ,
												 int keyId  ) {

		final ComboKeyView comboKey = new ComboKeyView(gamePad , id  , roundBorder , context , combogroup);


		DragTouchListener drag = new DragTouchListener( keyId  );
		drag.setMoveCallback(new DragTouchListener.DragMoveCallback() {
			@Override
			public void onMove(View v, int x, int y, int keyId) {
				updateKeyPosition(x, y , keyId , context );
			}
		});

		comboKey.setOnDragTouchListener(drag);
		comboKey.setText(text);
		comboKey.setDesc(desc);
		comboKey.setIcons(bg1 , bg2 , bg3);
		comboKey.addListener(new ComboKeyView.KeyActionListener() {
			@Override public void onPress() {
				StreamFacade.getInstance().sendEvent(60);
				// The list is read on each press. An empty list only sends event 60, and a
				// repeated command is simply set twice.
				for (int i = 0; i < list.size(); i++) {
					final int cmd = list.get(i);
					gamePad.setButton(cmd, true);
				}
			}
			@Override public void onSecondaryPress() {
			}

			@Override
			public void onAxis(int cmd , float x, float y) {
				applyJoystickAxis( cmd , x , y , gamePad );
			}

			@Override public void onRelease() {
				for (int i = 0; i < list.size(); i++) {
					final int cmd = list.get(i);
					gamePad.setButton(cmd, false);
				}
			}
		});

		comboKey.setEditListener(new EditableKeyView.EditClickListener() {
			@Override public void onClick() {
				showEditDialog(comboKey , keyId , gamePad ,  context , comboKey.getDesc()  );
			}
		});

		return comboKey;
	}



	/**
	 * Builds a macro key whose press runs applyKeyDown for each keyList entry and whose release
	 * runs applyKeyUp. Only entries with viewType 100, 300, 103 or 104 change the pad state.
	 */
	protected static ComboKeyView createMacroKey(int id ,
												 List<Integer> list ,
												 int roundBorder ,
												 String text ,
												 String desc ,
												 String bg1,
												 String bg2,
												 String bg3,
												 final GamePadView gamePad,
												 final Context context  ,
												 int combogroup ,
												 int keyId  ,
												 final List<CombineKeyEntity> keyList  ) {

		final ComboKeyView comboKey = new ComboKeyView(gamePad , id  , roundBorder , context , combogroup);


		DragTouchListener drag = new DragTouchListener( keyId  );
		drag.setMoveCallback(new DragTouchListener.DragMoveCallback() {
			@Override
			public void onMove(View v, int x, int y, int keyId) {
				updateKeyPosition(x, y , keyId , context );
			}
		});

		comboKey.setOnDragTouchListener(drag);
		comboKey.setText(text);
		comboKey.setDesc(desc);
		comboKey.setIcons(bg1 , bg2 , bg3);
		comboKey.addListener(new ComboKeyView.KeyActionListener() {
			@Override public void onPress() {
				StreamFacade.getInstance().sendEvent(60);
				// Entries are applied in list order and each one refreshes separately, so a
				// three-entry macro can trigger three refreshes per press.
				for (int i = 0; i < keyList.size(); i++) {
					CombineKeyEntity entity = keyList.get(i);
					applyKeyDown(gamePad , entity);
				}
			}
			@Override public void onSecondaryPress() {
			}

			@Override
			public void onAxis(int cmd , float x, float y) {
				applyJoystickAxis( cmd , x , y , gamePad );
			}

			@Override public void onRelease() {
				for (int i = 0; i < keyList.size(); i++) {
					CombineKeyEntity entity = keyList.get(i);
					applyKeyUp(gamePad , entity);
				}
			}
		});

		comboKey.setEditListener(new EditableKeyView.EditClickListener() {
			@Override public void onClick() {
				showEditDialog(comboKey , keyId , gamePad ,  context , comboKey.getDesc()  );
			}
		});

		return comboKey;
	}

	/**
	 * Builds one of a group of toggle keys told apart by cmd. It gets a drag listener but no edit
	 * listener.
	 */
	protected static ToggleKeyView createToggleKey(int id ,
												   int cmd ,
												   int roundBorder ,
												   String text ,
												   String bg1,
												   String bg2,
												   String bg3,
												   final GamePadView gamePad,
												   final Context context  ,
												   int combogroup ,
												   int keyid ) {

		final ToggleKeyView toggleKey = new ToggleKeyView(gamePad , id  , roundBorder , context , combogroup);
		toggleKey.setText(text);
		toggleKey.setCmd( cmd );
		toggleKey.setIcons(bg1 , bg2 , bg3);
		DragTouchListener drag = new DragTouchListener( keyid  );
		drag.setMoveCallback(new DragTouchListener.DragMoveCallback() {
			@Override
			public void onMove(View v, int x, int y, int keyId) {
				updateKeyPosition(x, y , keyId , context );
			}
		});
		toggleKey.setOnDragTouchListener(drag);
		// Only the cmd 1 toggle starts out highlighted. The others become highlighted when they
		// are pressed.
		if ( cmd == 1 ) {
			toggleKey.setBgSelected(true);
		}
        toggleKey.addListener(new ToggleKeyView.ToggleActionListener() {
			@Override public void onPress() {
				StreamFacade.getInstance().sendEvent(60);
				// 同组的三个切换键只保留当前一个为选中状态
				ToggleKeyView canKeyTmp = (ToggleKeyView) findFunctionKey(gamePad , 107 ,  1);
				ToggleKeyView ballKeyTmp = (ToggleKeyView) findFunctionKey(gamePad ,  107 ,  2);
				ToggleKeyView stickKeyTmp = (ToggleKeyView) findFunctionKey(gamePad , 107 , 3);

				if ( canKeyTmp != null ) {
					canKeyTmp.setBgSelected(cmd == 1);
				}

				if ( stickKeyTmp != null ) {
					stickKeyTmp.setBgSelected(cmd == 3);
				}
				if ( ballKeyTmp != null ) {
					ballKeyTmp.setBgSelected(cmd == 2);
				}

				// The pressed toggle's cmd is mapped to a selection value: 1 gives 100, 3 gives
				// 101 and 2 gives 102. Any other cmd passes 0 to setSelectedCmd.
				int code = 0;
				if ( cmd == 1 ) {
					code = 100;
				} else if ( cmd == 3 ) {
					code = 101;
				} else if ( cmd == 2 ) {
					code = 102;
				}
				gamePad.setSelectedCmd( code );

			}
			@Override public void onRelease() {
			}
        });

		return toggleKey;
	}



	/**
	 * Builds a round menu whose press and release do nothing. Input happens on menu-up, when the
	 * chosen keyList entry is pressed and then released on a background thread. Editing is blocked
	 * for locked commands, and the dialog is seeded with the menu's text.
	 */
	protected static RoundMenuView createMenuKey(int id ,
												 int cmd ,
												 int cmdOther ,
												 int roundBorder ,
												 String name ,
												 String text ,
												 String bg1,
												 String bg2,
												 String bg3,
												 final GamePadView gamePad,
												 final Context context  ,
												 int combogroup ,
												 int keyId ,
												 int type ,
												 final List<CombineKeyEntity> keyList ) {


		final RoundMenuView roundMenuView = new RoundMenuView(gamePad , id  , roundBorder , context , combogroup);

		DragTouchListener drag = new DragTouchListener( keyId  );
		drag.setCode(cmd);
		drag.setType(type);

		drag.setMoveCallback(new DragTouchListener.DragMoveCallback() {
			@Override
			public void onMove(View v, int x, int y, int keyId) {
				updateKeyPosition(x, y , keyId , context );
			}
		});

		roundMenuView.setIcons(bg1 , bg2 , bg3);
		roundMenuView.setOnDragTouchListener(drag);
		roundMenuView.setText(text);
		// The same keyList is handed to the view and indexed in onUp, so the index passed to onUp
		// must fall within it.
		roundMenuView.setList( keyList );

		roundMenuView.addListener(new ComboKeyView.KeyActionListener() {
			@Override public void onPress() {

			}
			@Override public void onSecondaryPress() {

			}
			@Override public void onRelease() {
			}

			@Override
			public void onAxis(int cmd , float x, float y) {
				applyJoystickAxis( cmd , x , y , gamePad );
			}
		});

		roundMenuView.setEditListener(new EditableKeyView.EditClickListener() {
			@Override public void onClick() {
				if (containsCode(cmd , LOCKED_CODES) ){
					Toast.makeText(context.getApplicationContext() , "该按键无法编辑" , Toast.LENGTH_SHORT).show();
					return;
				}

				showEditDialog(roundMenuView ,keyId ,gamePad ,  context , roundMenuView.getText()  );
			}
		});

		roundMenuView.setOnRoundMenuUplistener(new ComboKeyView.MenuUpListener() {
			@Override
			public void onUp(final int index ) {
				// 松手时按下所选条目，100ms 后再抬起
				new Thread(
						new Runnable() {
							@Override
							public void run() {
								try {
									// This runs on a new thread that writes the same KeyState the
									// touch listeners use. The sleep keeps the entry held for 100
									// ms. Any exception, including an out-of-range index, is
									// printed and ends the thread.
									pressKeyCodes( gamePad , keyList.get( index ) );
									Thread.sleep(100);
									releaseKeyCodes( gamePad , keyList.get( index ) );
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
				).start();
			}
		});

		return roundMenuView;
	}



	/**
	 * Only acts when context is an Activity; for any other context the call does nothing. Apply
	 * changes the label, animates a resize, stores desc right away and stores size and position
	 * 500 ms later. Delete asks for confirmation and then removes the key from the view, the pad
	 * list and the edit group.
	 */
	public static void showEditDialog( final View btn , final int keyId , final GamePadView gamePad , Context context , String desc ) {


		if (context instanceof Activity) {
			final Context appContext = context;

			EditKeyDialog dialog = EditKeyDialog.create((Activity) context );
			dialog.setListener(new EditKeyDialog.EditKeyListener() {
				@Override
				public void onCancel() {

				}

				@Override
				public void onApply(String text , int progress ) {

					VirtualEntityManager instance = VirtualEntityManager.getInstance();
					VirtualGroupEntity currentEditEntity = instance.getCurrentEditEntity();

					if ( btn instanceof ComboKeyView ) {
						ComboKeyView comboKeyView = (ComboKeyView)btn;
						if ( GamePadHelper.getInstance().isGamePadEnabled() ) {
							comboKeyView.setDesc( text );
						} else {
							comboKeyView.setText( text );
						}
					}

					// 进度 0~100 映射为缩放比例 0.5~2.0
					float scale = 1.0f;
					// Worked values for the scale: progress 100 gives 2.0, 75 gives 1.5, 50 gives
					// 1.0, 25 gives 0.75 and 0 gives 0.5.
					if ( progress >= 50 ) {
						scale += ( progress - 50 ) / 50.0f;
					} else {
						scale = progress / 100.0f;
						scale += 0.5;
					}

					// btn must be an EditableKeyView, or this cast throws before anything is
					// resized.
					final EditableKeyView btnKey = (EditableKeyView) btn;
					final ViewWrapper wrapper = new ViewWrapper(btnKey);
					btnKey.setText( text );

					// The target size is the current pixel size times scale, so a 200 px width at
					// 1.5 animates to 300 px. The animation runs over 100 ms through ViewWrapper's
					// trueWidth and trueHeight properties.
					ObjectAnimator animaWidth = ObjectAnimator.ofInt(wrapper, "trueWidth" , (int)(btnKey.getWidth() * scale));
					ObjectAnimator animaHeight = ObjectAnimator.ofInt(wrapper, "trueHeight" , (int)(btnKey.getHeight() * scale ));

					AnimatorSet set = new AnimatorSet();
					set.playTogether(animaWidth, animaHeight);

					set.setDuration(100);
					set.start();

				 	List<VirtualViewEntity> keyList = currentEditEntity.keys;

					// Pixel values are divided by the display density before being stored. For
					// example, 300 px at density 2.0 is stored as 150.
					WindowManager wm = (WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE);
					DisplayMetrics mDisplayMetrics = new DisplayMetrics();
					wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
					float density = mDisplayMetrics.density;

					for (int i = 0; i < keyList.size(); i++) {
													VirtualViewEntity viewEntity = keyList.get(i);
													// Every entry whose id equals keyId gets the new
													// desc and a delayed layout update.
													if  ( keyId == viewEntity.id ) {
														viewEntity.keyData.desc = text;
														final VirtualViewEntity entity = viewEntity;
														// The 500 ms delay is longer than the 100 ms
														// animation, so the wrapper's size and the view's
														// left and top are read after the resize, not before
														// it.
														btnKey.postDelayed(
																new Runnable() {
														@Override
														public void run() {
														VirtualLayoutEntity layoutEntity = entity.keyLayout;
														layoutEntity.width = (int)(wrapper.getTrueWidth() / density);
														layoutEntity.height = (int)(wrapper.getTrueHeight() / density);

														layoutEntity.left = (int)(btnKey.getLeft() / density );
														layoutEntity.top = (int)(btnKey.getTop() / density );
														instance.setCurrentEditEntity( currentEditEntity );
														}
														}
														, 500
														);
													}
					}

				}

				@Override
				public void onDelete() {
					// ConfirmDialog comes from getInstance. Its context, message, texts and both
					// listeners are set again on each delete, before show.
					final ConfirmDialog dialog = ConfirmDialog.getInstance();
					dialog.setContext( context );
					dialog.setMessage2("确定删除按键吗？");
					dialog.setPositiveText( "删除" );
					dialog.setNegativeText( "取消" );
					dialog.setPositiveListener(new ConfirmDialog.ConfirmListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
												// 找到它的父布局（必须是 RelativeLayout）
												ViewParent parent = btn.getParent();
												// The view is detached only when its parent is a
												// RelativeLayout. The list removals below run either
												// way.
												if (parent instanceof RelativeLayout) {
													RelativeLayout root = (RelativeLayout) parent;
													root.removeView(btn); // 从布局中移除这个 View
												}
											// 从按键视图列表中移除
											List<EditableKeyView> canKeys = gamePad.getViews();
											// After this removal, findFunctionKey and other
											// lookups over getViews no longer see the key.
											canKeys.remove( btn );

												// 从当前编辑配置中移除
												VirtualEntityManager instance = VirtualEntityManager.getInstance();
												VirtualGroupEntity currentEditEntity = instance.getCurrentEditEntity();

												List<VirtualViewEntity> keyList = currentEditEntity.keys;

												// Entries are matched by keyId. The group is written
												// back even if no entry matched.
												for (int i = 0; i < keyList.size(); i++) {
													VirtualViewEntity viewEntity = keyList.get(i);
													if  ( keyId == viewEntity.id ) {
														keyList.remove( viewEntity );
													}
												}

												instance.setCurrentEditEntity( currentEditEntity );
										  	}
					});

					dialog.setNegativeListener(new ConfirmDialog.ConfirmListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

                        }
					});

					dialog.show();
				}
			});

			dialog.showWithText( desc );
		}




	}


	/**
	 * Works the same as createTextKey, but drives the right trigger: -1 on press and 0 on release.
	 */
	protected static ComboKeyView createLayoutKey(int id ,
													String text ,
													String desc ,
													String bg1,
													String bg2,
													String bg3,
													final GamePadView gamePad,
													final Context context  ,
													int combogroup ,
													int keyId,
													int pressMode ,
													int pressMoveAction ) {


		final LayoutKeyView layoutKey = new LayoutKeyView(gamePad , id , context , combogroup );

		layoutKey.setText(text);
		layoutKey.setIcons(bg1, bg2, bg3);
		layoutKey.setPressMode(pressMode);
		layoutKey.setDesc(desc);
		layoutKey.setPressMoveAction(pressMoveAction);

		DragTouchListener drag = new DragTouchListener( keyId );
		drag.setMoveCallback(new DragTouchListener.DragMoveCallback() {
			@Override
			public void onMove(View v, int x, int y, int keyId) {
				updateKeyPosition(x, y , keyId , context );
			}
		});

		layoutKey.setOnDragTouchListener(drag);


		layoutKey.addListener(new ComboKeyView.KeyActionListener() {
			@Override
			public void onPress() {
				StreamFacade.getInstance().sendEvent(60);
				gamePad.getState().rightTrigger = -1;
				gamePad.refresh();
			}

			@Override
			public void onAxis(int cmd , float x, float y) {
				applyJoystickAxis( cmd , x , y , gamePad );
			}

			@Override
			public void onSecondaryPress() {

			}

			@Override
			public void onRelease() {
				gamePad.getState().rightTrigger = 0;
				gamePad.refresh();
			}
		});

		layoutKey.setEditListener(new EditableKeyView.EditClickListener() {
			@Override
			public void onClick() {
				showEditDialog(layoutKey ,keyId ,gamePad ,  context ,  layoutKey.getDesc() );
			}
		});

		return layoutKey;
	}



	/**
	 * Press sends one wheel step based on the first command: 1 sends +1, 2 sends -1, and anything
	 * else sends nothing. cmdList must not be empty or get(0) throws on press.
	 */
	protected static RadioButtonView createRoundMenuKey(int id ,
														List<Integer> cmdList ,
														int roundBorder ,
														String text ,
														String desc ,
														String bg1,
														String bg2,
														String bg3,
														final GamePadView gamePad,
														final Context context  ,
														int combogroup ,
														int keyId ,
														final List<CombineKeyEntity> keyList ) {


		final RadioButtonView roundMenuView = new RadioButtonView(gamePad , id  , roundBorder , context , combogroup);

		DragTouchListener drag = new DragTouchListener( keyId  );

		drag.setMoveCallback(new DragTouchListener.DragMoveCallback() {
			@Override
			public void onMove(View v, int x, int y, int keyId) {
				updateKeyPosition(x, y , keyId , context );
			}
		});

		roundMenuView.setOnDragTouchListener(drag);


		roundMenuView.setText(text);
		roundMenuView.setDesc(desc);

		roundMenuView.setIcons(bg1 , bg2 , bg3);
		roundMenuView.addListener(
				new ComboKeyView.KeyActionListener() {
					@Override public void onPress() {
						StreamFacade.getInstance().sendEvent(60);
						// Only the first element of cmdList is used; any later commands are
						// ignored.
						int mainCmd = cmdList.get(0);
						if ( mainCmd == 1 ) {
							gamePad.sendWheel( (byte) 1 );
						} else if ( mainCmd == 2 ) {
							gamePad.sendWheel( (byte) -1 );
						}
					}
					@Override public void onSecondaryPress() {
					}
					@Override public void onRelease() {
					}

					@Override
					public void onAxis(int cmd, float x, float y) {
						applyJoystickAxis( cmd , x , y , gamePad );
					}
				}
		);

		roundMenuView.setEditListener(new EditableKeyView.EditClickListener() {
			@Override
			public void onClick() {
				showEditDialog(roundMenuView ,keyId , gamePad , context , roundMenuView.getText() );
			}
		});

		return roundMenuView;
	}


	/**
	 * Scans the pad's views in order and returns the first ToggleKeyView whose cmd equals index.
	 * It returns null for a null or empty list or when nothing matches.
	 */
	private static EditableKeyView findFunctionKey(GamePadView gamePadView , int viewType , int index ){
		List<EditableKeyView> views = gamePadView.getViews();
		if ( views == null || views.size() == 0 ) return null;
		for (int i = 0; i < views.size(); i++) {
			EditableKeyView view = views.get( i );
			if ( view instanceof ToggleKeyView ) {
				ToggleKeyView toggle = (ToggleKeyView)view;
				if ( toggle.getCmd() == index ) {
					return toggle;
				}
			}
		}

		return null;
	}

	// 摇杆偏移（-1~1）映射为 ±32766 写入状态
	private static void applyJoystickAxis( int cmd , float x, float y , GamePadView gamePadView ) {

		// cmd 3 writes the left stick and cmd 2 the right stick; any other cmd returns without
		// calling refresh. For example, x = 0.5 gives 16383, x = -1 gives -32766, and x = 0.33
		// gives 10812, since the cast truncates toward zero.
		GamePadView.KeyState state = gamePadView.getState();
		switch ( cmd ) {
			case 3: {
				state.leftStickX = (short) (x * 32766);
				state.leftStickY = (short) (y * 32766);
				break;
			}
			case 2: {
				state.rightStickX = (short) (x * 32766);
				state.rightStickY = (short) (y * 32766);
				break;
			}
			default:
				return;
		}
		gamePadView.refresh();
	}

	/**
	 * Called from every drag callback. It turns the view's pixel left and top into density-scaled
	 * values, stores them on the layout entry with the same id, and writes the edit group back.
	 */
	private static void updateKeyPosition(int left , int top , int keyId , Context context ) {
		int x = 0 , y = 0;
		Context appContext = context;
		WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
		float density = mDisplayMetrics.density;
		// Example: at density 2.75, left 550 gives 200 and top 101 gives 36, after truncation.
		x = (int) (left / density);
		y = (int) (top / density);

		VirtualEntityManager instance = VirtualEntityManager.getInstance();
		VirtualGroupEntity currentEditEntity = instance.getCurrentEditEntity();

		List<VirtualViewEntity> keyList = currentEditEntity.keys;
		for (int i = 0; i < keyList.size(); i++) {
			VirtualViewEntity viewEntity = keyList.get(i);
			// keyId 0 never matches, so a key created with id 0 is not stored when dragged. If
			// several entries share an id, all of them are updated.
			if  ( keyId == viewEntity.id && keyId != 0 ) {
				VirtualLayoutEntity keyLayout = viewEntity.keyLayout;
				keyLayout.left = x;
				keyLayout.top = y;
				// right and bottom are set to 0, so left and top are the only offsets stored for a
				// dragged key.
				keyLayout.bottom = 0;
				keyLayout.right = 0;
			}
		}


		instance.setCurrentEditEntity( currentEditEntity );
	}

	/**
	 * Linear scan that returns true on the first equal value.
	 */
	private static boolean containsCode(int cmdId , int[] codes) {
		for ( int code : codes) {
			if ( cmdId == code ) return true;
		}
		return false;
	}


	/**
	 * Used by the round menu's onUp. It sends event 60 and then acts on viewType. Only types 100,
	 * 103 and 104 write KeyState and fall through to refresh. Types 105, 109 and 111 return early
	 * after using the pad helpers.
	 */
	private static void pressKeyCodes(GamePadView gamePad , CombineKeyEntity keyEntity ) {
		StreamFacade.getInstance().sendEvent(60);
		GamePadView.KeyState state = gamePad.getState();
		switch ( keyEntity.viewType ) {
			case 100:{
				short buttons = state.buttons;
				int code = keyEntity.cmd.get( 0 );
				// buttons is a short, so the OR is cast back. For example, 0x0001 | 0x0010 gives
				// 0x0011.
				state.buttons = (short)(buttons | code);
				break;
			}
			case 105:{

				int code = keyEntity.cmd.get( 0 );
				// Commands 1, 2 and 3 are the mouse buttons and use setAxisButton, as in createCodeKey.
				if ( code != 1 && code != 2 && code != 3 ) {
					gamePad.setButton( code , true );
					return;
				}
				gamePad.setAxisButton( code , true );
				return;
			}

			// The Integer is unboxed for each comparison with an int literal. A code other than 1
			// or 2 sends no wheel step.
			case 111:{
				Integer code = keyEntity.cmd.get( 0 );
				if ( code == 1 )			{
					gamePad.sendWheel( (byte) 1 );
					return;
				}
				if ( code == 2 )			{
					gamePad.sendWheel( (byte) -1 );
				}
				return;
			}
			// Every command in the entry is pressed, not just the first one.
			case 109:{
				for (int j = 0; j < keyEntity.cmd.size(); j++) {
					int code = keyEntity.cmd.get( j );
					gamePad.setButton( code , true );
				}
				return;
			}

			case 103:
				state.leftTrigger = -1;

				break;
			case 104:
				state.rightTrigger = -1;
				break;
			default:
				return;
		}

		gamePad.refresh();
	}


	/**
	 * Mirrors pressKeyCodes for release, but sends no event 60. Only types 100, 103 and 104 reach
	 * refresh.
	 */
	private static void releaseKeyCodes(GamePadView gamePad , CombineKeyEntity keyEntity ) {
		GamePadView.KeyState state = gamePad.getState();
		switch ( keyEntity.viewType ) {
			case 100:{
				short buttons = state.buttons;
				int code = keyEntity.cmd.get( 0 );
				state.buttons = (short)(buttons & ~code);
				break;
			}
			case 105:{

				int code = keyEntity.cmd.get( 0 );
				if ( code != 1 && code != 2 && code != 3 ) {
					gamePad.setButton( code , false );
					return;
				}
				gamePad.setAxisButton( code , false );
				return;
			}

			case 111:
				// The wheel step was sent on press; release has nothing to undo.
				return;
			case 109:{
				for (int j = 0; j < keyEntity.cmd.size(); j++) {
					int code = keyEntity.cmd.get( j );
					gamePad.setButton( code , false );
				}
				return;
			}

			case 103:
				state.leftTrigger = 0;
				break;
			case 104:
				state.rightTrigger = 0;
				break;
			default:
				return;
		}

		gamePad.refresh();
	}

	/**
	 * Treats viewType 100 and 300 the same way, ORing the first command into buttons, and holds a
	 * trigger for 103 or 104. Other types, including 105, 109 and 111, are ignored here even
	 * though pressKeyCodes handles them.
	 */
	public static void applyKeyDown(GamePadView gamePad , CombineKeyEntity keyEntity ){
		GamePadView.KeyState state = gamePad.getState();
		switch ( keyEntity.viewType ) {
			case 100:
			case 300: {
				// The compound assignment unboxes the Integer and narrows the result to short
				// without an explicit cast.
				state.buttons |= keyEntity.cmd.get( 0 );
				break;
			}
			case 103:
				state.leftTrigger = -1;
				break;
			case 104:
				state.rightTrigger = -1;
				break;
			default:
				return;
		}

		gamePad.refresh();
	}

	/**
	 * The release counterpart of applyKeyDown. It handles the same viewTypes and ignores all
	 * others without calling refresh.
	 */
	private static void applyKeyUp(GamePadView gamePad , CombineKeyEntity keyEntity ){
		GamePadView.KeyState state = gamePad.getState();
		switch ( keyEntity.viewType ) {
			case 100:
			case 300: {
				// The unboxed command is inverted into a mask. For example, cmd 4 clears only bit
				// 2, turning buttons 0b0111 into 0b0011.
				state.buttons &= ~keyEntity.cmd.get( 0 );
				break;
			}
			case 103:
				state.leftTrigger = 0;
				break;

			case 104:
				state.rightTrigger = 0;
				break;
			default:
				return;
		}

		gamePad.refresh();
	}
}
