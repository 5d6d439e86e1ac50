/*
 * Forwards data-set change and invalidation events to an ObservedAdapter, setting its dataValid
 * flag to true or false before re-notifying that adapter's own observers.
 */
package unnamed;

import android.database.DataSetObserver;

/** ObservedAdapter 的观察者 */
public final class AdapterObserver extends DataSetObserver {
  public final ObservedAdapter adapter;

  /** 使用适配器实例初始化对象 */
  public AdapterObserver(ObservedAdapter observedAdapter) {
    super();
    adapter = observedAdapter;
  }

  @Override
  public final void onChanged() {
    adapter.dataValid = true;
    adapter.notifyDataSetChanged();
  }

  @Override
  public final void onInvalidated() {
    adapter.dataValid = false;
    adapter.notifyDataSetInvalidated();
  }
}
