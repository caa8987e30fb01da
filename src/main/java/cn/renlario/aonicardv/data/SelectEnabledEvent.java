/*
 * Event object with one boolean payload named enabled and no other state or behaviour.
 */
package cn.renlario.aonicardv.data;

/**
 * Holds one mutable flag, set at construction and readable afterwards.
 */
public class SelectEnabledEvent {
    public boolean enabled;

    public SelectEnabledEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
