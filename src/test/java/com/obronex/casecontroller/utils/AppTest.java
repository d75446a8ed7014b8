package com.obronex.casecontroller.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import app.bluetooth.connection.BleConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startCreatesTheBluetoothTransport() {
        assertSame(RuntimeEnvironment.getApplication(), App.instance);
        BleConnectionManager manager = (BleConnectionManager) App.transport;
        assertNotNull(manager.gattManager);
        assertSame(manager, manager.gattManager.listener);
        assertEquals(BleConnectionManager.ConnectionState.CONNECTING, manager.state);
    }
}
