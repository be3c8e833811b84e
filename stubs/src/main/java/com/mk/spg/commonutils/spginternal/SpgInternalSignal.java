// Stand-in for SPG-CommonUtils: written from the calls SPG-PermissionUser makes.
package com.mk.spg.commonutils.spginternal;

import java.util.Date;
import java.util.HashMap;

/**
 * What a component declares to the action center: its name and its functions (ID to description).
 * The date it is made with is taken and not kept, as nothing reads it.
 */
public class SpgInternalSignal {

    private final String name;

    private final HashMap<String, String> functions;

    public SpgInternalSignal(String name, Date date, HashMap<String, String> functions) {
        this.name = name;
        this.functions = functions;
    }

    public String getName() {
        return name;
    }

    public HashMap<String, String> getFunctions() {
        return functions;
    }
}
