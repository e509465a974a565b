/*
 * Holds one discovered device's name, address and bond flag; toString, used as the list row text,
 * gives the name or the address when the name is null or empty.
 */
package app.bluetooth;

import android.text.TextUtils;

public class DeviceInfo {
    public String address;
    public String name;
    public boolean bonded;

    public DeviceInfo(String name, String address) {
        this.address = address;
        this.name = name;
    }

    public void setBonded(boolean isBonded) {
        bonded = isBonded;
    }

    @Override
    public String toString() {
        return TextUtils.isEmpty(name) ? address : name;
    }
}
