/*
 * Stand-in of the platform's DataSet (not the platform itself): the rows of a query, iterated once.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataSet implements Iterable<Row> {

    private final DynamicObjectCollection rows;
    private final RowMeta rowMeta;

    public DataSet(DynamicObjectCollection rows) {
        this.rows = rows;
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty p : rows.getDynamicObjectType().getProperties()) {
            names.add(p.getName());
        }
        this.rowMeta = new RowMeta(names.toArray(new String[0]));
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public Iterator<Row> iterator() {
        // Each call starts a fresh pass over the held rows, so this stub can be read more than
        // once, unlike the platform's data set, which is read once.
        Iterator<DynamicObject> it = rows.iterator();
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Row next() {
                return new Row(it.next());
            }
        };
    }

    public void close() {
        rows.clear();
    }
}
