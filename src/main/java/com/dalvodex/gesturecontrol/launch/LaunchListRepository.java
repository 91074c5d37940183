/*
 * Keeps an in-memory list of Launch entries for each launch list type. The list is loaded from
 * PropertiesRepository the first time it is asked for, and is written back as a set of URIs after
 * each change. getLaunchList starts the load, which puts entries in the order of the index stored
 * in each URI and then sorts them by title, but only for sortable types. addLaunch and remove
 * change the cached list and then call save. A package-name set built from the list is cached per
 * type and dropped on every save, and a per-type timestamp records the last load or save.
 */
package com.dalvodex.gesturecontrol.launch;

import android.content.Context;

import com.dalvodex.gesturecontrol.util.PropertiesRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class LaunchListRepository {
	/**
	 * Created on first use inside a synchronized getInstance, so concurrent first calls still get
	 * one instance.
	 */
	private static LaunchListRepository instance = null;
	
	private Map<LaunchListType, List<Launch>> launchListMap = new HashMap<LaunchListType, List<Launch>>();
	private Map<LaunchListType, Set<String>> launchListPackageMap = new HashMap<LaunchListType, Set<String>>();
	
	/**
	 * Milliseconds of the last load or save for each type; getTimestamp reports -1 for a type with
	 * no entry.
	 */
	private Map<LaunchListType, Long> timestampMap = new HashMap<LaunchListType, Long>();
	
	private LaunchListRepository() {
	}

	public static synchronized LaunchListRepository getInstance() {
		if (instance == null) {
			instance = new LaunchListRepository();
		}
		return instance;
	}
	
	private void load(final Context context, LaunchListType launchpadType) {
		if (launchListMap == null) {
			launchListMap = new HashMap<LaunchListType, List<Launch>>();
		}
		List<Launch> launchList = launchListMap.get(launchpadType);
		if (launchList == null) {
			launchList = new ArrayList<Launch>();
			launchListMap.put(launchpadType, launchList);
		}
	  Set<String> launchUriSet = PropertiesRepository.getInstance(context).loadLaunchList(context, launchpadType);
	  if (launchUriSet != null) {
	  	// ordered by the index stored in each URI
	  	Map<Integer, Launch> map = new TreeMap<Integer, Launch>();
	  	for (String uri : launchUriSet) {
	  		try {
		  		Launch launch = new Launch(null);
	  			// fromURI fills the Launch and returns its stored index; a URI that throws is
	  			// skipped, and when two URIs share an index the one iterated later replaces the
	  			// earlier.
	  			Integer key = launch.fromURI(uri);
		  		map.put(key, launch);
	  		} catch (Exception e) {
	  		}
	  	}
	    // The entries are appended to the cached list, which is still empty here because
	    // getLaunchList calls load only when the type has no cache entry.
	    launchList.addAll(map.values());
	  }
	  // Title sorting runs after index ordering, so for sortable types the stored order is
	  // replaced.
	  sort(context, launchpadType, launchList);
	  updateTimestamp(launchpadType);
	}
	
	private void sort(final Context context, LaunchListType launchpadType, List<Launch> launchList) {
    if (launchpadType.isSortable()) {
    	Collections.sort(launchList, new Comparator<Launch>() {
				@Override
				public int compare(Launch lhs, Launch rhs) {
					// String.compareTo orders by character code, so "Zoom" sorts before "alarm".
					return lhs.getTitle(context).toString().compareTo(rhs.getTitle(context).toString());
				}	
			});
    }
	}
	
	public void addLaunch(final Context context, LaunchListType launchpadType, Launch launch) {
		getLaunchList(context, launchpadType).add(launch);
		// Re-sorting before save matters because save numbers entries by their final positions.
		sort(context, launchpadType, getLaunchList(context, launchpadType));
		save(context, launchpadType);
	}
	
  public List<Launch> getLaunchList(final Context context, LaunchListType launchpadType) {
  	if (launchpadType == null) {
  		// This empty list is not cached and cannot be added to, so addLaunch with a null type
  		// throws.
  		return Collections.emptyList();
  	}
		// containsKey rather than a null check, so each type is loaded at most once per process.
		if (!launchListMap.containsKey(launchpadType)) {
			load(context, launchpadType);
		}
		return launchListMap.get(launchpadType);
	}
  
  public Set<String> getPackageSet(final Context context, LaunchListType launchpadType) {
  	// Cached until the next save removes it, and rebuilt from the current list on the next call.
  	Set<String> packageSet = launchListPackageMap.get(launchpadType);
  	if (packageSet == null) {
  		packageSet = new HashSet<String>();
  		List<Launch> launchList = getLaunchList(context, launchpadType);
  		for (Launch launch : launchList) {
  			packageSet.add(launch.getApplicationPackage());
  		}
  		launchListPackageMap.put(launchpadType, packageSet);
  	}
  	return packageSet;
  }
	
  public long getTimestamp(LaunchListType launchpadType) {
  	long ts = -1;
  	Long timestamp = timestampMap.get(launchpadType);
  	if (timestamp != null) {
  		ts = timestamp;
  	}
  	return ts;
  }
  
	public void remove(Context context, LaunchListType launchpadType, Launch launch) {
			getLaunchList(context, launchpadType).remove(launch);
			save(context, launchpadType);
	}
	
	public void save(final Context context, LaunchListType launchpadType) {
		// The cached package set is dropped so that getPackageSet rebuilds it from the changed
		// list.
		launchListPackageMap.remove(launchpadType);
		Set<String> launchUriSet = new HashSet<String>();
		List<Launch> launchList = getLaunchList(context, launchpadType);
		// Each index is the entry's position in the list, e.g. three entries get 0, 1 and 2, which
		// load later uses to restore this order.
		int i = 0;
		for (Launch launch : launchList) {
			launchUriSet.add(launch.toURI(i++));
		}
		PropertiesRepository.getInstance(context).saveLaunchList(context, launchpadType, launchUriSet);
		updateTimestamp(launchpadType);
	}

	public void updateTimestamp(LaunchListType launchpadType) {
		timestampMap.put(launchpadType, System.currentTimeMillis());
	}
}
