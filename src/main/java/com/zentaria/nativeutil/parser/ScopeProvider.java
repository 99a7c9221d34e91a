package com.zentaria.nativeutil.parser;

import com.zentaria.util.interfaces.ScopeHolder;
import com.zentaria.util.methods.FlStringUtil;

public interface ScopeProvider extends ScopeHolder
{
    @Override
    default boolean isActive() {
        return true;
    }

    default String scope() {
        // Expects scopeDot() to end with a dot, which is stripped here. For example "comp1.geom1."
        // gives "comp1.geom1". An empty scopeDot() makes substring throw.
        var scope = scopeDot();
        return scope.substring(0, scope.length() - 1);
    }

    @Override
    default String shortScopeDot() {
        // Keeps the first two segments with a trailing dot. For example "comp1.geom1.wp1" gives
        // "comp1.geom1.". With fewer than two dots the whole scope is returned with its trailing dot.
        String scope = scope();
        int firstDot = scope.indexOf('.');
        if (firstDot < 0) {
            return scopeDot();
        }
        int secondDot = scope.indexOf('.', firstDot+1);
        if (secondDot < 0) {
            return scopeDot();
        }

        return scope.substring(0, secondDot + 1);
    }

    default String xmeshScopeDot() {
        return FlStringUtil.getXmeshVarName(scopeDot());
    }

    default String shortXmeshScopeDot() {
        return FlStringUtil.getXmeshVarName(shortScopeDot());
    }

}
