// Plain stand-in of the platform's result of an operation.
package kd.bos.form.events;

public class OperationResult {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
