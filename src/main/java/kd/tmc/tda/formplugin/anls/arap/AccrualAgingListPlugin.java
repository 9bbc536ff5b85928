/*
 * Declares no members; all behavior comes from AbstractBasePlugIn.
 */
package kd.tmc.tda.formplugin.anls.arap;

import kd.bos.base.AbstractBasePlugIn;

public class AccrualAgingListPlugin extends AbstractBasePlugIn {
}
