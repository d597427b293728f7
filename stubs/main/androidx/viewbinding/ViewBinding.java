// Stand-in for androidx.viewbinding:viewbinding, which the registries here don't serve: the one
// interface that generated view bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}
