// Plain stand-in of the platform's entry grid control.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.report.CellStyle;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    private final List<HyperLinkClickListener> listeners = new ArrayList<>();
    private final List<Control> controls = new ArrayList<>();
    private final List<CellStyle> cellStyles = new ArrayList<>();
    private final Map<Integer, String> rowBackcolors = new HashMap<>();

    public void addHyperClickListener(HyperLinkClickListener l) {
        listeners.add(l);
    }

    public List<Control> getControls() {
        return controls;
    }

    public void setCellStyle(List<CellStyle> styles) {
        cellStyles.addAll(styles);
    }

    public List<CellStyle> getCellStyles() {
        return cellStyles;
    }

    public void setRowBackcolor(String color, int[] rows) {
        for (int r : rows) {
            rowBackcolors.put(r, color);
        }
    }

    public Map<Integer, String> getRowBackcolors() {
        return rowBackcolors;
    }

    public void click(String fieldName, int row) {
        HyperLinkClickEvent e = new HyperLinkClickEvent(this, fieldName, row);
        listeners.forEach(l -> l.hyperLinkClick(e));
    }
}
