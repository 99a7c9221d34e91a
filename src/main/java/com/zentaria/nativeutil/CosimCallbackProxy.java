/*
 * Handles the native "CallbackCosim" request by unpacking a time value and four double arrays and
 * handing them to the registered CosimCallbackManager. On a cluster only the root node calls the
 * manager. The error code is then broadcast from rank 0. On success, the output and parameter
 * arrays are broadcast too, and the other nodes copy them into their own arrays in place. A
 * non-null error code on any path becomes a thrown FlException.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativejni.util.ICallbackEvalutor;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.cluster.ClusterUtil;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.CosimCallbackManager;
import com.zentaria.util.interfaces.ServiceRegistry;

/**
 *	Relays the request of the native  interface for the external cosimulation into a java call
 */
public class CosimCallbackProxy implements ICallbackEvalutor{

	@Override
	public boolean eval(String name, Object[] args){
		switch(name){
		// args must hold a Double time followed by four double arrays, or the casts fail.
		case "CallbackCosim": runCosimCallback((Double)args[0], (double[])args[1], (double[])args[2], (double[])args[3], (double[])args[4]); break;
        default: return false;
    };
    return true;
}	

   /**
    * Triggers the callback given by the external cosimulation.
    */
   private void runCosimCallback(double t, double[] solution, double[] toSolution, double[] output, double[] parameter){
	   String errorCode = null;
	   if(SystemUtil.isCluster()){
		   if(ClusterUtil.isRoot()){
			   errorCode = invokeCallbackManager(t, solution, toSolution, output, parameter);
		   }
		   // Every node takes part in this broadcast, including the non-root nodes whose errorCode
		   // is still null, so that all of them act on the root's result.
		   errorCode = (String)ClusterUtil.broadcast(errorCode, 0);
		   if(errorCode == null){
			   // broadcast values only on success
			   double[] outputValues = (double[])ClusterUtil.broadcast(output, 0);
			   double[] parameterValues = (double[])ClusterUtil.broadcast(parameter, 0);
			   if(!ClusterUtil.isRoot()){
				   // the root node has done the calculations, the other nodes copy the broadcast values
				   System.arraycopy(outputValues, 0, output, 0, output.length);
				   System.arraycopy(parameterValues, 0, parameter, 0, parameter.length);
			   }				
		   }
	   }else{
		   errorCode = invokeCallbackManager(t, solution, toSolution, output, parameter);
	   }

	   if(errorCode != null){
		   FlException fle = new FlException("#Error received from cosimulation callback.");
		   fle.appendMessage("#" + errorCode);
		   throw fle;
	   }
   }
   
   private String invokeCallbackManager(double t, double[] solution, double[] toSolution, double[] output, double[] parameter){
	   // A missing manager is reported as an error string rather than an exception, so it goes
	   // through the same broadcast and throw path.
	   CosimCallbackManager mgr = (CosimCallbackManager)ServiceRegistry.INSTANCE.getService(CosimCallbackManager.class);  
	   if(mgr != null){
		   return mgr.cosimCallback(t, solution, toSolution, output, parameter); 
	   }else{
		   return "Internal error. No cosimulation callback manager registered.";
	   }	   
   }
}
