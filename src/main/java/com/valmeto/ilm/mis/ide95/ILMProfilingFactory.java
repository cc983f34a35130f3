package com.valmeto.ilm.mis.ide95;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out the local catalogue of profiling adapters. Only the data explorer adapter profiles a
 * source database, so only it takes connection parameters; the others read a file or earlier
 * results of the client component the job is sent for.
 */
public class ILMProfilingFactory {

	private static final IProfileService SERVICE = new IProfileService() {

		public Map<String, List<String>> getAvailableProfilingAdapters() {
			Map<String, List<String>> adapters = new LinkedHashMap<String, List<String>>();
			for (ILMAdapterVariants adapter : ILMAdapterVariants.values()) {
				adapters.put(adapter.name(), new ArrayList<String>());
			}
			adapters.get(ILMAdapterVariants.INFORMATICA.name()).addAll(Arrays.asList(
					ILMStringConstants.IDE_SOURCE_DB_TYPE, ILMStringConstants.IDE_SOURCE_USER,
					ILMStringConstants.IDE_SOURCE_CONNECT_STRING, ILMStringConstants.IDE_SOURCE_PWD));
			return adapters;
		}

		public List<String> getMiscParamsForAdapter(ILMAdapterVariants adapter) {
			List<String> parameters = new ArrayList<String>();
			if (ILMAdapterVariants.ERWIN.equals(adapter)) {
				parameters.add(ILMStringConstants.CLIENT_COMPONENT_ID);
				parameters.add("ERWIN_FILE");
			} else if (ILMAdapterVariants.CSV.equals(adapter)) {
				parameters.add(ILMStringConstants.CLIENT_COMPONENT_ID);
				parameters.add("CSV_FILE");
			} else if (ILMAdapterVariants.IDE_IMPORT.equals(adapter)) {
				parameters.add(ILMStringConstants.CLIENT_COMPONENT_ID);
			}
			return parameters;
		}
	};

	public static IProfileService getService() {
		return SERVICE;
	}
}
