/**
 * Turns a held key into one press. press sets the pending flag only when not already held, isPress
 * reads and clears it, and release re-arms it.
 */
public class ActionKey {

    private boolean flag_Press, flag_Hold;

    public synchronized void press() {
        if (!flag_Hold) {
            flag_Press = true;
            flag_Hold = true;
        }
    }

    public synchronized void release() {
        flag_Hold = false;
    }

    public synchronized boolean isPress() {
        boolean press = flag_Press;
        flag_Press = false;
        return press;
    }
}
