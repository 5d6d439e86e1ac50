/*
 * Checks that ObservedAdapter follows its cursor's validity. Deactivating the cursor marks the
 * data invalid with a count of 0, and requerying restores validity and the row count.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuntimeAdapterTest {
    @Test
    public void adapterFollowsItsCursor() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
        cursor.addRow(new Object[] {1});
        // getView is stubbed, since only validity and count are under test.
        ObservedAdapter adapter = new ObservedAdapter(cursor) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return convertView;
            }
        };
        StringBuilder events = new StringBuilder();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Upper case means dataValid was already true when the observer ran and lower case
                // means false, so the events also show that the flag changes before observers are
                // told.
                events.append(adapter.dataValid ? "C" : "c");
            }

            @Override
            public void onInvalidated() {
                events.append(adapter.dataValid ? "I" : "i");
            }
        });
        cursor.deactivate();
        assertFalse(adapter.dataValid);
        assertEquals(0, adapter.getCount());
        cursor.requery();
        assertTrue(adapter.dataValid);
        assertEquals(1, adapter.getCount());
        assertEquals("iC", events.toString());
    }
}
