package cn.renlario.aonicardv.data;

/**
 * Holds one mutable flag, set at construction and readable afterwards.
 */
public class ReceiveState {
    public boolean enabled;

    public ReceiveState(boolean enabled) {
        this.enabled = enabled;
    }
}
