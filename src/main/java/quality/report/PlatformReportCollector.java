/*
 * Aggregates platform-level quality statistics for one report window and sends them as a summary
 * every PLATFORM_REPORT_FREQ_SEC seconds. A one-second sampler turns FrameStats into IntervalStats
 * samples for fps, received frames, kbps and loss rank. RTT and IDR counters and delay samples
 * come from the record methods. report() swaps out reportData and the ReportStats window.
 * fillReportData then derives averages, 99th percentiles and threshold counts. opDelay lives
 * outside ReportStats, so no reset clears it.
 */
package quality.report;

import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import app.utils.DeviceUtils;
import com.draletro.core.datacenter.entity.QualityReportData_platform;
import java.util.List;
import net.obmebex.ReportConfigUrls.ReportTrigger;
import net.obmebex.QualityReportDataCenter;
import net.obmebex.QualityReportSender;
import org.json.JSONObject;
import telemetry.stats.IntervalStats;
import telemetry.stats.LongStats;
import telemetry.timing.PeriodTrigger;
import telemetry.timing.ReportInfoBuilder;

public class PlatformReportCollector {
	static String TAG = "QualityReportCollection_platform";

	/**
	 * Per-second counters, replaced after each sample taken by sampleTimer.
	 */
	public static class FrameStats {
		int encodedFrames = 0;
		int frameCount = 0;
		int bytes = 0;
		int renderFps = 0;
		int renderFrames = 0;
		int kbps = 0;
	}
	
	/**
	 * Holds one report window of samples and counters, created anew by resetReportData() and
	 * start().
	 */
	public static class ReportStats
	{
		IntervalStats rtpLoss = new IntervalStats();
		IntervalStats videoKbps = new IntervalStats();
		IntervalStats rttSamples = new IntervalStats();
		IntervalStats fpsSamples = new IntervalStats();

		IntervalStats fpsReceive = new IntervalStats();
		IntervalStats delaySamples = new IntervalStats();

		int idrSent = 0;
		int idrReceived = 0;
		int rttSent = 0;
		int rttLost = 0;
		int rttHigh = 0;
		
		long lastUpdateMs = 0;
		long updatePeriodMs = 0; 
		
		ReportTrigger sendMode;
		
		public ReportStats()
		{
            // The initial send mode follows the background state at the moment the window is
            // created; pause() can later widen it to FORE_AND_BACK.
            sendMode = DataCenter.getInstance().getHostData().isBackground() ? ReportTrigger.BACK_ALWAYS : ReportTrigger.FORE_ALWAYS;
			
			updatePeriod();
		}
		
		// accumulates the time spent in the foreground
		public void updatePeriod()
		{
			long timeMs = DeviceUtils.currentTimeMillis();
			// Time is added only when the previous call was made in the foreground: lastUpdateMs
			// 10000 and now 15000 add 5000. In the background lastUpdateMs becomes 0, so the next
			// call adds nothing.
			if (lastUpdateMs > 0) {
				updatePeriodMs += Math.max(0, timeMs-lastUpdateMs);
                lastUpdateMs = DeviceUtils.currentTimeMillis();
                AppLogger.writeLog(2,TAG,"update_period_on_fore: "+updatePeriodMs);
            }

			lastUpdateMs = DataCenter.getInstance().getHostData().isBackground()  ? 0 :  timeMs;
		}
	}

	/**
	 * Kept across reports, so its average and percentile cover every op delay since the collector
	 * was constructed.
	 */
	LongStats opDelay = new LongStats();
	
	boolean running = false;
	QualityReportData_platform reportData = new QualityReportData_platform();
	ReportStats stats = new ReportStats();
	FrameStats frameStats = new FrameStats();
	
	PeriodTrigger reportTimer = new PeriodTrigger();
	PeriodTrigger sampleTimer = new PeriodTrigger();

	// once both foreground and background were seen, the mode becomes FORE_AND_BACK
	ReportTrigger resolveSendMode(ReportTrigger mode)
	{
		boolean isBack = DataCenter.getInstance().getHostData().isBackground();
		// BACK_ALWAYS seen in the foreground becomes FORE_AND_BACK, while FORE_AND_BACK never
		// changes. Any other mode is reset from the current state.
		switch (mode) {
		case FORE_ALWAYS:
			if (isBack) mode = ReportTrigger.FORE_AND_BACK;
			break;
		case BACK_ALWAYS:
			if (!isBack) mode = ReportTrigger.FORE_AND_BACK;
			break;
		case FORE_AND_BACK:
			break;
		default:
			mode = isBack ? ReportTrigger.BACK_ALWAYS : ReportTrigger.FORE_ALWAYS;
			break;
		}
		return mode;
	}
	
	void resetReportData()
	{
		reportData = new QualityReportData_platform();
		stats = new ReportStats();
	}

	public synchronized void recordRtt(int ms)
	{
		// Zero or negative counts as lost. Positive values become samples and also count as high
		// when they are at least RTT_MIN_MS.
		if (ms <= 0) {
			stats.rttLost ++;
		} else {
			stats.rttSamples.addInterval(ms);
			if (ms >= QualityReportDataCenter.getInstance().getConfig().RTT_MIN_MS) {
			    stats.rttHigh++;
			}
		}
	}

	public synchronized void recordFrameBytes(int frame, int receiveBytes, long timeMs)
	{
		frameStats.bytes += receiveBytes*8;
		frameStats.frameCount++;
	}

	public synchronized void recordFrameDelay(int frame, long ms)
	{
		stats.delaySamples.tick(ms);
		// encodedFrames serves as the fallback render fps in the one-second sampler.
		frameStats.encodedFrames ++;
	}
	
	public synchronized void recordRttSent(long timeMs)
	{
		stats.rttSent ++;
		AppLogger.writeLog(2, TAG, "sendRtt, count:"+stats.rttSent);
	}

	public void report(final long frameNumberFrom, boolean async, final long rangeEndMs)
	{
		// The foreground period is brought up to now before the snapshot. It is then capped at
		// frameNumberFrom, so 65000 against a frameNumberFrom of 60000 becomes 60000.
		stats.updatePeriod();
		if (stats.updatePeriodMs > frameNumberFrom) {
			stats.updatePeriodMs = frameNumberFrom;
		}
		
		final QualityReportData_platform data = this.reportData;
		final ReportStats snapshot = stats;
		this.resetReportData();
		
		if (async) {
			Thread reportThr = new Thread(new Runnable() {
				public void run() {
					sendReport(data, snapshot, frameNumberFrom, rangeEndMs);
				}
			}, "report platform");
			reportThr.start();
		}
		else {
			sendReport(data, snapshot, frameNumberFrom, rangeEndMs);
		}
	}

	void fillReportData(QualityReportData_platform data, ReportStats snapshot)
	{
		data.video_idr_send_count = snapshot.idrSent;
		data.video_idr_receive_count = snapshot.idrReceived;
		data.rtp_loss_rank_arg = snapshot.rtpLoss.average();
		data.rtp_loss_rank_99 = snapshot.rtpLoss.percentile(0.99f);

		data.video_kbps_arg = snapshot.videoKbps.average();
		data.video_kbps_99 = snapshot.videoKbps.percentile(0.99f);
		
		data.video_op_delay_avg = this.opDelay.average();
		data.video_op_delay_99 = this.opDelay.percentile(0.99f);
		
		data.rtt_send_count = snapshot.rttSent;
		data.rtt_lost_count = snapshot.rttLost;
		data.rtt_high_count = snapshot.rttHigh;

		data.rtt_arg = snapshot.rttSamples.average();
		data.rtt_99 = snapshot.rttSamples.percentile(0.99f);
		
		// From the fifth sample on, a delay counts when it is at least VIDEO_KA_MIN_MS and at
		// least two thirds of the three previous samples' sum. With previous samples of 30, 30 and
		// 30 the bound is 60, so a delay of 200 counts if it also meets the minimum.
		List<Integer> sampleArr = snapshot.delaySamples.getIntervals();
		int sampleCount = sampleArr.size();
		for (int i = 0 ; i < sampleCount; i ++)
		{
			int delay = sampleArr.get(i);
			if (i > 3 && delay >= QualityReportDataCenter.getInstance().getConfig().VIDEO_KA_MIN_MS) {
				boolean veryBig = delay >= (sampleArr.get(i-1) + sampleArr.get(i-2) + sampleArr.get(i-3))*2/3;
				if (veryBig) {
					data.video_ka_count ++;
					data.video_ka_time_ms += delay;
				}
			}
		}
		
		// The percentage is passed as a fraction, so a setting of 30 gives 0.3.
		data.fps_drop_count = snapshot.fpsSamples.countJumps(QualityReportDataCenter.getInstance().getConfig().FPS_DROP_MIN_PERCENT/100.0f);
		
		// The low-fps bound is truncated to int: a stream fps of 60 with a 20 percent setting
		// gives 48, and samples at or below 48 are counted.
		data.fps_low_count =
		snapshot.fpsSamples.countAtMost(
				(int)(
						DataCenter.getInstance().getStreamData().fps *
						(1-QualityReportDataCenter.getInstance().getConfig().FPS_LOW_MIN_PERCENT/100.0f)));
		
		data.fps_total = snapshot.fpsSamples.total();
		data.fps_receive_total = snapshot.fpsReceive.total();
	}
	
	void sendReport(QualityReportData_platform data, ReportStats snapshot, long frameNumberFrom, long rangeEndMs)
	{
		fillReportData(data, snapshot);

		JSONObject reportContent = data.composeJSON();
		JSONObject report = ReportInfoBuilder.fillReportInfo(
				4800000,
				reportContent, 
				(int)frameNumberFrom, 
				rangeEndMs, 
				snapshot.sendMode,
				(int)snapshot.updatePeriodMs);
		
		AppLogger.writeLog(3, TAG, "reportContent:" + reportContent.toString());

        QualityReportSender.getInstance().send(
                QualityReportDataCenter.getInstance().getPlatformReportUrl(),
                report,
                false,
                QualityReportDataCenter.getInstance().getConfig().PLATFORM_SENDER_FAIL_MAXCOUNT
        );
		
	}

	/**
	 * Unlike resetSamples, this keeps fpsReceive and brings the foreground period up to date.
	 */
	public synchronized void clearSamples(boolean isPause)
	{
		stats.delaySamples.reset();

		stats.fpsSamples.reset();
		stats.updatePeriod();
	}
	
	public synchronized void setRenderFps(int fps)
	{
		frameStats.renderFps = fps;
	}

	public synchronized void setNetworkKbps(int networkBitrateKbps)
	{
		frameStats.kbps = networkBitrateKbps;
	}

	public synchronized void recordIdr(int frame, int type, long timeMs)
	{
		// Only types 4 and 5 are counted; every other type is ignored.
		if (type == 4) {
			stats.idrSent ++;
		} else if (type == 5) {
			stats.idrReceived ++;
		}
	}

	public void recordOpDelay(long delay)
	{
		this.opDelay.addValue(delay);
	}
	
	public synchronized void resetSamples(boolean isPause)
	{
		this.stats.delaySamples.reset();
		this.stats.fpsSamples.reset();
		this.stats.fpsReceive.reset();
	}

	public synchronized boolean isRunning()
	{
		return running;
	}

	/**
	 * Replaces everything except opDelay, so samples not yet reported are discarded.
	 */
	public synchronized void start()
	{
		AppLogger.writeLog(9,TAG,"start");
		
		running = true;
		reportData = new QualityReportData_platform();
		stats = new ReportStats();
		frameStats = new FrameStats();
		
		reportTimer = new PeriodTrigger();
		sampleTimer = new PeriodTrigger();
		
		reportTimer.start(
				QualityReportDataCenter.getInstance().getConfig().PLATFORM_REPORT_FREQ_SEC * 1000, 
				new PeriodTrigger.PeriodTriggerListener() 
				{
					@Override
					public void onTriggered(long frameNumber)
					{
						// report time is aligned down to the report period
						long currentTime = DeviceUtils.currentTimeMillis();
						long report_freq_time = QualityReportDataCenter.getInstance().getConfig().PLATFORM_REPORT_FREQ_SEC* 1000;
						// Integer division floors to a multiple of the period: with a 300 s
						// period, 1,000,123,456 becomes 999,900,000.
						long new_report_time=currentTime/report_freq_time*report_freq_time;
						report(frameNumber, true, new_report_time);
					}

					@Override
					public void onStopped(long frameNumber) 
					{
						// A final report is sent only above a frameNumber of 1000, with the time
						// rounded up: the example above gives 1,000,200,000.
						if (frameNumber>1000)
						{
							// report time is aligned up to the next report period
							long currentTime = DeviceUtils.currentTimeMillis();
							long report_freq_time = QualityReportDataCenter.getInstance().getConfig().PLATFORM_REPORT_FREQ_SEC* 1000;
							long new_report_time=currentTime/report_freq_time*report_freq_time+report_freq_time;
							report(frameNumber, true, new_report_time);
						}
					}
				},
				true
				);
		sampleTimer.start(1000, new PeriodTrigger.PeriodTriggerListener() {
			@Override
			public void onTriggered(long frameNumber) 
			{
				FrameStats counters = frameStats;
				
				// values set from outside take precedence over the counted ones
				if (counters.renderFrames == 0) 
				{
					counters.renderFrames = counters.frameCount;
				}
				stats.fpsReceive.addInterval(counters.renderFrames);
				
				// Uses the value from setRenderFps when one is set, otherwise the frames counted
				// by recordFrameDelay.
				if (counters.renderFps == 0) 
				{
					counters.renderFps = counters.encodedFrames;
				}
				stats.fpsSamples.addInterval(counters.renderFps);
				
				// Bits become kilobits here, so the bytes from recordFrameBytes yield a per-second
				// kbps figure unless setNetworkKbps gave one.
				counters.bytes /= 1024;
				
				if (counters.kbps == 0) 
				{
					counters.kbps = counters.bytes;  
				}
				stats.videoKbps.addInterval(counters.kbps);
				stats.rtpLoss.addInterval(DataCenter.getInstance().getStreamData().lossRank);
				
				frameStats = new FrameStats();
			}
			
			@Override
			public void onStopped(long frameNumber) 
			{

			}
		},
		true
		);
	}

	public synchronized void stop()
	{
		AppLogger.writeLog(9,TAG,"stop");
		reportTimer.stop();
		sampleTimer.stop();
		running = false;
	}

	public synchronized void pause()
	{
		// In the background, delay and fps samples are dropped. The send mode is widened before
		// both timers are ticked.
		if (DataCenter.getInstance().getHostData().isBackground())
		{
			this.stats.delaySamples.reset();
			this.stats.fpsSamples.reset();
		}
		this.stats.sendMode = resolveSendMode(this.stats.sendMode);
		
		this.reportTimer.tick();
		this.sampleTimer.tick();
	}
}
