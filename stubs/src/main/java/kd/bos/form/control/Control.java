// Plain stand-in of the platform's control base.
package kd.bos.form.control;

public class Control {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
