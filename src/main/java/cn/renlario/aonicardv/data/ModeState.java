package cn.renlario.aonicardv.data;

/**
 * Only the enabled flag is stored and readable.
 */
public class ModeState {
    public boolean enabled;

    public ModeState(boolean enabled, int switchMode) {
        this.enabled = enabled;
    }
}
