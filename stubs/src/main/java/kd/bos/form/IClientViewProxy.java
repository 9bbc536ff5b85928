// Plain stand-in of the platform's client command queue.
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String actionName, Object param);
}
