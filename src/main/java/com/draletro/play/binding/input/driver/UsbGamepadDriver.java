/*
 * Gamepad driver for USB controllers. It recognises supported controllers by vendor id together
 * with a vendor-specific interface. It decodes input reports into the inherited button, trigger
 * and stick fields, and sends rumble and LED commands to outEndpoint over the inherited
 * connection. Reports are read field by field from the buffer's current position, so the byte
 * layout and read order in parseReport must match the device's report format.
 */
package com.draletro.play.binding.input.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.nio.ByteBuffer;

import app.debug.log.LimeLog;

public class UsbGamepadDriver extends UsbInputDevice {

    private static final int[] VENDOR_IDS = new int[] {
            0x79, 0x44f, 0x45e, 0x46d, 0x56e, 0x6a3, 0x738, 0x7ff,
            0xe6f, 0xf0d, 0x1038, 0x11c9, 0x12ab, 0x1430, 0x146b, 0x1532,
            0x15e4, 0x162e, 0x1689, 0x1bad, 0x24c6,
    };

    public UsbGamepadDriver(UsbDevice device, UsbDeviceConnection connection,
                            int id, InputDeviceListener listener) {
        super(device, connection, id, listener);
    }

    /**
     * A listed vendor id is not enough on its own: interface 0 must also be vendor-specific with
     * subclass 93 and protocol 1, and a device with no interfaces is rejected.
     */
    public static boolean isSupportedDevice(UsbDevice device) {
        for (int vid : VENDOR_IDS) {
            if (device.getVendorId() == vid) {
                // Verify the vendor-specific subclass
                if (device.getInterfaceCount() >= 1 &&
                        device.getInterface(0).getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC &&
                        device.getInterface(0).getInterfaceSubclass() == 93 &&
                        device.getInterface(0).getInterfaceProtocol() == 1) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sends the three bytes 1, 3 and the mode with a 3-second timeout. A short transfer or a
     * negative error result is logged and returns false.
     */
    private boolean setLed(byte mode) {
        byte[] buffer = new byte[3];
        buffer[0] = 1;
        buffer[1] = 3;
        buffer[2] = mode;

        int ret = connection.bulkTransfer(outEndpoint, buffer, buffer.length, 3000);
        if (ret != buffer.length) {
            LimeLog.debug("LED set transfer failed: " + ret);
            return false;
        }

        return true;
    }

    /**
     * Maps a signed byte onto 0..255; for example, byte -1 (0xFF) becomes 255, so a fully pressed
     * trigger reaches 1.0.
     */
    private int toUnsigned(byte b) {
        int i = (int)b;
        if (i < 0) {
            i += 256;
        }
        return i;
    }

    @Override
    public void rumble(short lowFreqMotor, short highFreqMotor) {
        // Each motor value is reduced to its high byte, so 0x1234 sends 0x12.
        byte[] buffer = new byte[8];
        buffer[0] = 0;
        buffer[1] = 8;
        buffer[2] = 0;
        // Casting to byte keeps bits 8 to 15 whatever the sign, so (short)0xFF00 still sends 0xFF.
        buffer[3] = (byte)(lowFreqMotor >> 8);
        buffer[4] = (byte)(highFreqMotor >> 8);
        buffer[5] = 0;
        buffer[6] = 0;
        buffer[7] = 0;

        // Uses a 100 ms timeout; a failed transfer is only logged and is not retried or reported
        // to the caller.
        int ret = connection.bulkTransfer(outEndpoint, buffer, buffer.length, 100);
        if (ret != buffer.length) {
            LimeLog.debug("Rumble transfer failed: " + ret);
        }
    }

    @Override
    protected boolean updateLed() {
        // LED number derived from the device id, starting at 2
        byte ledState = (byte)(2 + (getDeviceId() % 4));

        // Device ids 0 to 3 give modes 2 to 5, and higher ids repeat that pattern, so id 6 gives
        // 4. The result of setLed is ignored, and true is returned regardless.
        setLed((byte)ledState);

        return true;
    }

    @Override
    protected boolean parseReport(ByteBuffer buffer) {
        // Ensure we have the right length
        if (buffer.limit() < 14) {
            LimeLog.error("Read too small: " + buffer.limit());
            return false;
        }

        // Skips two leading bytes. The 14-byte minimum then covers those 2 bytes, 2 button bytes,
        // 2 trigger bytes and four 2-byte stick values.
        buffer.position(buffer.position() + 2);

        byte headerByte = buffer.get();
        // The first button byte goes to handleReportByte before its bits are copied.
        handleReportByte(headerByte);
        // Each bit of this byte lands on the same bit in the low byte of buttons, for example 0x04
        // to 0x0004.
        setButtonBit(0x0004, headerByte & 0x04);
        setButtonBit(0x0008, headerByte & 0x08);
        setButtonBit(0x0001, headerByte & 0x01);
        setButtonBit(0x0002, headerByte & 0x02);
        setButtonBit(0x0010, headerByte & 0x10);
        setButtonBit(0x0020, headerByte & 0x20);
        setButtonBit(0x0040, headerByte & 0x40);
        setButtonBit(0x0080, headerByte & 0x80);

        headerByte = buffer.get();
        // In the second byte, bits 4 to 7 map to 0x1000 to 0x8000 and bits 0 to 2 map to 0x0100 to
        // 0x0400; bit 3 is not read.
        setButtonBit(0x1000, headerByte & 0x10);
        setButtonBit(0x2000, headerByte & 0x20);
        setButtonBit(0x4000, headerByte & 0x40);
        // -0x8000 has the same low 16 bits as 0x8000, so it sets or clears the top bit of the
        // short buttons field.
        setButtonBit(-0x8000, headerByte & 0x80);
        setButtonBit(0x0100, headerByte & 0x01);
        setButtonBit(0x0200, headerByte & 0x02);
        setButtonBit(0x0400, headerByte & 0x04);

        // Triggers scale 0..255 onto 0.0..1.0; for example, a raw 128 gives about 0.502.
        leftTrigger = (float) toUnsigned(buffer.get()) / 0xFF;
        rightTrigger = (float) toUnsigned(buffer.get()) / 0xFF;

        // Sticks are signed 16-bit values in the buffer's byte order, divided by 32767; a raw
        // value of -32768 therefore lands just below -1.0.
        leftStickX = (float)buffer.getShort() / Short.MAX_VALUE;
        // ~v equals -v - 1, which inverts the Y axis: raw 32767 gives about -1.0, raw -32768 gives
        // 1.0, and raw 0 gives a tiny negative value.
        leftStickY = (float)~buffer.getShort() / Short.MAX_VALUE;
        rightStickX = (float)buffer.getShort() / Short.MAX_VALUE;
        rightStickY = (float)~buffer.getShort() / Short.MAX_VALUE;

        return true;
    }
}
