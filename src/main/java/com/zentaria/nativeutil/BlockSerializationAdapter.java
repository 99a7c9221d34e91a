/*
 * Serves numbered byte blocks from a BlockSerialization, running its init once, lazily, before the
 * first block is requested.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativejni.BlockSerialization;
import com.zentaria.util.renderer.BlockSource;

public class BlockSerializationAdapter implements BlockSource{
	
	protected BlockSerialization serialization;
	private boolean initialized;
	
	public BlockSerializationAdapter(BlockSerialization serialization) {
		this.serialization = serialization;
		this.initialized = false;
	}
	@Override
	public byte[] readBlock(int nBlock) {
		// The flag makes init run only on the first readBlock call; later calls go straight to
		// getBlock.
		if(!this.initialized){
			this.serialization.init();
			this.initialized = true;
		}
		return this.serialization.getBlock(nBlock);		
	}
}
