// Plain stand-in of the SDK's synthesis analysis extension point.
package kd.sdk.tmc.tda.extpoint.synthesis;

public interface ISynthesisLoadDataInterface {

    /** The name an extension gives the synthesis project, or null to keep the standard name. */
    default String getExtendProjectName(String projectValue) {
        return null;
    }
}
