/*
 * Event telling the shown album page's adapter to check or uncheck all its items.
 */
package cn.renlario.aonicardv.data;

/**
 * Holds one mutable flag, set at construction and readable afterwards.
 */
public class CheckAllEvent {
    public boolean checked;

    public CheckAllEvent(boolean checked) {
        this.checked = checked;
    }
}
