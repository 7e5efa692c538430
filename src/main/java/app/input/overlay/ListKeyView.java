/*
 * Maps a stick's position onto four digital buttons of GamePadView. directionOf sorts each move
 * into a straight sector, a diagonal sector or none. The StickListener then presses one button for
 * a straight sector or a pair for a diagonal, releasing what no longer applies. The commands list
 * is read as up, right, down, left in the stick's y-up coordinates, and all four are released when
 * the stick is let go.
 */
package app.input.overlay;

import android.content.Context;
import android.view.View;

import app.stream.api2.StreamFacade;

import java.util.List;

public class ListKeyView extends StickView {
	private static String logTag = "DirectionAnalogStick";

	/**
	 * True when no straight button is held by this listener; it is also set on entering a
	 * diagonal, so the next straight sector presses without releasing first.
	 */
	private boolean idle = true;
	private boolean directionChanged = false;
	
	public ListKeyView(final GamePadView gamePadView, Context c, String base, String thumb, int alpha, List<Integer> cmds) {
		super(gamePadView, c, 12, base, thumb, alpha);
		this.commands = cmds;
		setVisibility(View.VISIBLE);
		addListener(new StickListener() {
			
			@Override
			public void onMove(float x, float y) {
                // Example: moving from up-right to straight up, the first branch presses up, then
                // the changed-sector branch releases the old pair (up and right) and presses up
                // again, leaving only up held.
                int direction = directionOf(x, y);
                // In a straight sector, the key is pressed once and held until release or a switch
                // to another direction or a diagonal. In a diagonal, both keys of the pair are
                // pressed once.
                if (sector == 0 && direction > 0 && (idle || direction != activeCommand)) {
                    if (!idle) {
                        gamePadView.setButton(activeCommand, false);
                    }
                    idle = false;
                    activeCommand = direction;
                    gamePadView.setButton(direction, true);
                } else if (direction == -1 && !combinedPressed) {
                    for (int combinedCommand : combinedCommands) {
                        gamePadView.setButton(combinedCommand, true);
                    }
                    combinedPressed = true;
                }
                if (directionChanged) {
                    // Entering a diagonal from a straight sector releases the straight button and
                    // presses the pair; activeCommand keeps its value.
                    if (direction == -1 && activeCommand != 0) {
                        gamePadView.setButton(activeCommand, false);
                        for (int combinedCommand : combinedCommands) {
                            gamePadView.setButton(combinedCommand, true);
                        }
                        idle = true;
                    } else if (direction> 0) {
                        for (int combinedCommand : combinedCommands) {
                            gamePadView.setButton(combinedCommand, false);
                        }
                        gamePadView.setButton(activeCommand, true);
                        combinedPressed = false;
                    }
                }
			}
			
			@Override
			public void onRelease() {
			    // After releasing by sector, all four commands are released anyway, so nothing
			    // stays down whatever the sector logic left.
			    if (sector == 0) {
                    idle = true;
                    gamePadView.setButton(activeCommand, false);
                    activeCommand = 0;
                }
                if (sector == 1) {
                    combinedPressed = false;
                    for (int combinedCommand : combinedCommands) {
                        gamePadView.setButton(combinedCommand, false);
                    }
                    activeCommand = 0;
                }

                for (int i = 0; i < commands.size(); i++) {
                    gamePadView.setButton(commands.get(i), false);
                }
			}
			
			@Override
			public void onDoubleClick() {
			}
			
			@Override
			public void onPress() {
			}
		});
	}

	private List<Integer> commands;

	// Returns the command for the direction, -1 for a diagonal pair, 0 for none
	private int directionOf(float x, float y) {
		int ret = 0;
        // Any list size other than 4 is logged and gives 0 without updating sector or
        // directionChanged.
        if (this.commands.size() != 4) {
			StreamFacade.getInstance().log(logTag, "viewType 108 cmd list size error ");
			return ret;
		}

        // Sectors come from the slope k = y/x. |k| above √3 is within 30° of vertical, between
        // √3/3 and √3 is a diagonal, and below √3/3 is within 30° of horizontal, so straight
        // sectors are 60° wide and diagonals 30°. Example: (1, 1) gives k = 1, the up-right pair.
        // x = 0 gives an infinite k, so up or down is picked. A point on the x axis, the centre or
        // an exact boundary matches no case and gives 0.
        int gears = 0;
        double k = y / x;
        if (y >= 0) {
            if (Math.abs(k) > Math.sqrt(3)) {
                ret = commands.get(0);
            } else if (k < Math.sqrt(3) && k > Math.sqrt(3)/3) {
                combinedCommands[0] = commands.get(0);
                combinedCommands[1] = commands.get(1);
                ret = -1;
                gears = 1;
            } else if (k > - Math.sqrt(3) && k < - Math.sqrt(3)/3) {
                combinedCommands[0] = commands.get(0);
                combinedCommands[1] = commands.get(3);
                ret = -1;
                gears = 1;
            } else if (k < Math.sqrt(3)/3 && k > 0) {
                ret = commands.get(1);
            } else if (k > - Math.sqrt(3)/3 && k < 0) {
                ret = commands.get(3);
            }
        }

        if (y <= 0) {
            if (Math.abs(k) > Math.sqrt(3)) {
                ret = commands.get(2);
                gears = 0;
            } else if (k < Math.sqrt(3) && k > Math.sqrt(3)/3) {
                combinedCommands[0] = commands.get(2);
                combinedCommands[1] = commands.get(3);
                ret = -1;
                gears = 1;
            } else if (k > - Math.sqrt(3) && k < - Math.sqrt(3)/3) {
                combinedCommands[0] = commands.get(2);
                combinedCommands[1] = commands.get(1);
                ret = -1;
                gears = 1;
            } else if (k < Math.sqrt(3)/3 && k > 0) {
                ret = commands.get(3);
                gears = 0;
            } else if (k > - Math.sqrt(3)/3 && k < 0) {
                ret = commands.get(1);
                gears = 0;
            }
        }

        // True exactly when the sector flips between straight or none (0) and diagonal (1).
        this.directionChanged = false;
        if (gears != this.sector) {
            this.directionChanged = true;
        }

        this.sector = gears;
		return ret;

	}

	private int activeCommand = 0;

	/**
	 * Pair set by the last diagonal match; a straight match leaves it as it was, which onMove
	 * relies on to release the old pair.
	 */
	public int[] combinedCommands = new int[2];
	private int sector = 0;
	private boolean combinedPressed = false;
}
