/*
 * Runs repeating callbacks on one background HandlerThread that all tasks share. newTask registers
 * a ScheduledTask under a fresh id, and schedule stores the interval and callback, then posts a
 * message whose what is that id. The handler callback looks up the id, re-posts it after
 * intervalMs and then runs the callback. So the first run is immediate and later runs follow at
 * each interval until cancel. When the last task is cancelled the looper quits, and the next
 * schedule starts a new thread.
 */
package app.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaskScheduler{
    private static TaskScheduler INSTANCE = new TaskScheduler();
    private Handler handler;
    /**
     * Ids start at 101 because createTask increments the counter before using it.
     */
    private static int idCounter = 100;
    private Map<Integer, ScheduledTask> tasks = new ConcurrentHashMap<>();
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int id = msg.what;
            // A message whose id has been cancelled finds no task and is dropped.
            ScheduledTask task = tasks.get(id);
            if(null != task) {
                //schedule next call first
                if(null != handler) {
                    // Posting before fire means each interval is measured from the start of a run,
                    // and a cancel made inside the callback removes this just-posted message. A
                    // zero interval re-posts with no delay, so the task runs back to back.
                    handler.sendEmptyMessageDelayed(id, task.intervalMs);
                }
                task.fire();
            }
            return true;
        }
    };

    public interface Task{
        void run();
    }

    private TaskScheduler() {
    }

    private synchronized ScheduledTask createTask() {
        idCounter++;
        ScheduledTask task = new ScheduledTask(idCounter, INSTANCE);
        tasks.put(idCounter, task);
        return task;
    }

    private synchronized void sendTaskMessage(int id) {
        if(null == handler) {
            HandlerThread thread = new HandlerThread("SchedulerEX");
            thread.start();
            handler = new Handler(thread.getLooper(), handlerCallback);
        }
        handler.sendEmptyMessage(id);
    }

    public static ScheduledTask newTask() {
        return INSTANCE.createTask();
    }

    private synchronized void cancelTask(int id) {
        if(null != handler) {
            handler.removeMessages(id);
        }
        tasks.remove(id);
        if(tasks.size() == 0 && null != handler) {
            handler.getLooper().quit();
            handler = null;
        }
    }

    public static class ScheduledTask{
        private int taskId;
        private TaskScheduler scheduler;
        private int intervalMs;
        private Task callback;

        ScheduledTask(int id, TaskScheduler s) {
            taskId = id;
            scheduler = s;
        }

        private void fire() {
            if(null != callback) {
                callback.run();
            }
        }

        public void cancel() {
            scheduler.cancelTask(taskId);
        }

        public void schedule(int delayMs, Task t) {
            intervalMs = delayMs;
            callback = t;
            scheduler.sendTaskMessage(taskId);
        }
    }
}
