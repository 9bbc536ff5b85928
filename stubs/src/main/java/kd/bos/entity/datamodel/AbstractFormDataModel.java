// Plain stand-in of the platform's form data model.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.standin.Store;

public abstract class AbstractFormDataModel implements IBillModel {
    private final MainEntityType type;
    private final Consumer<PropertyChangedArgs> listener;
    // every field (header and entries) by key, the entry holding each entry field, the parent of each subentry
    private final Map<String, DynamicProperty> props = new HashMap<>();
    private final Map<String, String> entryOf = new HashMap<>();
    private final Map<String, String> parentOf = new HashMap<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject data;
    private boolean changed;
    private int initDepth;

    public AbstractFormDataModel(MainEntityType type, Consumer<PropertyChangedArgs> listener) {
        this.type = type;
        this.listener = listener;
        this.data = new DynamicObject(type);
        index(type, null);
    }

    // a key of an outer level (such as the header's id) is not taken over by an entry field of the same name
    private void index(DynamicObjectType t, String entry) {
        for (IDataEntityProperty ip : t.getProperties()) {
            DynamicProperty p = (DynamicProperty) ip;
            if (props.putIfAbsent(p.getName(), p) == null && entry != null) {
                entryOf.put(p.getName(), entry);
            }
        }
        for (IDataEntityProperty ip : t.getProperties()) {
            DynamicProperty p = (DynamicProperty) ip;
            if ("entry".equals(p.getKind())) {
                parentOf.put(p.getName(), entry);
                index(p.getItemType(), p.getName());
            }
        }
    }

    public DynamicProperty getProperty(String key) {
        return props.get(key);
    }

    public void beginInit() {
        initDepth++;
    }

    public void endInit() {
        initDepth--;
    }

    @Override
    public Object getValue(String key) {
        String entry = entryOf.get(key);
        return entry == null ? data.get(key) : getValue(key, getEntryCurrentRowIndex(entry));
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        if (!entryOf.containsKey(key)) {
            return data.get(key);
        }
        DynamicObjectCollection rows = getEntryEntity(entryOf.get(key));
        return rowIndex < 0 || rowIndex >= rows.size() ? null : rows.get(rowIndex).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = entryOf.get(key);
        setValue(key, value, entry == null ? -1 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        String entry = entryOf.get(key);
        DynamicObject target = data;
        if (entry != null) {
            DynamicObjectCollection rows = getEntryEntity(entry);
            if (rowIndex < 0 || rowIndex >= rows.size()) {
                return;
            }
            target = rows.get(rowIndex);
        }
        Object old = target.get(key);
        target.set(key, value);
        Object now = target.get(key);
        if (same(old, now) || initDepth > 0) {
            return;
        }
        changed = true;
        DynamicProperty p = props.get(key);
        if (p != null) {
            listener.accept(new PropertyChangedArgs(p, new ChangeData[]{new ChangeData(entry == null ? -1 : rowIndex, old, now)}));
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return Objects.equals(a, b);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        String parent = parentOf.get(entryKey);
        if (parent == null) {
            return data.getDynamicObjectCollection(entryKey);
        }
        // a subentry: the rows under the current row of its parent entry
        DynamicObjectCollection rows = getEntryEntity(parent);
        int r = getEntryCurrentRowIndex(parent);
        DynamicObject row = r >= 0 && r < rows.size() ? rows.get(r) : new DynamicObject(props.get(parent).getItemType());
        return row.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Integer r = currentRows.get(entryKey);
        return r != null ? r : getEntryRowCount(entryKey) > 0 ? 0 : -1;
    }

    // focus a row: key is an entry key or a field of that entry
    public void setEntryCurrentRowIndex(String key, int row) {
        currentRows.put(entryOf.containsKey(key) ? entryOf.get(key) : key, row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        getEntryEntity(entryKey).addNew();
        return focusAddedRow(entryKey, getEntryRowCount(entryKey) - 1);
    }

    @Override
    public int createNewEntryRow(String entryKey, DynamicObject rowData) {
        // a row already in the entry (same object) is not added twice: it becomes the current row
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int r = rows.indexOf(rowData);
        if (r < 0) {
            rows.add(rowData);
        }
        return focusAddedRow(entryKey, r < 0 ? rows.size() - 1 : r);
    }

    private int focusAddedRow(String entryKey, int row) {
        currentRows.put(entryKey, row);
        changed |= initDepth == 0;
        return row;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public boolean getDataChanged() {
        return changed;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public void load(Object pkValue) {
        DynamicObject stored = Store.load(type.getName(), pkValue);
        if (stored != null) {
            data = stored;
            currentRows.clear();
            changed = false;
        }
    }
}
