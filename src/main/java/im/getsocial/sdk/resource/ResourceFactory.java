/*
 * Turns server JSON into `Resource` instances and keeps an ordered list of them per factory. A
 * static map from each object's "uri" to a weak reference means every factory that meets the same
 * uri reuses one live instance and updates it in place, rather than making a copy. The constructor
 * accepts either a single {uri, data} object or a wrapper whose "data" array holds several. The
 * list methods then only rearrange references in this factory's own list.
 */
package im.getsocial.sdk.resource;

import im.getsocial.sdk.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceFactory<X extends Resource> implements Iterable<X> {

	/** @hide */
	private static HashMap<String, WeakReference<Resource>> resources = new HashMap<String, WeakReference<Resource>>();
	
	/** @hide */
	private ArrayList<X> myResources = new ArrayList<X>();
	
	/** @hide */
	private Class<X> type;
	
	/**
	 * Returns null when the uri was never seen or its instance has since been garbage collected.
	 */
	public static Class<? extends Resource> getType(final String uri) {
		WeakReference<Resource> reference = resources.get(uri);
		if (reference != null) {
			Resource resource = reference.get();
			if (resource != null) {
				return resource.getClass();
			}
		}
		return null;
	}
	
	public ResourceFactory(final Class<X> type) {
		this.type = type;
	}
	
	public ResourceFactory(final Class<X> type, JSONObject jo) throws ParsingException {
		this.type = type;
		// A null argument leads to `instance(null)`, so the factory holds one null entry and
		// `get(0)` returns null.
		JSONArray ja = jo == null ? null : jo.optJSONArray("data");
		try {
			if (ja == null) {
				instance(jo);
			} else {
				for (int i = 0, n = ja.length(); i < n; ++i) {
					jo = ja.getJSONObject(i);
					instance(jo);
				}
			}
		} catch (Exception e) {
			// A `ParsingException` passes through unchanged. Any other failure is logged and then
			// wrapped. The logging has its own try because `jo` may be null or lack "uri".
			if (e instanceof ParsingException) throw (ParsingException)e;
            try {
                Log.e("ResourceFactory", "ResourceFactory encountered an exception during instancing for the following data");
                Log.e("ResourceFactory", jo.getString("uri"));
                Log.e("ResourceFactory", jo.toString(4));
                Log.e("ResourceFactory", e, e.getMessage());
            } catch (Exception e2) {
            }
			throw new ParsingException(e);
		}
	}
	
	/** @hide */
	@SuppressWarnings("unchecked")
	private X instance(final JSONObject jo) throws Exception {
		// A null entry is still added, so list positions match the input and `size` counts it.
		if (jo == null) {
			myResources.add(null);
			return null;
		}
		String uri = jo.getString("uri");
		WeakReference<Resource> resourceRef = resources.get(uri);
		X resource = resourceRef == null ? null : (X)resourceRef.get();
		if (resource == null) {
			try {
				// `newInstance` needs an accessible no-argument constructor. Its failure becomes a
				// `RuntimeException`, which the constructor then wraps in a `ParsingException`.
				resources.put(uri, new WeakReference<Resource>(resource = type.newInstance()));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		// A missing "data" member passes null, which clears the stored text and notifies observers
		// if the resource had data before.
		resource.update(jo.optJSONObject("data"));
		myResources.add(resource);
		return resource;
	}
	
	public int size() { 
		return myResources.size();
	}
	
	public X get(final int index) { 
		return myResources.get(index);
	}
	
	public boolean has(final X resource) {
		return myResources.indexOf(resource) != -1;
	}
	
	public void add(final JSONObject jo) throws Exception {
		instance(jo);
	}
	
	public boolean add(final X e) {
		return myResources.add(e);
	}
	
	/**
	 * The inserted entries are the same instances as in `rc`, not copies, so changes through one
	 * factory show in the other.
	 */
	public boolean addAll(int index, final ResourceFactory<? extends X> rc) {
		return myResources.addAll(index, rc.myResources);
	}
	
	public boolean prepend(final ResourceFactory<? extends X> rc) {
		return myResources.addAll(0, rc.myResources);
	}
	
	public boolean append(final ResourceFactory<? extends X> rc) {
		return myResources.addAll(rc.myResources);
	}
	
	public boolean remove(final X e) {
		return myResources.remove(e);
	}
	
	public boolean removeAll(final Collection<? extends X> resources) {
		return myResources.removeAll(resources);
	}
	
	public void clear() {
		myResources.clear();
	}
	
    public void reverse() {
        Collections.reverse(myResources);
    }
	
	@Override
	public Iterator<X> iterator() {
		return myResources.iterator();
	}
	
	
	/**
	 * The returned list is independent, but its elements are the shared instances.
	 */
	public List<X> copy() {
		return new ArrayList<X>(myResources);
	}
}
