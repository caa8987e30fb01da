package cn.renlario.aonicardv.data;

/**
 * Holds one mutable flag, set at construction and readable afterwards.
 */
public class SwitchState {
    public boolean enabled;

    public SwitchState(boolean enabled) {
        this.enabled = enabled;
    }
}
