package textinput;

/** Stand-in for Flutter's text input configuration: its autofill part, if any. */
public final class InputConfig {
    public final Autofill autofill;

    public InputConfig(Autofill autofill) {
        this.autofill = autofill;
    }

    /** Flutter's autofill configuration: a the field's unique identifier, d its editing state. */
    public static final class Autofill {
        public final String a;
        public final EditState d;

        public Autofill(String a, EditState d) {
            this.a = a;
            this.d = d;
        }
    }
}
