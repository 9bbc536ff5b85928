// Small working replacement of the treasury base library's application enum.
package kd.tmc.fbp.common.enums;

public enum TmcAppEnum {
    TDA("tda");

    private final String id;

    TmcAppEnum(String id) {
        this.id = id;
    }

    /** The app id, which the platform stand-in's AppMetadataCache gives as the app number. */
    public String getId() {
        return id;
    }
}
