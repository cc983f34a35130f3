package com.valmeto.ilm.mis.ide95;

import java.util.List;
import java.util.Map;

/**
 * The catalogue of profiling adapters and the parameters each one takes. Every call returns new
 * lists, which the callers extend with their own entries.
 */
public interface IProfileService {

	/**
	 * Adapter name to the parameters asked for on its connection page, in page order.
	 */
	Map<String, List<String>> getAvailableProfilingAdapters();

	/**
	 * The parameters asked for on the adapter's miscellaneous parameters page.
	 */
	List<String> getMiscParamsForAdapter(ILMAdapterVariants adapter);
}
