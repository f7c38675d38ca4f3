package android.serialport;

/**
 * Stand-in for the android-serialport-api library's SerialPortFinder (native serial ports).
 * Plain stand-in: this machine has no serial ports, so it lists none.
 */
public class SerialPortFinder {
    public String[] getAllDevicesPath() {
        // Always empty here; the library builds its list from the tty drivers the system reports.
        return new String[0];
    }
}
