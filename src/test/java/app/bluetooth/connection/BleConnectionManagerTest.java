package app.bluetooth.connection;

import static org.junit.Assert.assertEquals;

import app.bluetooth.standin.StandInController;
import app.locale.LanguageSetting;
import app.util.AppHelper;

import com.obronex.casecontroller.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleConnectionManagerTest {
    @Test
    public void aWrongPasscodeLogsInWithAccessLevelZero() {
        AppHelper.saveLanguageSetting(new LanguageSetting("en_US", true, true)); // as the intro leaves it
        StandInController controller = StandInController.install(123);
        BleConnectionManager manager = (BleConnectionManager) App.transport;
        manager.connect(new BleDevice(StandInController.ADDRESS, -50, StandInController.NAME, 1, 2, controller.device), 456, 5);
        StandInController.idleUntil(() -> manager.state == BleConnectionManager.ConnectionState.CONNECTED && idle(manager.protocolSession));

        assertEquals(0, manager.protocolSession.handshake.accessLevel);
        assertEquals(0, manager.protocolSession.settings.accessLevel);
    }

    /** Nothing left to send or to wait for. */
    static boolean idle(BleConnection connection) {
        synchronized (connection) {
            return connection.pendingRequest == null && connection.getQueueSize() == 0;
        }
    }
}
