/*
 * Each printing test seeds a signed-in shop in the stub Store, starts the first page's
 * PrintService, taps a print button, chooses the bonded printer in the chooser and compares what
 * the fake printer received with the job the service kept. The bytes are then turned into readable
 * lines: printed for ESC/POS text, commands for TSPL labels. Other tests build receipts and labels
 * straight from the JSON fixtures through PrintModel and PrintModelNew2, or work the SDK's command
 * builders and printer screen. The printer state lives in singletons that outlive a test, so
 * @Before wires a fresh bonded device and its socket and @After empties them again.
 */
package com.selretix.clothjxc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prideza.sdk2.Printer;
import com.prideza.sdk2.PrinterContentProvider;
import com.prideza.sdk2.model.WifiPrinterDevice;
import com.prideza.sdk2.ui.PrinterConnectActivity;
import com.selretix.clothjxc.bean.ShopEntity;
import com.selretix.clothjxc.newprint.BluetoothPrinterManagement;
import com.selretix.clothjxc.newprint.LabelTempleNew2;
import com.selretix.clothjxc.newprint.PrintJob;
import com.selretix.clothjxc.newprint.PrintModelNew2;
import com.selretix.clothjxc.newprint.PrintTaskStateReceiver;
import com.selretix.clothjxc.newprint.PrinterLiveData;
import com.selretix.clothjxc.newprint.PrinterManagement;
import com.selretix.clothjxc.print.PrintModel;
import com.selretix.clothjxc.print.RetailPrintTemplate;
import com.selretix.clothjxc.purchase.ProductCreate;
import com.selretix.clothjxc.retail.BrowseSaleOrder;
import com.selretix.clothjxc.retail.ProductRetail;
import com.selretix.clothjxc.utils.MyAESUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.imageio.ImageIO;

import stubserver.AccountApi;
import stubserver.Json;
import stubserver.Stock;
import stubserver.Store;

/**
 * Printing (and PrintIntentService): receipts and delivery notes (ESC/POS) and product labels (TSPL)
 * from the screens' print buttons, through the print service the first page starts and the Bluetooth chooser it opens;
 * the SDK's printer screen. The printer is Robolectric's Bluetooth socket (what the app wrote is drained from its
 * sink) or, for Wi-Fi, a plain listener on 127.0.0.1 that records what it gets.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h2000dp")
public class PrintTest extends AppTestBase {
    /**
     * All printer text in these tests is decoded with GB18030.
     */
    static final Charset GB = Charset.forName("GB18030");
    static final Gson GSON = new Gson();
    /**
     * A viewed sale order: its lines total 39.90 × 3 + 20.00 = 139.70, which equals the paid
     * 119.70 plus the 15.00 discount plus the 5.00 coupon.
     */
    static final String ORDER = "{\"saleOrderEntity\":{\"id\":77,\"shopId\":5,\"status\":2,\"saleAmount\":4,\"saleMoney\":119.70,"
            + "\"discountMoney\":15.00,\"couponsDiscount\":5.00,\"createTime\":\"2026-03-01T02:30:00.000Z\"},"
            + "\"shop_name\":\"旗舰店\",\"shop_phone\":\"0571-88886666\",\"shop_address\":\"解放路1号\","
            + "\"customer_name\":\"张三\",\"receipt_info\":\"谢谢惠顾。七天无理由退换。\"}";
    static final String LINES = "[{\"name\":\"T恤\",\"barCode\":\"6900000000017\",\"color\":\"红色\",\"size\":\"M\",\"salePrice\":39.90,"
            + "\"saleAmount\":3,\"style_number\":\"A01\"},{\"name\":\"长裤\",\"barCode\":\"6900000000024\",\"color\":\"黑色\","
            + "\"size\":\"L\",\"salePrice\":20.00,\"saleAmount\":1,\"style_number\":\"B02\"}]";
    /**
     * One style with two purchase rows, M × 2 and L × 1; each row's count becomes its label's
     * PRINT count.
     */
    static final String GOODS = "{\"styleAndNumber\":{\"styleEntity\":{\"name\":\"纯棉T恤\",\"salePrice\":59.00,\"article_number\":\"HX-001\"}},"
            + "\"purchaseDetailEntities\":[{\"color\":\"红色\",\"size\":\"M\",\"barCode\":\"6900000000017\",\"purchaseAmount\":2},"
            + "{\"color\":\"红色\",\"size\":\"L\",\"barCode\":\"6900000000024\",\"purchaseAmount\":1}]}";

    Application app;
    BluetoothDevice device;
    BluetoothSocket socket;
    final ByteArrayOutputStream received = new ByteArrayOutputStream();
    PrintService service;

    @Before
    public void bluetoothPrinter() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PrinterContentProvider.class, "com.selretix.clothjxc.printersdk");
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("PT-260");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // Bonded, the device is what the chooser lists as paired.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // the shadow hands every caller the same socket: this is the one the app's connection will write to
        socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        record(shadowOf(socket).getOutputStreamSink(), received);
    }

    @After
    public void unplug() throws IOException {
        // Without this, a later test's job could still reach this test's service through the
        // LiveData singleton.
        if (service != null) PrinterLiveData.getInstance().removeObservers(service);
        // the job singleton outlives the test: leave it without a job
        PrinterLiveData.getInstance().setData(null);
        PrinterLiveData.getInstance().setStatus(0);
        // Delivers the reset values to any observers before the next test starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Printer.removeAllConnectionListener();
        // Disconnects from a copy, so the loop is not affected if disconnecting changes the
        // connected list.
        for (Printer printer : new ArrayList<>(Printer.getConnectedPrinters())) printer.disconnect();
        PrinterManagement.getInstance().getBluetoothPrinterManagements().clear();
        shadowOf(socket).getInputStreamFeeder().close();
    }

    /** Reads the stream on its own thread (a pipe or socket must be drained while the app writes). */
    static void record(InputStream in, ByteArrayOutputStream out) {
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                // The loop ends at end of stream, and an IOException ends it quietly; the daemon
                // flag keeps a blocked reader from holding the JVM open.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // Writes under the stream's lock, which arrived takes when it copies, so a
                    // copy never sees a half-written chunk.
                    synchronized (out) {
                        out.write(buffer, 0, n);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Waits until the printer has at least the job's bytes and checks they arrived as built. */
    static byte[] arrived(ByteArrayOutputStream out, byte[] job) {
        // Only the first job.length bytes are compared, so anything written after the job does not
        // fail the check.
        waitFor(() -> out.size() >= job.length);
        byte[] got;
        synchronized (out) {
            got = Arrays.copyOf(out.toByteArray(), job.length);
        }
        assertArrayEquals(job, got);
        return got;
    }

    /**
     * Unboxes the SDK's Vector<Byte> command buffer.
     */
    static byte[] bytes(Vector<Byte> command) {
        byte[] out = new byte[command.size()];
        for (int i = 0; i < out.length; i++) out[i] = command.get(i);
        return out;
    }

    /** The text an ESC/POS stream prints: styles dropped, each absolute position shown as "|". */
    static List<String> printed(byte[] esc, int from, int to) {
        // ESC $ with its two position bytes becomes "|"; ESC @, FS !, ESC !, ESC a and GS P are
        // removed with their argument bytes, and (?s) lets those bytes match even when one is a
        // newline. E.g. ESC $ 0x10 0x00 followed by T恤 reads "|T恤". Splitting on \n then drops
        // trailing empty lines.
        String text = new String(esc, from, to - from, GB).replaceAll("(?s)\u001b\\$..", "|")
                .replaceAll("(?s)\u001b@|\u001c!.|\u001b!.|\u001ba.|\u001dP..", "");
        return Arrays.asList(text.split("\n"));
    }

    /** The TSPL commands of a label stream; a BITMAP is shown by its header and its count of black dots. */
    static List<String> commands(byte[] b) {
        // Three kinds of record: ESC plus two bytes shown as "<ESC>xy"; BITMAP, whose header is
        // followed by raw dots and CRLF; and any other command up to its CRLF.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < b.length; ) {
            if (b[i] == 0x1B) {
                out.add("<ESC>" + (char) b[i + 1] + (char) b[i + 2]);
                i += 3;
            } else if (new String(b, i, 7, GB).equals("BITMAP ")) {
                // The header ends at its fifth comma, where the dot data starts; j stops one past
                // that comma, so head leaves it out.
                int j = i, commas = 0;
                while (commas < 5) if (b[j++] == ',') commas++;
                String head = new String(b, i, j - i - 1, GB);
                String[] p = head.substring(7).split(",");
                // The third and fourth header values give bytes per row and rows: "BITMAP
                // 0,70,40,54,0" has 40 × 54 = 2160 data bytes.
                int length = Integer.parseInt(p[2]) * Integer.parseInt(p[3]), black = 0;
                // Counts zero bits as black dots, so an all-ones bitmap is reported blank.
                for (int k = j; k < j + length; k++) black += 8 - Integer.bitCount(b[k] & 0xFF);
                out.add(head + (black > 0 ? " +ink" : " blank"));
                // Skips the dot data and the CRLF that closes it.
                i = j + length + 2;
            } else {
                // Plain commands end at CR; the CRLF pair is skipped after the text is taken.
                int end = i;
                while (b[end] != '\r') end++;
                out.add(new String(b, i, end - i, GB));
                i = end + 2;
            }
        }
        return out;
    }

    /** Opens BlueToothActivityNew with the intent and chooses the bonded printer listed there. */
    static void choosePrinter(Intent intent) {
        // The chooser must list exactly the one bonded device before its choose button is tapped.
        BlueToothActivityNew chooser = Robolectric.buildActivity(BlueToothActivityNew.class, intent).setup().get();
        RecyclerView list = chooser.findViewById(R.id.rv_bluetooth);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("PT-260", "00:11:22:33:44:55", "已配对", "选择"), texts(list.getChildAt(0)));
        list.getChildAt(0).findViewById(R.id.btn_choose).performClick();
        assertTrue(chooser.isFinishing());
    }

    /** The first page of a signed-in shop and the print service it starts. */
    FirstPageActivity firstPageWithPrintService() {
        FirstPageActivity first = firstPage();
        // The first page starts PrintService; building it from that intent and running
        // onStartCommand sets it up to take the jobs the print buttons send.
        service = Robolectric.buildService(PrintService.class, shadowOf(first).getNextStartedService()).create().startCommand(0, 1).get();
        return first;
    }

    /** The Bluetooth chooser the print service opens (from its own context) when a job finds no printer. */
    Intent chooser() {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand back the intent it found; the chooser is
        // started from the service, so it shows up on the application's shadow, not an activity's.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(BlueToothActivityNew.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Taps a print button: with no printer yet the service keeps the job and opens the chooser; once chosen it prints. */
    byte[] print(android.view.View button) {
        button.performClick();
        Intent chooser = chooser();
        // Read before a printer is chosen: the job the service is holding is exactly what the
        // printer must receive.
        byte[] job = service.printData;
        choosePrinter(chooser);
        return arrived(received, job);
    }

    /**
     * Account and shop ids set by shop() and used by sale().
     */
    long account, shop;

    /** A signed-in shop (address, receipt text) with a customer and two styles in stock (barcodes A011, B021). */
    void shop() {
        account = signedInAccount(30).get("id").getAsLong();
        JsonObject s = Store.first("shop", x -> x.get("account_id").getAsLong() == account);
        shop = s.get("id").getAsLong();
        s.addProperty("address", "解放路1号");
        // Address and receipt text feed the receipt footer, where the text is printed split at
        // each 。 into its own line.
        s.addProperty("receiptInfo", "谢谢惠顾。七天无理由退换。");
        // Stocked styles A01 and B02 get barcodes A011 and B021, the style number followed by 1.
        PurchaseTestBase.stockedStyle(account, "A01", 5).addProperty("name", "T恤");
        PurchaseTestBase.stockedStyle(account, "B02", 5).addProperty("name", "长裤");
        JsonObject c = GSON.fromJson("{\"name\":\"张三\",\"phone\":\"13800000002\",\"vipType\":1,\"totalBuyMoney\":0,\"isDel\":0}", JsonObject.class);
        c.addProperty("accountId", account);
        c.addProperty("createTime", Json.now());
        Store.insert("customer", c);
    }

    /** A settled sale to the customer through the sales endpoint (retail createV2, wholesale create): 3 × A011 at 40, 1 × B021 at 20. */
    JsonObject sale(int saleType) {
        JsonArray lines = new JsonArray();
        // 3 × 40 + 1 × 20 = 140, the order's saleMoney; with the 15 discount the receipt shows a
        // goods total of 155.
        for (String[] l : new String[][]{{"A011", "3", "40"}, {"B021", "1", "20"}}) {
            JsonObject p = Stock.find(account, shop, l[0]), d = new JsonObject();
            for (String k : new String[]{"styleId", "barCode", "color", "size"}) d.add(k, p.get(k));
            d.addProperty("saleAmount", Integer.parseInt(l[1]));
            d.addProperty("salePrice", Integer.parseInt(l[2]));
            lines.add(d);
        }
        String order = "{\"shopId\":" + shop + ",\"saleType\":" + saleType + ",\"customerId\":" + Store.all("customer").get(0).get("id")
                + ",\"saleAmount\":4,\"saleMoney\":140,\"discountMoney\":15,\"payType\":2}";
        // Sale type 1 goes to createV2, any other type to create; a result of "0" is required
        // before the order is read back.
        assertEquals("0", post(saleType == 1 ? "/api/retailOrder/createV2" : "/api/retailOrder/create", "type", "2",
                "retailOder", order, "retailDetail", lines.toString()).get("result").getAsString());
        // Only one sale is made per test, so the first sale_order is that sale.
        return Store.all("sale_order").get(0);
    }

    @Test
    public void retailReceiptPrintsFromTheSettledOrderOnceThePrinterIsChosen() {
        shop();
        sale(1);
        FirstPageActivity first = firstPageWithPrintService();
        BrowseRetailOrderActivity list = fromMenu(first, 33, BrowseRetailOrderActivity.class);
        row(list, R.id.rv_retail_order, 0).findViewById(R.id.btn_browse).performClick();
        RetailActivity order = follow(list, RetailActivity.class);
        waitFor(() -> itemCount(order, R.id.rv_product_list) == 2);
        byte[] got = print(order.findViewById(R.id.btn_print));
        // Each "|" is an absolute position, so the columns read as name, price, quantity and
        // total; each line's colour and size follow on their own line.
        assertEquals(Arrays.asList("销售单", "", "客户名称:张三", "", "|名称与条码|单价|数量|总价", "-----------------------------------------------",
                "|T恤 A011|40|3|120", "|均色  均码", "|长裤 B021|20|1|20", "|均色  均码", "-----------------------------------------------合计：共4件",
                "商品总金额：155元", "商品折扣：15元", "实收：140元", "销售店铺：测试服装店",
                "店铺地址：解放路1号", "联系电话：13900000001", "谢谢惠顾", "七天无理由退换"), printed(got, 0, got.length));
        // the order screen's receiver showed the connection and the printing
        assertTrue(ShadowToast.showedToast("正在连接蓝牙打印机"));
        assertTrue(ShadowToast.showedToast("蓝牙打印机已经连接"));
        assertTrue(ShadowToast.showedToast("正在打印"));
        // The connection progress dialog was closed again once the printer connected.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(BluetoothPrinterManagement.onPrinterConnected, PrinterManagement.getInstance().getBluetoothPrinterManagements().get(0).getStatus());
        assertEquals("PT-260", Printer.getConnectedPrinters().get(0).getPrinterDevice().getPrinterName());
    }

    /** A print screen (RetailActivity, WholesaleActivity, the goods screens) with its status receiver registered. */
    static AppCompatActivity printScreen() {
        // A bare activity with the same status receiver on "printTask", so the toasts can be
        // checked without opening a real order screen.
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        screen.registerReceiver(new PrintTaskStateReceiver(screen, screen), new IntentFilter("printTask"));
        return screen;
    }

    @Test
    public void failedConnectAndEmptyJobAreReported() throws IOException {
        signedInAccount(30);
        firstPageWithPrintService();
        AppCompatActivity screen = printScreen();
        // the printer is off: the socket refuses to connect
        socket.close();
        shadowOf(socket).setConnectException(new IOException("printer off"));
        // A two-byte job is enough to make the service look for a printer and open the chooser.
        PrintJob.addPrintTask(new byte[]{0x1B, 0x40}, screen);
        choosePrinter(chooser());
        waitFor(() -> ShadowToast.showedToast("连接蓝牙打印机失败，请检查打印机"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(BluetoothPrinterManagement.PrinterConnectFail, PrinterManagement.getInstance().getBluetoothPrinterManagements().get(0).getStatus());
        assertTrue(Printer.getConnectedPrinters().isEmpty());

        // A null job is reported with its own toast and is not printed.
        PrintJob.addPrintTask((byte[]) null, screen);
        waitFor(() -> ShadowToast.showedToast("没有需要打印的数据，请检查！"));
    }

    static Vector<Byte> receipt(String order) {
        BrowseSaleOrder browseSaleOrder = GSON.fromJson(order, BrowseSaleOrder.class);
        List<ProductRetail> lines = GSON.fromJson(LINES, new TypeToken<ArrayList<ProductRetail>>() {}.getType());
        // RetailActivity (view mode) builds the shop from the order
        ShopEntity shop = new ShopEntity();
        shop.setPhone(browseSaleOrder.getShop_phone());
        shop.setAddress(browseSaleOrder.getShop_address());
        shop.setShopName(browseSaleOrder.getShop_name());
        return PrintModel.printRetailOrder(browseSaleOrder, lines, shop, new RetailPrintTemplate());
    }

    @Test
    public void receiptTotalsCountTheCouponAndSkipWhatIsMissing() {
        byte[] esc = bytes(receipt(ORDER));
        assertEquals(Arrays.asList("商品总金额：139.70元", "商品折扣：15.00元", "优惠券：5.00元", "实收：119.70元"),
                printed(esc, 0, esc.length).subList(11, 15));
        // Without a coupon, shop phone, address or customer, the goods total drops to 134.70, the
        // customer label stays with nothing after it, and the shop name is followed straight by
        // the receipt text.
        String order = ORDER.replace("\"couponsDiscount\":5.00,", "").replace("0571-88886666", "").replace("解放路1号", "")
                .replace("\"customer_name\":\"张三\",", "");
        esc = bytes(receipt(order));
        List<String> lines = printed(esc, 0, esc.length);
        assertTrue(lines.contains("客户名称:"));
        assertEquals(Arrays.asList("商品总金额：134.70元", "商品折扣：15.00元", "实收：119.70元", "销售店铺：旗舰店", "谢谢惠顾"),
                lines.subList(11, 16));
        // A coupon of 0 prints no coupon line either.
        order = ORDER.replace("\"couponsDiscount\":5.00", "\"couponsDiscount\":0");
        assertFalse(new String(bytes(receipt(order)), GB).contains("优惠券"));
    }

    @Test
    public void wholesaleNotePrintsFromTheSentOrderWithItsQrStrip() throws Exception {
        AccountApi.createAccount("13700000009", "李记服饰", "李老板"); // so that the shop's id is not the order's
        shop();
        JsonObject sent = sale(2);
        FirstPageActivity first = firstPageWithPrintService();
        BrowseWholesaleOrderActivity list = fromMenu(first, 24, BrowseWholesaleOrderActivity.class);
        row(list, R.id.rv_retail_order, 0).findViewById(R.id.btn_browse).performClick();
        WholesaleActivity note = follow(list, WholesaleActivity.class);
        waitFor(() -> itemCount(note, R.id.rv_product_list) == 2);
        byte[] got = print(note.findViewById(R.id.btn_print));

        // Scans for GS v 0, the raster image command; byte 4 is the width in bytes and bytes 6 and
        // 7 the height, low byte first, and the dots start 8 bytes after the command. 80 bytes
        // give 640 dots across.
        int raster = 0;
        while (!(got[raster] == 0x1D && got[raster + 1] == 'v' && got[raster + 2] == '0')) raster++;
        int width = got[raster + 4] & 0xFF, height = got[raster + 6] & 0xFF | (got[raster + 7] & 0xFF) << 8;
        assertEquals(80, width);
        assertEquals(160, height);
        // The expected time is formatted with the JVM's default zone, as the app's printout shows
        // it.
        String created = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(Json.millis(sent.get("createTime"))));
        assertEquals(Arrays.asList("测试服装店", "", "客户名称:张三", "", "开单时间:" + created + "  单号：" + sent.get("id").getAsLong(),
                "-----------------------------------------------", "名称与条码|款号|单价|数量|总价", "-----------------------------------------------",
                "T恤|A01|40|3|120", "", "颜色|均码", "", "均色|3", "", "-----------------------------------------------",
                "长裤|B02|20|1|20", "", "颜色|均码", "", "均色|1", "", "-----------------------------------------------",
                "合计：共4件  共140.0元", "商家电话：13900000001", "发货店铺：测试服装店", "店铺电话：13900000001", "谢谢惠顾", "七天无理由退换"),
                printed(got, 0, raster));
        // four QR codes side by side (shop WeChat, stock-in code, the note's link, the download page)
        for (int x = 10; x < 640; x += 145) {
            // Four 140-dot squares start at x = 10, 155, 300 and 445; each counts set bits over
            // rows 10 to 149, leaving out the partly covered byte columns at both edges, and more
            // than 2000 means a code is drawn there.
            int ink = 0;
            for (int row = 10; row < 150; row++) {
                for (int col = x / 8 + 1; col < (x + 140) / 8; col++) ink += Integer.bitCount(got[raster + 8 + row * width + col] & 0xFF);
            }
            assertTrue("QR at " + x, ink > 2000);
        }
        // The line right after the image holds the captions under the four codes.
        assertEquals("   店铺微信    入库码       发货单     软件下载", printed(got, raster + 8 + width * height, got.length).get(0));
        // the note's link (the third code) names the order, as the order list's share does
        int[] pixels = new int[140 * 140];
        for (int i = 0; i < pixels.length; i++) {
            int x = 300 + i % 140, y = 10 + i / 140;
            pixels[i] = (got[raster + 8 + y * width + x / 8] >> (7 - x % 8) & 1) == 1 ? 0xFF000000 : 0xFFFFFFFF;
        }
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(140, 140, pixels)))).getText();
        // The link carries the order id encrypted with the app's key, the same form the order list
        // shares.
        assertEquals("http://www.shop-app.example:8088/share/saleOrderE1?saleOrderId=" + encrypt(id(sent), MyAESUtil.key), link);
    }

    /** The label template the server keeps for a shop's label size (the `labelTemplate` extra of the goods screens). */
    static LabelTempleNew2 template(long labelType) {
        // The template's Store id is the label type.
        return GSON.fromJson(stubserver.Store.get("label_template", labelType), LabelTempleNew2.class);
    }

    /** The labels of every purchase row, as CreateGoodsActivityRe's print_all builds them. */
    static byte[] labels(LabelTempleNew2 template) throws IOException {
        // One label job per purchase row, with the row's count as copies, concatenated as a screen
        // would send them back to back.
        ProductCreate goods = GSON.fromJson(GOODS, ProductCreate.class);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (com.selretix.clothjxc.bean.PurchaseDetailEntity row : goods.getPurchaseDetailEntities()) {
            all.write(PrintModelNew2.printProductBarCode(goods, row.getColor(), row.getSize(), template,
                    RuntimeEnvironment.getApplication(), row.getPurchaseAmount(), "旗舰店"));
        }
        return all.toByteArray();
    }

    @Test
    public void productLabelsPrintFromTheGoodsScreenWithTheShopsTemplate() {
        shop();
        // Label type 1 picks the template the goods screen passes on.
        Store.get("shop", shop).addProperty("labelType", 1);
        JsonObject style = PurchaseTestBase.stockedStyle(account, "L\"01", 5); // a style number with a double quote
        PurchaseTestBase.draft(account, PurchaseTestBase.line(style, "L\"011", 2, 2));
        BrowsePurchaseOrderActivity drafts = fromMenu(firstPageWithPrintService(), 12, BrowsePurchaseOrderActivity.class);
        row(drafts, R.id.rv_purchase_order, "草稿").findViewById(R.id.btn_browse).performClick();
        PurchaseOrderCreateActivity order = follow(drafts, PurchaseOrderCreateActivity.class);
        waitFor(() -> order.findViewById(R.id.btn_create).isEnabled());
        row(order, R.id.rv_product, "款号：L\"01").findViewById(R.id.btn_modify).performClick();
        CreateGoodsActivityRe goods = follow(order, CreateGoodsActivityRe.class);
        // The style number's double quote is written as \["] inside the TSPL strings, so the
        // quoted text still ends where it should.
        assertEquals(Arrays.asList("SIZE 40 mm,80 mm", "GAP 2 mm,0 mm", "<ESC>!?", "REFERENCE 0,0", "SET TEAR ON", "CLS",
                "BITMAP 0,70,40,54,0 +ink",
                "TEXT 100,152,\"TSS24.BF2\",0,1,1,\"颜色：均色\"",
                "TEXT 100,182,\"TSS24.BF2\",0,1,1,\"尺码：均码\"",
                "BITMAP 0,226,40,44,0 +ink",
                "TEXT 40,310,\"TSS24.BF2\",0,1,1,\"全部颜色：(均色) \"",
                "TEXT 40,380,\"TSS24.BF2\",0,1,1,\"全部尺码：(均码) \"",
                "TEXT 90,580,\"TSS24.BF2\",0,1,1,\"L\\[\"]011\"",
                "QRCODE 90,450,M,5,A,0,\"L\\[\"]011\"",
                "PRINT 2", "SOUND 2,100"), commands(print(goods.findViewById(R.id.mb_print))));
    }

    @Test
    public void eachRowsLabelMarksItsOwnSizeAndCount() throws IOException {
        List<String> label = commands(labels(template(1)));
        // Each row gives 16 commands, so 2 rows give 32; in each label the all-sizes line puts
        // that row's own size in parentheses, and PRINT takes the row's count (2 for M, 1 for L).
        assertEquals(32, label.size());
        assertEquals(Arrays.asList("TEXT 28,380,\"TSS24.BF2\",0,1,1,\"全部尺码：(M) L \"", "PRINT 2"), Arrays.asList(label.get(11), label.get(14)));
        assertEquals(Arrays.asList("TEXT 28,380,\"TSS24.BF2\",0,1,1,\"全部尺码：M (L) \"", "QRCODE 90,450,M,5,A,0,\"6900000000024\"", "PRINT 1"),
                Arrays.asList(label.get(27), label.get(29), label.get(30)));
    }

    @Test
    public void labelItemsOfTheSmallPresetBecomeBitmaps() throws IOException {
        // Template 6 is a 40 × 30 mm label whose five text items come out as inked bitmaps,
        // followed by the QR code holding the first row's barcode.
        List<String> label = commands(labels(template(6)));
        assertEquals("SIZE 40 mm,30 mm", label.get(0));
        assertEquals(Arrays.asList("BITMAP", "BITMAP", "BITMAP", "BITMAP", "BITMAP", "QRCODE", "TEXT", "PRINT", "SOUND"),
                label.subList(6, 15).stream().map(c -> c.split(" ")[0]).collect(java.util.stream.Collectors.toList()));
        assertTrue(label.subList(6, 11).stream().allMatch(c -> c.endsWith("+ink")));
        assertEquals("QRCODE 214,112,M,4,A,0,\"6900000000017\"", label.get(11));
    }

    @Test
    public void pageModeKanjiSizePrintColourAndBitmapDownloadCarryTheirBytes() throws IOException {
        // Page mode is entered with ESC L and left with FF (0x0C); the kanji double size adds FS W
        // 1.
        com.prideza.sdk2.command.Esc esc = new com.prideza.sdk2.command.Esc();
        esc.setEnterPageMode();
        esc.printAndExitPageMode();
        esc.setTextKanjiMultiply(true);
        assertArrayEquals(new byte[]{0x1B, 'L', 0x0C, 0x1C, 'W', 1}, esc.getBytes());
        com.prideza.sdk2.command.Tspl tspl = new com.prideza.sdk2.command.Tspl();
        tspl.addSetPrintColor(com.prideza.sdk2.command.Tspl.PRINT_COLOR_BLACK);
        tspl.addPrint(1);
        assertEquals("SET COLOR OFF\r\nPRINT 1\r\n", new String(tspl.getBytes()));
        // 24 dots across fill exactly 3 bytes per row, with only the top row black.
        Bitmap picture = Bitmap.createBitmap(24, 2, Bitmap.Config.ARGB_8888); // rows of 3 bytes, the top one black
        picture.eraseColor(Color.WHITE);
        for (int x = 0; x < 24; x++) picture.setPixel(x, 0, Color.BLACK);
        tspl = new com.prideza.sdk2.command.Tspl();
        tspl.addDownloadBMP(picture, "A.BMP", 24);
        byte[] got = tspl.getBytes();
        // 70 is the byte count of the BMP file that follows; ImageIO reads it back without the
        // final CRLF and gets a black top row and a white bottom row.
        String head = "DOWNLOAD \"A.BMP\",70,";
        assertEquals(head, new String(got, 0, head.length()));
        BufferedImage bmp = ImageIO.read(new ByteArrayInputStream(got, head.length(), got.length - head.length() - 2));
        assertEquals(Arrays.asList(24, 2, 0xFF000000, 0xFFFFFFFF), Arrays.asList(bmp.getWidth(), bmp.getHeight(), bmp.getRGB(23, 0), bmp.getRGB(23, 1)));
    }

    @Test
    public void printerScreenFindsAddsAndConnectsAWifiPrinter() throws Exception {
        // Port 0 takes any free port on loopback; the listener keeps what its first client sends.
        ServerSocket wifi = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        Thread accept = new Thread(() -> {
            try {
                Socket client = wifi.accept();
                record(client.getInputStream(), got);
            } catch (IOException ignored) {
            }
        });
        accept.setDaemon(true);
        accept.start();
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        PrinterConnectActivity screen = Robolectric.buildActivity(PrinterConnectActivity.class,
                new Intent(app, PrinterConnectActivity.class)).setup().get();
        // The device is broadcast only once the screen's ACTION_FOUND receiver is registered, so
        // the broadcast is not lost.
        waitFor(() -> !shadowOf(app).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).isEmpty());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        waitFor(() -> screen.printerAdapter.getCount() == 1);

        screen.findViewById(com.prideza.sdk2.R.id.add).performClick();
        // The add dialog takes an IP and port for a Wi-Fi printer; once confirmed, the new row is
        // listed after the Bluetooth one.
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(com.prideza.sdk2.R.id.et_ip)).setText("127.0.0.1");
        ((EditText) add.findViewById(com.prideza.sdk2.R.id.et_port)).setText(String.valueOf(wifi.getLocalPort()));
        add.findViewById(com.prideza.sdk2.R.id.btn_ok).performClick();
        assertFalse(add.isShowing());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < screen.printerAdapter.getCount(); i++) rows.addAll(texts(screen.printerAdapter.getView(i, null, screen.printerList)));
        assertEquals(Arrays.asList("蓝牙:PT-260", "WiFi:127.0.0.1:" + wifi.getLocalPort()), rows);
        // "+" again offers the address last added
        screen.findViewById(com.prideza.sdk2.R.id.add).performClick();
        // Reopening the dialog fills in the address last added.
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("127.0.0.1", ((EditText) again.findViewById(com.prideza.sdk2.R.id.et_ip)).getText().toString());
        again.dismiss();

        // Position 1 is the Wi-Fi row; connecting to it closes the screen.
        screen.printerList.performItemClick(null, 1, 1);
        waitFor(screen::isFinishing);
        Printer printer = Printer.getConnectedPrinters().get(0);
        assertTrue(printer.getPrinterDevice() instanceof WifiPrinterDevice);
        // A label job sent straight through the connected Wi-Fi printer must reach the listener
        // unchanged.
        byte[] job = labels(template(5));
        printer.print(job);
        arrived(got, job);
        wifi.close();
    }

    @Test
    public void printIntentServiceReportsAConnection() {
        // Records each printerStatus the service broadcasts on "printTask".
        List<Integer> codes = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                codes.add(intent.getIntExtra("printerStatus", 0));
            }
        }, new IntentFilter("printTask"));
        // handleIntent runs the service's work at once; choosing the printer then lets it report
        // connecting and then connected, in that order.
        Robolectric.buildIntentService(PrintIntentService.class, new Intent(app, PrintIntentService.class)).create().handleIntent();
        choosePrinter(new Intent(app, BlueToothActivityNew.class));
        waitFor(() -> codes.contains(BluetoothPrinterManagement.onPrinterConnected));
        assertEquals(Arrays.asList(BluetoothPrinterManagement.onPrinterConnecting, BluetoothPrinterManagement.onPrinterConnected), codes);
        assertEquals(BluetoothPrinterManagement.onPrinterConnected, PrinterManagement.getInstance().getBluetoothPrinterManagements().get(0).getStatus());
    }
}
