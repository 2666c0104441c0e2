/*
 * Robolectric tests of the antenna path, end to end. A fake CDC ACM device is registered with the
 * shadow UsbManager, and the test waits until the bound UsbService has a connection (found by
 * reflection). It then writes text as incoming bytes and checks what the screens show, save or
 * receive. The IN endpoint's packet size sets how the text is cut into reads. Each test ends with
 * unplug or a pause so the service's reading thread does not outlive it.
 */
package com.solroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.widget.TextView;

import com.solroto.base.BaseActivity;
import com.solroto.controller.IndexActivity;
import com.solroto.http.resp.AirlessBean;
import com.solroto.utils.CommonUtils;

import felhr.usbservice.UsbService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AntennaTest extends AppTestSupport {

    /** A screen that uses the antenna and keeps the beans BaseActivity hands it. */
    public static class AntennaScreen extends BaseActivity {
        /**
         * Each call of getAirlessDatas adds one list, so batches.size() counts the deliveries, not
         * the beans.
         */
        final List<List<AirlessBean>> batches = new ArrayList<>();

        @Override
        public boolean isUseAirlessSdk() {
            return true;
        }

        @Override
        public void getAirlessDatas(List<AirlessBean> datas) {
            batches.add(datas);
        }
    }

    /** A CDC ACM antenna whose bulk IN endpoint hands over inMaxPacketSize bytes per read. */
    static UsbDevice cdcDevice(int inMaxPacketSize) {
        // The comm interface carries only an interrupt endpoint; the data interface holds the bulk
        // IN endpoint the service reads and a bulk OUT endpoint.
        UsbInterface comm = new UsbInterface(0, 0, "comm", UsbConstants.USB_CLASS_COMM, 2, 1);
        comm.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 16)});
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, inMaxPacketSize, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "acm", 0x80, 50);
        config.setInterfaces(new UsbInterface[] {comm, data});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, UsbConstants.USB_CLASS_COMM, 0, 0,
                "maker", "antenna", "1.0", new UsbConfiguration[] {config}, "SN1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    static void plugAntenna(int inMaxPacketSize) {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the device with permission already granted.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(cdcDevice(inMaxPacketSize), true);
    }

    /** Sends text from the antenna once the service the screen bound has its port reading. */
    static void antennaSends(BaseActivity screen, String text) {
        // Waits until the screen has bound the service and the service has opened its connection
        // field.
        idleUntil("the antenna port", () -> screen.getUsbService() != null
                && ReflectionHelpers.getField(screen.getUsbService(), "connection") != null);
        UsbDeviceConnection connection = ReflectionHelpers.getField(screen.getUsbService(), "connection");
        // The shadow connection rejects incoming data with IllegalStateException until a read is
        // pending, so the write is retried every 10 ms for up to 5 s of real time.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                shadowOf(connection).writeIncomingData(text.getBytes(StandardCharsets.UTF_8));
                return;
            } catch (IllegalStateException notReadingYet) {
                assertTrue("the port never started reading", System.currentTimeMillis() < end);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Stops the service's reading thread. */
    static void unplug() {
        // idleUntil with an always-true condition runs the main looper once, so the stop broadcast
        // is delivered before the test goes on.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbService.ACTION_ADRECEIVER_STOP));
        idleUntil("stop", () -> true);
    }

    @Test
    public void antennaPluggedIntoTheLoginScreenShowsAndSavesItsId() {
        IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
        // Before any device is plugged in, the login screen toasts ACTION_NO_USB.
        idleUntil("no antenna toast", () -> "ACTION_NO_USB".equals(ShadowToast.getTextOfLatestToast()));
        String text = "C:78 0001 C8 02FF010000000050 12345\n";
        // A packet size equal to the line's length delivers the whole line in a single read.
        plugAntenna(text.length());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbService.ACTION_USB_ATTACHED));
        idleUntil("attached toast", () -> "attached".equals(ShadowToast.getTextOfLatestToast()));
        antennaSends(index, text);
        TextView id = index.findViewById(R.id.tv_id);
        // The login screen shows the id with an ID: prefix, and the same digits are saved through
        // CommonUtils.
        idleUntil("the antenna id", () -> id.getText().toString().equals("ID:0074565"));
        assertEquals("0074565", CommonUtils.INSTANCE.getDeviceId(index));
        unplug();
    }

    @Test
    public void linesAreParsedIntoBeansOneBatchPerReadAndOddLinesLeftOut() {
        String text = "C:78 0002 C8 0000000000000048 12345\n" // serial of device 0002 not known yet
                + "C:78 0001 C8 02FF010000000000 12345\n"    // manufacturer page: serial 0001
                + "H:BEAT VERICOM 01\n"                      // heartbeat, not a reading
                + "C:78 0001 C8 0000000000000096\n"          // no antenna serial; the read ends inside it
                + "C:78 0001 C8 00000096 12345\n"            // malformed
                + "C:78 0001 C8 8745000000000064 12345\n";   // battery page
        // With 92-byte packets, the 184 characters arrive as two reads. The first holds the two
        // 36-character C lines, the 18-character heartbeat and the first 2 characters of the
        // fourth line. The rest of that line arrives in the second read.
        assertEquals(184, text.length());
        plugAntenna(92);
        AntennaScreen screen = Robolectric.setupActivity(AntennaScreen.class);
        antennaSends(screen, text);
        // The first read yields the beans of the first two lines, and the second yields the beans
        // of the rejoined fourth line and the battery line. The heartbeat and the malformed line
        // give no bean.
        idleUntil("two batches", () -> screen.batches.size() == 2);
        // Each bean prints as dv|id|hr|pw, with empty fields printed as nothing. Device 0002 has
        // no id because its serial is not known, while device 0001 already has one from its
        // manufacturer page.
        assertEquals("[0074565||| 0074565|0065537|0|]", beans(screen.batches.get(0)));
        // The line without an antenna serial gets the all-zero dv, yet it still carries the id
        // learned for device 0001 from the first read.
        assertEquals("[0000000|0065537|150| 0074565|0065537|100|69]", beans(screen.batches.get(1)));
        unplug();
    }

    @Test
    public void leavingTheScreenReleasesThePort() {
        String text = "C:78 0001 C8 02FF010000000000 12345\n";
        plugAntenna(text.length());
        ActivityController<AntennaScreen> controller = Robolectric.buildActivity(AntennaScreen.class).setup();
        antennaSends(controller.get(), text);
        idleUntil("a batch", () -> controller.get().batches.size() == 1);
        UsbDeviceConnection connection = ReflectionHelpers.getField(controller.get().getUsbService(), "connection");
        // After the pause, no read is pending on the connection, so the write below fails the same
        // way antennaSends sees before reading starts.
        controller.pause(); // unbinds, and the service ends
        idleUntil("pause", () -> true);
        assertThrows(IllegalStateException.class, () -> shadowOf(connection).writeIncomingData(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String beans(List<AirlessBean> batch) {
        List<String> beans = new ArrayList<>();
        for (AirlessBean bean : batch) {
            beans.add(bean.getDv() + "|" + bean.getId() + "|" + bean.getHr() + "|" + bean.getPw());
        }
        // Joins the beans with single spaces so a batch compares as one line.
        return beans.toString().replace(", ", " ");
    }
}
