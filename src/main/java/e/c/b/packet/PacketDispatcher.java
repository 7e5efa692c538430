/*
 * Owns the PacketParser and fans each stream event it reports out to registered
 * ControlStreamListeners. The parser's listener is a ForwardingListener that, under the list lock,
 * posts one task per registered listener to the main-thread executor, so callbacks run later on
 * the main thread and outside the lock. reset clears the list and drops the singleton, so the next
 * getInstance builds a new dispatcher and parser; references to the old parser keep forwarding to
 * the old, now empty, list.
 */
package e.c.b.packet;

import app.net.AppExecutors;

import java.util.ArrayList;
import java.util.List;

public class PacketDispatcher{
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built dispatcher.
	 */
	private static volatile PacketDispatcher instance;
	private final List<ControlStreamListener> listeners = new ArrayList<>();
    private PacketParser parser;

    private PacketDispatcher() {
		parser = new PacketParser();
		parser.setListener(new ForwardingListener());
	}

	public static PacketDispatcher getInstance() {
		if (instance == null) {
			synchronized (PacketDispatcher.class) {
				if (instance == null) {
					instance = new PacketDispatcher();
				}
			}
		}
		return instance;
	}

	public PacketListener getParser() {
		return parser;
	}

	public void addListener(ControlStreamListener listener){
		synchronized (listeners) {
			// The list allows duplicates: a listener added twice is notified twice, and
			// removeListener drops only one copy.
			listeners.add(listener);
		}
	}

	public void reset(){
		synchronized (listeners) {
			listeners.clear();
		}
		instance = null;
	}

	public void removeListener(ControlStreamListener listener){
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private class ForwardingListener extends ControlStreamListener {
        @Override
		public void onStreamEnd() {
			synchronized (listeners) {
   				for (ControlStreamListener listener : listeners) {
	   				AppExecutors.getMainThread().execute(new Runnable() {
						public void run() {
							listener.onStreamEnd();
						}
					});
				}
			}
		}

        @Override
		public void onRotate(final int rotate) {
			synchronized (listeners) {
   				for (ControlStreamListener listener : listeners) {
	   				AppExecutors.getMainThread().execute(new Runnable() {
						public void run() {
							listener.onRotate(rotate);
						}
					});
				}
			}
		}

        @Override
		public void onReadyRender() {
			synchronized (listeners) {
				for (ControlStreamListener listener : listeners) {
	   				AppExecutors.getMainThread().execute(new Runnable() {
						public void run() {
							listener.onReadyRender();
						}
					});
				}
			}
		}

		@Override
		public void onReadyRender2() {
			synchronized (listeners) {
				for (ControlStreamListener listener : listeners) {
	   				AppExecutors.getMainThread().execute(new Runnable() {
						public void run() {
							listener.onReadyRender2();
						}
					});
				}
			}
		}
	}
}
