// Plain stand-in of the platform's data set: a cursor over rows (kd.bos.standin.ListDataSet implements it).
package kd.bos.algo;

public interface DataSet extends Iterable<Row>, java.util.Iterator<Row> {

    DataSet filter(String expr);

    boolean isEmpty();

    void close();
}
