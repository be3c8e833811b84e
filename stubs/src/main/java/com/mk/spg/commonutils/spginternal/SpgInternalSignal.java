// Stand-in for SPG-CommonUtils: written from the calls SPG-PermissionUser makes.
package com.mk.spg.commonutils.spginternal;

import java.util.Date;
import java.util.HashMap;

/**
 * What a component declares to the action center: its name, when it was made and its functions
 * (ID to description).
 */
public class SpgInternalSignal {

    private final String name;

    private final Date date;

    private final HashMap<String, String> functions;

    public SpgInternalSignal(String name, Date date, HashMap<String, String> functions) {
        this.name = name;
        this.date = date;
        this.functions = functions;
    }

    public String getName() {
        return name;
    }

    public HashMap<String, String> getFunctions() {
        return functions;
    }
}
