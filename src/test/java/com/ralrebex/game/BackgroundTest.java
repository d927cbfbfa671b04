/*
 * Exercises background work of the launched app against a StandInServer: beacons with their shared
 * parameter set, the key-event file and its upload, two speed-test rounds, and the Tinker
 * patch-result reports. Each test first notes how many beacons, uploads or requests the server
 * already holds and then looks only at entries after that index. AppDriver starts MainActivity and
 * moves the main looper's clock so posted and background work can finish. failNext makes the
 * server refuse the next matching request, so the failure paths can be checked.
 */
package com.ralrebex.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;

import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.tinker.ResultService;
import com.ralrebex.game.util.DataAnalyseUtils;
import com.ralrebex.game.util.FileUtils;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.tinker.Tinker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The beacons with their common parameters, the key-event log and its upload, the network speed test and the
 * Tinker patch result, each as the app does it in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * The parameter names every checked beacon must carry; the start test and the second
     * speed-test round assert that a beacon's key set contains all of them.
     */
    private static final List<String> COMMON_PARAMS = Arrays.asList("p", "android_version", "lat", "lng",
            "card_apk_id", "launch_src", "launch_dest", "down_src", "pkg_name", "apk_version", "md5",
            "is_first_launch", "channel_number", "px_width", "px_height", "dp_width", "dp_height", "density",
            "cpu_abi", "mac_id", "wifi", "bssid", "product_id", "in_framework", "machine_type", "user_id", "is_vip",
            "game_u_id", "mobile", "is_login", "vip_valid_date");

    @Test
    public void startAndTabSwitchBeaconsCarryTheCommonParamsAndTheLaunchSource() {
        // onStart's beacon (no launch source) may be the first to fill the common params
        NetworkImp.getInstance().getCommonParams(RuntimeEnvironment.getApplication(), "");
        // from is taken before the app starts, so the opening beacons are among those checked.
        StandInServer server = StandInServer.start();
        int from = server.beacons().size();
        // The open_src extra of 7 is expected back as launch_src on each beacon below.
        AppDriver driver = AppDriver.start(new Intent(Intent.ACTION_MAIN).putExtra("open_src", "7"));
        // BACK closes the first dialog and DPAD_RIGHT switches tab, which should give the tab
        // beacon 1020 with action 3.
        driver.press(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_RIGHT);

        // only() fails unless exactly one beacon of that event follows from, so a repeated report
        // fails the test as well.
        Map<String, String> openCard = only(server.beacons("1001", from));
        assertEquals("0", openCard.get("action"));
        assertEquals("0", openCard.get("page"));
        Map<String, String> tab = only(server.beacons("1020", from));
        assertEquals("3", tab.get("action"));
        Map<String, String> enter = only(server.beacons("1008", from));
        assertEquals("1", enter.get("action"));
        // Four beacons are checked, 1001, 1002, 1008 and 1020, each for the full common
        // parameters, launch_src 7 and p 1007.
        for (Map<String, String> beacon : Arrays.asList(openCard, only(server.beacons("1002", from)), enter, tab)) {
            assertTrue(beacon.toString(), beacon.keySet().containsAll(COMMON_PARAMS));
            assertEquals("7", beacon.get("launch_src"));
            assertEquals("1007", beacon.get("p"));
        }
    }

    @Test
    public void exitOverAGameDetailReportsTheGame() {
        StandInServer server = StandInServer.start();
        int from = server.beacons().size();
        AppDriver driver = AppDriver.start();
        // questionnaire closed; 热门: a category, its first game; from the detail's 开通会员 up to the preview
        driver.press(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        driver.settle(2000);
        driver.press(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.settle(2000);
        // The focus must rest on the detail's video view before BACK, so that the page-exit report
        // that follows belongs to the game detail.
        driver.press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(R.id.game_detail_info_game_video_view, driver.focused().getId());

        // The single page-exit beacon must be event 1004 and carry game_id 104.
        Map<String, String> exit = exit(driver, server, from, "1004");
        assertEquals("104", exit.get("game_id"));
    }

    /** BACK brings the exit prompt over the page, 退出 leaves: the one page-exit report (action 2) is this page's. */
    private static Map<String, String> exit(AppDriver driver, StandInServer server, int from, String event) {
        // BACK opens the exit prompt, DPAD_RIGHT moves to its 退出 button and CENTER confirms, after
        // which the activity must be finishing.
        driver.press(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(driver.activity.isFinishing());
        List<Map<String, String>> exits = new ArrayList<>();
        for (Map<String, String> beacon : server.beacons().subList(from, server.beacons().size())) {
            // Only action-2 beacons of events 1004, 1006 and 1007 count as page exits; exactly one
            // may appear, and its event is compared with the caller's.
            if ("2".equals(beacon.get("action")) && Arrays.asList("1004", "1006", "1007").contains(beacon.get("i"))) {
                exits.add(beacon);
            }
        }
        Map<String, String> exit = only(exits);
        assertEquals(event, exit.get("i"));
        return exit;
    }

    @Test
    public void keyPressesGoToTheFileAndAreUploadedOnResume() {
        AppDriver driver = AppDriver.start();
        driver.press(KeyEvent.KEYCODE_BACK);
        File file = FileUtils.getKeyEventFile(driver.activity);
        // from marks the uploads made so far, so the file's own upload can be singled out later.
        int from = driver.server.uploads().size();
        // a line is about 70 bytes; the buffer goes to the file at 10 KiB
        for (int i = 1; i <= 400 && !file.exists(); i++) {
            driver.press(KeyEvent.KEYCODE_DPAD_UP);
            if (i % 20 == 0) {
                driver.settle(100);
            }
        }
        assertTrue(file.exists());
        // Writing the file uploads nothing; the upload count stays unchanged until the activity
        // resumes.
        assertEquals(from, driver.server.uploads().size());

        // Pausing and resuming triggers the upload, and waitFor lets the app's time pass until the
        // file has been deleted.
        driver.controller.pause().resume();
        driver.waitFor(() -> !file.exists());
        StandInServer.Upload upload = only(driver.server.uploads().subList(from, driver.server.uploads().size()));
        assertEquals("file", upload.name);
        assertEquals("key_event_file", upload.fileName);
        assertEquals("game", upload.query.get("type"));
        long upPresses = 0;
        for (String line : upload.text().split("\r\n")) {
            // devices|key name|key code|action|in game|model|mac|channel|build
            assertTrue(line, line.matches("(<[^>]*>)?\\|\\w+\\|\\d+\\|0\\|(true|false)\\|robolectric\\|[0-9a-f:]+\\|dangbei\\|release"));
            // Every line must have action 0, so only key downs are logged; KEYCODE_DPAD_UP is 19,
            // and more than 100 matching lines show the loop's presses reached the upload.
            upPresses += line.contains("|19|0|false|") ? 1 : 0;
        }
        assertTrue(upPresses > 100);
        assertFalse(file.exists());
    }

    @Test
    public void keysLeftAtTheEndAreSentByTheNextLaunchWhenTheUploadFails() {
        AppDriver driver = AppDriver.start();
        // MENU's code 82 is what the next launch's upload must end with.
        driver.press(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU);
        File file = FileUtils.getKeyEventFile(driver.activity);
        int from = driver.server.uploads().size();
        int requests = driver.server.requests().size();
        // failNext refuses the next file.do request, so the upload made on destroy fails.
        driver.server.failNext("file.do");
        driver.controller.pause().stop().destroy();
        // a key of an activity launched again, before its thread has read the devices
        DataAnalyseUtils.collectKeyEvent(driver.activity, "KEYCODE_DPAD_DOWN", KeyEvent.KEYCODE_DPAD_DOWN, 0, false);
        // Waits until a file.do request arrives after the mark; the settle lets the failure be
        // handled, after which the file must remain and no upload may be recorded.
        driver.waitFor(() -> driver.server.requests().subList(requests, driver.server.requests().size())
                .stream().anyMatch(request -> request.contains("file.do")));
        driver.settle(500);
        assertTrue(file.exists());
        assertEquals(from, driver.server.uploads().size());

        // The next launch uploads the file left behind and deletes it; its upload is read from the
        // same from index.
        AppDriver next = AppDriver.start();
        next.waitFor(() -> !file.exists());
        String[] lines = only(next.server.uploads().subList(from, next.server.uploads().size())).text().split("\r\n");
        assertTrue(lines[lines.length - 1], lines[lines.length - 1].contains("|82|0|false|"));
        assertFalse(file.exists());
    }

    @Test
    public void speedTestDownloadsTheFileTheConfiguredTimesInTwoRoundsAndReports() {
        StandInServer server = StandInServer.start();
        int from = server.beacons().size();
        int requests = server.requests().size();
        // The first speedtest/ request is refused, so the first round records one failed download
        // out of three.
        server.failNext("speedtest/");
        AppDriver driver = AppDriver.start();
        driver.waitFor(() -> server.beacons("1013", from).size() == 1);
        // downloads|succeeded|speeds|average|failed|failure codes: the refused download is failure 100
        String firstRound = only(server.beacons("1013", from)).get("download_speed");
        assertTrue(firstRound, firstRound.matches("3\\|2\\|[.0-9]+\\*[.0-9]+\\|[.0-9]+\\|1\\|100"));
        // Three test.bin downloads reach the server in the first round, the refused one included.
        assertEquals(3, server.requests().subList(requests, server.requests().size()).stream()
                .filter(request -> request.contains("speedtest/test.bin")).count());

        // About 15 s of app time passes before the second round, which must report three of three
        // downloads, no failure, a total_speed and the common parameters.
        driver.settle(15000);
        driver.waitFor(() -> server.beacons("1013", from).size() == 2);
        Map<String, String> secondRound = server.beacons("1013", from).get(1);
        assertTrue(secondRound.get("download_speed"), secondRound.get("download_speed").matches("3\\|3\\|[.0-9*]+\\|[.0-9]+\\|0\\|0"));
        assertTrue(secondRound.containsKey("total_speed"));
        assertTrue(secondRound.keySet().containsAll(COMMON_PARAMS));
    }

    @Test
    public void installedPatchIsReportedAndTheProcessRestartsOutOfSight() throws IOException {
        AppDriver driver = AppDriver.start();
        // The patch service is only exercised once the launched app has installed Tinker.
        assertTrue(Tinker.isTinkerInstalled());
        int from = driver.server.beacons().size();
        PatchResult result = patchResult(driver.activity, true);
        // The service is created directly and given the result, with no patching run before it.
        ResultService service = Robolectric.buildService(ResultService.class).create().get();

        service.onPatchResult(result);
        driver.settle(1000);
        // A successful patch gives one report of type 3 with empty info, and its raw patch file is
        // deleted.
        Map<String, String> report = only(reports(driver.server, from));
        assertEquals("3", report.get("type"));
        assertEquals("", report.get("info"));
        assertFalse(new File(result.rawPatchFilePath).exists());
        // the app is in front: the restart waits for the screen to go off
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // The ACTION_SCREEN_OFF broadcast is what lets the waiting restart kill the process.
        driver.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        driver.settle(500);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // in the background it restarts once the posted report task has run
        ShadowProcess.clearKilledProcesses();
        // Pausing and stopping puts the app in the background before the second result is
        // delivered.
        driver.controller.pause().stop();
        service.onPatchResult(patchResult(driver.activity, true));
        driver.settle(500);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void failedPatchIsReportedWithItsResultAndKept() throws IOException {
        AppDriver driver = AppDriver.start();
        int from = driver.server.beacons().size();
        PatchResult result = patchResult(driver.activity, false);

        Robolectric.buildService(ResultService.class).create().get().onPatchResult(result);
        driver.settle(1000);
        Map<String, String> report = only(reports(driver.server, from));
        // A failed patch is reported as type 4 with the PatchResult's toString as info, and its
        // raw file is kept.
        assertEquals("4", report.get("type"));
        assertEquals(result.toString(), report.get("info"));
        assertTrue(new File(result.rawPatchFilePath).exists());
        // Even with the screen off, no kill follows a failed patch.
        driver.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        driver.settle(500);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static PatchResult patchResult(Context context, boolean success) throws IOException {
        // The raw patch file only has to exist, so the tests can see whether the service deletes
        // it or keeps it.
        File raw = new File(context.getCacheDir(), "patch_signed.apk");
        try (FileOutputStream out = new FileOutputStream(raw)) {
            out.write(new byte[]{'P', 'K', 3, 4});
        }
        PatchResult result = new PatchResult();
        result.isSuccess = success;
        result.rawPatchFilePath = raw.getAbsolutePath();
        result.patchVersion = "patch-2";
        result.costTime = 120;
        return result;
    }

    /** Patch reports: the beacons that carry a report type. */
    private static List<Map<String, String>> reports(StandInServer server, int from) {
        List<Map<String, String>> reports = new ArrayList<>();
        for (Map<String, String> beacon : server.beacons().subList(from, server.beacons().size())) {
            // A beacon counts as a patch report only if it has a type key, so other beacons sent
            // after from must lack one, or only() fails.
            if (beacon.containsKey("type")) {
                reports.add(beacon);
            }
        }
        return reports;
    }

    private static <T> T only(List<T> items) {
        // The list itself is the failure message, so a wrong count shows every item found.
        assertEquals(items.toString(), 1, items.size());
        return items.get(0);
    }
}
