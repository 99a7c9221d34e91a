/*
 * Passes each received byte block on to a BlockDeserialization through putBlock, and calls its
 * done method when finish is called.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativejni.BlockDeserialization;
import com.zentaria.util.renderer.BlockSink;

public class BlockDeserializerAdapter implements BlockSink{
	
	private final BlockDeserialization deserializer;
	
	public BlockDeserializerAdapter(BlockDeserialization deserializer) {
		this.deserializer = deserializer;
	}
	@Override
	public void receiveBlock(byte[] bytes){
		deserializer.putBlock(bytes);		
	}

	@Override
	public void finish(){
		deserializer.done();		
	}
}
