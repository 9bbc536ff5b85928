// Small working replacement of the treasury base library's snapshot data plugin interface.
package kd.tmc.fbp.common.snap;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

public interface IDataSnapExecute {

    /** The analysis rows of the entity; the filters carry the query values (orgview, querydate, ...). */
    DataSet data(String entity, String selectFields, QFilter[] filters);
}
