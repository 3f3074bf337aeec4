package androidx.databinding;

import android.view.View;

import com.welrario.openinet.databinding.ItemTabLayoutBinding;
import com.welrario.openinet.databinding.ItemTabLowMemoryLayoutBinding;
import com.welrario.shortx.web.g.R;

/**
 * The app's layouts with a binding, written by hand in the shape the data binding compiler gives.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(View view, int layoutId) {
        if (layoutId == R.layout.item_tab_layout) {
            return new ItemTabLayoutBinding(view);
        }
        if (layoutId == R.layout.item_tab_low_memory_layout) {
            return new ItemTabLowMemoryLayoutBinding(view);
        }
        // Any other layout id gives null, which tells the caller this mapper has no binding for
        // it.
        return null;
    }
}
