// Stand-in for SPG-CommonUtils: written from the calls SPG-PermissionUser makes.
package com.mk.spg.commonutils.spginternal;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Keeps the loaded signals and which of their functions are enabled.
 */
@Component
public class SpgActionCenter {

    private static final Logger LOGGER = LoggerFactory.getLogger(SpgActionCenter.class);

    /**
     * Signal name to the IDs of its enabled functions.
     */
    private final Map<String, Set<String>> enabled = new ConcurrentHashMap<>();

    public void load(SpgInternalSignal signal) {
        enabled.putIfAbsent(signal.getName(), ConcurrentHashMap.newKeySet());
        LOGGER.info("{} loaded with functions {}", signal.getName(), signal.getFunctions().keySet());
    }

    public void functionEnable(String functionId, SpgInternalSignal signal, HashMap<String, ?> parameters) {
        Set<String> functions = enabled.get(signal.getName());
        if (functions == null) {
            throw new IllegalStateException(signal.getName() + " is not loaded");
        }
        functions.add(functionId);
    }

    public boolean isFunctionEnabled(String spgName, String functionId) {
        Set<String> functions = enabled.get(spgName);
        return functions != null && functions.contains(functionId);
    }

    public void warn(String message, SpgInternalSignal signal, String functionId) {
        LOGGER.warn("[{}] {}: {}", signal.getName(), functionId, message);
    }
}
