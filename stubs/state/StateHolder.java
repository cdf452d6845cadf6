package state;

/** Stand-in for a library widget's state holder (0 = idle). */
public class StateHolder {
    public int state;

    public void setState(int state) {
        this.state = state;
    }
}
