/*
 * STAND-IN: this file replaces the USB-serial library that the app was built with; no package
 * registry serves that library. It is written from its only caller (felhr.usbservice.UsbService)
 * and the Android USB host API, and holds only the members that caller uses.
 */
package felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

/** A USB device used as a serial port. Only CDC ACM devices are driven (see {@link CDCSerialDevice}). */
public abstract class UsbSerialDevice implements UsbSerialInterface
{
    protected final UsbDevice device;
    protected final UsbDeviceConnection connection;

    protected UsbSerialDevice(UsbDevice device, UsbDeviceConnection connection)
    {
        this.device = device;
        this.connection = connection;
    }

    /**
     * Returns a {@link CDCSerialDevice} for a device that {@link #isSupported}, else null. The
     * connection is the one {@code UsbManager.openDevice} gave for that device.
     */
    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection)
    {
        if (device == null || !isSupported(device))
            return null;
        return new CDCSerialDevice(device, connection);
    }

    /**
     * True when the device has a CDC data interface (class USB_CLASS_CDC_DATA) with a bulk IN
     * endpoint, or a CDC communication interface (class USB_CLASS_COMM).
     */
    public static boolean isSupported(UsbDevice device)
    {
        for (int i = 0; i < device.getInterfaceCount(); i++)
        {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM)
                return true;
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA
                    && findBulkEndpoint(usbInterface, UsbConstants.USB_DIR_IN) != null)
                return true;
        }
        return false;
    }

    /** The first bulk endpoint of the interface going in the given direction (USB_DIR_IN or USB_DIR_OUT), or null. */
    static UsbEndpoint findBulkEndpoint(UsbInterface usbInterface, int direction)
    {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++)
        {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == direction)
                return endpoint;
        }
        return null;
    }
}
