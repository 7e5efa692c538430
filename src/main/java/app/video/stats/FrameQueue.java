/*
 * Class with only a constructor that takes a boolean flag.
 */
package app.video.stats;

import java.util.ArrayList;

public class FrameQueue {


    public FrameQueue(boolean enabled) {
        new ArrayList<>();
    }

}
