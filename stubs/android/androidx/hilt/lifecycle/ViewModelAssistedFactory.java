// Stands in for androidx.hilt:hilt-lifecycle-viewmodel (not available): the interface the
// *_AssistedFactory classes in the sources implement.
package androidx.hilt.lifecycle;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

public interface ViewModelAssistedFactory<T extends ViewModel> {
    T create(SavedStateHandle handle);
}
