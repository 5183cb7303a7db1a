/*
 * An event's type and payload, plus the callback through which listeners receive it.
 */
package cn.norrovia.events;

public class ULEvent {

    public String type;
    public Object data;

    public ULEvent(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public interface EventCallBack {
        void callEvent(ULEvent e);
    }
}
