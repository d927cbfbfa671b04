/*
 * Checks two UserApi rules against the Robolectric application context: saveGameTrialTime adds to
 * the stored trial minutes (10 + 0 + 5 = 15) until resetGameTrialTime sets them to 0, and signing
 * in makes the account the game user id and its MD5 the token, while signing out restores the
 * non-empty id used before.
 */
package com.ralrebex.game.model;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ralrebex.game.util.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class UserApiTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void trialMinutesAddUpUntilReset() {
        UserApi.saveGameTrialTime(mContext, 10);
        UserApi.saveGameTrialTime(mContext, 0);
        UserApi.saveGameTrialTime(mContext, 5);
        assertEquals(15, UserApi.getGameTrialTime(mContext));
        UserApi.resetGameTrialTime(mContext);
        assertEquals(0, UserApi.getGameTrialTime(mContext));
    }

    @Test
    public void gameUserIdAndTokenFollowSignInAndSignOut() {
        // Remembered so the id after sign-out can be compared with it.
        String trialId = UserApi.getGameUserId(mContext);
        assertNotEquals("", trialId);
        UserApi.changeLoginStatus(mContext, "20002", true);
        assertEquals("20002", UserApi.getGameUserId(mContext));
        assertEquals(MD5.encoderByMd5("20002"), UserApi.getUserToken(mContext));
        UserApi.changeLoginStatus(mContext, "20002", false);
        assertEquals(trialId, UserApi.getGameUserId(mContext));
    }
}
