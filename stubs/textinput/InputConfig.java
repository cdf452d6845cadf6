package textinput;

/** Stand-in for Flutter's text input configuration: its autofill part, if any. */
public final class InputConfig {
    /**
     * Unlike Flutter's Configuration, only autofill is kept, no inputType.
     */
    public final Autofill autofill;

    public InputConfig(Autofill autofill) {
        this.autofill = autofill;
    }

    /** Flutter's autofill configuration: the field's unique identifier and its editing state. */
    public static final class Autofill {
        public final String uniqueIdentifier;
        public final EditState editState;

        public Autofill(String uniqueIdentifier, EditState editState) {
            this.uniqueIdentifier = uniqueIdentifier;
            this.editState = editState;
        }
    }
}
