package com.draletro.play.binding.input.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A pad driven over USB by this app: start claims its interface and reads its reports on a thread
 * of its own, each parsed report going to the listener as the pad's full state.
 */
public abstract class UsbInputDevice extends InputDevice2 {
    public final UsbDevice usbDevice;
    protected final UsbDeviceConnection connection;
    protected UsbEndpoint inEndpoint;
    protected UsbEndpoint outEndpoint;
    private Thread readThread;
    /**
     * volatile, so the read thread sees the write made in stop.
     */
    private volatile boolean stopped;

    public UsbInputDevice(UsbDevice device, UsbDeviceConnection connection, int id, InputDeviceListener listener) {
        super(id, listener);
        this.usbDevice = device;
        this.connection = connection;
    }

    protected abstract boolean updateLed();

    /**
     * Reads one report (little-endian) into the state fields; false drops it.
     */
    protected abstract boolean parseReport(ByteBuffer buffer);

    /**
     * Hook for drivers that act on the first button byte of a report.
     */
    protected void handleReportByte(byte buttons) {
    }

    public boolean start() {
        // Only interface 0 is ever used.
        UsbInterface usbInterface = usbDevice.getInterface(0);
        // force true disconnects a kernel driver that holds the interface.
        if (!connection.claimInterface(usbInterface, true)) {
            return false;
        }
        // When there are several endpoints, the last IN and the last OUT endpoint are the ones
        // kept.
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                inEndpoint = endpoint;
            } else {
                outEndpoint = endpoint;
            }
        }
        // Both directions are required. On false the caller closes the connection.
        if (inEndpoint == null || outEndpoint == null) {
            return false;
        }
        // The LED is set before reading starts; its result is ignored.
        updateLed();
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // One 64-byte buffer is reused for every report; parseReport sees only the bytes
                // received.
                byte[] buffer = new byte[64];
                while (!stopped) {
                    // The 3000 ms timeout lets the loop check stopped at least every 3 s, even
                    // when no reports come.
                    int length = connection.bulkTransfer(inEndpoint, buffer, buffer.length, 3000);
                    // A timeout or error gives a length of 0 or less and is skipped.
                    if (length > 0 && parseReport(ByteBuffer.wrap(buffer, 0, length).order(ByteOrder.LITTLE_ENDIAN))) {
                        notifyState();
                    }
                }
            }
        });
        readThread.start();
        notifyAdded();
        return true;
    }

    public void stop() {
        // Set first, so the loop exits once its current transfer returns.
        stopped = true;
        if (readThread != null) {
            readThread.interrupt();
        }
        connection.close();
        notifyRemoved();
    }
}
