/*
 * Answers the native solver's solution storage callbacks by name, reading inputs from the shared
 * args array and writing results back into it. Names outside the fixed list return false, marking
 * them as not handled. GetTmpFileName, ConnectTmpSolToJava, DeleteTempFiles and
 * RunningClusterOperation need no storage object. All other names take a NativeStorage in args[0].
 * The block operations read a long pair from args[1], holding the block index and a size, and
 * report through args[2].
 */
package com.zentaria.nativeutil;

import com.zentaria.nativejni.util.ICallbackEvalutor;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.cluster.ClusterUtil;
import com.zentaria.util.methods.MatrixUtil;

import java.io.File;
import java.io.IOException;

/**
 * Communicates with JNI, managing the solution data blocks.
 */
public class SolutionCallbackProxy implements ICallbackEvalutor{
	private static final String[] CALLBACK_NAMES = { "GetTmpFileName", "ConnectTmpSolToJava", "DeleteSolBlockFiles", "SaveRecovery", "FetchSolutionStatic", "ReadBlock", "WriteBlock", "StoreBlock",
	                                                 "UnloadBlock", "RecoveryUsedOnSomeNode", "DeleteTempFiles", "RunningClusterOperation", "GetSolverSequenceTag" };

	@Override
	public boolean eval(String name, Object[] args){
		// Unknown names are rejected before any cast is made on args.
		if(!MatrixUtil.contains(CALLBACK_NAMES, name)){ return false; }

		// GetTmpFileName <- char** fileName
		if("GetTmpFileName".equals(name)){
			try{
				args[0] = SystemUtil.getTempFilePath("sol", ".tmp");
			}catch(IOException e){
				// A failed temp path lookup reaches native code as a null name, not as an
				// exception.
				args[0] = null;
			}
			return true;
		}

		// ConnectTmpSolToJava <- NativeSolution* sol
		//                     -> (NativeSolution)sol, (long)buff
		if("ConnectTmpSolToJava".equals(name)){
			NativeStorage nativeSolution = ((StorageProvider)args[0]).getStorage();
			args[1] = nativeSolution;
			args[2] = nativeSolution.getCopyBuffer();
			return true;
		}

		// DeleteTempFiles <- String[] filenames
		if("DeleteTempFiles".equals(name)){
			try{
				// Here the args array itself is the list of file names, each resolved against the
				// temp directory; the results of delete are not checked.
				String[] fileNames = (String[])args;
				String tmpDir = SystemUtil.getTempDir();
				for(String file: fileNames){
					File tmp = new File(tmpDir, file);
					tmp.delete();
				}
			}catch(IOException ignored){
			}
			return true;
		}

		// RunningClusterOperation -> (boolean)busy
		if("RunningClusterOperation".equals(name)){
			args[0] = !ClusterUtil.isIdle();
			return true;
		}

		// all other cases, the next argument is proxied solution
		NativeStorage nativeSolution = (NativeStorage)args[0];

		// DeleteSolBlockFiles <- NativeSolution* sol
		if("DeleteSolBlockFiles".equals(name)){
			nativeSolution.clear();

			// SaveRecovery <- NativeSolution* sol
		}else if("SaveRecovery".equals(name)){
			nativeSolution.flushBuffer();

			// FetchSolutionStatic <- NativeSolution* sol
			// -> solution.static
		}else if("FetchSolutionStatic".equals(name)){
			args[1] = nativeSolution.getStaticSolution();

			// RecoveryUsedOnSomeNode <- NativeSolution* sol
			// -> (boolean)yes_or_no
		}else if("RecoveryUsedOnSomeNode".equals(name)){
			args[1] = nativeSolution.isAllocated();

			// GetSolverSequenceTag <- NativeSolution* sol
			// -> tag
		}else if("GetSolverSequenceTag".equals(name)){
			args[1] = nativeSolution.getDescription();

		}else{
			// ...<- NativeSolution* sol, long[] {block, size}
			long[] solBlock = (long[])args[1];
			// The block index is narrowed from long to int, while solBlock[1] is passed unchanged
			// as the size to allocate and free.
			int blockIndex = (int)solBlock[0];
			if("ReadBlock".equals(name)){
				// -> buff
				args[2] = nativeSolution.getPointer(blockIndex);
			}else if("WriteBlock".equals(name)){
				// WriteBlock, StoreBlock and UnloadBlock each set true in args[2] before the
				// storage call runs.
				args[2] = true;
				nativeSolution.allocate(solBlock[1], blockIndex);
			}else if("StoreBlock".equals(name)){
				args[2] = true;
				nativeSolution.free(solBlock[1], blockIndex);
			}else if("UnloadBlock".equals(name)){
				args[2] = true;
				nativeSolution.select(blockIndex);
			}
		}

		return true;
	}
}
