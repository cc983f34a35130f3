package com.valmeto.ilm.mis.ide95;

/**
 * The profiling adapters a job can be submitted with. The names are the keys of the catalogue,
 * the values sent as ADAPTER_NAME and the resource bundle keys of the adapters' labels.
 */
public enum ILMAdapterVariants {
	INFORMATICA,
	ERWIN,
	IDE_IMPORT,
	CSV;

	/**
	 * Returns the adapter of that name, or null when there is none.
	 */
	public static ILMAdapterVariants getAdapterByName(String name) {
		for (ILMAdapterVariants adapter : values()) {
			if (adapter.name().equals(name)) {
				return adapter;
			}
		}
		return null;
	}
}
