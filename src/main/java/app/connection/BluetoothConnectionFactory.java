package app.connection;

public class BluetoothConnectionFactory {
    /**
     * Type 1 is an insecure RFCOMM connection; type 0 and any other a secure one.
     */
    public static BluetoothConnection create(int type) {
        return new BluetoothConnection(type != 1);
    }
}
