/*
 * Holds device identifiers in a map, and the constructor adds one entry under the key "xuniq": the
 * string form of UniqueIdProvider's id fetched with argument 3.
 */
package co.dalrizo.common.ids;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class DeviceIds {
    public Map<String, String> idMap = new HashMap<String, String>();

    public static DeviceIds instance = null;

    public DeviceIds(Context context) {
        idMap.put(
                "xuniq",
                UniqueIdProvider.getInstance(context).getUniqueId(
                        3
                ).toString()
        );
    }
}
