// Plain stand-in of the platform's data entity serializer: a DynamicObject's values as JSON.
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.entity.DynamicObject;

public final class DataEntitySerializer {

    private DataEntitySerializer() {
    }

    /**
     * Ignores the option, which the platform's serializer follows.
     */
    public static String serializerToString(DynamicObject obj, DataEntitySerializerOption option) {
        return obj.toJSONString();
    }
}
