/*
 * Hands out long keys for stored objects, beginning at start and stepping by inc, and reuses keys
 * freed by del before issuing new ones. last holds the newest issued key; deleting that key steps
 * last back instead of queuing it, and emptying the index resets all state.
 */
package bg.alpha.base;

import java.util.ArrayList;
import java.util.HashMap;

public class ZZZIndexer<T> {
	private HashMap<Long, T> index;
	private ArrayList<Long> deleted;
	private long undefined;
	private long start;
	private long inc;
	private long last;
	
	ZZZIndexer(long undefined,long start,long inc)
	{
		this.undefined = undefined;
		this.start = start;
		this.inc = inc;
		last = undefined;
	}
	
	long set(T object)
	{
		if(index == null)
			index = new HashMap<Long, T>();
		long key = start;
		if(deleted != null && !deleted.isEmpty())//if there is a deleted keys
		{
			// Freed keys are reused oldest first and leave last unchanged.
			key = deleted.remove(0);
			if(deleted.size() == 0)
				deleted = null;
		}else
		{
			if(last != undefined)
				key = last + inc;
			last = key;
		}
		index.put(key, object);
		return key;
	}
	
	T get(Long key)
	{
		// Nothing set yet, or every key deleted: the index is null and no key is found.
		T result = index == null ? null : index.get(key);
		return result;
	}
	
	long del(Long key)
	{
		if((index != null) && (index.remove(key) != null))
		{
			if(index.size() == 0)
			{
				index = null;
				deleted = null;
				last = undefined;
			}else
			{
				if(deleted == null)
					deleted = new ArrayList<Long>();				
				// With start 1 and inc 1, keys 1, 2 and 3 are issued; del(3) sets last to 2, so
				// the next set issues 3 again.
				if(key == last)
					last = last - inc;
				else
					deleted.add(key);
			}
		}
		return last;
	}
	
	long size()
	{
		long result = 0;
		if(index != null)
			result = index.size();
		return result;
	}

}
