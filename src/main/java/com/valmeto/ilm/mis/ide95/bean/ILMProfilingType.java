package com.valmeto.ilm.mis.ide95.bean;

/**
 * What a profiling job discovers. The names are sent to the server, stored in the profiling
 * results and used as resource bundle keys for their labels.
 */
public enum ILMProfilingType {
	PRIMARYKEY_DISCOVERY,
	RELATIONSHIP_DISCOVERY
}
