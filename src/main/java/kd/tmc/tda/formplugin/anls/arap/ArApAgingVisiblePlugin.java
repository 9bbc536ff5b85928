/*
 * Declares no members; all behavior comes from AbstractFormPlugin.
 */
package kd.tmc.tda.formplugin.anls.arap;

import kd.bos.form.plugin.AbstractFormPlugin;

public class ArApAgingVisiblePlugin extends AbstractFormPlugin {
}
