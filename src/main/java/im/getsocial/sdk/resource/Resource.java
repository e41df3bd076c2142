/*
 * Keeps a parsed object in step with the JSON it was last built from. `update` compares the
 * incoming JSON text with the stored copy in `source`. On a change it lets the subclass `parse`
 * the data and then notifies the registered observers. Observers are held only through weak
 * references, so a registration alone does not keep a listener alive, and cleared entries are
 * dropped during notification.
 */
package im.getsocial.sdk.resource;

import im.getsocial.sdk.observers.ResourceChangedObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class Resource {

	/** @hide */
	private String source;
	
	public boolean isNull() {
		return source == null;
	}
	
	/** @hide */
	synchronized void update(final JSONObject data) throws Exception {
		// Skips work when both old and new data are null or the text is unchanged. New data that
		// goes null skips `parse` but still notifies.
		if ((source != null || data != null) && (data == null || !data.toString().equals(source))) {
			if (data != null) parse(data);
			callOnResourceChanged();
		} 
		// Runs after `parse`, so a parse exception leaves the old text in place and the same data
		// counts as new on the next call.
		source = data == null ? null : data.toString();
	}
	
	/** @hide */
	abstract protected void parse(JSONObject data) throws Exception;
	
	/** @hide */
	protected synchronized void callOnResourceChanged() {
		int observerCount = observers.size();
		for (int i = 0; i < observerCount; ++i) {
			ResourceChangedObserver observer = observers.get(i).get();
			if (observer != null) {
				observer.callOnResourceChanged();
			} else {
				// Removing shifts later entries down, so the index and bound step back to avoid
				// skipping one.
				observers.remove(i);
				--i;
				--observerCount;
			}
		}
	}
	
	/** @hide */
	private ArrayList<WeakReference<ResourceChangedObserver>> observers = new ArrayList<WeakReference<ResourceChangedObserver>>();
	
	public synchronized void addResourceChangedObserver(final ResourceChangedObserver observer) {
		observers.add(new WeakReference<ResourceChangedObserver>(observer));
	}
	
	public synchronized void removeResourceChangedObserver(final ResourceChangedObserver observer) {
		// observers are held as weak references, so match on the referenced object
		for (int i = observers.size() - 1; i >= 0; --i) {
			if (observers.get(i).get() == observer) {
				observers.remove(i);
			}
		}
	}
}
