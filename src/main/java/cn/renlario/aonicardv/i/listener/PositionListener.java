package cn.renlario.aonicardv.i.listener;

/**
 * Only the new position is passed, not the previous one.
 */
public interface PositionListener {
    /**
     * 位置改变。
     *
     * @param position 改变后的位置。
     */
    void onPositionChanged(int position);
}
