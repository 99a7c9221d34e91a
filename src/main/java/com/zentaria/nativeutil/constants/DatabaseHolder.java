/*
 * Gives access to a parent parameter database and its error policy.
 */
package com.zentaria.nativeutil.constants;

public interface DatabaseHolder {
    
        void updateParamDatabase();

        boolean allowEvaluationErrors();
	
	ParamDatabase getParentDatabase();
	
}
