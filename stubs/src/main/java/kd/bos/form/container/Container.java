// Plain stand-in of the platform's container control.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {
    /**
     * The image is ignored here, unlike the platform, which shows it on the container.
     */
    public void setBackgroundImg(String url) {
    }
}
