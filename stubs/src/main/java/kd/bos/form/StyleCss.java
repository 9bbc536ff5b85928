// Plain stand-in of the platform's size of a window.
package kd.bos.form;

public class StyleCss {
    /**
     * The width is ignored here, unlike the platform, which applies it.
     */
    public void setWidth(String width) {
    }

    public void setHeight(String height) {
    }
}
