/*
 * Collects per-frame and per-second video quality records into a QualityReportData buffer and
 * sends them as detail reports. The synchronized record methods add keyed entries to the current
 * buffer. start() runs two PeriodTriggers. One fires every DETAIL_REPORT_FREQ_SEC seconds and
 * hands the buffer to report(). The other fires every 1000 ms, turns the FrameCounters into fps
 * and kbps records, and then replaces the counters. report() installs a fresh buffer before
 * sending, so later records go into the next batch.
 */
package quality.report;

import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import app.utils.DeviceUtils;
import net.obmebex.ReportConfigUrls.ReportTrigger;
import net.obmebex.QualityReportDataCenter;
import net.obmebex.QualityReportSender;
import org.json.JSONObject;
import telemetry.quality.QualityReportData;
import telemetry.stats.ElapsedTimer;
import telemetry.timing.PeriodTrigger;
import telemetry.timing.ReportInfoBuilder;

public class DetailReportCollector{
	static String TAG = "QualityReportCollection_detail";
	
	/**
	 * Counters for one window of the one-second sampler in start(); a new instance replaces them
	 * after each sample.
	 */
	public static class FrameCounters
	{
		int encodedFrames = 0;
		int renderedFrames = 0;
		int receivedFrames = 0;
		int totalBytes = 0;
		int renderFps = 0;
		int receiveFps = 0;
		int networkKbps = 0;
	}
	
	/**
	 * Changed only by start() and stop(), and read through isRunning().
	 */
	boolean running = false;
	QualityReportData metrics = new QualityReportData();
	FrameCounters frameCounters = new FrameCounters();
	
	/**
	 * These three timers supply the frame-to-frame intervals; the record methods cap each interval
	 * at 2000 ms, and resetDelays clears all three.
	 */
	ElapsedTimer encodeDelay = new ElapsedTimer(); 
	ElapsedTimer renderDelay = new ElapsedTimer(); 
	ElapsedTimer receiveDelay = new ElapsedTimer(); 
	
	PeriodTrigger fpsTimer = new PeriodTrigger();
	PeriodTrigger rttTimer = new PeriodTrigger();
	
	void resetMetrics()
	{
		metrics = new QualityReportData();
	}

	public synchronized void setRtt(int ms)
	{
        // Values above the configured ping timeout are logged at level 6 and clamped, so with a
        // 3000 ms timeout a reading of 5000 is recorded as 3000.
        if (ms > QualityReportDataCenter.getInstance().getConfig().RTT_PING_TIMOUT_MS) {
            AppLogger.writeLog(6,TAG,"setRtt error:"+ms);
            ms = QualityReportDataCenter.getInstance().getConfig().RTT_PING_TIMOUT_MS;
        }

        // A zero or negative reading marks a lost probe; it is recorded as a count of 1 under
        // rtt_lost rather than as a time.
        if (ms <= 0) {
			metrics.addRecord("rtt_lost", DeviceUtils.currentTimeMillis(), 1);
		} else {
			metrics.addRecord("rtt_time", DeviceUtils.currentTimeMillis(), ms);
		}
	}

	public synchronized void recordFrameReceive(int frame, int receiveBytes, long timeMs)
	{
		// Converts bytes to bits: 1500 bytes gives 12000 bits, and video_frame_size records
		// 12000/1024 = 11 through integer division. totalBytes accumulates bits, not bytes.
		int bits = receiveBytes*8;
		metrics.addRecord(frame, "video_frame_receive_time", timeMs, Math.min(receiveDelay.tick(timeMs), 2000));
		metrics.addRecord(frame, "video_frame_size", timeMs, bits/1024);
		frameCounters.totalBytes += bits;
		frameCounters.receivedFrames++;
	}

	public synchronized void recordFrameEncode(int frame, long timeMs)
	{
		metrics.addRecord(frame, "video_frame_encode_time", timeMs, Math.min(encodeDelay.tick(timeMs), 2000));
		frameCounters.encodedFrames++;
	}
	
	public synchronized void recordOpDelay(long delay)
	{
		if (null != metrics) {
			metrics.addRecord("video_delay_op_time", System.currentTimeMillis(), delay); 
	    }
		
	}

	public synchronized void recordDecodeDelay(long timeMs, int frame, long delay)
	{
		metrics.addRecord(frame, "video_delay_decode_time", timeMs, delay);
	}
	
	/**
	 * Takes the current buffer and installs an empty one, then sends the old buffer on a new
	 * "report detail" thread or on the caller's thread. frameNumberFrom and rangeEndMs pass
	 * through unchanged.
	 */
	public void report(final long frameNumberFrom, boolean async,final long rangeEndMs)
	{
		final QualityReportData data = this.metrics;
		this.resetMetrics();
		
		if (async)
		{
            Thread reportThr = new Thread(new Runnable(){
                public void run(){
                	sendReport(data, frameNumberFrom, rangeEndMs);
                }
            }, "report detail");
            reportThr.start();
		}
		else
		{
			sendReport(data, frameNumberFrom, rangeEndMs);
		}
		
	}
	
	void sendReport(QualityReportData data, long frameNumberFrom, long rangeEndMs)
	{
		JSONObject reportContent = data.getData();
		// The trigger argument reflects the background state at send time, and frameNumberFrom is
		// cast to int for both of its slots.
		JSONObject report = ReportInfoBuilder.fillReportInfo(
				4800001,
				reportContent,
				(int)frameNumberFrom,
				rangeEndMs,
				(DataCenter.getInstance().getHostData().isBackground() ? ReportTrigger.BACK_ALWAYS : ReportTrigger.FORE_ALWAYS),
				(int)frameNumberFrom
				);
        AppLogger.writeLog(3, TAG, "reportContent:" + reportContent.toString());

        QualityReportSender.getInstance().send(
                QualityReportDataCenter.getInstance().getDetailReportUrl(),
                report,
                false,
                QualityReportDataCenter.getInstance().getConfig().DETAIL_SENDER_FAIL_MAXCOUNT
        );
		
	}
	
	public synchronized void resetRenderDelay(boolean isPause)
	{
		renderDelay.reset();
	}
	
	public synchronized void setRenderFps(int fps)
	{
		frameCounters.renderFps = fps;
	}

	public synchronized void setNetworkKbps(int networkBitrateKbps)
	{
		frameCounters.networkKbps = networkBitrateKbps;
	}

	public synchronized void recordFrameType(int frame, int type, long timeMs) {
		// Negative frame types are dropped without a record.
		if (type >= 0) {
			metrics.addRecord(frame, "video_frame_type", timeMs, type);
		}
	}
	
	public synchronized void recordFrameTime(int frame, long timeMs) 
	{
		metrics.addRecord(frame, "video_frame_time", timeMs, Math.min(renderDelay.tick(timeMs), 2000));
		frameCounters.renderedFrames++;
	}

	public synchronized void recordEncodeDelay(long timeMs, int frame, long delay)
	{
		metrics.addRecord(frame, "video_delay_encode_time", timeMs, delay);
	}
	
	public synchronized void resetDelays(boolean isPause)
	{
		this.encodeDelay.reset();
		this.renderDelay.reset();
		this.receiveDelay.reset();
	}

	public synchronized boolean isRunning()
	{
		return running;
	}

	/**
	 * Replaces the buffer, counters and both triggers, so calling start() again discards any
	 * records not yet reported.
	 */
	public synchronized void start()
	{
		AppLogger.writeLog(9,TAG,"start");

		running = true;
		metrics = new QualityReportData();
		frameCounters = new FrameCounters();
		
		fpsTimer = new PeriodTrigger();
		rttTimer = new PeriodTrigger();
		fpsTimer.start(
				QualityReportDataCenter.getInstance().getConfig().DETAIL_REPORT_FREQ_SEC * 1000, 
				new PeriodTrigger.PeriodTriggerListener() 
				{
					@Override
					public void onTriggered(long frameNumber)
					{
						report(frameNumber, true, System.currentTimeMillis());
					}

					@Override
					public void onStopped(long frameNumber) 
					{
						// A final report on stop is sent only when the trigger passes a
						// frameNumber above 100.
						if (frameNumber>100)
						{
							report(frameNumber, true, System.currentTimeMillis());
						}
					}
				},
				true
				);
		rttTimer.start(1000, new PeriodTrigger.PeriodTriggerListener() {
			@Override
			public void onTriggered(long frameNumber) 
			{
				try {
					long timeMs =  DeviceUtils.currentTimeMillis();
					// Each counter below falls back to the counted value only when no value was
					// set from outside during this window.
					FrameCounters counters = frameCounters;
					
					int fps = counters.encodedFrames;
					metrics.addRecord("fps_encode", timeMs, fps);
					
					// values set from outside take precedence over the counted ones
					if (counters.receiveFps == 0)
					{
						counters.receiveFps = counters.receivedFrames;
					}
					metrics.addRecord("fps_rec", timeMs, counters.receiveFps);
					
					if (counters.renderFps == 0)
					{
						counters.renderFps = counters.renderedFrames;
					}
					metrics.addRecord("fps_render", timeMs, counters.renderFps);
					
					// Turns the second's accumulated bits into kilobits: 1,024,000 bits becomes
					// 1000, recorded as network_kbps unless setNetworkKbps supplied a value.
					counters.totalBytes /= 1024;
					
					if (counters.networkKbps == 0)
					{
						counters.networkKbps = counters.totalBytes;
					}
					metrics.addRecord("network_kbps", timeMs, counters.networkKbps);
					
					metrics.addRecord("video_loss_rank", timeMs, DataCenter.getInstance().getStreamData().lossRank);
					// Fresh counters restart every count at zero and also clear values set through
					// setRenderFps and setNetworkKbps, so those values apply only to the current
					// one-second window.
					frameCounters = new FrameCounters();
				} catch (Exception ex) {
					// do noting
				}
			}
			
			@Override
			public void onStopped(long frameNumber) 
			{

			}
		},
		true
		);
	}
	
	public synchronized void recordPackDelay(long timeMs, int frame, long delay)
	{
		metrics.addRecord(frame, "video_delay_pack_time", timeMs, delay);
	}
	
	public synchronized void stop()
	{
		AppLogger.writeLog(9,TAG,"stop");
		fpsTimer.stop();
		rttTimer.stop();
		running = false;
	}

	public synchronized void recordReceiveDelay(long timeMs, int frame, long delay)
	{
		metrics.addRecord(frame, "video_delay_receive_time", timeMs, delay);
	}
	
	/**
	 * In the background the render interval timer is reset. Both triggers are ticked in either
	 * case.
	 */
	public synchronized void pause()
	{
		if (DataCenter.getInstance().getHostData().isBackground())
		{
			this.renderDelay.reset();
		}
		
		this.fpsTimer.tick();
		this.rttTimer.tick();
	}
	
	public synchronized void recordRenderDelay(long timeMs, int frame, long delay) 
	{
		metrics.addRecord(frame, "video_delay_render_time", timeMs, delay);
	}
	
	public synchronized void recordSdkDelay(long timeMs, int frame, long delay) 
	{
		metrics.addRecord(frame, "video_delay_sdk_time", timeMs, delay);
	}
	
	public synchronized void recordUnpackDelay(long timeMs, int frame, long delay) 
	{
		metrics.addRecord(frame, "video_delay_unpack_time", timeMs, delay);
	}
}
