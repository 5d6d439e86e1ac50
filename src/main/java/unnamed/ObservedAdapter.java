/*
 * Exposes a possibly null cursor as list items while dataValid holds; each item's id is its
 * position.
 */
package unnamed;

import android.database.Cursor;
import android.widget.BaseAdapter;

/** An adapter over a cursor that an AdapterObserver keeps in step with the cursor. */
public abstract class ObservedAdapter extends BaseAdapter {
    public final Cursor cursor;
    public boolean dataValid;

    protected ObservedAdapter(Cursor cursor) {
        this.cursor = cursor;
        // A null cursor leaves the adapter empty.
        this.dataValid = cursor != null;
        if (cursor != null) {
            cursor.registerDataSetObserver(new AdapterObserver(this));
        }
    }

    @Override
    public int getCount() {
        return this.dataValid ? this.cursor.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the cursor itself, moved to the row; null when the data is invalid or the move
        // fails.
        return this.dataValid && this.cursor.moveToPosition(position) ? this.cursor : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
