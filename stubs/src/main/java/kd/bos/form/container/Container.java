// Plain stand-in of the platform's container control.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {
    private String backgroundImg;

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public void setBackgroundImg(String url) {
        backgroundImg = url;
    }
}
