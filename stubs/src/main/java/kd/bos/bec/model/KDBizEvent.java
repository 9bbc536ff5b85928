// Plain stand-in of the platform's business event.
package kd.bos.bec.model;

public class KDBizEvent {
}
