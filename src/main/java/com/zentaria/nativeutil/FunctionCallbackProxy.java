package com.zentaria.nativeutil;

import com.zentaria.nativejni.mesh.InterpolationMatrix;
import com.zentaria.nativejni.mesh.Mesh;
import com.zentaria.nativejni.util.ICallbackEvalutor;
import com.zentaria.util.methods.FlStringUtil;

import java.util.HashMap;

/**
 * Implementation of the {@link ICallbackEvalutor} interface to supply 
 * functions with data 
 */
public class FunctionCallbackProxy implements ICallbackEvalutor{

	/**
	 * Shared by all instances. It must be set through registerLookup before any callback arrives.
	 */
	static InterpolationProvider lookup;

	/**
	 * Helper class, used for communicating with JNI code that needs to prepare
	 * Mesh and InterpolationMatrix data.
	 */
	private static class MeshInterpolationData {
		Mesh mesh;
		InterpolationMatrix interpolationMatrix;
	}
	
	private final HashMap<String, MeshInterpolationData> meshCache = new HashMap<>();

	@Override
	public boolean eval(String name, Object[] args){
		switch(name){
		case "GetInterpData":
			String key = (String)args[0];
            // The key has the form "geomTag:name", e.g. "12:interp1" gives tag 12 and name
            // interp1. The first token must parse as a long.
            String[] tokens = FlStringUtil.splitIntoTokens(key, ":");
			long geomTag = Long.parseLong(tokens[0]);
		    String interpolationDefName = tokens[1];
            NativeSerializable[] interpData = lookup.getNativeObjects(geomTag, interpolationDefName);
            if(interpData != null){
                // Index 0 holds the mesh and index 1 holds the interpolation matrix.
                args[1] = interpData[0].getNativeRep().getCPointer();//mesh
                args[2] = interpData[1].getNativeRep().getCPointer();//interpolationMatrix				
            } else {
            	// Provide placeholder Mesh and InterpolationMatrix data structures for native code to fill in.
				MeshInterpolationData md = new MeshInterpolationData();
				md.mesh = new Mesh(2);
				md.interpolationMatrix = new InterpolationMatrix();

				args[1] = md.mesh.getCPointer();//mesh
				args[2] = md.interpolationMatrix.getCPointer();//interpolationMatrix
            	// The placeholders are kept under the key until ProvideInterpData collects them.
            	meshCache.put(key, md);
            }
			break;
		case "ProvideInterpData":
			key = (String)args[0];
            tokens = FlStringUtil.splitIntoTokens(key, ":");
			geomTag = Long.parseLong(tokens[0]);
		    interpolationDefName = tokens[1];
            // The key must have been cached by an earlier GetInterpData call that found no data.
            MeshInterpolationData md = meshCache.remove(key);
            // Data is stored only if native code filled the mesh with at least one vertex.
            if (md.mesh.getNumMeshVtx() > 0) {
                lookup.setInterpolation(geomTag, interpolationDefName, md.mesh, md.interpolationMatrix);
            }
			break;
		default:
			return false;
		}
		return true;
	}

	public static void registerLookup(InterpolationProvider interpolationLookup){
		lookup = interpolationLookup;
	}
}
