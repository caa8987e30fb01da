package cn.renlario.aonicardv.data;

/**
 * Holds one mutable flag, set at construction and readable afterwards.
 */
public class ConnectState {
    public boolean enabled;

    public ConnectState(boolean enabled) {
        this.enabled = enabled;
    }
}
