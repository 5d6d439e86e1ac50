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
    ObservedAdapter observed = adapter;
    // The flag is set before notifying, so listeners that read it during the callback see the new
    // state.
    observed.dataValid = true;
    observed.notifyDataSetChanged();
  }

  @Override
  public final void onInvalidated() {
    ObservedAdapter observed = adapter;
    observed.dataValid = false;
    observed.notifyDataSetInvalidated();
  }
}
