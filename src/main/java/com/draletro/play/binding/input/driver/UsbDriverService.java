/*
 * onCreate registers one receiver for attach, detach and permission broadcasts. attach does
 * nothing until the binder sets a listener, and setting it then scans the devices already plugged
 * in. A device without permission triggers a request, and the permission reply re-enters attach
 * through the receiver. devices holds only the drivers that started, matched by device id.
 * onDestroy unregisters the receiver and stops each driver.
 */
package com.draletro.play.binding.input.driver;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the supported USB pads that are plugged in or come later, asking for permission where it
 * is missing, and reports them to the listener the play view sets through the binder.
 */
public class UsbDriverService extends Service {
    private static final String ACTION_USB_PERMISSION = "com.draletro.play.USB_PERMISSION";

    private final LocalBinder binder = new LocalBinder();
    private final List<UsbInputDevice> devices = new ArrayList<>();
    private UsbManager usbManager;
    private InputDeviceListener listener;

    public class LocalBinder extends Binder {
        public void setDeviceListener(InputDeviceListener listener) {
            UsbDriverService.this.listener = listener;
            // This scan picks up devices that attach skipped while the listener was null; find
            // keeps repeated calls from adding a driver twice.
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                attach(device);
            }
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            // Any action other than detach attaches, except a permission reply whose grant extra
            // is false. For example, a reply with false is ignored, while
            // ACTION_USB_DEVICE_ATTACHED attaches.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                detach(device);
            } else if (!ACTION_USB_PERMISSION.equals(intent.getAction())
                    || intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                attach(device);
            }
        }
    };

    private void attach(UsbDevice device) {
        if (listener == null || !UsbGamepadDriver.isSupportedDevice(device) || find(device) != null) {
            return;
        }
        if (!usbManager.hasPermission(device)) {
            // The PendingIntent is mutable so that the system can add EXTRA_DEVICE and
            // EXTRA_PERMISSION_GRANTED to the reply. setPackage limits the broadcast to this app.
            // attach returns here and runs again when the reply arrives.
            usbManager.requestPermission(device, PendingIntent.getBroadcast(this, 0,
                    new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()), PendingIntent.FLAG_MUTABLE));
            return;
        }
        UsbDeviceConnection connection = usbManager.openDevice(device);
        if (connection == null) {
            return;
        }
        UsbGamepadDriver driver = new UsbGamepadDriver(device, connection, device.getDeviceId(), listener);
        // When start succeeds, the driver owns the connection and its stop closes it; on failure
        // the connection is closed here.
        if (driver.start()) {
            devices.add(driver);
        } else {
            connection.close();
        }
    }

    private void detach(UsbDevice device) {
        UsbInputDevice driver = find(device);
        if (driver != null) {
            // The driver is removed before it stops, so it is no longer in devices while it
            // notifies its removal.
            devices.remove(driver);
            driver.stop();
        }
    }

    private UsbInputDevice find(UsbDevice device) {
        for (UsbInputDevice driver : devices) {
            // Drivers are compared by device id because the UsbDevice from a broadcast is a
            // separate object.
            if (driver.usbDevice.getDeviceId() == device.getDeviceId()) {
                return driver;
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        registerReceiver(receiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        // Iterates over a copy because detach removes from devices; looping over the list itself
        // would throw ConcurrentModificationException.
        for (UsbInputDevice driver : new ArrayList<>(devices)) {
            detach(driver.usbDevice);
        }
        super.onDestroy();
    }
}
