/*
 * Posted by the album adapters when a touch changes one item's check box.
 */
package cn.renlario.aonicardv.data;

/**
 * Only the checked flag is stored and readable.
 */
public class ItemCheckedEvent {
    public boolean checked;

    public ItemCheckedEvent(boolean checked, int itemCount) {
        this.checked = checked;
    }
}
