/*
 * Pings one address again and again on a java.util.Timer and stores each round's packet loss and
 * its min and max times in DataCenter's stream data. apply starts the timer only when none exists.
 * The first round runs 5 seconds later and then every intervalMillis, and each round sends 5 pings
 * with a 1000 ms timeout through a fresh PingRunner. release cancels and clears the timer so that
 * a later apply can start again. The singleton is created on first use without synchronization.
 */
package app.ping;

import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import app.ping.net.PingResult;
import app.ping.net.PingRunner;
import app.ping.net.PingStats;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class PowerUtil {


    /**
     * Read once when apply schedules the timer, so changing it later does not affect a timer that
     * is already running.
     */
    protected int intervalMillis = 60 * 1000;

    private Timer timer;

    private String tag = "PingManager";

    private static PowerUtil instance;

    public static PowerUtil getInstance() {
        if (instance == null) {
            instance = new PowerUtil();
        }
        return instance;
    }

    private abstract static class PingTask extends TimerTask {
    }

    /**
     * Gathers one formatted time per reply, for example 3.5 gives "3.50ms". It is emptied when a
     * round finishes or fails.
     */
    private CopyOnWriteArrayList<String> results = new CopyOnWriteArrayList<>();




    public void apply(String address) {

        try {
            // A second start while a timer exists is ignored, even for another address. Call
            // release first to switch.
            if (timer == null) {
                timer = new Timer();
                // Timer.schedule with a period runs with fixed delay, so a late round pushes later
                // rounds back instead of bunching them.
                timer.schedule(new PingTask() {
                    @Override
                    public void run() {
                        PingRunner pinger = PingRunner.forAddress(address);
                        pinger.setTimeoutMillis(1000);
                        pinger.setTimes(5);
                        pinger.start(new PingRunner.Listener() {
                            @Override
                            public void onResult(PingResult pingResult) {
                                try{
                                    results.add(String.format("%.2fms", pingResult.getTimeTaken()));
                                }catch (Exception ex){

                                }
                            }

                            @Override
                            public void onFinished(PingStats pingStats) {
                                AppLogger.writeLog(8, tag, String.format("ping finished,times:%d,lost:%d Min/Avg/Max Time: %.2fms/%.2fms/%.2fms",pingStats.getNoPings(),pingStats.getPacketsLost(),pingStats.getMinTimeTaken(), pingStats.getAverageTimeTaken(), pingStats.getMaxTimeTaken()));

                                // Only loss, min and max reach the stream data; the average is
                                // written to the log alone.
                                DataCenter.getInstance().getStreamData().pingPacketsLost = pingStats.getPacketsLost();
                                DataCenter.getInstance().getStreamData().pingMinTime = pingStats.getMinTimeTaken();
                                DataCenter.getInstance().getStreamData().pingMaxTime = pingStats.getMaxTimeTaken();
                                results.clear();

                            }

                            @Override
                            public void onError(Exception e) {
                                results.clear();
                                AppLogger.writeLog(8, tag, "ping exception:" + e.toString());
                            }
                        });
                    }
                }, 5000, intervalMillis);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * The scan-code flow pings the access server as a launch does.
     */
    public void setPowerMode(String address) {
        apply(address);
    }

    /**
     * Cancelling stops future rounds, and apply can then create a new timer.
     */
    public void release() {
        try {
            if (timer != null) {
                // Cancelling does not interrupt a round that is already running, so that round can
                // still write its results.
                timer.cancel();//关闭已经执行了的Timer对象
                timer = null;
            }

        } catch (Exception ex) {
        }
    }



}
