/*
 * STAND-IN: this file replaces the USB-serial library that the app was built with; no package
 * registry serves that library. It is written from its only caller (felhr.usbservice.UsbService)
 * and the Android USB host API, and holds only the members that caller uses.
 */
package felhr.usbserial;

/** A serial port on a USB device: line settings, reading, writing. */
public interface UsbSerialInterface
{
    /** Values for {@link #setDataBits}: the number of data bits, as CDC line coding sends it. */
    int DATA_BITS_8 = 8;
    /** Value for {@link #setStopBits}: one stop bit. */
    int STOP_BITS_1 = 1;
    /** Value for {@link #setParity}: no parity, as CDC line coding sends it. */
    int PARITY_NONE = 0;
    /** Value for {@link #setFlowControl}: no flow control. */
    int FLOW_CONTROL_OFF = 0;

    /** Claims the interfaces, finds the endpoints and raises DTR/RTS. False if the device does not fit. */
    boolean open();

    /** Sends the bytes to the device; ignored while the port is not open. */
    void write(byte[] buffer);

    /** Starts delivering received bytes to the callback, on a background thread, until {@link #close}. */
    void read(UsbReadCallback callback);

    /** Stops reading, releases the interfaces and closes the connection. */
    void close();

    void setBaudRate(int baudRate);

    void setDataBits(int dataBits);

    void setStopBits(int stopBits);

    void setParity(int parity);

    void setFlowControl(int flowControl);

    /** Receives each chunk of bytes read from the device, on the reading thread. */
    interface UsbReadCallback
    {
        void onReceivedData(byte[] data);
    }

    /** Told when the CTS line changes. */
    interface UsbCTSCallback
    {
        void onCTSChanged(boolean state);
    }

    /** Told when the DSR line changes. */
    interface UsbDSRCallback
    {
        void onDSRChanged(boolean state);
    }
}
