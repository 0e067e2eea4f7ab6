/*
 * Stand-in for android.device.ScanManager, the scanner service of Urovo devices, which only such a
 * device has. It keeps the parameters that were set, for the whole device as the service does, and
 * hands them back; decoded barcodes reach the app as the device's ACTION_DECODE_DATA broadcasts.
 */
package android.device;

import java.util.HashMap;
import java.util.Map;

public class ScanManager {
    private static final Map<Integer, String> parameters = new HashMap<>();

    public boolean openScanner() {
        return true;
    }

    public boolean switchOutputMode(int mode) {
        return true;
    }

    public int setParameterString(int[] ids, String[] values) {
        for (int i = 0; i < ids.length; i++) {
            parameters.put(ids[i], values[i]);
        }
        return ids.length;
    }

    /** What was set for each id, or null where nothing was. */
    public String[] getParameterString(int[] ids) {
        String[] values = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = parameters.get(ids[i]);
        }
        return values;
    }
}
