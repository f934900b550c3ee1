/*
 * Robolectric tests that fix what the LockScreenUtils helpers return, run with native graphics so
 * that bitmaps are really encoded to JPEG and decoded again. Each test builds its own inputs
 * through the Robolectric application: files under the download path, rows in the DownloadDao
 * database, ACache entries, requests sent through CallServer to StandInServer, and SignalStrength
 * objects made by hand. State that outlives a call is handled inside the test that uses it. The
 * double-click helper is primed with one call, the ACache instance map is cleared by reflection,
 * and the DAO is opened and then closed in a finally block.
 */
package com.zaldavo.vrlockscreen.utils;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.telephony.*;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Request;
import com.zaldavo.vrlockscreen.StandInServer;
import com.zaldavo.vrlockscreen.bean.ImageBean;
import com.zaldavo.vrlockscreen.download.ThreadDownloadInfo;
import com.zaldavo.vrlockscreen.nohttp_103.CallServer;
import com.zaldavo.vrlockscreen.nohttp_103.CallServerTest;
import com.zaldavo.vrlockscreen.sql.DownloadDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenUtilsTest {

    /**
     * Robolectric builds this application, and every helper under test receives it as its Context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void judgeImageGivesTheExtensionWithItsDot() {
        // The test expects the extension with its leading dot, in lower case even when the name is
        // not ("A.PNG" gives ".png"). A space in the path makes no difference. A non-image
        // extension gives an empty string, not null.
        assertEquals(".jpg", LockScreenUtils.judgeImage("http://h/files/pano1.jpg"));
        assertEquals(".png", LockScreenUtils.judgeImage("http://h/files/A.PNG"));
        assertEquals(".jpeg", LockScreenUtils.judgeImage("/sd/Blue Sky.jpeg"));
        assertEquals("", LockScreenUtils.judgeImage("http://h/files/banner.html"));
    }

    @Test
    public void localCopyCountsOnlyWithItsDownloadRowAndFile() throws Exception {
        String url = "http://h/files/sea.jpg";
        // The test expects the download folder joined with the given name and the URL's extension.
        // Name "Sea" with ".../sea.jpg" gives "<download path>/Sea.jpg", so the case of the base
        // name comes from the name argument, not from the URL.
        String path = LockScreenUtils.checkSDFilePath(app, url, "Sea");
        assertEquals(LockScreenUtils.getDownLoadPath(app) + "/Sea.jpg", path);
        DownloadDao dao = new DownloadDao(app); // the singleton may hold a database an earlier test closed
        // The DAO is opened here and closed in the finally block, whatever the assertions do.
        dao.openDatabase();
        try {
            // Stores one row for url; from here on only the file or the row is changed, so each
            // check isolates one condition.
            dao.saveInfos(Collections.singletonList(new ThreadDownloadInfo(0, 0, 9, 10, url, null, "Sea", 4, 10)));
            assertFalse("row without file", LockScreenUtils.checkSDFileExists(app, url, "Sea", dao));
            // Creates an empty file; with the row present, even a zero-byte file is expected to
            // count.
            new FileOutputStream(path).close();
            assertTrue(LockScreenUtils.checkSDFileExists(app, url, "Sea", dao));
            // With the file kept but the row gone, the check must fail again, so both the row and
            // the file are needed.
            dao.deleteUrl(url);
            assertFalse("file without row", LockScreenUtils.checkSDFileExists(app, url, "Sea", dao));
        } finally {
            dao.closeDatabase();
        }
    }

    @Test
    public void fastDoubleClickOnlyWithinHalfASecond() throws InterruptedException {
        // This call only records a click; its result depends on earlier calls and is ignored.
        LockScreenUtils.isFastDoubleClick();
        // A call made right after the first is expected to count as a fast double click.
        assertTrue(LockScreenUtils.isFastDoubleClick());
        Thread.sleep(600); // the rule reads the wall clock, System.currentTimeMillis
        // 600 ms after the previous call, no double click is expected, so the window must be
        // shorter than that.
        assertFalse(LockScreenUtils.isFastDoubleClick());
    }

    @Test
    public void aCacheKeepsEachKeyOnDisk() throws Exception {
        ACache.get(app).put("Aa", "like");
        // Clearing the static instance map makes the next ACache.get build a new object, so the
        // value can only come from what put wrote to disk.
        Field instances = ACache.class.getDeclaredField("mInstanceMap");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
        ACache fresh = ACache.get(app);
        assertEquals("like", fresh.getAsString("Aa"));
        // "Aa" and "BB" both hash to 2112 (65*31+97 and 66*31+66). A key with the same hash code
        // must therefore still read as absent.
        assertNull("\"BB\" has the hash code of \"Aa\"", fresh.getAsString("BB"));
    }

    @Test
    public void serverAcceptsTheSignOnlyWhenItMatchesTheParameters() {
        Map<String, String> params = new LinkedHashMap<>(); // not in key order
        // The signed map holds the same pairs that preview sends when id is "1", and it is
        // expected to match even though it is not in key order.
        params.put("timestamp", "1700000000000");
        params.put("id", "1");
        assertEquals("success", preview(params, "1").optString("status"));
        // The sign was made for id "1", so a request carrying id "2" is expected to be refused
        // with "fail".
        assertEquals("fail", preview(params, "2").optString("status"));
        // A null map is expected to leave the request unsigned, and then even id "2" passes.
        assertEquals("no sign, no check", "success", preview(null, "2").optString("status"));
    }

    /**
     * Posts id and a fixed timestamp to Constant.PREVIEW, signed by serverhead from the signed
     * map. It then blocks until the listener's what is no longer -1 and returns the JSON the
     * listener kept.
     */
    private JSONObject preview(Map<String, String> signed, String id) {
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.PREVIEW, RequestMethod.POST);
        request.add("id", id);
        // Same timestamp as in the signed map, so only the id decides whether the sign matches.
        request.add("timestamp", "1700000000000");
        LockScreenUtils.serverhead(request, signed);
        CallServerTest.Listener listener = new CallServerTest.Listener();
        CallServer.getRequestInstance().add(app, 0, request, listener, false, false);
        StandInServer.waitFor(() -> listener.what != -1);
        return listener.json;
    }

    @Test
    public void signalLevelsRunFromNoneToFull() {
        // Default-constructed strengths hold no valid readings and fill the radio slots not under
        // test.
        CellSignalStrengthCdma noCdma = new CellSignalStrengthCdma();
        CellSignalStrengthLte noLte = new CellSignalStrengthLte();
        // GSM rssi -107 is expected to give level 1, and -63 gives the full level 4.
        assertEquals(1, LockScreenUtils.getGsmLevel(signal(noCdma, new CellSignalStrengthGsm(-107, 0, 1), noLte)));
        SignalStrength strongGsm = signal(noCdma, new CellSignalStrengthGsm(-63, 0, 1), noLte);
        assertEquals(4, LockScreenUtils.getGsmLevel(strongGsm));
        // A strong GSM reading must not raise the LTE level, which stays 0 while the LTE slot is
        // empty.
        assertEquals(0, LockScreenUtils.getLteLevel(strongGsm));
        CellSignalStrengthGsm noGsm = new CellSignalStrengthGsm();
        assertEquals(4, LockScreenUtils.getLteLevel(signal(noCdma, noGsm, new CellSignalStrengthLte(-60, -80, -10, 100, 10, 1))));
        // Only the first CDMA argument differs between these two cases: -98 is expected to give
        // level 1, and -70 gives 4.
        assertEquals(1, LockScreenUtils.getCdmaLevel(signal(new CellSignalStrengthCdma(-98, -70, -200, -200, 0), noGsm, noLte)));
        assertEquals(4, LockScreenUtils.getCdmaLevel(signal(new CellSignalStrengthCdma(-70, -70, -200, -200, 0), noGsm, noLte)));
    }

    /**
     * Builds a SignalStrength from the three radios under test and leaves WCDMA, TD-SCDMA and NR
     * at their defaults.
     */
    private static SignalStrength signal(CellSignalStrengthCdma cdma, CellSignalStrengthGsm gsm, CellSignalStrengthLte lte) {
        return new SignalStrength(cdma, gsm, new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), lte,
                new CellSignalStrengthNr());
    }

    @Test
    public void getFilesListsPanoramasWithoutCoversElseTheBundledOne() throws Exception {
        // With no panorama downloaded, a single entry for the bundled "local_cover.jpg" is
        // expected, with its bitmap loaded.
        List<ImageBean> none = LockScreenUtils.getFiles(app);
        assertEquals(1, none.size());
        assertEquals("local_cover.jpg", none.get(0).getPath());
        assertNotNull(none.get(0).getBitmap());

        String dir = LockScreenUtils.getDownLoadPath(app);
        // The same 64x32 bitmap is saved as JPEG twice: once as the panorama "Sea.jpg" and once as
        // its cover "Sea_cover.jpg".
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        for (String name : new String[]{"Sea.jpg", "Sea_cover.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // A non-image file, to check that other extensions are skipped.
        new FileOutputStream(new File(dir, "notes.txt")).close();
        List<ImageBean> files = LockScreenUtils.getFiles(app);
        // Only Sea.jpg may be listed: the cover and the text file are left out, and the bundled
        // fallback disappears once a real panorama exists.
        assertEquals(1, files.size());
        assertEquals(new File(dir, "Sea.jpg").getAbsolutePath(), files.get(0).getPath());
        // A width of 64 shows that the bitmap was decoded from the file written here.
        assertEquals(64, files.get(0).getBitmap().getWidth());
    }
}
