package unnamed;

import java.util.Objects;

/** A journal's content: its JSON data, null when none, and its revision. */
public final class JournalState {
    public final String data;
    public final long revision;

    public JournalState(String data, long revision) {
        this.data = data;
        this.revision = revision;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JournalState && ((JournalState) other).revision == revision
                && Objects.equals(((JournalState) other).data, data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(data, revision);
    }
}
