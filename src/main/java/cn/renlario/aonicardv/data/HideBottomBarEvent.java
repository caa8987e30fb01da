/*
 * Event object with one boolean payload named hide and no other state or behaviour.
 */
package cn.renlario.aonicardv.data;

/**
 * Holds one mutable flag, set at construction and readable afterwards.
 */
public class HideBottomBarEvent {
    public boolean hide;

    public HideBottomBarEvent(boolean hide) {
        this.hide = hide;
    }
}
