/*
 * Turns a mask option into an instance of the ScriptMaskOption subclass that implements it, using
 * reflection. A fixed custom-dataset label on the mask type selects CustomDataset. Any other
 * option is looked up by its name in a static map, and the chosen class's five-argument public
 * constructor is then invoked. Several names share one class, so that class receives the option
 * object and must tell the cases apart itself. Any failure is logged and turned into a null
 * result.
 */
package com.vallaza.metastudio.script.secure;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureMaskOption;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;
import com.vallaza.metastudio.script.secure.maskOptions.CharMask;
import com.vallaza.metastudio.script.secure.maskOptions.CustomDataset;
import com.vallaza.metastudio.script.secure.maskOptions.CustomSQL;
import com.vallaza.metastudio.script.secure.maskOptions.DependentShuffle;
import com.vallaza.metastudio.script.secure.maskOptions.EncryptDecrypt;
import com.vallaza.metastudio.script.secure.maskOptions.IncrementDate;
import com.vallaza.metastudio.script.secure.maskOptions.IncrementNumeric;
import com.vallaza.metastudio.script.secure.maskOptions.Nullify;
import com.vallaza.metastudio.script.secure.maskOptions.RandCC;
import com.vallaza.metastudio.script.secure.maskOptions.RandDate;
import com.vallaza.metastudio.script.secure.maskOptions.RandNumeric;
import com.vallaza.metastudio.script.secure.maskOptions.Shuffle;
import com.vallaza.metastudio.script.secure.maskOptions.SkewDate;
import com.vallaza.metastudio.script.secure.maskOptions.SkewNumeric;
import com.vallaza.metastudio.script.secure.maskOptions.SubstituteCC;
import com.vallaza.metastudio.script.secure.maskOptions.SubstituteCountry;
import com.vallaza.metastudio.script.secure.maskOptions.SubstituteDefault;
import com.vallaza.metastudio.script.secure.maskOptions.SubstituteState;
import com.vallaza.metastudio.script.secure.maskOptions.SubstituteStreetAddress;
import com.vallaza.metastudio.script.secure.maskOptions.SubstituteTelephoneNumbers;
import com.vallaza.metastudio.script.secure.maskOptions.SubstituteTownName;
import com.vallaza.metastudio.script.secure.maskOptions.SubstituteUS_SSN;
import com.vallaza.metastudio.script.secure.maskOptions.SubstituteZipCode;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScriptMaskOptionFactory {

	/**
	 * Keys must match option names exactly, case included; the map is filled once in the static
	 * block below.
	 */
	private static Map<String, Class<? extends ScriptMaskOption>> optionMap = new HashMap<String, Class<? extends ScriptMaskOption>>();

    static {
		// Integer and Numeric share RandNumeric, so the option name passed to it is what separates
		// the two.
		optionMap.put("Random Integer", RandNumeric.class);
		optionMap.put("Random Numeric", RandNumeric.class);
		optionMap.put("Random Date", RandDate.class);
		optionMap.put("Random Credit Card Numbers", RandCC.class);
		
		optionMap.put("Sequential Integer", IncrementNumeric.class);
		optionMap.put("Sequential Numeric", IncrementNumeric.class);
		optionMap.put("Sequential Date", IncrementDate.class);
		
		optionMap.put("Nullify", Nullify.class);
		
		optionMap.put("Skew Numeric", SkewNumeric.class);
		optionMap.put("Skew Integer", SkewNumeric.class);
		optionMap.put("Skew Date", SkewDate.class);
		
		optionMap.put("Shuffle", Shuffle.class);	
		optionMap.put("Dependent Shuffle", DependentShuffle.class);
		
		// Character Masks
		optionMap.put("Character Mask", CharMask.class);
		optionMap.put("Custom SQL", CustomSQL.class);
		
		// Four labels (three name lists plus email addresses) all resolve to SubstituteDefault.
		optionMap.put("Male First Names", SubstituteDefault.class);
		optionMap.put("Female First Names", SubstituteDefault.class);
		optionMap.put("Last Names", SubstituteDefault.class);
		
		optionMap.put("Credit Card", SubstituteCC.class);
		optionMap.put("Country Names", SubstituteCountry.class);
		optionMap.put("State Names", SubstituteState.class);
		optionMap.put("Zip Codes", SubstituteZipCode.class);
		optionMap.put("Telephone Numbers", SubstituteTelephoneNumbers.class);
		optionMap.put("Town List", SubstituteTownName.class);
		optionMap.put("Street Addresses", SubstituteStreetAddress.class);
		optionMap.put("Email Addresses", SubstituteDefault.class);
		optionMap.put("US Social Security Numbers", SubstituteUS_SSN.class);
		
		optionMap.put("Encrypt", EncryptDecrypt.class);
	}
	
    /**
     * Compared against the mask type name, not the option name, and takes priority over the map
     * lookup.
     */
    private static final String CUSTOM_DATASET_NAME = "Custom DataSet";

	public static ScriptMaskOption getNewScriptMaskOptionInstance(ScriptRule scRuleObj
            , String sMaskTypeName, SecureMaskOption option, ArrayList<SecureMaskParamValue> paramValues, String consSDBType, HashMap<String, ScriptVariable> hmGlobalVariables) throws Exception {
		try {
            Class<? extends ScriptMaskOption> classMaskOption = null;
            // A null sMaskTypeName throws inside the try, so it ends in the logged null return.
            if (sMaskTypeName.equals(CUSTOM_DATASET_NAME)) {
                classMaskOption = CustomDataset.class;
            } else {
                // An unmapped name gives a null class; the getConstructor call below then throws
                // NullPointerException, which is caught, so the caller gets null instead of an
                // exception.
                classMaskOption = optionMap.get(option.getName());
            }
			// getConstructor finds only a public constructor with exactly these parameter types,
			// matching ScriptMaskOption's constructor, so every mapped class must declare one.
			Constructor<? extends ScriptMaskOption> consMaskOption = classMaskOption.getConstructor(new Class[] { ScriptRule.class, ModelObject.class, ArrayList.class, String.class, HashMap.class });
            // If the constructor itself throws, reflection wraps the error in
            // InvocationTargetException, which the catch below also handles.
            return  consMaskOption.newInstance(new Object[] { scRuleObj, option, paramValues, consSDBType, hmGlobalVariables });
		} catch (Exception e) {
			// Only the option name is logged here; the stack trace printed next carries the real
			// cause.
			MetaLogging.error(ScriptMaskOptionFactory.class, "getNewScriptMaskOptionInstance", "error occurred while instantiating " + option.getName());
			e.printStackTrace();
		}
		// Reached only through the catch, so callers must treat null as a failed lookup or
		// construction.
		return null;
	}

}
