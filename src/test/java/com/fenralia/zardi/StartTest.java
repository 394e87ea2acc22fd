/*
 * Starts the app from its launcher once the SDK has received its splash, and checks that the menu
 * reached after the start screen shows its three buttons.
 */
package com.fenralia.zardi;

import static org.junit.Assert.assertTrue;

import com.prirovio.config.AppConfig;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void theStartScreenLeadsToTheMenuAndItsThreeButtons() {
        HomeAct home = startApp(() -> AppConfig.splashReceived);
        assertTrue(home.findViewById(R.id.list_mataleb).isShown());
        assertTrue(home.findViewById(R.id.fav_mataleb).isShown());
        assertTrue(home.findViewById(R.id.setting_mataleb).isShown());
    }
}
