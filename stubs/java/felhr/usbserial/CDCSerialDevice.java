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
import android.hardware.usb.UsbRequest;
import android.os.Build;

import java.nio.ByteBuffer;

/**
 * A CDC ACM serial port. Line settings go out as the class requests SET_LINE_CODING and
 * SET_CONTROL_LINE_STATE; data goes out by bulk transfer on the OUT endpoint and comes in through
 * a UsbRequest queued on the bulk IN endpoint by a reading thread.
 *
 * Each read asks for the IN endpoint's max packet size (64 when it reports none) and hands the
 * callback the bytes that arrived, so a callback chunk never holds more than that.
 */
public class CDCSerialDevice extends UsbSerialDevice
{
    private static final int REQUEST_TYPE_CLASS_INTERFACE_OUT = 0x21;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    private static final int CONTROL_LINE_DTR_RTS = 0x0003;
    private static final int TIMEOUT_MS = 1000;
    private static final int DEFAULT_PACKET_SIZE = 64;
    /** How long close() waits for the reading thread after cancelling its request. */
    private static final int CLOSE_WAIT_MS = 200;

    private UsbInterface commInterface;
    private UsbInterface dataInterface;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    private boolean commClaimed;
    private boolean dataClaimed;
    private volatile boolean opened;

    /** dwDTERate (little endian), bCharFormat, bParityType, bDataBits; 9600 8N1 until set. */
    private final byte[] lineCoding = {(byte) 0x80, 0x25, 0x00, 0x00, 0x00, 0x00, 0x08};

    private ReadThread readThread;

    public CDCSerialDevice(UsbDevice device, UsbDeviceConnection connection)
    {
        super(device, connection);
    }

    @Override
    public synchronized boolean open()
    {
        if (opened)
            return true;
        if (connection == null)
            return false;

        commInterface = null;
        dataInterface = null;
        for (int i = 0; i < device.getInterfaceCount(); i++)
        {
            UsbInterface usbInterface = device.getInterface(i);
            if (commInterface == null && usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM)
                commInterface = usbInterface;
            if (dataInterface == null && usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA
                    && findBulkEndpoint(usbInterface, UsbConstants.USB_DIR_IN) != null)
                dataInterface = usbInterface;
        }
        if (dataInterface == null)
            return false;

        if (commInterface != null)
        {
            commClaimed = connection.claimInterface(commInterface, true);
            if (!commClaimed)
                return false;
        }
        dataClaimed = connection.claimInterface(dataInterface, true);
        if (!dataClaimed)
        {
            releaseInterfaces();
            return false;
        }

        inEndpoint = findBulkEndpoint(dataInterface, UsbConstants.USB_DIR_IN);
        outEndpoint = findBulkEndpoint(dataInterface, UsbConstants.USB_DIR_OUT);

        sendLineCoding();
        sendControlRequest(SET_CONTROL_LINE_STATE, CONTROL_LINE_DTR_RTS, null);
        opened = true;
        return true;
    }

    @Override
    public void write(byte[] buffer)
    {
        UsbEndpoint endpoint = outEndpoint;
        if (!opened || endpoint == null || buffer == null)
            return;
        int offset = 0;
        while (offset < buffer.length)
        {
            int length = Math.min(buffer.length - offset, 16384);
            int sent = connection.bulkTransfer(endpoint, buffer, offset, length, TIMEOUT_MS);
            if (sent <= 0)
                return;
            offset += sent;
        }
    }

    @Override
    public synchronized void read(UsbReadCallback callback)
    {
        if (!opened || callback == null || readThread != null)
            return;
        readThread = new ReadThread(callback);
        readThread.start();
    }

    @Override
    public void close()
    {
        ReadThread thread;
        synchronized (this)
        {
            opened = false;
            thread = readThread;
            readThread = null;
        }
        if (thread != null)
            thread.stopReading();
        synchronized (this)
        {
            releaseInterfaces();
            connection.close();
        }
    }

    @Override
    public void setBaudRate(int baudRate)
    {
        lineCoding[0] = (byte) (baudRate & 0xff);
        lineCoding[1] = (byte) ((baudRate >> 8) & 0xff);
        lineCoding[2] = (byte) ((baudRate >> 16) & 0xff);
        lineCoding[3] = (byte) ((baudRate >> 24) & 0xff);
        sendLineCoding();
    }

    @Override
    public void setDataBits(int dataBits)
    {
        lineCoding[6] = (byte) dataBits;
        sendLineCoding();
    }

    /** 1 or 2 stop bits; CDC line coding sends them as 0 and 2. */
    @Override
    public void setStopBits(int stopBits)
    {
        lineCoding[4] = (byte) (stopBits == 2 ? 2 : 0);
        sendLineCoding();
    }

    /** The CDC parity code: 0 none, 1 odd, 2 even, 3 mark, 4 space. */
    @Override
    public void setParity(int parity)
    {
        lineCoding[5] = (byte) parity;
        sendLineCoding();
    }

    /** CDC ACM has no flow-control request: DTR and RTS stay raised and nothing is sent. */
    @Override
    public void setFlowControl(int flowControl)
    {
    }

    private void sendLineCoding()
    {
        if (dataClaimed)
            sendControlRequest(SET_LINE_CODING, 0, lineCoding.clone());
    }

    private int sendControlRequest(int request, int value, byte[] data)
    {
        int index = commInterface != null ? commInterface.getId() : 0;
        int length = data == null ? 0 : data.length;
        return connection.controlTransfer(REQUEST_TYPE_CLASS_INTERFACE_OUT, request, value, index, data, length, TIMEOUT_MS);
    }

    private void releaseInterfaces()
    {
        if (dataClaimed)
            connection.releaseInterface(dataInterface);
        if (commClaimed)
            connection.releaseInterface(commInterface);
        dataClaimed = false;
        commClaimed = false;
    }

    /** Queues one request on the IN endpoint, waits for it, hands over the bytes, and queues it again. */
    private class ReadThread extends Thread
    {
        private final UsbReadCallback callback;
        private volatile boolean running = true;
        private volatile UsbRequest request;

        ReadThread(UsbReadCallback callback)
        {
            super("CDCSerialDevice-read");
            this.callback = callback;
            setDaemon(true);
        }

        @Override
        public void run()
        {
            UsbRequest usbRequest = new UsbRequest();
            if (!usbRequest.initialize(connection, inEndpoint))
                return;
            request = usbRequest;
            int packetSize = inEndpoint.getMaxPacketSize() > 0 ? inEndpoint.getMaxPacketSize() : DEFAULT_PACKET_SIZE;
            ByteBuffer buffer = ByteBuffer.allocate(packetSize);
            try
            {
                while (running)
                {
                    buffer.clear();
                    boolean queued = Build.VERSION.SDK_INT >= 26
                            ? usbRequest.queue(buffer)
                            : usbRequest.queue(buffer, buffer.remaining());
                    if (!queued)
                        break;
                    UsbRequest done = connection.requestWait();
                    if (!running || done == null)
                        break;
                    if (done != usbRequest || buffer.position() == 0)
                        continue;
                    buffer.flip();
                    byte[] data = new byte[buffer.remaining()];
                    buffer.get(data);
                    try
                    {
                        callback.onReceivedData(data);
                    }
                    catch (RuntimeException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch (RuntimeException e)
            {
                // the connection or the request went away while waiting: reading ends
            }
            finally
            {
                request = null;
                usbRequest.close();
            }
        }

        /**
         * Ends the loop: cancelling the queued request makes requestWait return. If the thread is
         * still waiting after that, the request is closed under it.
         */
        void stopReading()
        {
            running = false;
            UsbRequest usbRequest = request;
            if (usbRequest != null)
                usbRequest.cancel();
            if (this == Thread.currentThread())
                return;
            try
            {
                join(CLOSE_WAIT_MS);
                usbRequest = request;
                if (isAlive() && usbRequest != null)
                {
                    usbRequest.close();
                    join(CLOSE_WAIT_MS);
                }
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }
}
