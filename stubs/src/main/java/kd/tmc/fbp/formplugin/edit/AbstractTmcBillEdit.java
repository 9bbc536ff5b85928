// Small working replacement of the treasury base library's bill edit plugin base.
package kd.tmc.fbp.formplugin.edit;

import kd.bos.bill.AbstractBillPlugIn;

public abstract class AbstractTmcBillEdit extends AbstractBillPlugIn {
}
