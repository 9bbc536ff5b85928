// Plain stand-in of the platform's iframe control.
package kd.bos.form.control;

public class IFrame extends Control {
    private String src;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
