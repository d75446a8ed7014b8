package app.cache.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.casecontroller.CaseController;
import app.casecontroller.Connection;
import app.casecontroller.Parameter;
import protocol.request.Request;
import protocol.response.ReadInterfaceVersionsResponse;
import rpc.message.payload.ParameterValue;
import app.util.AppHelper;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.IOConfigDescription;
import com.obronex.casecontroller.communication.cdf.IOType;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.communication.cdf.StorageType;
import com.obronex.casecontroller.communication.cdf.VirtualIODescription;

import java.util.HashMap;

public class DemoConnection extends Connection {
    public final ControllerDefinitionFile definitionFile;
    public final ReadInterfaceVersionsResponse controllerSettings;
    /**
     * Keyed by parameter index; a later addParameter with the same index replaces the earlier
     * value.
     */
    public final HashMap<Long, ParameterValue> demoValues = new HashMap<>();
    /**
     * Maps a virtual IO's write-parameter unique ID to its read-parameter unique ID; it is filled
     * only in the constructor.
     */
    public final HashMap<Long, Long> virtualIoMap = new HashMap<>();
    /**
     * Not final, because disconnect sets it to null; addParameter, processQueue and getSettings
     * all read it.
     */
    public CaseController caseController;
    /**
     * Selects which priority pollTask sends next; starting at 2 makes the first run send HIGH.
     */
    public int phase = 2;
    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so the
     * constructor must run on a thread that has one.
     */
    public final Handler handler = new Handler();
    /**
     * Reposts itself every 2000 ms; only disconnect's removeCallbacks stops the cycle.
     */
    public final Runnable pollTask = new Runnable() {
        public void run() {
            switch (phase) {
                case 0:
                    notifyLow(Parameter.Priority.LOW);
                    break;
                case 1:
                    notifyMedium(Parameter.Priority.MEDIUM);
                    break;
                case 2:
                    notifyHigh(Parameter.Priority.HIGH);
                    break;
                default:
                    break;
            }
            // Advances with wrap-around: 2 becomes 3, which resets to 0, so the sequence after
            // HIGH is LOW, MEDIUM, HIGH.
            phase += 1;
            if (phase > 2) {
                phase = 0;
            }
            handler.postDelayed(this, 2000);
        }
    };

    public DemoConnection(Context context) {
        // These constant settings feed both definitionFile and the controller's definition below.
        controllerSettings = new ReadInterfaceVersionsResponse(1, new ReadInterfaceVersionsResponse.InterfaceVersion[]{new ReadInterfaceVersionsResponse.InterfaceVersion(0, 100)}, 1, 1, 1, 47, 2, 20, new int[]{});
        definitionFile = ControllerDefinitionFile.from("Demo", controllerSettings);
        // With flags 0 this config reports isWritable false, and level 11 becomes its getIndex.
        DemoConfig config = new DemoConfig("123", context.getString(R.string.demo_connection_title), 11, 0);
        // The controller receives the result of its own from() call with the same arguments as
        // definitionFile. It must be assigned before any addParameter, which calls
        // caseController.updateParameter.
        caseController = new CaseController(config, 0, ControllerDefinitionFile.from("Demo", controllerSettings), AppHelper.getLanguageSetting(context));
        caseController.setAccessLevel(3);
        // The data argument is boxed as Integer or Float depending on the literal, and later code
        // casts some of these values to Integer.
        addParameter(1053472, StorageType.BOOL, (byte) 0x01, new byte[0], 2.1F);
        addParameter(1054224, StorageType.BOOL, (byte) 0x00, new byte[0], 1);
        addParameter(1056772, StorageType.BOOL, (byte) 0x00, new byte[0], 0);
        addParameter(1056073, StorageType.BOOL, (byte) 0x00, new byte[0], 1);
        addParameter(1048672, StorageType.BOOL, (byte) 0x00, new byte[0], 0);
        addParameter(1054315, StorageType.BOOL, (byte) 0x00, new byte[0], 37F);
        addParameter(1053475, StorageType.BOOL, (byte) 0x00, new byte[0], 2F);
        addParameter(1053476, StorageType.BOOL, (byte) 0x00, new byte[0], 0F);
        addParameter(1055706, StorageType.BOOL, (byte) 0x00, new byte[0], 1);
        addParameter(1048619, StorageType.BOOL, (byte) 0x00, new byte[0], 8);
        addParameter(1053441, StorageType.BOOL, (byte) 0x00, new byte[0], 1);
        addParameter(1056200, StorageType.BOOL, (byte) 0x00, new byte[0], 10);
        addParameter(1056217, StorageType.BOOL, (byte) 0x00, new byte[0], 10);
        addParameter(1056234, StorageType.BOOL, (byte) 0x00, new byte[0], 10);
        addParameter(1048581, StorageType.BOOL, (byte) 0x00, new byte[]{0x01, 0x46}, 326);
        addParameter(1056774, StorageType.BOOL, (byte) 0x00, new byte[0], 0);
        addParameter(1053670, StorageType.BOOL, (byte) 0x00, new byte[0], 23);
        addParameter(1053713, StorageType.BOOL, (byte) 0x00, new byte[0], 2.1F);
        addParameter(1053700, StorageType.BOOL, (byte) 0x00, new byte[0], -7.4F);
        addParameter(1053754, StorageType.BOOL, (byte) 0x00, new byte[0], -12.5F);
        addParameter(1053739, StorageType.BOOL, (byte) 0x00, new byte[0], -12.1F);
        addParameter(1053814, StorageType.BOOL, (byte) 0x00, new byte[0], 56);
        addParameter(1053779, StorageType.BOOL, (byte) 0x00, new byte[0], 5.1F);
        addParameter(1053726, StorageType.BOOL, (byte) 0x00, new byte[0], -3.6F);

        addParameter(1054083, StorageType.BOOL, (byte) 0x00, new byte[0], 1);
        addParameter(1054087, StorageType.BOOL, (byte) 0x00, new byte[0], 1);
        addParameter(1048586, StorageType.BOOL, (byte) 0x00, new byte[0], 1);
        addParameter(1054361, StorageType.BOOL, (byte) 0x00, new byte[0], 0);
        addParameter(1053499, StorageType.BOOL, (byte) 0x00, new byte[0], 0);
        addParameter(1053672, StorageType.BOOL, (byte) 0x00, new byte[0], 23);
        addParameter(1056109, StorageType.BOOL, (byte) 0x00, new byte[0], 1);
        addParameter(1056124, StorageType.BOOL, (byte) 0x00, new byte[0], 6);
        addParameter(1056139, StorageType.BOOL, (byte) 0x00, new byte[0], 9);
        addParameter(1056154, StorageType.BOOL, (byte) 0x00, new byte[0], 4);
        addParameter(1056169, StorageType.BOOL, (byte) 0x00, new byte[0], 7);
        addParameter(1056184, StorageType.BOOL, (byte) 0x00, new byte[0], 2);
        addParameter(1054072, StorageType.BOOL, (byte) 0x00, new byte[0], 1);
        addParameter(1054249, StorageType.BOOL, (byte) 0x00, new byte[0], 1);
        addParameter(1053812, StorageType.BOOL, (byte) 0x00, new byte[0], 56);
        addParameter(1056298, StorageType.BOOL, (byte) 0x00, new byte[0], 30);
        addParameter(1056314, StorageType.BOOL, (byte) 0x00, new byte[0], 31);
        addParameter(1056330, StorageType.BOOL, (byte) 0x00, new byte[0], 32);
        addParameter(1056346, StorageType.BOOL, (byte) 0x00, new byte[0], 33);
        addParameter(1056362, StorageType.BOOL, (byte) 0x00, new byte[0], 34);
        addParameter(1056378, StorageType.BOOL, (byte) 0x00, new byte[0], 35);
        addParameter(1053753, StorageType.BOOL, (byte) 0x00, new byte[0], 2.23F);
        addParameter(1053537, StorageType.BOOL, (byte) 0x00, new byte[0], 1);
        addParameter(1053553, StorageType.BOOL, (byte) 0x00, new byte[0], 1.5F);
        addParameter(1056233, StorageType.BOOL, (byte) 0x00, new byte[0], 0);
        addParameter(1056250, StorageType.BOOL, (byte) 0x00, new byte[0], 0);
        addParameter(1056216, StorageType.BOOL, (byte) 0x00, new byte[0], 67);

        addParameter(1054992, StorageType.BOOL, (byte) 0x00, new byte[0], 1);
        addParameter(1056266, StorageType.BOOL, (byte) 0x00, new byte[0], 90);
        addParameter(1056251, StorageType.BOOL, (byte) 0x00, new byte[0], 1);
        addParameter(1054209, StorageType.BOOL, (byte) 0x00, new byte[0], 32);

        // Pushes every stored value a second time after all are recorded; the order follows
        // HashMap iteration and is not defined.
        for (Long registerIoIndex : demoValues.keySet()) {
            caseController.updateParameter(demoValues.get(registerIoIndex));
        }
        // Map each configured virtual IO's write parameter to its read parameter
        IOType[] values = IOType.values();
        // Scans only the first four IOType constants, so IOType must declare at least four or this
        // indexing throws.
        for (int x = 0; x < 4; x++) {
            for (IOConfigDescription ioDesc : definitionFile.getIOConfigForCategory(values[x].getCategory())) {
                ParameterDescription functionParamDesc = definitionFile.getParameterDescriptionFromIdx(ioDesc.getIOFunctionVarIdx());
                ParameterValue functionParamValue = caseController.getParameterValue(functionParamDesc.getUniqueID());
                if (functionParamValue == null) {
                    continue;
                }
                // The function parameter's value must be an Integer for this cast; a Float value
                // would throw ClassCastException.
                VirtualIODescription desc = definitionFile.getVirtualIO((Integer) functionParamValue.value);
                // IOs whose function value names no virtual IO are skipped.
                if (desc == null) {
                    continue;
                }
                ParameterDescription writeIoParamDesc = definitionFile.getParameterDescriptionFromIdx(desc.getWriteParameterIdx());
                ParameterDescription readIoParamDesc = definitionFile.getParameterDescriptionFromIdx(desc.getParamIdx());
                // Only pairs where both the write and read descriptions resolve are recorded.
                if (writeIoParamDesc != null && readIoParamDesc != null) {
                    virtualIoMap.put(writeIoParamDesc.getUniqueID(), readIoParamDesc.getUniqueID());
                }
            }
        }
        // Runs pollTask as soon as possible, and it sends HIGH first because phase starts at 2.
        handler.post(pollTask);
    }

    /**
     * Each notify helper calls setChanged before notifyObservers and passes its priority as the
     * argument; the three differ only by caller.
     */
    private void notifyMedium(Parameter.Priority medium) {
        setChanged();
        notifyObservers(medium);
    }

    private void notifyHigh(Parameter.Priority high) {
        setChanged();
        notifyObservers(high);
    }

    private void notifyLow(Parameter.Priority low) {
        setChanged();
        notifyObservers(low);
    }

    /**
     * Records the value in demoValues and pushes it to the controller straight away. Both steps
     * need caseController to be non-null.
     */
    public final void addParameter(long index, StorageType storageType, byte flags, byte[] attributes, Object data) {
        ParameterValue value = new ParameterValue(index, storageType, flags, attributes, data);
        demoValues.put(index, value);
        caseController.updateParameter(value);
    }

    @Override
    public void disconnect() {
        // After this, getSettings returns null, processQueue captures null, and addParameter
        // throws NullPointerException.
        caseController = null;
        // Removes the pending pollTask post, which ends the 2 s cycle.
        handler.removeCallbacks(pollTask);
    }

    @Override
    public synchronized void processQueue() {
        // An empty queue is a no-op, so no task gets posted.
        if (getQueueSize() == 0) {
            return;
        }
        // takeBatch turns the queued work into a single Request against definitionFile.
        final Request request = takeBatch(definitionFile);
        request.getName();
        // The local copy fixes which controller the delayed task uses, so a later disconnect does
        // not change it.
        final CaseController caseController = this.caseController;
        // Dispatch always happens on the main thread 200 ms later, whichever thread called
        // processQueue.
        new android.os.Handler(Looper.getMainLooper()).postDelayed(new RequestDispatchTask(this, caseController, request), 200);
    }

    @Override
    public CaseController getSettings() {
        return caseController;
    }
}
