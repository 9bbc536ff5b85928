// Plain stand-in of the platform's business exception (its message is shown to the user).
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
