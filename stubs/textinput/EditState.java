package textinput;

/** Stand-in for Flutter's text editing state: the text and its composing region (-1 when none). */
public final class EditState {
    /**
     * Keeps no selection, unlike Flutter's TextEditState.
     */
    public final String text;
    public final int composingStart;
    public final int composingEnd;

    public EditState(String text, int composingStart, int composingEnd) {
        this.text = text;
        this.composingStart = composingStart;
        this.composingEnd = composingEnd;
    }
}
