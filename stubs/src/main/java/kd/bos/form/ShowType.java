// Plain stand-in of the platform's way a form opens.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, NewTabPage, NewWindow, NewBrowserPage
}
