/*
 * Event telling the shown album page's adapter to enter or leave select mode.
 */
package cn.renlario.aonicardv.data;

/**
 * Holds one mutable flag, set at construction and readable afterwards.
 */
public class EditModeEvent {
    public boolean enabled;

    public EditModeEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
