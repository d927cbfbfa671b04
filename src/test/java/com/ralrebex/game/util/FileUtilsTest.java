/*
 * Checks the recent-games file that FileUtils keeps: the last played game comes first and each
 * game appears once. The test saves three records and waits after each one until it shows in the
 * file. It then reads back the ids in order.
 */
package com.ralrebex.game.util;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ralrebex.game.model.GameDetailInfoModel;
import com.ralrebex.game.model.PopularGameModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void recentGamesKeepTheLastPlayedFirstAndEachGameOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = FileUtils.getRecentGameFile(context);
        // Removes records left by earlier runs, so the list holds only this test's saves.
        file.delete();
        // Ids 1, 2, 1 are saved in turn: the second save of game 1 must move it ahead of game 2,
        // not add it again, giving [1, 2].
        for (long id : new long[]{1, 2, 1}) {
            GameDetailInfoModel.GameDetailInfoData game = new GameDetailInfoModel.GameDetailInfoData();
            game.setId(id);
            game.setName("game " + id);
            FileUtils.saveRecentGameRecord(context, game);
            // Each save must reach the head of the file before the next begins, so the writes land
            // in loop order.
            waitForRecord(file, id);
        }
        List<Long> ids = new ArrayList<>();
        for (GameDetailInfoModel.GameDetailInfoData game : FileUtils.readRecentGameList(file).getList()) {
            ids.add(game.getId());
        }
        assertEquals(List.of(1L, 2L), ids);
    }

    /** saveRecentGameRecord writes on the io scheduler: waits until the file starts with that game. */
    private static void waitForRecord(File file, long id) throws InterruptedException {
        // Tries up to 200 times at 10 ms, about two seconds. On timeout it returns quietly and the
        // final assertEquals reports the failure.
        for (int i = 0; i < 200; i++) {
            // Before the first write the file may not exist, so it is read only once it does.
            PopularGameModel model = file.exists() ? FileUtils.readRecentGameList(file) : null;
            if (model != null && model.hasData() && model.getList().get(0).getId() == id) {
                return;
            }
            Thread.sleep(10);
        }
    }
}
