// Plain stand-in of the platform's list row click listener.
package kd.bos.list.events;

public interface ListRowClickListener {
}
